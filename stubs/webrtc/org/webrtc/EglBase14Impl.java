// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: wraps an EGL14
// context.
package org.webrtc;

import android.opengl.EGLContext;

public class EglBase14Impl {
    public static class Context implements EglBase.Context {
        private final EGLContext egl14Context;

        public Context(EGLContext eglContext) {
            this.egl14Context = eglContext;
        }
    }
}
