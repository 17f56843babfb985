// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: logs the device the
// audio runs on.
package org.webrtc.voiceengine;

import android.os.Build;
import android.util.Log;

public class WebRtcAudioUtils {
    public static void logDeviceInfo(String tag) {
        Log.d(tag, "Android SDK: " + Build.VERSION.SDK_INT + ", Release: " + Build.VERSION.RELEASE
                + ", Manufacturer: " + Build.MANUFACTURER + ", Model: " + Build.MODEL);
    }
}
