// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: the fake camera
// device through the first camera API.
package org.webrtc;

import java.util.Arrays;
import java.util.List;

public class Camera1Enumerator extends FakeCameraEnumerator {
    public Camera1Enumerator(boolean captureToTexture) {
    }

    /**
     * The index of the named camera, -1 for an unknown name.
     */
    public static int getCameraIndex(String deviceName) {
        return Arrays.asList(FakeCamera.DEVICE_NAMES).indexOf(deviceName);
    }

    public static List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(int cameraId) {
        return FakeCamera.getSupportedFormats(FakeCamera.DEVICE_NAMES[cameraId]);
    }
}
