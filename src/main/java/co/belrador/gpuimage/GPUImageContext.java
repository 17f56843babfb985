package co.belrador.gpuimage;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * What all filters share: the EGL context their GL work runs in, the active program and the
 * framebuffer cache.
 */
public class GPUImageContext {

    /**
     * How an input is turned before it is drawn. The four modes with a quarter-turn swap width and
     * height.
     */
    public enum GPUImageRotationMode {
        kGPUImageNoRotation,
        kGPUImageRotateLeft,
        kGPUImageRotateRight,
        kGPUImageFlipVertical,
        kGPUImageFlipHorizonal,
        kGPUImageRotateRightFlipVertical,
        kGPUImageRotateRightFlipHorizontal,
        kGPUImageRotate180
    }

    private static final GPUImageFramebufferCache sFramebufferCache = new GPUImageFramebufferCache();

    private static EGLDisplay sDisplay;
    private static EGLSurface sSurface;
    private static EGLContext sContext;

    /**
     * Makes the processing context current on the calling thread. It is created on first use, an
     * OpenGL ES 2 context with a 1x1 pbuffer surface, as filters draw only into framebuffers.
     */
    public static synchronized void useImageProcessingContext() {
        if (sContext == null) {
            sDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(sDisplay, version, 0, version, 1);
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            EGL14.eglChooseConfig(sDisplay, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, numConfigs, 0);
            sSurface = EGL14.eglCreatePbufferSurface(sDisplay, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            sContext = EGL14.eglCreateContext(sDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        }
        EGL14.eglMakeCurrent(sDisplay, sSurface, sSurface, sContext);
    }

    public static void setActiveShaderProgram(GLProgram shaderProgram) {
        useImageProcessingContext();
        shaderProgram.use();
    }

    public static GPUImageFramebufferCache sharedFramebufferCache() {
        return sFramebufferCache;
    }
}
