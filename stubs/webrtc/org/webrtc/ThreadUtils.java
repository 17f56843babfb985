// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: runs work on the
// app's main thread.
package org.webrtc;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    public static void postMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
