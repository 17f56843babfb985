package co.belrador.rtc.internal;

import android.util.Log;

/**
 * The SDK's logger: every line goes to android.util.Log under the given tag.
 */
public class Logging {
    private static final String TAG = "BelradorSdk";
    private static volatile int sLevel = Log.INFO;

    /**
     * Lowers the level to verbose, so the engine's own verbose and debug lines are written too,
     * and turns on the video library's log at the same level.
     */
    public static void enableWebRtcLog() {
        sLevel = Log.VERBOSE;
        org.webrtc.Logging.enableLogToDebugOutput(org.webrtc.Logging.Severity.LS_VERBOSE);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (sLevel <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, e.toString(), e);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
