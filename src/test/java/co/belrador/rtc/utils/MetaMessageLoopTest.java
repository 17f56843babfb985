/*
 * Checks the message loop: run starts a thread named after the loop, messages sent to it reach
 * each added handler on that thread with what, arg1, arg2 and obj intact, a handler may remove
 * itself during dispatch, and quit stops delivery.
 */
package co.belrador.rtc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetaMessageLoopTest {

    @Test
    public void postedMessageReachesHandlerOnLoopThread() throws Exception {
        MetaMessageLoop loop = new MetaMessageLoop("test");
        loop.run();
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<String> seen = new AtomicReference<>();
        loop.addMessageHandler(msg -> {
            // Records the fields and the thread name, which must be the name given to the loop's
            // constructor.
            seen.set(msg.what + "/" + msg.arg1 + "/" + msg.arg2 + "/" + msg.obj + "@" + Thread.currentThread().getName());
            latch.countDown();
            return true;
        });
        loop.sendMessage(7, 1, 2, "x");
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals("7/1/2/x@test", seen.get());
        loop.quit();
    }

    @Test
    public void aHandlerMayRemoveItselfWhileTheLoopDispatches() throws Exception {
        MetaMessageLoop loop = new MetaMessageLoop("remove");
        loop.run();
        CountDownLatch later = new CountDownLatch(1);
        loop.addMessageHandler(new MetaMessageLoop.MessageHandler() {
            @Override
            public boolean handleMessage(Message msg) {
                // Removing a handler from inside its own dispatch must not stop the loop; the
                // posted runnable runs only if the loop is still going afterwards.
                loop.removeMessageHandler(this);
                return true;
            }
        });
        loop.sendEmptyMessage(1);
        loop.post(later::countDown);
        assertTrue(later.await(5, TimeUnit.SECONDS));
        loop.quit();
    }

    @Test
    public void quitDropsHandlersAndMessages() throws Exception {
        MetaMessageLoop loop = new MetaMessageLoop("quit");
        loop.run();
        CountDownLatch latch = new CountDownLatch(1);
        loop.addMessageHandler((Message msg) -> {
            latch.countDown();
            return true;
        });
        loop.quit();
        // After quit, sending is refused: the timed send returns false and the handler stays
        // silent for 200 ms.
        loop.sendEmptyMessage(1);
        assertEquals(false, loop.sendEmptyMessageAtTime(1, 0));
        assertEquals(false, latch.await(200, TimeUnit.MILLISECONDS));
    }
}
