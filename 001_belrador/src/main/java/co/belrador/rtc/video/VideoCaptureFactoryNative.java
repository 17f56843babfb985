package co.belrador.rtc.video;

import android.content.Context;
import android.os.Build;

import co.belrador.rtc.internal.Logging;
import co.belrador.rtc.utils.BooleanMutex;

import java.util.concurrent.TimeUnit;

import org.webrtc.CalledByNative;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraSession;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;
import org.webrtc.NativeCapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

public class VideoCaptureFactoryNative {

    private static final String TAG = "VideoCaptureFactoryNative_Camera";

    private Context context;

    private CameraVideoCapturer cameraVideoCapturer;
    private VideoCapturer currVideoCapturer;

    private NativeCapturerObserver nativeCapturerObserver;

    /**
     * Stays 0 until setNativeVideoCaptureFactory is called. Camera events raised before that pass
     * 0 to nativeCaptureState.
     */
    private long nativeVideoCaptureFactory = 0;

    private boolean localVideoCapturerStopped;
    private SurfaceTextureHelper surfaceTextureHelper;
    private EglBase rootEglBase;

    private BooleanMutex booleanMutex = new BooleanMutex(false);

    private String frontCameraName = "";
    private String rearCameraName = "";

    // Native camera status
    private static final int CAMERA_STATUS_IDEL = 100;
    private static final int CAMERA_STATUS_FREEZED = 101;
    private static final int CAMERA_STATUS_DISCONNECTED = 102;
    private static final int CAMERA_STATUS_CLOSED = 103;
    private static final int CAMERA_STATUS_OPENING = 104;

    private int cameraStatus = CAMERA_STATUS_IDEL;
    /**
     * Used by the freeze retry in the camera events handler. It defaults to front until a capturer
     * is created or a switch is requested.
     */
    private int lastCameraDirection = CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_FRONT.getValue();

    @CalledByNative
    public VideoCaptureFactoryNative(Context context, EglBase rootEglBase) {
        Logging.v(TAG, "VideoCaptureFactoryNative");
        this.context = context;
        this.rootEglBase = rootEglBase;
        localVideoCapturerStopped = false;
    }

