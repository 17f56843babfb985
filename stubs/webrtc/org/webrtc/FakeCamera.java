// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: the fake camera
// device, a back camera "0" and a front camera "1", and its capturer. While capturing, it delivers
// I420 frames of the asked size at the asked rate to its CapturerObserver, on the thread of its
// SurfaceTextureHelper, and reports opening, the first frame and closing to its
// CameraEventsHandler. failAll is the device's fault: the capturing cameras stop their frames and
// report a freeze (no error given) or the given error, and capture again once reopened.
package org.webrtc;

import android.content.Context;
import android.graphics.ImageFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FakeCamera implements CameraVideoCapturer {
    static final String[] DEVICE_NAMES = {"0", "1"};
    private static final int[][] FORMAT_SIZES = {{320, 240}, {640, 480}, {1280, 720}};
    private static final int MAX_FPS = 30;

    private static final List<FakeCamera> capturing = new CopyOnWriteArrayList<>();

    public static void failAll(String errorDescription) {
        for (FakeCamera camera : capturing) {
            camera.fault(errorDescription);
        }
    }

    static boolean exists(String deviceName) {
        return Arrays.asList(DEVICE_NAMES).contains(deviceName);
    }

    static boolean isFrontFacing(String deviceName) {
        return DEVICE_NAMES[1].equals(deviceName);
    }

    /**
     * Every size at up to 30 fps in NV21; none for an unknown camera.
     */
    static List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        if (exists(deviceName)) {
            for (int[] size : FORMAT_SIZES) {
                formats.add(new CameraEnumerationAndroid.CaptureFormat(size[0], size[1],
                        new CameraEnumerationAndroid.CaptureFormat.FramerateRange(1, MAX_FPS), ImageFormat.NV21));
            }
        }
        return formats;
    }

    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private SurfaceTextureHelper surfaceTextureHelper;
    private CapturerObserver capturerObserver;
    private CameraSession session;
    private ScheduledFuture<?> frameTask;
    private int width;
    private int height;
    private int framerate;
    private long frameCount;

    FakeCamera(String cameraName, CameraEventsHandler eventsHandler) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
            CapturerObserver capturerObserver) {
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (session != null) {
            return;
        }
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        open();
        capturerObserver.onCapturerStarted(true);
    }

    @Override
    public synchronized void stopCapture() {
        if (session != null) {
            close();
            capturerObserver.onCapturerStopped();
        }
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        if (session != null) {
            frameTask.cancel(false);
            scheduleFrames();
        }
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    /**
     * Done at once on the calling thread: a capturing camera is closed and the other one opened.
     */
    @Override
    public synchronized void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName) {
        if (!exists(cameraName)) {
            switchEventsHandler.onCameraSwitchError("No camera named " + cameraName);
            return;
        }
        boolean capturing = session != null;
        if (capturing) {
            close();
        }
        this.cameraName = cameraName;
        if (capturing) {
            open();
        }
        switchEventsHandler.onCameraSwitchDone(isFrontFacing(cameraName));
    }

    @Override
    public synchronized CameraSession getCurrentSession() {
        return session;
    }

    @Override
    public synchronized String getCurrentCameraName() {
        return cameraName;
    }

    private void fault(String errorDescription) {
        synchronized (this) {
            frameTask.cancel(false);
        }
        if (errorDescription == null) {
            eventsHandler.onCameraFreezed("Camera gave no frame");
        } else {
            eventsHandler.onCameraError(errorDescription);
        }
    }

    private void open() {
        capturing.add(this);
        eventsHandler.onCameraOpening(cameraName);
        session = new CameraSession(isFrontFacing(cameraName));
        frameCount = 0;
        scheduleFrames();
    }

    private void close() {
        capturing.remove(this);
        frameTask.cancel(false);
        session = null;
        eventsHandler.onCameraClosed();
    }

    private void scheduleFrames() {
        long periodUs = 1000000L / Math.max(1, Math.min(framerate, MAX_FPS));
        frameTask = surfaceTextureHelper.executor.scheduleAtFixedRate(this::deliverFrame, 0, periodUs, TimeUnit.MICROSECONDS);
    }

    /**
     * The frame's luma is the frame's number, so that each frame differs from the one before; its
     * chroma is neutral.
     */
    private void deliverFrame() {
        VideoFrame frame;
        boolean first;
        synchronized (this) {
            if (session == null) {
                return;
            }
            VideoFrame.I420Buffer buffer = new VideoFrame.I420Buffer(width, height);
            fill(buffer.getDataY(), (byte) frameCount);
            fill(buffer.getDataU(), (byte) 128);
            fill(buffer.getDataV(), (byte) 128);
            frame = new VideoFrame(buffer, 0, System.nanoTime());
            first = frameCount++ == 0;
        }
        if (first) {
            eventsHandler.onFirstFrameAvailable();
        }
        capturerObserver.onFrameCaptured(frame);
        frame.release();
    }

    private static void fill(ByteBuffer plane, byte value) {
        while (plane.hasRemaining()) {
            plane.put(value);
        }
        plane.rewind();
    }
}
