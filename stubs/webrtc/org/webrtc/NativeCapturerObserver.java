// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: the engine's end of a
// capturer; it hands each report on to the CapturerObserver the engine gives it.
package org.webrtc;

public class NativeCapturerObserver implements CapturerObserver {
    private final CapturerObserver engine;

    public NativeCapturerObserver(CapturerObserver engine) {
        this.engine = engine;
    }

    /**
     * The engine's limits on the frames it takes. Plain: frames are handed on as captured.
     */
    public void adaptOutputFormat(VideoSource.AspectRatio targetLandscapeAspectRatio, int maxLandscapePixelCount,
            VideoSource.AspectRatio targetPortraitAspectRatio, int maxPortraitPixelCount, int maxFps) {
    }

    @Override
    public void onCapturerStarted(boolean success) {
        engine.onCapturerStarted(success);
    }

    @Override
    public void onCapturerStopped() {
        engine.onCapturerStopped();
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        engine.onFrameCaptured(frame);
    }
}
