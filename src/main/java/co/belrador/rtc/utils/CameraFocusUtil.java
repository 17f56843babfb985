/*
 * Static helpers that drive an android.hardware.Camera: tap-to-focus and metering regions,
 * starting or cancelling autofocus, zoom, and flash or torch mode. Most methods take a Camera plus
 * optional Camera.Parameters. When the caller passes parameters, that same object is edited and
 * applied with setParameters; otherwise the zoom and flash methods read the camera's current
 * parameters first. The focus and metering methods return 0 on success and -1 on failure, while
 * the rest log problems and return quietly. Class-wide state is a single timer and the last zoom
 * index that was applied; the timer and focus methods are synchronized on the class, while the
 * zoom and flash methods are not.
 */
package co.belrador.rtc.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import co.belrador.rtc.internal.Logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraFocusUtil {
    /**
     * Log cat prefix
     */
    final protected static String TAG = "CameraFocusUtil";

    /**
     * Holds at most one Timer. A null value means no schedule is running, because both
     * startFocusTimer and stopFocusTimer cancel the old timer and clear it.
     */
    private static Timer mFocusTimer = null;         //定时自动聚焦Timer
    /**
     * Starts at 0 and changes only after setZoom has applied the parameters without throwing.
     * getZoom reads it.
     */
    private static int mZoom = 0;

    /**
     * Cancels any existing timer before creating a new one, so two timer threads are never
     * scheduled at once. The new task first runs after 500 ms and then every 5000 ms.
     */
    public static synchronized void startFocusTimer() {
        if (mFocusTimer != null) {
            mFocusTimer.cancel();
            mFocusTimer = null;
        }

        mFocusTimer = new Timer();
        mFocusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 500, 5000);
    }

    public static synchronized void stopFocusTimer() {
        if (mFocusTimer != null) {
            mFocusTimer.cancel();
            mFocusTimer = null;
        }
    }

    //触摸对焦
    public static synchronized int focusCameraArea(Camera mCamera,
                                                   Point point,
                                                   Camera.Parameters mParameters) {
        // Any exception, such as one from a null camera or point, is caught and turned into -1.
        // The point must already be in the driver's -1000..1000 area space, because no conversion
        // from view pixels is done here.
        try {
            Camera.Parameters parameters = mParameters;
            if (parameters == null) {
                Logging.e(TAG, "onFocus error, parameters is null");
                return -1;
            }

            Logging.w(TAG, "onFocus Areas point: " + point.toString());

            // With no focus-area support, a plain whole-frame autofocus is still started, but -1
            // is returned because the tap point was not applied.
            if (parameters.getMaxNumFocusAreas() <= 0) {
                Logging.e(TAG, "getMaxNumFocusAreas error");
                mCamera.autoFocus(null);
                return -1;
            }

            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            // Builds a 600x600 square centred on the point. Only left and top are raised to -1000,
            // and only right and bottom are lowered to 1000. For example, point (900, -800) gives
            // left 600, top -1100→-1000, right 1500→1000 and bottom -500.
            int left = point.x - 300;
            int top = point.y - 300;
            int right = point.x + 300;
            int bottom = point.y + 300;
            left = left < -1000 ? -1000 : left;
            top = top < -1000 ? -1000 : top;
            right = right > 1000 ? 1000 : right;
            bottom = bottom > 1000 ? 1000 : bottom;
            // The weight of 100 lies within the 1..1000 range that Camera.Area accepts. With a
            // single area, only its position matters.
            areas.add(new Camera.Area(new Rect(left, top, right, bottom), 100));
            // setFocusAreas changes only the Parameters object, and the next line pushes it to the
            // driver. Because parameters is the caller's own object, the caller also sees the new
            // areas.
            parameters.setFocusAreas(areas);
            mCamera.setParameters(parameters);

            return 0;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 手动测光
     */
    public static synchronized int exposureCameraArea(Camera mCamera,
                                                      Point point,
                                                      Camera.Parameters mParameters) {
        // Same rectangle logic as focusCameraArea, applied to metering areas. Unlike focus, there
        // is no fallback when metering areas are unsupported; the method just returns -1.
        try {
            Camera.Parameters parameters = mParameters;
            if (parameters == null) {
                Logging.e(TAG, "exposure error, parameters is null");
                return -1;
            }

            Logging.w(TAG, "exposure Areas point: " + point.toString());

            if (parameters.getMaxNumMeteringAreas() <= 0) {
                Logging.e(TAG, "getMaxNumMeteringAreas error");
                return -1;
            }
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            int left = point.x - 300;
            int top = point.y - 300;
            int right = point.x + 300;
            int bottom = point.y + 300;
            left = left < -1000 ? -1000 : left;
            top = top < -1000 ? -1000 : top;
            right = right > 1000 ? 1000 : right;
            bottom = bottom > 1000 ? 1000 : bottom;
            areas.add(new Camera.Area(new Rect(left, top, right, bottom), 100));
            parameters.setMeteringAreas(areas);
            mCamera.setParameters(parameters);

            return 0;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 手动聚焦
     */
    public static synchronized void autoFocusCamera(Camera mCamera) {
        // The result arrives asynchronously and is only logged; nothing is returned to the caller.
        // A null camera makes this a no-op.
        if (mCamera != null) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera mCamera) {
                    Logging.w(TAG, "auto focus:" + success);
                }
            });
        }
    }

    public static synchronized void cancelAutoFocusCamera(Camera mCamera) {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
        }
    }

    /**
     * 最大缩放值，上限为40
     */
    public static int getMaxZoom(Camera mCamera, Camera.Parameters mParameters) {
        // Returns -1 when the camera is null or zoom is unsupported. Otherwise it returns the
        // driver's maximum zoom index capped at 40, so 60 becomes 40 and 30 stays 30.
        if (mCamera == null) {
            return -1;
        }

        Camera.Parameters parameters;
        // Caller-supplied parameters take priority over a fresh getParameters() read. The zoom and
        // flash methods below repeat this choice.
        if (mParameters != null) {
            parameters = mParameters;
        } else {
            parameters = mCamera.getParameters();
        }

        if (!parameters.isZoomSupported()) {
            return -1;
        }

        return parameters.getMaxZoom() > 40 ? 40 : parameters.getMaxZoom();
    }

    /**
     * Does no range check of its own. If setZoom or setParameters throws for a given index, the
     * exception is logged and mZoom keeps its previous value.
     */
    public static void setZoom(int zoom, Camera mCamera, Camera.Parameters mParameters) {
        try {
            if (mCamera == null) {
                return;
            }

            Camera.Parameters parameters;
            if (mParameters != null) {
                parameters = mParameters;
            } else {
                parameters = mCamera.getParameters();
            }

            if (!parameters.isZoomSupported()) {
                Logging.e(TAG, "don't support camera zoom");
                return;
            }

            parameters.setZoom(zoom);
            mCamera.setParameters(parameters);
            // Recorded only after setParameters returns, so getZoom reflects the last zoom that
            // was actually applied.
            mZoom = zoom;

        } catch (Exception e) {
            Logging.e(TAG, e);
        }
    }

    public static int getZoom() {
        return mZoom;
    }

    /**
     * Checks the device-wide camera-flash feature through PackageManager, independent of any one
     * camera's modes. A null context throws inside the try and yields false.
     */
    private static boolean isSupportFlash(Context applicationContext) {
        try {
            PackageManager pm = applicationContext.getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                return true;
            } else {
                Logging.e(TAG, "hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) error");
                return false;
            }
        } catch (Exception e) {
            Logging.e(TAG, "isSupportFlash", e);
            return false;
        }
    }

    /**
     * Treats torch and on as lit. Auto, off, red-eye, or a null mode (a camera with no flash) all
     * give false.
     */
    public static boolean isFlashOn(Camera mCamera, Camera.Parameters mParameters) {
        try {
            if (mCamera == null) {
                return false;
            }
            Camera.Parameters parameters;
            if (mParameters != null) {
                parameters = mParameters;
            } else {
                parameters = mCamera.getParameters();
            }
            String flashMode = parameters.getFlashMode();

            if (flashMode == null) {
                Logging.e(TAG, "getFlashMode error");
                return false;
            }

            Logging.v(TAG, "isFlashOn flashMode:" + flashMode);
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)
                    || Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                return true;

            }
            return false;
        } catch (Exception e) {
            Logging.e(TAG, e);
            return false;
        }
    }

    /**
     * Requires both a non-null supported-mode list from the camera and the device flash feature.
     * It switches to torch only when the current mode is not torch and torch is listed, so an
     * already-lit torch causes no setParameters call.
     */
    public static void turnLightOn(Context context, Camera mCamera, Camera.Parameters mParameters) {
        try {
            if (mCamera == null) {
                return;
            }
            Camera.Parameters parameters;

            if (mParameters != null) {
                parameters = mParameters;
            } else {
                parameters = mCamera.getParameters();
            }

            //从Camera支持中获取 flash 模式
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes == null) {
                Logging.e(TAG, "getSupportedFlashModes error");
                return;
            }
            //hasSystemFeature FEATURE_CAMERA_FLASH
            if (!isSupportFlash(context)) {
                Logging.e(TAG, "turnLightOn error,don't support flash");
                return;
            }

            String flashMode = parameters.getFlashMode();

            // Calling equals on the constant keeps a null current mode from throwing; a null mode
            // simply counts as not torch.
            if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                //Turn on the flash
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(parameters);
                } else
                    Logging.e(TAG, "turnLightOn error, FLASH_MODE_TORCH");
            }

        } catch (Exception e) {
            Logging.e(TAG, e);
        }
    }

    /**
     * Mirrors turnLightOn but targets off. A null supported-mode list returns silently here,
     * without the log line that turnLightOn writes.
     */
    public static void turnLightOff(Context context, Camera mCamera, Camera.Parameters mParameters) {
        try {
            if (mCamera == null) {
                return;
            }

            Camera.Parameters parameters;
            if (mParameters != null) {
                parameters = mParameters;
            } else {
                parameters = mCamera.getParameters();
            }

            List<String> flashModes = parameters.getSupportedFlashModes();
            String flashMode = parameters.getFlashMode();

            if (flashModes == null) {
                return;
            }

            if (!isSupportFlash(context)) {
                Logging.e(TAG, "turnLightOFF error,don't support flash");
                return;
            }

            // A current mode of off skips the write. Any other mode, including torch, on or auto,
            // switches to off if off is listed.
            if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(parameters);
                } else
                    Log.e(TAG, "FLASH_MODE_OFF not supported");
            }

        } catch (Exception e) {
            Logging.e(TAG, e);
        }
    }

    /**
     * Same checks and torch switch as turnLightOn; only the log messages differ.
     */
    public static void turnFlashOn(Context context, Camera mCamera, Camera.Parameters mParameters) {
        try {
            if (mCamera == null) {
                return;
            }

            Camera.Parameters parameters;
            if (mParameters != null) {
                parameters = mParameters;
            } else {
                parameters = mCamera.getParameters();
            }

            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes == null) {
                Logging.e(TAG, "getSupportedFlashModes error");
                return;
            }

            if (!isSupportFlash(context)) {
                Logging.e(TAG, "turnFlashOn error,don't support flash");
                return;
            }

            String flashMode = parameters.getFlashMode();

            if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                //Turn on the flash
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(parameters);
                    Logging.w(TAG, "turnFlashOn4");
                } else {
                    Logging.e(TAG, "turnFlashOn error");
                }
            }
        } catch (Exception e) {
            Logging.e(TAG, e);
        }
    }

}
