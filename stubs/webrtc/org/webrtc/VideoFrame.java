// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: a video frame and its
// buffers, which carry their pixels or texture and count their references.
package org.webrtc;

import android.graphics.Matrix;

import java.nio.ByteBuffer;

public class VideoFrame {
    public interface Buffer {
        int getWidth();

        int getHeight();

        void retain();

        void release();
    }

    public interface TextureBuffer extends Buffer {
        enum Type {
            OES,
            RGB
        }

        Type getType();

        int getTextureId();

        Matrix getTransformMatrix();
    }

    /**
     * Pixels in I420: a full-size Y plane and U and V planes of half the width and height
     * (rounded up), each row right after the one before.
     */
    public static class I420Buffer extends RefCountedBuffer {
        private final ByteBuffer dataY;
        private final ByteBuffer dataU;
        private final ByteBuffer dataV;

        public I420Buffer(int width, int height) {
            super(width, height, null);
            int chromaSize = ((width + 1) / 2) * ((height + 1) / 2);
            dataY = ByteBuffer.allocateDirect(width * height);
            dataU = ByteBuffer.allocateDirect(chromaSize);
            dataV = ByteBuffer.allocateDirect(chromaSize);
        }

        public ByteBuffer getDataY() {
            return dataY;
        }

        public ByteBuffer getDataU() {
            return dataU;
        }

        public ByteBuffer getDataV() {
            return dataV;
        }
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    public void retain() {
        buffer.retain();
    }

    public void release() {
        buffer.release();
    }
}
