package co.belrador.gpuimage;

import android.opengl.GLES20;

import co.belrador.gpuimage.extern.GSize;

/**
 * A texture of a fixed size, with a framebuffer object to draw into unless it holds only the
 * texture. Each holder locks it; the last unlock hands it back to the shared cache.
 */
public class GPUImageFramebuffer {
    private final GSize size;
    private final boolean onlyTexture;
    private final String cacheKey;
    private final int texture;
    private int framebuffer;
    private int framebufferReferenceCount;

    GPUImageFramebuffer(GSize size, GPUImageTextureOptions textureOptions, boolean onlyTexture, String cacheKey) {
        this.size = new GSize(size);
        this.onlyTexture = onlyTexture;
        this.cacheKey = cacheKey;

        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, textureOptions.minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, textureOptions.magFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, textureOptions.wrapS);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, textureOptions.wrapT);

        // A texture-only framebuffer gets its pixels from whoever fills it.
        if (!onlyTexture) {
            GLES20.glGenFramebuffers(1, ids, 0);
            framebuffer = ids[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, textureOptions.format, size.width, size.height, 0,
                    textureOptions.format, textureOptions.type, null);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        }
    }

    public int texture() {
        return texture;
    }

    public boolean missingFramebuffer() {
        return onlyTexture;
    }

    /**
     * Makes this the target of the next draw, over its whole size.
     */
    public void activateFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, size.width, size.height);
    }

    public void lock() {
        framebufferReferenceCount++;
    }

    public void unlock() {
        framebufferReferenceCount--;
        if (framebufferReferenceCount == 0) {
            GPUImageContext.sharedFramebufferCache().returnFramebufferToCache(this, cacheKey);
        }
    }
}
