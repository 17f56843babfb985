// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: a frame buffer of a
// given size that counts its references and runs its release callback, if any, when the last one
// is released.
package org.webrtc;

import java.util.concurrent.atomic.AtomicInteger;

abstract class RefCountedBuffer implements VideoFrame.Buffer {
    private final int width;
    private final int height;
    private final Runnable releaseCallback;
    private final AtomicInteger refCount = new AtomicInteger(1);

    RefCountedBuffer(int width, int height, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.releaseCallback = releaseCallback;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void retain() {
        refCount.incrementAndGet();
    }

    @Override
    public void release() {
        if (refCount.decrementAndGet() == 0 && releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
