// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: the library's log,
// written to android.util.Log; off until enableLogToDebugOutput.
package org.webrtc;

import android.util.Log;

public class Logging {
    public enum Severity {
        LS_VERBOSE,
        LS_ERROR
    }

    private static volatile Severity minSeverity;
    private static volatile boolean logThreads;
    private static volatile boolean logTimeStamps;

    public static void enableLogThreads() {
        logThreads = true;
    }

    public static void enableLogTimeStamps() {
        logTimeStamps = true;
    }

    /**
     * Writes the lines of this severity and above.
     */
    public static void enableLogToDebugOutput(Severity severity) {
        minSeverity = severity;
    }

    public static void v(String tag, String message) {
        if (minSeverity == Severity.LS_VERBOSE) {
            String prefix = (logTimeStamps ? System.currentTimeMillis() + " " : "")
                    + (logThreads ? "(" + Thread.currentThread().getName() + ") " : "");
            Log.v(tag, prefix + message);
        }
    }
}
