// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: what a renderer view
// keeps of the frames it is given between init and release; nothing is drawn.
package org.webrtc;

class RenderState {
    private RendererCommon.RendererEvents rendererEvents;
    private boolean initialized;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private long rateWindowStartNs;
    private int rateWindowFrames;
    boolean mirror;
    RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    String resourceName = "";
    RenderViewChangeEvent renderViewChangeEvent;
    int rotatedFrameWidth;
    int rotatedFrameHeight;
    int renderFrameRate;

    synchronized void init(RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        initialized = true;
        firstFrameRendered = false;
        rateWindowStartNs = System.nanoTime();
        rateWindowFrames = 0;
    }

    synchronized void release() {
        initialized = false;
        rendererEvents = null;
    }

    /**
     * Takes a frame; false when not initialized. Tells the events of the first frame and of each
     * change of size or rotation, and counts the frames of each second for the frame rate.
     */
    synchronized boolean onFrame(VideoFrame frame) {
        if (!initialized) {
            return false;
        }
        VideoFrame.Buffer buffer = frame.getBuffer();
        if (buffer.getWidth() != frameWidth || buffer.getHeight() != frameHeight || frame.getRotation() != frameRotation) {
            frameWidth = buffer.getWidth();
            frameHeight = buffer.getHeight();
            frameRotation = frame.getRotation();
            boolean sideways = frameRotation % 180 != 0;
            rotatedFrameWidth = sideways ? frameHeight : frameWidth;
            rotatedFrameHeight = sideways ? frameWidth : frameHeight;
            if (rendererEvents != null) {
                rendererEvents.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
            }
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (rendererEvents != null) {
                rendererEvents.onFirstFrameRendered();
            }
        }
        rateWindowFrames++;
        long elapsedNs = System.nanoTime() - rateWindowStartNs;
        if (elapsedNs >= 1000000000L) {
            renderFrameRate = (int) Math.round(rateWindowFrames * 1e9 / elapsedNs);
            rateWindowStartNs += elapsedNs;
            rateWindowFrames = 0;
        }
        return true;
    }
}
