/*
 * Static helpers that read and edit an android.hardware.Camera.Parameters object: they check and
 * set preview and picture sizes, pick a preview fps range, choose a focus mode and preview format,
 * log supported values, and switch the torch. Setters other than openFlash and closeFlash change
 * only the passed object, so the caller must apply it with Camera.setParameters afterwards.
 * openFlash and closeFlash read parameters from the camera and apply them themselves. The boolean
 * setters return false and leave the object unchanged when the requested value is not in the
 * supported list.
 */
package co.belrador.rtc.utils;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import co.belrador.rtc.internal.Logging;

import java.util.Iterator;
import java.util.List;

public class CameraParametersUtil {
    /**
     * Log cat prefix
     *
     */
    final protected static String TAG = "CameraParametersUtil";

    /**
     * Needs an exact width and height match, so 720x1280 does not match a listed 1280x720.
     */
    public static boolean isCameraSupportResolutions(Camera.Parameters parameters,int width,int height)
    {
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        Iterator<Camera.Size> it = supportedSizes.iterator();
        while (it.hasNext()) {
            Camera.Size size = it.next();
            if(width == size.width && height == size.height)
            {
                return true;

            }
        }
        return false;
    }

    /**
     * Same exact-match scan, over picture sizes instead of preview sizes.
     */
    public static boolean isCameraSupportPictureSize(Camera.Parameters parameters,int width,int height)
    {
        List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();
        Iterator<Camera.Size> it = supportedSizes.iterator();
        while (it.hasNext()) {
            Camera.Size size = it.next();
            if(width == size.width && height == size.height)
            {
                return true;

            }
        }
        return false;
    }

    public static void setCameraFps(Camera.Parameters parameters, int fps)
    {
        if(parameters == null) return;

        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        int[] selectedRange = {0,0};

        // Keeps the first range with the highest upper bound. For example, [15000,15000],
        // [7000,30000], [30000,30000] selects [7000,30000], because the later equal maximum fails
        // the strict comparison. An empty list leaves {0,0} to be set.
        for (int[] range : ranges) {
            if (range[1] > selectedRange[1]) {
                selectedRange[0] = range[0];
                selectedRange[1] = range[1];
            }
        }
        parameters.setPreviewFpsRange(selectedRange[0], selectedRange[1]);
    }

    /**
     * Sets the preview size only when it is listed, so the caller can try another size when this
     * returns false.
     */
    public static boolean setCameraResolutions(Camera.Parameters parameters,int width,int height)
    {
        if(isCameraSupportResolutions(parameters,width,height))
        {
            parameters.setPreviewSize(width, height);
            return true;
        }
        return false;
    }

    public static boolean setCameraPictureSize(Camera.Parameters parameters,int width,int height)
    {
        if(isCameraSupportPictureSize(parameters,width,height))
        {
            parameters.setPictureSize(width, height);
            return true;
        }
        return false;
    }

    //设置连续拍照时的对焦模式
    public static boolean setCameraContinuousPictureFocus(Camera.Parameters parameters)
    {
        if(parameters == null) return false;

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            return true;
        }

