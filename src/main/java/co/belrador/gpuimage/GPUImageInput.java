package co.belrador.gpuimage;

import co.belrador.gpuimage.extern.GSize;

/**
 * What a source calls on each of its targets to hand on a frame, at the texture index the target
 * gave it when it was added.
 */
public interface GPUImageInput {
    void setInputRotation(GPUImageContext.GPUImageRotationMode newInputRotation, int textureIndex);

    void setInputSize(GSize newSize, int textureIndex);

    void setInputFramebuffer(GPUImageFramebuffer newInputFramebuffer, int textureIndex);

    int nextAvailableTextureIndex();

    void newFrameReadyAtTime(double frameTime, int textureIndex);
}
