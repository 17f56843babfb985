// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: lists the cameras of
// the fake camera device, whichever camera API is asked.
package org.webrtc;

abstract class FakeCameraEnumerator implements CameraEnumerator {
    @Override
    public String[] getDeviceNames() {
        return FakeCamera.DEVICE_NAMES.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FakeCamera.isFrontFacing(deviceName);
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return FakeCamera.exists(deviceName) && !FakeCamera.isFrontFacing(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return FakeCamera.exists(deviceName) ? new FakeCamera(deviceName, eventsHandler) : null;
    }
}
