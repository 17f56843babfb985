// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: what a capturer
// reports to.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
