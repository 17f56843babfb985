/*
 * Passes frames through without drawing by reusing the first input framebuffer as output.
 */
package co.belrador.gpuimage.filters;

import co.belrador.gpuimage.GPUImageFilter;

public class GPUImagePassFilter extends GPUImageFilter {
    @Override
    public void renderToTexture(float[] vertices, float[] textureCoordinates) {
        mOutputFramebuffer = mFirstInputFramebuffer;
        mFirstInputFramebuffer = null;
    }
}