    /**
     * Forwards to the native observer only once setCapturerObserver has stored one. Events that
     * arrive earlier are dropped.
     */
    private CapturerObserver capturerObserverImpl = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            if (nativeCapturerObserver != null) {
                nativeCapturerObserver.onCapturerStarted(success);
            }
        }

        @Override
        public void onCapturerStopped() {
            if (nativeCapturerObserver != null) {
                nativeCapturerObserver.onCapturerStopped();
            }
        }

        @Override
        public void onFrameCaptured(VideoFrame videoFrame) {
            if (nativeCapturerObserver != null) {
                nativeCapturerObserver.onFrameCaptured(videoFrame);
            }
        }
    };

    @CalledByNative
    public void setNativeVideoCaptureFactory(long nativeVideoCaptureFactory) {
        this.nativeVideoCaptureFactory = nativeVideoCaptureFactory;
    }

    @CalledByNative
    public void initialize() {
        Logging.v(TAG, "initialize");
        if (currVideoCapturer != null) {
            if (surfaceTextureHelper == null) {
                // Created once and reused by later initialize calls until release disposes it.
                surfaceTextureHelper =
                    SurfaceTextureHelper.create("meta_capture_renderer", rootEglBase.getEglBaseContext());
            }
            currVideoCapturer.initialize(surfaceTextureHelper, context, capturerObserverImpl);
            // Marks the capturer as stopped so that the first startCapture goes through. Before
            // initialize the flag is false, so startCapture does nothing.
            localVideoCapturerStopped = true;
        } else {
            Logging.e(TAG, "initialize error, currVideoCapturer == null");
        }
    }

    @CalledByNative
    public void setCapturerObserver(CapturerObserver capturerObserver) {
        // Any other observer type is logged and ignored, and the previous observer stays.
        if (capturerObserver instanceof NativeCapturerObserver) {
            nativeCapturerObserver = (NativeCapturerObserver)capturerObserver;
        } else {
            Logging.e(TAG, "setCapturerObserver error");
        }
    }

    @CalledByNative
    public int createVideoCapturer(int cameraDirection) {
        Logging.v(TAG, "createVideoCapturer");
        // An existing capturer is kept as is and reported as success, even if it faces another
        // direction.
        if (currVideoCapturer != null) {
            return 0;
        }

        VideoCapturer videoCapturer = createCameraCapturer(cameraDirection);
        if (videoCapturer == null) {
            Logging.e(TAG, "Failed to open camera", new Throwable());
            // Returned when no device matches the direction or the enumerator gives no capturer.
            return -1;
        } else {
            currVideoCapturer = videoCapturer;
            lastCameraDirection = cameraDirection;
            return 0;
        }
    }

    @CalledByNative
    public void startCapture(int width, int height, int max_pixel_count, int preview_fps, int max_fps) {
        // The output format is adapted on every call, even when capture is already running and the
        // start below is skipped. The same pixel limit applies to both orientations.
        nativeCapturerObserver.adaptOutputFormat(new VideoSource.AspectRatio(0, 0), max_pixel_count,
                new VideoSource.AspectRatio(0, 0), max_pixel_count, max_fps);
        if (currVideoCapturer != null && localVideoCapturerStopped) {
            Logging.d(TAG, "startCapture. fps : " + preview_fps);
            currVideoCapturer.startCapture(width, height, preview_fps);
            localVideoCapturerStopped = false;
        }
    }

    @CalledByNative
    void changeCaptureFormat(int width, int height, int max_pixel_count, int preview_fps, int max_fps) {
        // Only acts when the capturer is a camera capturer. Otherwise the call is ignored.
        if (this.cameraVideoCapturer != null) {
            nativeCapturerObserver.adaptOutputFormat(new VideoSource.AspectRatio(0, 0), max_pixel_count,
                    new VideoSource.AspectRatio(0, 0), max_pixel_count, max_fps);
            Logging.d(TAG, "changeCaptureFormat "
                        + "camera size: " + width + "x" + height + " @" + preview_fps);

            this.cameraVideoCapturer.changeCaptureFormat(width, height, preview_fps);
        }
    }

    @CalledByNative
    public void stopCapture() {
        if (currVideoCapturer != null && !localVideoCapturerStopped) {
            Logging.d(TAG, "stopCapture.");
            try {
                currVideoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Logging.e(TAG, "stopCapture error", e);
            }
            // Set even if stopping was interrupted, so a later startCapture can restart.
            localVideoCapturerStopped = true;
        }
    }

    @CalledByNative
    public void release() {
        Logging.v(TAG, "VideoCaptureFactoryNative release");
        if (currVideoCapturer != null) {
            try {
                // Called whatever the stopped flag says, and before dispose. After release,
                // createVideoCapturer and initialize can build a new capturer and helper.
                currVideoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Logging.e(TAG, "release stopCapture error", e);
            }
            localVideoCapturerStopped = true;
            currVideoCapturer.dispose();
            currVideoCapturer = null;
            // This is the same object as currVideoCapturer, so both are cleared to keep the
            // camera-only methods from using a disposed capturer.
            cameraVideoCapturer = null;
            // The helper is disposed only when a capturer existed, so a helper without a capturer
            // stays.
            if (surfaceTextureHelper != null) {
                Logging.v(TAG, "release surfaceTextureHelper");
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
        }
    }

    private boolean useCamera2() {
        return Camera2Enumerator.isSupported(context) && isLReleaseOrLater();
    }

    private boolean captureToTexture() {
        // A model containing this string gets Camera1 frames as byte buffers instead of textures.
        return !Build.MODEL.contains("SABRESD-MX6DQ");
    }

    @CalledByNative
    public int switchCamera(int cameraDirection) {
        String deviceName = "";
        if (cameraDirection == CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_FRONT.getValue()) {
            deviceName = frontCameraName;
        }
        if (cameraDirection == CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_REAR.getValue()) {
            deviceName = rearCameraName;
        }
        // This is stored even when no switch happens, so a later freeze retry aims at the last
        // requested direction.
        lastCameraDirection = cameraDirection;

        if (cameraVideoCapturer == null || deviceName.isEmpty()) {
            Logging.d(TAG, "Will not switch camera, video caputurer is not a camera");
            return 1501;
        }
        // Reset before the switch so the wait below blocks until this switch's own handler fires,
        // not an earlier one.
        booleanMutex.set(false);
        cameraVideoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                Logging.v(TAG, "onCameraSwitchDone, isFrontCamera: " + isFrontCamera);
                booleanMutex.set(true);
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                // The wait ends on success, on error, or after 10 seconds, and 0 is returned in
                // all three cases. Only the early exit above reports a failure.
                Logging.e(TAG, "onCameraSwitchError: " + errorDescription);
                booleanMutex.set(true);
            }
        }, deviceName);
        try {
            booleanMutex.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logging.e(TAG, e);
        }
        return 0;
    }

    private VideoCapturer createCameraCapturer(int cameraDirection) {
        // Camera2 needs both enumerator support and a device not held back by isLReleaseOrLater.
        if (useCamera2()) {
            Logging.d(TAG, "Creating capturer using camera2 API.");
            cameraVideoCapturer = createCameraCapturer(cameraDirection, new Camera2Enumerator(context));
        } else {
            Logging.d(TAG, "Creating capturer using camera1 API.");
            cameraVideoCapturer = createCameraCapturer(cameraDirection, new Camera1Enumerator(captureToTexture()));
        }
        return cameraVideoCapturer;
    }

    private CameraVideoCapturer createCameraCapturer(int cameraDirection, CameraEnumerator enumerator) {
        CameraVideoCapturer capturer = null;

        String deviceName = "";
        final String[] deviceNames = enumerator.getDeviceNames();

        // Sort out front and rear facing devices.
        for (String name : deviceNames) {
            if (enumerator.isFrontFacing(name)) {
                frontCameraName = name;
            }
            if (enumerator.isBackFacing(name)) {
                rearCameraName = name;
            }
        }

        if (cameraDirection == CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_FRONT.getValue()) {
            deviceName = frontCameraName;
        }
        if (cameraDirection == CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_REAR.getValue()) {
            deviceName = rearCameraName;
        }

        // An empty name means either no device faces that way or the direction was neither front
        // nor rear. Both lead to a null return.
        if (!deviceName.isEmpty()) {
            Logging.d(TAG, "Creating front facing camera capturer.");
            // Reports (capture state, capture error) pairs to the native side.
            capturer = enumerator.createCapturer(deviceName, new CameraVideoCapturer.CameraEventsHandler() {
                    @Override
                    public void onCameraError(String errorDetail) {
                        Logging.w(TAG, "onCameraError: " + errorDetail);
                        cameraStatus = CAMERA_STATUS_CLOSED;
                        // Error, disconnect and freeze all send the same (3, 4) pair. Only
                        // getCameraStatus tells them apart.
                        nativeCaptureState(nativeVideoCaptureFactory, 3, 4);
                    }

                    @Override
                    public void onCameraDisconnected() {
                        Logging.w(TAG, "onCameraDisconnected ");
                        cameraStatus = CAMERA_STATUS_DISCONNECTED;
                        nativeCaptureState(nativeVideoCaptureFactory, 3, 4);
                    }

                    @Override
                    public void onCameraFreezed(String errorDetail) {
                        Logging.w(TAG, "onCameraFreezed: " + errorDetail);
                        cameraStatus = CAMERA_STATUS_FREEZED;
                        nativeCaptureState(nativeVideoCaptureFactory, 3, 4);
                        // Retries by switching to the device for the last requested direction. The
                        // call blocks this callback for up to 10 seconds while it waits for the
                        // switch result.
                        switchCamera(lastCameraDirection);
                    }

                    @Override
                    public void onCameraOpening(String cameraName) {
                        Logging.v(TAG, "onCameraOpening: " + cameraName);
                        cameraStatus = CAMERA_STATUS_OPENING;
                        nativeCaptureState(nativeVideoCaptureFactory, 1, 0);
                    }

                    @Override
                    public void onFirstFrameAvailable() {
                        Logging.v(TAG, "onFirstFrameAvailable ");
                        // The status is left at OPENING, so after the first frame getCameraStatus
                        // still reports OPENING.
                        nativeCaptureState(nativeVideoCaptureFactory, 2, 0);
                    }

                    @Override
                    public void onCameraClosed() {
                        Logging.v(TAG, "received onCameraClosed ");
                        cameraStatus = CAMERA_STATUS_CLOSED;
                        nativeCaptureState(nativeVideoCaptureFactory, 0, 0);
                    }
                });
        }
        return capturer;
    }

    @CalledByNative
    public int getCameraStatus() {
        return cameraStatus;
    }

    private static native void nativeCaptureState(long nativeVideoCaptureFactory, int capture_state,
                                                  int capture_error);

    @CalledByNative
    public boolean isCameraZoomSupported() {
        if (null != cameraVideoCapturer) {
            // Every camera feature query and setter below falls back the same way when there is no
            // camera or no open session: false, -1 or 0.0f.
            CameraSession currentSession = cameraVideoCapturer.getCurrentSession();
            if (null != currentSession) {
                return currentSession.isCameraZoomSupported();
            }
        }
        return false;
    }

    @CalledByNative
    public boolean isCameraTorchSupported() {
        if (null != cameraVideoCapturer) {
            CameraSession currentSession = cameraVideoCapturer.getCurrentSession();
            if (null != currentSession) {
                return currentSession.isCameraTorchSupported();
            }
        }
        return false;
    }

    @CalledByNative
    public boolean isCameraFocusSupported() {
        if (null != cameraVideoCapturer) {
            CameraSession currentSession = cameraVideoCapturer.getCurrentSession();
            if (null != currentSession) {
                return currentSession.isCameraFocusSupported();
            }
        }
        return false;
    }

    @CalledByNative
    public boolean isCameraExposurePositionSupported() {
        if (null != cameraVideoCapturer) {
            CameraSession currentSession = cameraVideoCapturer.getCurrentSession();
            if (null != currentSession) {
                return currentSession.isCameraExposurePositionSupported();
            }
        }
        return false;
    }

    @CalledByNative
    public boolean isCameraAutoFocusFaceModeSupported() {
        if (null != cameraVideoCapturer) {
            CameraSession currentSession = cameraVideoCapturer.getCurrentSession();
            if (null != currentSession) {
                return currentSession.isCameraAutoFocusFaceModeSupported();
            }
        }
        return false;
    }

    @CalledByNative
    public int setCameraZoomFactor(float zoomFactor) {
        if (null != cameraVideoCapturer) {
            CameraSession currentSession = cameraVideoCapturer.getCurrentSession();
            if (null != currentSession) {
                return currentSession.setCameraZoomFactor(zoomFactor);
            }
        }
        return -1;
    }

    @CalledByNative
    public float getCameraMaxZoomFactor() {
        if (null != cameraVideoCapturer) {
            CameraSession currentSession = cameraVideoCapturer.getCurrentSession();
            if (null != currentSession) {
                return currentSession.getCameraMaxZoomFactor();
            }
        }
        return 0.0f;
    }

    @CalledByNative
    public int setCameraFocusPositionInPreview(float positionX, float positionY) {
        if (null != cameraVideoCapturer) {
            CameraSession currentSession = cameraVideoCapturer.getCurrentSession();
            if (null != currentSession) {
                return currentSession.setCameraFocusPositionInPreview(positionX, positionY);
            }
        }
        return -1;
    }

    @CalledByNative
    public int setCameraExposurePosition(float positionXinView, float positionYinView) {
        if (null != cameraVideoCapturer) {
            CameraSession currentSession = cameraVideoCapturer.getCurrentSession();
            if (null != currentSession) {
                return currentSession.setCameraExposurePosition(positionXinView, positionYinView);
            }
        }
        return -1;
    }

    @CalledByNative
    public int setCameraTorchOn(boolean isOn) {
        if (null != cameraVideoCapturer) {
            CameraSession currentSession = cameraVideoCapturer.getCurrentSession();
            if (null != currentSession) {
                return currentSession.setCameraTorchOn(isOn);
            }
        }
        return -1;
    }

    @CalledByNative
    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        if (null != cameraVideoCapturer) {
            CameraSession currentSession = cameraVideoCapturer.getCurrentSession();
            if (null != currentSession) {
                return currentSession.setCameraAutoFocusFaceModeEnabled(enabled);
            }
        }
        return -1;
    }

    // Devices listed here are kept on the camera1 API.
    private static boolean isLReleaseOrLater() {
        if ("ocean".equalsIgnoreCase(Build.DEVICE) && "oe106".equalsIgnoreCase(Build.MODEL)) {
            return false;
        }
        if ("trident".equalsIgnoreCase(Build.DEVICE) && "de106".equalsIgnoreCase(Build.MODEL)) {
            return false;
        }
        if ("shark".equalsIgnoreCase(Build.DEVICE) && "skr-a0".equalsIgnoreCase(Build.MODEL)) {
            return false;
        }
        if ("hnnem-h".equalsIgnoreCase(Build.DEVICE)) {
            return false;
        }
        if ("on7xelte".equals(Build.DEVICE) && "SM-G610F".equals(Build.MODEL)) {
            return false;
        }
        // Every device from these manufacturers is kept on camera1, whatever its model.
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        if ("m2c".equals(Build.DEVICE) || "M578CA".equals(Build.MODEL)) {
            return false;
        }
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null) {
            if (Build.MODEL.contains("SM-G930") || Build.MODEL.contains("SM-G935")
                || Build.MODEL.contains("SM-G950") || Build.MODEL.contains("SM-G955")
                || "SC-02H".equals(Build.MODEL) || "SCV33".equals(Build.MODEL)
                || "SC-02J".equals(Build.MODEL) || "SCV36".equals(Build.MODEL)
                || "SM-G892A".equals(Build.MODEL) || "SM-G892U".equals(Build.MODEL)
                || "SC-03J".equals(Build.MODEL) || "SCV35".equals(Build.MODEL)) {
                return false;
            }
        }
        if ("oneplus".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        // Devices not listed fall back to the API level check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
