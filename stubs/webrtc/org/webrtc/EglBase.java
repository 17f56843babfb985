// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: an EGL base, plain:
// it holds no GL context.
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    private final Context eglBaseContext = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }

    public void release() {
    }
}
