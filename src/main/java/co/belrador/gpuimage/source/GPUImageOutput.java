package co.belrador.gpuimage.source;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import co.belrador.gpuimage.GPUImageFramebuffer;
import co.belrador.gpuimage.GPUImageInput;

/**
 * Anything that produces frames: it holds its output framebuffer and the targets it hands it to.
 */
public class GPUImageOutput {
    protected GPUImageFramebuffer mOutputFramebuffer;
    protected final List<GPUImageInput> targets = new ArrayList<>();
    protected final List<Integer> targetTextureIndices = new ArrayList<>();

    /**
     * Connects the target on the texture index it offers next. Handing it the current output, null
     * between frames, takes that index.
     */
    public void addTarget(GPUImageInput newTarget) {
        int textureLocation = newTarget.nextAvailableTextureIndex();
        newTarget.setInputFramebuffer(mOutputFramebuffer, textureLocation);
        targets.add(newTarget);
        targetTextureIndices.add(textureLocation);
    }

    /**
     * Copies data into a direct buffer in native order, ready to read from its start, and returns
     * it. The given buffer is reused when it is large enough.
     */
    public static FloatBuffer fillnativebuffer(FloatBuffer buffer, float[] data) {
        if (buffer == null || buffer.capacity() < data.length) {
            buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        buffer.clear();
        buffer.put(data);
        buffer.flip();
        return buffer;
    }
}