        return false;
    }
    /**
     * Selects continuous video focus. The two siblings select continuous picture and single auto
     * focus instead.
     */
    public static boolean setCameraContinuousFocus(Camera.Parameters parameters)
    {
        if(parameters == null) return false;

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            return true;
        }

        return false;
    }

    public static boolean setCameraAutoFocus(Camera.Parameters parameters)
    {
        if(parameters == null) return false;

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            return true;
        }

        return false;
    }

    /**
     * One pass over the supported formats both tests for the requested format and builds a
     * readable list for the error log. The requested format is set whether or not it was found.
     */
    public static void setCameraFormat(Camera.Parameters parameters,int format) {
        if(parameters == null) return;

        String supportedFormat = "Supported Format: ";
        boolean isSupport = false;
        List<Integer> supportedFormats = parameters.getSupportedPreviewFormats();
        Iterator<Integer> it = supportedFormats.iterator();


        while (it.hasNext()) {
            Integer Format = it.next();

            if(!isSupport)
            {
                // Format is unboxed here, so the comparison is by value.
                if(Format == format)
                {
                    isSupport = true;
                }
            }


            // Constants without a case appear as UNKNOWN in the log text.
            switch (Format) {
                case ImageFormat.NV21:
                    supportedFormat += "  NV21";
                    break;
                case ImageFormat.YV12:
                    supportedFormat += "  YV12";
                    break;
                case ImageFormat.RGB_565:
                    supportedFormat += "  RGB_565";
                    break;
                case ImageFormat.JPEG:
                    supportedFormat += "  JPEG";
                    break;
                case ImageFormat.NV16:
                    supportedFormat += "  NV16";
                    break;
                case ImageFormat.YUY2:
                    supportedFormat += "  YUY2";
                    break;
                default:
                    supportedFormat += "  UNKNOWN";
            }
        }

        if(!isSupport)
            Logging.e(TAG, "camera don't support format " + format + ", " + supportedFormat);

        parameters.setPreviewFormat(format);
    }

    public static void printCameraSupportFocusMode(Camera.Parameters params)
    {
        List<String> modes = params.getSupportedFocusModes();
        if(modes != null) {
            for(String s:modes) {
                Logging.i(TAG, "Supported focus mode: " + s);
            }
        }
    }

    public static void printCameraSupportFlashMode(Camera.Parameters params)
    {
        List<String> modes = params.getSupportedFlashModes();
        if(modes != null) {
            for(String s:modes) {
                Logging.i(TAG, "Supported flash mode: " + s);
            }
        }
    }

    /**
     * Produces a line such as "Supported resolutions: 640x480, 1280x720". The hasNext test leaves
     * no trailing comma.
     */
    public static void printfCameraSupportResolutions(Camera.Parameters parameters)
    {
        String supportedSizesStr = "Supported resolutions: ";
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        Iterator<Camera.Size> it = supportedSizes.iterator();
        while (it.hasNext()) {
            Camera.Size size = it.next();
            supportedSizesStr += size.width + "x" + size.height + (it.hasNext() ? ", " : "");
        }
        Logging.i(TAG, supportedSizesStr);
    }

    public static void printfCameraSupportPictureSize(Camera.Parameters parameters)
    {
        String supportedSizesStr = "Supported Picture size: ";
        List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();
        Iterator<Camera.Size> it = supportedSizes.iterator();
        while (it.hasNext()) {
            Camera.Size size = it.next();
            supportedSizesStr += size.width + "x" + size.height + (it.hasNext() ? ", " : "");
        }
        Logging.i(TAG, supportedSizesStr);
    }

    /**
     * Scans every available feature for the flash name and returns true on the first match. A null
     * PackageManager or feature array yields false.
     */
    public static boolean isSupportCameraLedFlash(PackageManager pm) {
        if (pm != null) {
            FeatureInfo[] features = pm.getSystemAvailableFeatures();
            if (features != null) {
                for (FeatureInfo f : features) {
                    if (f != null && PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) // 判断设备是否支持闪光灯
                        return true;
                }
            }
        }
        return false;
    }



    /**
     * Fetches the camera's current parameters rather than taking them from the caller, and applies
     * torch only when it is listed. Any exception is printed and swallowed.
     */
    public static synchronized void openFlash(Camera camera) {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                List<String> supported = parameters.getSupportedFlashModes();
                if(supported.contains(Camera.Parameters.FLASH_MODE_TORCH)){
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); // 开启
                    camera.setParameters(parameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the flash off only when the supported list exists and contains off; otherwise the
     * camera is left unchanged.
     */
    public static synchronized void closeFlash(Camera camera) {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                List<String> supported = parameters.getSupportedFlashModes();
                if(supported != null && supported.contains(Camera.Parameters.FLASH_MODE_OFF)){
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); // 关闭
                    camera.setParameters(parameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
