/*
 * Passes the first input framebuffer straight through as output without drawing, and renders
 * normally only when that framebuffer reports missingFramebuffer.
 */
package co.belrador.gpuimage.filters;

import co.belrador.gpuimage.GPUImageFilter;

public class GPUImageEmptyFilter extends GPUImageFilter {

    @Override
    public void renderToTexture(float[] vertices, float[] textureCoordinates) {
        if (mFirstInputFramebuffer.missingFramebuffer()) {
            super.renderToTexture(vertices, textureCoordinates);
        } else {
            mOutputFramebuffer = mFirstInputFramebuffer;
            mFirstInputFramebuffer = null;
        }
    }
}
