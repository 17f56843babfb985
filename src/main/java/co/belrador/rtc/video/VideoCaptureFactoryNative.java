/*
 * Bridges native code and the WebRTC Android camera capturers. Native code builds this object,
 * hands it a native pointer and a NativeCapturerObserver, and then drives the lifecycle through
 * the @CalledByNative methods: createVideoCapturer, initialize, startCapture or
 * changeCaptureFormat, switchCamera, stopCapture and release. Captured frames travel from the
 * capturer through capturerObserverImpl to the native observer, and adaptOutputFormat on that
 * observer caps resolution and frame rate. Camera events update cameraStatus and are reported back
 * through nativeCaptureState, and some of them reopen the camera on a background thread.
 * useCamera2 picks Camera2 or Camera1 each time a capturer is built or formats are listed.
 */
package co.belrador.rtc.video;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import co.belrador.rtc.internal.Logging;
import co.belrador.rtc.utils.BooleanMutex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.CalledByNative;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerationAndroid;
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

    private final static String TAG = "VideoCaptureFactoryNative_Camera";
    /**
     * Native pointer that every nativeCaptureState call passes back. It is zero until
     * setNativeVideoCaptureFactory runs, so events that arrive earlier are reported with a zero
     * pointer.
     */
    private long nativeVideoCaptureFactory = 0;

    /**
     * Both capturer fields hold the same object once createCameraCapturer succeeds. This one
     * drives start, stop and dispose, while cameraVideoCapturer is used for switching, format
     * changes and session queries.
     */
    private VideoCapturer currVideoCapturer;
    private CameraVideoCapturer cameraVideoCapturer;
    /**
     * Gate that switchCamera uses to block until its switch callback fires; it is reset to false
     * before each switch.
     */
    private BooleanMutex booleanMutex = new BooleanMutex(false);
    /**
     * False after construction and true after initialize or stopCapture. startCapture only starts
     * the camera while it is true, so startCapture called before initialize only adapts the output
     * format and does not start the camera.
     */
    private boolean localVideoCapturerStopped;

    private EglBase rootEglBase;
    private SurfaceTextureHelper surfaceTextureHelper;


    private Context context;
    private NativeCapturerObserver nativeCapturerObserver;

    /**
     * Filled while createCameraCapturer enumerates devices. An empty name means no camera faces
     * that way, and both creation and switching treat that as no camera.
     */
    private String frontCameraName = "";
    private String rearCameraName = "";

    private static final int CAMERA_STATUS_IDEL = 100;
    private static final int CAMERA_STATUS_FREEZED = 101;
    private static final int CAMERA_STATUS_DISCONNECTED = 102;
    private static final int CAMERA_STATUS_CLOSED = 103;
    private static final int CAMERA_STATUS_OPENING = 104;

    /**
     * Written only by the camera event handler and read through getCameraStatus; the first-frame
     * event leaves it unchanged.
     */
    private int cameraStatus = CAMERA_STATUS_IDEL;
    /**
     * Direction that a reopen via onSwitchCamera targets; it is updated on creation and on every
     * switchCamera call, even one that does not switch.
     */
    private int lastCameraDirection = CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_FRONT.getValue();
    /**
     * Decremented only on the one matched error string. Starting from 3, the first two such errors
     * schedule a reopen (the count goes 3 to 2, then 2 to 1), and the third brings it to 0 and
     * falls through to the closed state.
     */
    private int openCameraRetry = 3;

    @CalledByNative
    public VideoCaptureFactoryNative(Context context, EglBase rootEglBase) {
        Logging.v(TAG, "VideoCaptureFactoryNative");
        this.context = context;
        this.rootEglBase = rootEglBase;
        localVideoCapturerStopped = false;
    }

    @CalledByNative
    public void setNativeVideoCaptureFactory(long nativeVideoCaptureFactory) {
        this.nativeVideoCaptureFactory = nativeVideoCaptureFactory;
    }

    @CalledByNative
    public void initialize() {
        Logging.v(TAG, "initialize");
        // Needs a capturer from createVideoCapturer. The SurfaceTextureHelper is created once,
        // shared with the EGL context, and kept until release disposes it.
        if (currVideoCapturer != null) {
            if (surfaceTextureHelper == null) {
                surfaceTextureHelper = SurfaceTextureHelper.create("meta_capture_renderer", rootEglBase.getEglBaseContext());
            }
            currVideoCapturer.initialize(surfaceTextureHelper, context, capturerObserverImpl);
            // Marks the capturer as stopped so that the next startCapture call is allowed to start
            // it.
            localVideoCapturerStopped = true;
        } else {
            Logging.e(TAG, "initialize error, currVideoCapturer == null");
        }
    }


    @CalledByNative
    public void setCapturerObserver(CapturerObserver capturerObserver) {
        // Any observer that is not a NativeCapturerObserver is logged and ignored, and the
        // previous observer, if any, stays in place.
        if (capturerObserver instanceof NativeCapturerObserver) {
            nativeCapturerObserver = (NativeCapturerObserver) capturerObserver;
        } else {
            Logging.e(TAG, "setCapturerObserver error");
        }
    }

    @CalledByNative
    public int createVideoCapturer(int camera_direction) {
        Logging.v(TAG, "createVideoCapturer");
        // A capturer that already exists is kept and 0 is returned, even when a different
        // direction is requested; release must run first to rebuild it.
        if (currVideoCapturer != null) {
            return 0;
        }
        // Returns null when no camera matches the direction, and this method maps that to -1.
        VideoCapturer videoCapturer = createCameraCapturer(camera_direction);
        if (videoCapturer == null) {
            Logging.e(TAG, "Failed to open camera", new Throwable());
            return -1;
        }
        currVideoCapturer = videoCapturer;
        lastCameraDirection = camera_direction;
        return 0;
    }

    @CalledByNative
    public void startCapture(int width, int height, int max_pixel_count, int preview_fps, int max_fps) {
        // No target aspect ratio is given (0 by 0), so only the pixel count and the frame rate
        // limit apply. nativeCapturerObserver is dereferenced without a check, so
        // setCapturerObserver must have run first.
        nativeCapturerObserver.adaptOutputFormat(new VideoSource.AspectRatio(0, 0), max_pixel_count,
                new VideoSource.AspectRatio(0, 0), max_pixel_count, max_fps);
        // Calling this again while capture runs only updates the output format; the camera is not
        // restarted.
        if (currVideoCapturer != null && localVideoCapturerStopped) {
            Logging.d(TAG, "startCapture. fps : " + preview_fps);
            currVideoCapturer.startCapture(width, height, preview_fps);
            localVideoCapturerStopped = false;
        }
    }

    @CalledByNative
    void changeCaptureFormat(int width, int height, int max_pixel_count, int preview_fps, int max_fps) {
        // Without a camera capturer nothing happens, not even the output format adaptation.
        if (this.cameraVideoCapturer != null) {
            nativeCapturerObserver.adaptOutputFormat(new VideoSource.AspectRatio(0, 0), max_pixel_count,
                    new VideoSource.AspectRatio(0, 0), max_pixel_count, max_fps);
            Logging.d(TAG, "changeCaptureFormat "
                        + "camera size: " + width + "x" + height + " @" + preview_fps);

            this.cameraVideoCapturer.changeCaptureFormat(width, height, preview_fps);
        }
    }

    @CalledByNative
    public void startCapture(int width, int height, int encoder_width, int encoder_height, int max_pixel_count, int preview_fps, int max_fps) {
        // The larger encoder side becomes the width in both orientations. For example, encoder
        // 720x1280 gives origWidth 1280 and origHeight 720, which yields a landscape ratio of
        // 1280:720 and a portrait ratio of 720:1280.
        int origWidth = Math.max(encoder_width, encoder_height);
        int origHeight = Math.min(encoder_width, encoder_height);
        nativeCapturerObserver.adaptOutputFormat(
                new VideoSource.AspectRatio(origWidth, origHeight),
                max_pixel_count,
                new VideoSource.AspectRatio(origHeight, origWidth),
                max_pixel_count,
                max_fps);
        // Same start rule as the other overload: the camera starts only after initialize or
        // stopCapture has set the stopped flag.
        if (currVideoCapturer != null && localVideoCapturerStopped) {
            Logging.d(TAG, "startCapture. fps : " + preview_fps);
            currVideoCapturer.startCapture(width, height, preview_fps);
            localVideoCapturerStopped = false;
        }
    }

    @CalledByNative
    void changeCaptureFormat(int width, int height, int encoder_width, int encoder_height, int max_pixel_count, int fps, int max_fps) {
        if (cameraVideoCapturer != null) {
            // Same orientation handling as the seven-argument startCapture: 1280x720 and 720x1280
            // both yield the ratios 1280:720 and 720:1280.
            int origWidth = Math.max(encoder_width, encoder_height);
            int origHeight = Math.min(encoder_width, encoder_height);
            nativeCapturerObserver.adaptOutputFormat(
                    new VideoSource.AspectRatio(origWidth, origHeight),
                    max_pixel_count,
                    new VideoSource.AspectRatio(origHeight, origWidth),
                    max_pixel_count,
                    max_fps);
            Logging.d(TAG, "changeCaptureFormat camera size: " + width + "x" + height + " @" + fps);
            cameraVideoCapturer.changeCaptureFormat(width, height, fps);
        }
    }

    @CalledByNative
    public void stopCapture() {
        // Runs only while capture is active. An InterruptedException is logged, and the capturer
        // is still marked stopped so that a later startCapture can run.
        if (currVideoCapturer != null && !localVideoCapturerStopped) {
            Logging.d(TAG, "stopCapture.");
            try {
                currVideoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Logging.e(TAG, "stopCapture error", e);
            }
            localVideoCapturerStopped = true;
        }
    }

    @CalledByNative
    public synchronized void release() {
        Logging.v(TAG, "VideoCaptureFactoryNative release");
        if (currVideoCapturer != null) {
            try {
                currVideoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Logging.e(TAG, "release stopCapture error", e);
            }
            localVideoCapturerStopped = true;
            currVideoCapturer.dispose();
            currVideoCapturer = null;
            cameraVideoCapturer = null;

            if (surfaceTextureHelper != null) {
                Logging.v(TAG, "release surfaceTextureHelper");
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
        }
    }

    @CalledByNative
    public String getCameraSupporteFormats() {
        // An empty string is returned on any failure. On success the result looks like
        // {"format":[{"width":..,"height":..,"framerate":..,"imageFormat":..}]}, with one entry
        // per supported format.
        String formatJson = "";
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        // Device name that is queried when no camera capturer exists yet.
        String cameraName = "0";
        if (cameraVideoCapturer != null) {
            cameraName = cameraVideoCapturer.getCurrentCameraName();
        }
        Logging.v(TAG, "getCameraSupporteFormats   cameraName = " + cameraName);
        try {
            if (useCamera2()) {
                formats = Camera2Enumerator.getSupportedFormats(
                        (CameraManager) context.getSystemService(Context.CAMERA_SERVICE), cameraName);
            } else {
                // Camera1 looks up formats by index, so the device name is mapped to its index
                // first.
                int cameraId = Camera1Enumerator.getCameraIndex(cameraName);
                formats = Camera1Enumerator.getSupportedFormats(cameraId);
            }
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (CameraEnumerationAndroid.CaptureFormat f : formats) {
                JSONObject detail = new JSONObject();
                detail.put("width", f.width);
                detail.put("height", f.height);
                // Only the upper bound of each frame rate range is reported.
                detail.put("framerate", f.framerate.max);
                detail.put("imageFormat", f.imageFormat);
                jsonArray.put(detail);
            }
            jsonObject.put("format", jsonArray);
            formatJson = jsonObject.toString();
        } catch (Exception e) {
            Logging.e(TAG, e.toString());
        }
        Logging.d(TAG, "Format: " + formatJson);
        return formatJson;
    }

    private boolean useCamera2() {
        // Camera2 is used only when the platform reports support and the device is not excluded by
        // isCamera2Allowed. Otherwise Camera1 is used.
        return Camera2Enumerator.isSupported(context) && isCamera2Allowed();
    }

    private boolean captureToTexture() {
        // Returns false only for one hard-coded model string; the value matters only on the
        // Camera1 path, where it is passed to Camera1Enumerator.
        return !Build.MODEL.contains("SABRESD-MX6DQ");
    }

    @CalledByNative
    public synchronized int switchCamera(int camera_direction) {
        String name = "";
        // A direction that is neither front nor rear leaves the name empty, and the call then
        // returns 1501 without switching.
        if (camera_direction == CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_FRONT.getValue()) {
            name = frontCameraName;
        }
        if (camera_direction == CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_REAR.getValue()) {
            name = rearCameraName;
        }
        lastCameraDirection = camera_direction;
        // Cleared before the switch and set by either the done or the error callback. The get
        // below then waits at most 10 s. An error or a timeout returns -1.
        final int[] result = {0};
        if (cameraVideoCapturer != null && !name.isEmpty()) {
            // Cleared first so that a signal left over from an earlier switch cannot release the
            // wait below early.
            booleanMutex.set(false);
            cameraVideoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean b) {
                    Logging.v(TAG, "onCameraSwitchDone, isFrontCamera: " + b);
                    booleanMutex.set(true);
                }

                @Override
                public void onCameraSwitchError(String s) {
                    Logging.e(TAG, "onCameraSwitchError: " + s);
                    result[0] = -1;
                    booleanMutex.set(true);
                }
            }, name);
            try {
                booleanMutex.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                Logging.e(TAG, e);
                result[0] = -1;
            }
        } else {
            Logging.d(TAG, "Will not switch camera, video caputurer is not a camera");
            // Also returned when the camera for the requested direction was not found during
            // enumeration.
            return 1501;
        }
        return result[0];
    }


    private VideoCapturer createCameraCapturer(int camera_direction) {
        // Has a side effect: cameraVideoCapturer is replaced by the result, which is null when no
        // camera matches.
        if (useCamera2()) {
            Logging.d(TAG, "Creating capturer using camera2 API.");
            cameraVideoCapturer = createCameraCapturer(camera_direction, new Camera2Enumerator(context));
        } else {
            Logging.d(TAG, "Creating capturer using camera1 API.");
            cameraVideoCapturer = createCameraCapturer(camera_direction, new Camera1Enumerator(captureToTexture()));
        }
        return cameraVideoCapturer;
    }

    private CameraVideoCapturer createCameraCapturer(int camera_direction, CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        String name = "";
        // When several devices face the same way, the last one in enumeration order wins.
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                frontCameraName = deviceName;
            }
            if (enumerator.isBackFacing(deviceName)) {
                rearCameraName = deviceName;
            }
        }
        // Only the two known directions select a name; any other value leaves it empty, and null
        // is returned.
        if (camera_direction == CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_FRONT.getValue()) {
            name = frontCameraName;
        }
        if (camera_direction == CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_REAR.getValue()) {
            name = rearCameraName;
        }
        CameraVideoCapturer videoCapturer = null;
        if (!name.isEmpty()) {
            Logging.d(TAG, "Creating front facing camera capturer.");
            videoCapturer = enumerator.createCapturer(name, new CameraVideoCapturer.CameraEventsHandler() {
                @Override
                public void onCameraError(String s) {
                    Logging.w(TAG, "onCameraError: " + s);
                    // Only this exact error string triggers a retry: a reopen of
                    // lastCameraDirection after 3000 ms while the retry count stays positive. The
                    // state is then not reported to native code.
                    if (s.equals("xdf99999999-2")) {
                        openCameraRetry -= 1;
                        if (openCameraRetry > 0) {
                            Logging.w(TAG, "onCameraError from another session. retry : count = " + openCameraRetry);
                            onSwitchCamera(3 * 1000);
                            return;
                        }
                    }
                    // Any other error, or a matched error once the retries are used up, marks the
                    // camera closed and reports it to native code.
                    cameraStatus = CAMERA_STATUS_CLOSED;
                    nativeCaptureState(nativeVideoCaptureFactory, 3, 4);
                }

                @Override
                public void onCameraDisconnected() {
                    Logging.w(TAG, "onCameraDisconnected ");
                    cameraStatus = CAMERA_STATUS_DISCONNECTED;
                    nativeCaptureState(nativeVideoCaptureFactory, 3, 4);
                }

                @Override
                public void onCameraFreezed(String s) {
                    Logging.w(TAG, "onCameraFreezed: " + s);
                    cameraStatus = CAMERA_STATUS_FREEZED;
                    nativeCaptureState(nativeVideoCaptureFactory, 3, 4);
                    // A freeze is reported first and then an immediate reopen of the same
                    // direction is scheduled on a background thread.
                    onSwitchCamera(0);
                }

                @Override
                public void onCameraOpening(String s) {
                    Logging.v(TAG, "onCameraOpening: " + s);
                    cameraStatus = CAMERA_STATUS_OPENING;
                    // Only opening and first-frame events use the non-zero event codes 1 and 2
                    // with error 0; failure events use 3 with 4.
                    nativeCaptureState(nativeVideoCaptureFactory, 1, 0);
                }

                @Override
                public void onFirstFrameAvailable() {
                    Logging.v(TAG, "onFirstFrameAvailable ");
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
        return videoCapturer;
    }

    /**
     * Runs switchCamera on a new thread after the delay in milliseconds, so the camera callback
     * that calls this does not wait out the switch, which can block for up to 10 s. Exceptions are
     * only printed.
     */
    private void onSwitchCamera(long delay) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                    switchCamera(lastCameraDirection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @CalledByNative
    public int getCameraStatus() {
        // Holds the last event-driven value; it is IDEL until the first camera event.
        return cameraStatus;
    }

    /**
     * Native entry point that receives an event code and an error code for the capture state
     * changes reported by the event handler.
     */
    private static native void nativeCaptureState(long nativeVideoCaptureFactory, int ev, int err);


    @CalledByNative
    public boolean isCameraZoomSupported() {
        // All session helpers below follow one pattern: delegate to the capturer's current
        // session, and fall back to a default when there is no capturer or no open session (false
        // for support queries, -1 for setters, 0 for the maximum zoom).
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession != null) {
                return cameraSession.isCameraZoomSupported();
            }
        }
        return false;
    }

    @CalledByNative
    public boolean isCameraTorchSupported() {
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession != null) {
                return cameraSession.isCameraTorchSupported();
            }
        }
        return false;
    }

    @CalledByNative
    public boolean isCameraFocusSupported() {
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession != null) {
                return cameraSession.isCameraFocusSupported();
            }
        }
        return false;
    }

    @CalledByNative
    public boolean isCameraExposurePositionSupported() {
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession != null) {
                return cameraSession.isCameraExposurePositionSupported();
            }
        }
        return false;
    }

    @CalledByNative
    public boolean isCameraAutoFocusFaceModeSupported() {
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession != null) {
                return cameraSession.isCameraAutoFocusFaceModeSupported();
            }
        }
        return false;
    }

    @CalledByNative
    public int setCameraZoomFactor(float value) {
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession != null) {
                // The return code comes straight from the session; -1 below only means there is no
                // session.
                return cameraSession.setCameraZoomFactor(value);
            }
        }
        return -1;
    }

    @CalledByNative
    public float getCameraMaxZoomFactor() {
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession != null) {
                return cameraSession.getCameraMaxZoomFactor();
            }
        }
        // Zero signals that no session exists, not a real zoom limit.
        return 0;
    }

    @CalledByNative
    public int setCameraFocusPositionInPreview(float x, float y) {
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession != null) {
                // The coordinates go to the session unchanged; no range is checked here.
                return cameraSession.setCameraFocusPositionInPreview(x, y);
            }
        }
        return -1;
    }

    @CalledByNative
    public int setCameraExposurePosition(float x, float y) {
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession != null) {
                return cameraSession.setCameraExposurePosition(x, y);
            }
        }
        return -1;
    }

    @CalledByNative
    public int setCameraTorchOn(boolean on) {
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession != null) {
                return cameraSession.setCameraTorchOn(on);
            }
        }
        return -1;
    }

    @CalledByNative
    public int setCameraAutoFocusFaceModeEnabled(boolean enable) {
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession != null) {
                return cameraSession.setCameraAutoFocusFaceModeEnabled(enable);
            }
        }
        return -1;
    }

    /**
     * Passes each capturer event on to the native observer when one is set. Frames or events that
     * arrive before setCapturerObserver are dropped.
     */
    private CapturerObserver capturerObserverImpl = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean b) {
            if (nativeCapturerObserver != null) {
                nativeCapturerObserver.onCapturerStarted(b);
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

    /**
     * Returns false for the listed devices, models and manufacturers,
     * forcing the Camera1 path on them. Everything else qualifies from API 21 on.
     */
    private static boolean isCamera2Allowed() {
        if ("ocean".equalsIgnoreCase(Build.DEVICE)
                && "oe106".equalsIgnoreCase(Build.MODEL)) {
            return false;
        }
        if ("trident".equalsIgnoreCase(Build.DEVICE)
                && "de106".equalsIgnoreCase(Build.MODEL)) {
            return false;
        }
        if ("shark".equalsIgnoreCase(Build.DEVICE)
                && "skr-a0".equalsIgnoreCase(Build.MODEL)) {
            return false;
        }
        // Matches on the device name alone, for any model.
        if ("hnnem-h".equalsIgnoreCase(Build.DEVICE)) {
            return false;
        }

        if ("on7xelte".equals(Build.DEVICE) && "SM-G610F".equals(Build.MODEL)) {
            return false;
        }

        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }

        // Unlike the other checks, this one excludes a device when either the device name or the
        // model matches.
        if ("m2c".equals(Build.DEVICE) || "M578CA".equals(Build.MODEL)) {
            return false;
        }

        // Models are matched by substring for the four prefixes, so any variant containing them is
        // excluded, while the remaining names must match exactly.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)
                && (Build.MODEL != null &&
                (Build.MODEL.contains("SM-G930")
                        || Build.MODEL.contains("SM-G935")
                        || Build.MODEL.contains("SM-G950")
                        || Build.MODEL.contains("SM-G955")
                        || "SC-02H".equals(Build.MODEL)
                        || "SCV33".equals(Build.MODEL)
                        || "SC-02J".equals(Build.MODEL)
                        || "SCV36".equals(Build.MODEL)
                        || "SM-G892A".equals(Build.MODEL)
                        || "SM-G892U".equals(Build.MODEL)
                        || "SC-03J".equals(Build.MODEL)
                        || "SCV35".equals(Build.MODEL)))) {
            return false;
        }
        if ("oneplus".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }

        // Devices that pass every exclusion still need API level 21 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
