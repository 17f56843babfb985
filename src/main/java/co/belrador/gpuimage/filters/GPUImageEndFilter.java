/*
 * Ends a chain by taking over the first input framebuffer as output without drawing, and records
 * its texture id for getTextureId.
 */
package co.belrador.gpuimage.filters;

import co.belrador.gpuimage.GPUImageFilter;

public class GPUImageEndFilter extends GPUImageFilter {

    private int textureId;

    public int getTextureId() {
        return textureId;
    }

    @Override
    public void renderToTexture(float[] vertices, float[] textureCoordinates) {
        mOutputFramebuffer = mFirstInputFramebuffer;
        mFirstInputFramebuffer = null;
        textureId = mOutputFramebuffer.texture();
    }
}
