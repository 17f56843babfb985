// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: the fake camera
// device through the second camera API, which it supports.
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraManager;

import java.util.List;

public class Camera2Enumerator extends FakeCameraEnumerator {
    public Camera2Enumerator(Context context) {
    }

    public static boolean isSupported(Context context) {
        return true;
    }

    public static List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(CameraManager cameraManager, String cameraId) {
        return FakeCamera.getSupportedFormats(cameraId);
    }
}
