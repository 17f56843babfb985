// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: a texture buffer; it runs its release
// callback when its last reference is released. Converting it to I420 is not supported.
package org.webrtc;

import android.graphics.Matrix;
import android.os.Handler;

public class TextureBufferImpl extends RefCountedBuffer implements VideoFrame.TextureBuffer {
    private final Type type;
    private final int id;
    private final Matrix transformMatrix;

    public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix,
            Handler toI420Handler, YuvConverter yuvConverter, Runnable releaseCallback) {
        super(width, height, releaseCallback);
        this.type = type;
        this.id = id;
        this.transformMatrix = transformMatrix;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public int getTextureId() {
        return id;
    }

    @Override
    public Matrix getTransformMatrix() {
        return transformMatrix;
    }
}
