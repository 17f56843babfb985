package co.belrador.gpuimage;

import android.opengl.GLES20;

/**
 * How a framebuffer's texture is sampled and stored.
 */
public class GPUImageTextureOptions {
    public int minFilter = GLES20.GL_LINEAR;
    public int magFilter = GLES20.GL_LINEAR;
    public int wrapS = GLES20.GL_CLAMP_TO_EDGE;
    public int wrapT = GLES20.GL_CLAMP_TO_EDGE;
    public int format = GLES20.GL_RGBA;
    public int type = GLES20.GL_UNSIGNED_BYTE;
}
