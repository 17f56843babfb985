package co.belrador.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.belrador.rtc.internal.RtcEngineImp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's extras through RtcEngine.create: multi-channel with the default channel, the
 * factory after a failed create.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcEngineExtrasTest {
    private static final String APP_ID = "app";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        RtcEngine.destroy();
    }

    @Test
    public void createRtcChannelGivesTheEngineItsOwnChannel() throws Exception {
        RtcEngineTest.Recorder handler = new RtcEngineTest.Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, handler);
        engine.joinChannel(null, "hall", null, 3);
        handler.await("join hall 3");
        RtcChannel hall = engine.createRtcChannel("hall");
        assertEquals("hall", hall.channelId());
        assertSame(hall, engine.createRtcChannel("hall"));

        engine.switchChannel(null, "annex");
        handler.await("join annex 3");
        assertSame(hall, engine.createRtcChannel("annex"));
        assertEquals("annex", hall.channelId());
        RtcChannel old = engine.createRtcChannel("hall");
        assertNotSame(hall, old);
        assertEquals("hall", old.channelId());
        assertTrue(handler.events.stream().noneMatch(e -> e.startsWith("joined")));
    }

    @Test
    public void destroyRtcChannelRefusesTheDefaultChannelOnly() throws Exception {
        RtcEngineTest.Recorder handler = new RtcEngineTest.Recorder();
        RtcEngineImp engine = (RtcEngineImp) RtcEngine.create(context, APP_ID, handler);
        engine.joinChannel(null, "hall", null, 0);
        assertEquals(-5, engine.destroyRtcChannel("hall"));
        engine.switchChannel(null, "annex");
        assertEquals(-5, engine.destroyRtcChannel("annex"));
        assertEquals(0, engine.destroyRtcChannel("hall"));
        engine.leaveChannel();
        assertEquals(0, engine.destroyRtcChannel("annex"));
    }

    @Test
    public void createAfterAFailedCreateGivesAWorkingEngine() throws Exception {
        RtcEngine dead = RtcEngine.create(context, "", new RtcEngineTest.Recorder());
        assertEquals(0, dead.getNativeHandle());
        assertEquals(-7, dead.setClientRole(1));

        RtcEngineTest.Recorder handler = new RtcEngineTest.Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, handler);
        assertNotSame(dead, engine);
        assertNotEquals(0, engine.getNativeHandle());
        assertEquals(0, engine.setClientRole(1));
        handler.await("role");
    }
}
