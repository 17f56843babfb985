package co.belrador.gpuimage.filters;

import android.opengl.GLES20;

import co.belrador.gpuimage.GDispatchQueue;
import co.belrador.gpuimage.GPUImageContext;
import co.belrador.gpuimage.GPUImageFilter;
import co.belrador.gpuimage.GPUImageFramebuffer;

import java.nio.FloatBuffer;

/**
 * The second input shared by the multi-input filters: its framebuffer, rotation and GL locations,
 * and the slot and frame flags of the first two inputs.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    protected GPUImageFramebuffer mSecondInputFramebuffer;

    protected int mFilterSecondTextureCoordinateAttribute;
    protected int mFilterInputTextureUniform2;
    protected GPUImageContext.GPUImageRotationMode mInputRotation2 = GPUImageContext.GPUImageRotationMode.kGPUImageNoRotation;
    // Each input's coordinates get a buffer of their own, since GL reads them only at the draw.
    protected FloatBuffer mTextureCoordBuffer2;
    protected boolean hasSetFirstTexture;
    protected boolean hasReceivedFirstFrame;
    protected boolean hasReceivedSecondFrame;

    public GPUImageTwoInputFilter() {
    }

    public GPUImageTwoInputFilter(String vertexShaderString, String fragmentShaderString) {
        super(vertexShaderString, fragmentShaderString);

        GDispatchQueue.runAsynchronouslyOnVideoProcessingQueue(() -> {
            GPUImageContext.useImageProcessingContext();

            mFilterSecondTextureCoordinateAttribute = mFilterProgram.attributeIndex("inputTextureCoordinate2");
            mFilterInputTextureUniform2 = mFilterProgram.uniformIndex("inputImageTexture2");
            GLES20.glEnableVertexAttribArray(mFilterSecondTextureCoordinateAttribute);
        });
    }
}
