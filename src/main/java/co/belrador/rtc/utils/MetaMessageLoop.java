/*
 * Runs a background HandlerThread with a Handler bound to its looper, so callers on any thread can
 * queue messages and runnables onto it. The thread is also the Handler's callback: it passes each
 * sent message to every registered MessageHandler. run() must be called before anything is queued,
 * because until then the handler is null and sends are dropped. quit() stops the thread and clears
 * the registered handlers. Every public method synchronizes on this object.
 */
package co.belrador.rtc.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import co.belrador.rtc.internal.Logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Message Loop for processing and distributing messages sent to it.
 */
public class MetaMessageLoop {
    private String TAG = "VtxMessageLoop";
    /**
     * run() replaces the thread and its handler together, and quit() nulls them. Any send or post
     * made while they are null is dropped and logged at verbose level, except by post, which drops
     * it silently.
     */
    private volatile MsgHandlerThread mHandlerThread;
    private volatile Handler mHandler;
    private Vector<MessageHandler> messageHandlers = new Vector<>();
    private String mName;
    private static final int MSG_RUNNABLE = 135832;

    public MetaMessageLoop(String name) {
        this.TAG = this.TAG + "_" + name;
        this.mName = name;
    }

    private MsgHandlerThread getHandlerThread() {
        return this.mHandlerThread;
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    /**
     * Any earlier thread is stopped first, and quit() also clears the handler list, so handlers
     * must be registered after this call. getLooper() blocks until the new thread has prepared its
     * looper. Because the thread is the Handler's callback, sent messages reach
     * MsgHandlerThread.handleMessage.
     */
    public synchronized void run() {
        this.quit();
        this.mHandlerThread = new MsgHandlerThread(this.mName);
        this.mHandlerThread.start();
        this.mHandler = new Handler(this.mHandlerThread.getLooper(), this.mHandlerThread);
    }

    public synchronized void quit() {
        if (this.mHandlerThread != null) {
            this.mHandlerThread.quit();
        }

        if (this.mHandler != null) {
            this.mHandler.removeCallbacks(this.mHandlerThread);
        }

        this.messageHandlers.clear();
        this.mHandlerThread = null;
        this.mHandler = null;
    }

    public synchronized void addMessageHandler(MessageHandler messageHandler) {
        if (messageHandler != null) {
            this.messageHandlers.add(messageHandler);
        }

    }

    public synchronized void removeMessageHandler(MessageHandler messageHandler) {
        if (messageHandler != null) {
            this.messageHandlers.remove(messageHandler);
        } else {
            Logging.v(this.TAG, "mHandler == null");
        }

    }

    public synchronized void postDelayed(Runnable runnable, long delayMillis) {
        if (this.mHandler != null) {
            this.mHandler.postDelayed(runnable, delayMillis);
        } else {
            Logging.v(this.TAG, "mHandler == null");
        }

    }

    public synchronized void removeRunnable(Runnable runnable) {
        if (this.mHandler != null) {
            this.mHandler.removeCallbacks(runnable);
        } else {
            Logging.v(this.TAG, "mHandler == null");
        }

    }

    /**
     * Called from the loop thread, the runnable runs at once while this object's lock is held, so
     * other threads calling any synchronized method wait; its exceptions are logged and swallowed.
     * Called from another thread, it is queued instead. The Handler runs posted runnables itself,
     * so they never reach the registered MessageHandlers.
     */
    public synchronized void post(Runnable runnable) {
        if (Thread.currentThread() == this.mHandlerThread) {
            try {
                runnable.run();
            } catch (Exception e) {
                Logging.e(this.TAG, "post run error", e);
            }
        } else if (this.mHandler != null) {
            this.mHandler.post(runnable);
        }

    }

    public synchronized void execute(Runnable runnable) {
        this.post(runnable);
    }

    public synchronized void sendMessage(int what, int arg1, int arg2) {
        if (this.mHandler != null) {
            this.mHandler.sendMessage(this.mHandler.obtainMessage(what, arg1, arg2));
        } else {
            Logging.v(this.TAG, "mHandler == null");
        }

    }

    public synchronized void sendMessage(int what, int arg1, int arg2, Object obj) {
        if (this.mHandler != null) {
            this.mHandler.sendMessage(this.mHandler.obtainMessage(what, arg1, arg2, obj));
        } else {
            Logging.v(this.TAG, "mHandler == null");
        }

    }

    public synchronized void sendMessageDelayed(int what, int arg1, int arg2, Object obj, long delayMillis) {
        if (this.mHandler != null) {
            this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(what, arg1, arg2, obj), delayMillis);
        } else {
            Logging.v(this.TAG, "mHandler == null");
        }

    }

    public synchronized void sendEmptyMessage(int what) {
        if (this.mHandler != null) {
            this.mHandler.sendEmptyMessage(what);
        } else {
            Logging.v(this.TAG, "mHandler == null");
        }

    }

    public synchronized void sendEmptyMessageDelayed(int what, long delayMillis) {
        if (this.mHandler != null) {
            this.mHandler.sendEmptyMessageDelayed(what, delayMillis);
        } else {
            Logging.v(this.TAG, "mHandler == null");
        }

    }

    /**
     * uptimeMillis is on the SystemClock.uptimeMillis() clock. The result is false when there is
     * no handler or when the Handler did not accept the message.
     */
    public synchronized boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
        if (this.mHandler != null) {
            return this.mHandler.sendEmptyMessageAtTime(what, uptimeMillis);
        } else {
            Logging.v(this.TAG, "mHandler == null");
            return false;
        }
    }

    public synchronized void removeMessages(int what) {
        if (this.mHandler != null) {
            this.mHandler.removeMessages(what);
        } else {
            Logging.v(this.TAG, "mHandler == null");
        }

    }

    /**
     * object is matched against each message's obj, so messages with the same what but a different
     * obj stay queued.
     */
    public synchronized void removeMessages(int what, Object object) {
        if (this.mHandler != null) {
            this.mHandler.removeMessages(what, object);
        } else {
            Logging.v(this.TAG, "mHandler == null");
        }

    }

    private class MsgHandlerThread extends HandlerThread implements Handler.Callback {
        public MsgHandlerThread(String name) {
            super(name);
        }

        public MsgHandlerThread(String name, int priority) {
            super(name, priority);
        }

        /**
         * A message whose what equals MSG_RUNNABLE first has its obj run as a Runnable, then goes
         * to the handlers like any other message. Returning true marks the message as handled.
         */
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_RUNNABLE) {
                Runnable runnable = (Runnable) msg.obj;
                runnable.run();
            }

            // Every registered handler sees every message, and their return values are ignored. A
            // copy is walked, so a handler may be added or removed meanwhile, on any thread.
            Iterator<MessageHandler> iterator = new ArrayList<>(MetaMessageLoop.this.messageHandlers).iterator();

            while (iterator.hasNext()) {
                MessageHandler messageHandler = iterator.next();
                messageHandler.handleMessage(msg);
            }

            return true;
        }
    }

    /**
     * Implementations receive every message sent to the loop, on the loop thread.
     */
    public interface MessageHandler {
        boolean handleMessage(Message msg);
    }
}
