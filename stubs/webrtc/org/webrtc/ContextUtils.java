// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: keeps the application
// context.
package org.webrtc;

import android.content.Context;

public class ContextUtils {
    private static volatile Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
