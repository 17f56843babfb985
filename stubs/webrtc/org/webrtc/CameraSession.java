// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: the controls of the
// open fake camera. Both cameras zoom up to 4x and set exposure and face focus; only the back one
// has a torch and focus on a point.
package org.webrtc;

public class CameraSession {
    private static final float MAX_ZOOM_FACTOR = 4.0f;

    private final boolean frontFacing;

    CameraSession(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }

    public boolean isCameraZoomSupported() {
        return true;
    }

    public boolean isCameraTorchSupported() {
        return !frontFacing;
    }

    public boolean isCameraFocusSupported() {
        return !frontFacing;
    }

    public boolean isCameraExposurePositionSupported() {
        return true;
    }

    public boolean isCameraAutoFocusFaceModeSupported() {
        return true;
    }

    /**
     * 0, or -1 for a factor outside 1 to the maximum.
     */
    public int setCameraZoomFactor(float factor) {
        return factor >= 1.0f && factor <= MAX_ZOOM_FACTOR ? 0 : -1;
    }

    public float getCameraMaxZoomFactor() {
        return MAX_ZOOM_FACTOR;
    }

    public int setCameraFocusPositionInPreview(float x, float y) {
        return isCameraFocusSupported() ? 0 : -1;
    }

    public int setCameraExposurePosition(float x, float y) {
        return 0;
    }

    public int setCameraTorchOn(boolean isOn) {
        return isCameraTorchSupported() ? 0 : -1;
    }

    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        return 0;
    }
}
