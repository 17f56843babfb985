/*
 * Drives the camera helpers against a Robolectric camera: focus and metering areas, zoom, torch
 * and flash, preview and picture sizes, focus modes, preview format and frame rate, and the logged
 * lists of supported values. Each test changes what the camera reports through its shadow
 * parameters, then calls helpers and reads the camera's parameters back. Helpers that take only a
 * Parameters object change nothing on the camera until the test calls setParameters, while helpers
 * that take the camera apply their change themselves. Log output is checked through the log
 * Robolectric captures per tag.
 */
package co.belrador.rtc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera helpers on a camera opened under Robolectric, called as an app calls them with its
 * own camera and its parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraHelpersTest {
    private Camera camera;
    private Camera.Parameters parameters;
    /**
     * The shadow of parameters, used to change the supported lists that a real Camera.Parameters
     * only reports.
     */
    private ShadowCamera.ShadowParameters shadowParameters;

    @Before
    public void openCamera() {
        camera = Camera.open();
        parameters = camera.getParameters();
        shadowParameters = Shadow.extract(parameters);
    }

    /**
     * Collects the messages logged under a tag, in order, so a test can compare them as a list.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void focusOnTouchedPoint() {
        // Continuous video is supported and set first, so the auto focus mode asserted below is a
        // change the helpers made.
        shadowParameters.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        camera.setParameters(parameters);

        // A touch at (608, 48) on the 640x480 preview, mapped to the -1000..1000 area space.
        Camera.Size preview = parameters.getPreviewSize();
        // Gives (900, -800): 608 * 2000 / 640 - 1000 = 900 and 48 * 2000 / 480 - 1000 = -800.
        Point point = new Point(608 * 2000 / preview.width - 1000, 48 * 2000 / preview.height - 1000);
        assertTrue(CameraParametersUtil.setCameraAutoFocus(parameters));
        assertEquals(0, CameraFocusUtil.focusCameraArea(camera, point, parameters));
        assertEquals(0, CameraFocusUtil.exposureCameraArea(camera, point, parameters));
        CameraFocusUtil.autoFocusCamera(camera);

        Camera.Parameters applied = camera.getParameters();
        // The expected rect is a box reaching 300 either side of (900, -800), cut back to the
        // -1000..1000 bounds, since 900 + 300 and -800 - 300 both fall outside.
        Rect area = new Rect(600, -1000, 1000, -500);
        assertEquals(area, applied.getFocusAreas().get(0).rect);
        assertEquals(100, applied.getFocusAreas().get(0).weight);
        assertEquals(area, applied.getMeteringAreas().get(0).rect);
        // After these calls the camera is in auto focus mode and an auto focus has been requested.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, applied.getFocusMode());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void cameraWithoutFocusOrMeteringAreasOnlyAutoFocuses() {
        // With no focus or metering areas allowed, both area helpers return -1 and set no areas,
        // yet an auto focus is still requested and the failure is logged.
        shadowParameters.setMaxNumFocusAreas(0);
        shadowParameters.setMaxNumMeteringAreas(0);
        camera.setParameters(parameters);

        Point point = new Point(0, 0);
        assertEquals(-1, CameraFocusUtil.focusCameraArea(camera, point, parameters));
        assertEquals(-1, CameraFocusUtil.exposureCameraArea(camera, point, parameters));

        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertNull(camera.getParameters().getFocusAreas());
        assertNull(camera.getParameters().getMeteringAreas());
        assertTrue(logs("CameraFocusUtil").contains("getMaxNumMeteringAreas error"));
    }

    @Test
    public void zoom() {
        // Zoom is unsupported on the default shadow camera, so the helpers report -1 and leave the
        // zoom untouched.
        assertEquals(-1, CameraFocusUtil.getMaxZoom(camera, null));
        CameraFocusUtil.setZoom(5, camera, null);
        assertEquals(0, camera.getParameters().getZoom());

        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "60");
        camera.setParameters(parameters);
        // The helper reports 40 even though the camera advertises 60.
        assertEquals(40, CameraFocusUtil.getMaxZoom(camera, null));
        CameraFocusUtil.setZoom(5, camera, null);
        assertEquals(5, camera.getParameters().getZoom());
        // getZoom is given no camera, yet returns the 5 just set.
        assertEquals(5, CameraFocusUtil.getZoom());
    }

    @Test
    public void torchAndFlash() {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        shadowParameters.setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH);
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);

        // A device without a flash is left as it is.
        assertFalse(CameraParametersUtil.isSupportCameraLedFlash(pm));
        CameraFocusUtil.turnLightOn(context, camera, null);
        assertFalse(CameraFocusUtil.isFlashOn(camera, null));

        // Registers the flash both as a system feature flag and in the list of available features;
        // after that the helper reports flash support.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(pm).addSystemAvailableFeature(flash);
        assertTrue(CameraParametersUtil.isSupportCameraLedFlash(pm));

        CameraFocusUtil.turnLightOn(context, camera, null);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(CameraFocusUtil.isFlashOn(camera, null));
        CameraFocusUtil.turnLightOff(context, camera, null);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // turnFlashOn also puts the camera in torch mode, the same as turnLightOn.
        CameraFocusUtil.turnFlashOn(context, camera, null);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        CameraParametersUtil.closeFlash(camera);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        CameraParametersUtil.openFlash(camera);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    }

    @Test
    public void previewAndPictureSize() {
        // The default shadow camera lists preview sizes 320x240 and 640x480 and picture sizes up
        // to 800x600, as the print test logs; a size matches only with width and height in that
        // order, so 240x320 and 1024x768 are refused.
        assertTrue(CameraParametersUtil.setCameraResolutions(parameters, 320, 240));
        assertFalse(CameraParametersUtil.setCameraResolutions(parameters, 240, 320));
        assertTrue(CameraParametersUtil.setCameraPictureSize(parameters, 800, 600));
        assertFalse(CameraParametersUtil.setCameraPictureSize(parameters, 1024, 768));
        // The size helpers only edit the parameters object, so nothing reaches the camera until
        // this call.
        camera.setParameters(parameters);

        Camera.Parameters applied = camera.getParameters();
        assertEquals(320, applied.getPreviewSize().width);
        assertEquals(240, applied.getPreviewSize().height);
        assertEquals(800, applied.getPictureSize().width);
        assertEquals(600, applied.getPictureSize().height);
    }

    @Test
    public void focusModeIsSetOnlyWhenSupported() {
        shadowParameters.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        // The mode this helper wants is not in the supported list, so it returns false and the
        // mode stays at the default auto.
        assertFalse(CameraParametersUtil.setCameraContinuousFocus(parameters));
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        assertTrue(CameraParametersUtil.setCameraContinuousPictureFocus(parameters));
        camera.setParameters(parameters);

        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
    }

    @Test
    public void previewFormatAndFrameRate() {
        // Preview fps ranges, in thousandths of a frame per second as Camera.Parameters uses them,
        // for setCameraFps to choose from.
        parameters.set("preview-fps-range-values", "(15000,15000),(10000,30000),(30000,30000)");

        CameraParametersUtil.setCameraFormat(parameters, ImageFormat.NV21);
        assertTrue(logs("CameraParametersUtil").isEmpty());
        // YV12 is not supported, yet the helper still sets it and only logs a warning naming the
        // supported formats.
        CameraParametersUtil.setCameraFormat(parameters, ImageFormat.YV12);
        CameraParametersUtil.setCameraFps(parameters, 30);
        camera.setParameters(parameters);

        Camera.Parameters applied = camera.getParameters();
        assertEquals(ImageFormat.YV12, applied.getPreviewFormat());
        assertEquals(List.of("camera don't support format " + ImageFormat.YV12
                + ", Supported Format:   NV21  JPEG"), logs("CameraParametersUtil"));
        int[] range = new int[2];
        applied.getPreviewFpsRange(range);
        // For 30 fps the helper picks the 10000..30000 range, not 15000..15000 or the fixed
        // 30000..30000.
        assertEquals(10000, range[0]);
        assertEquals(30000, range[1]);
    }

    @Test
    public void printHelpersLogWhatTheCameraSupports() {
        CameraParametersUtil.printCameraSupportFocusMode(parameters);
        CameraParametersUtil.printCameraSupportFlashMode(parameters);
        CameraParametersUtil.printfCameraSupportResolutions(parameters);
        CameraParametersUtil.printfCameraSupportPictureSize(parameters);

        // The expected lines give the shadow camera's defaults: one focus mode, three flash modes,
        // two preview sizes and three picture sizes, with flash modes logged one per line and
        // sizes joined on one line.
        assertEquals(List.of("Supported focus mode: auto",
                "Supported flash mode: auto", "Supported flash mode: on", "Supported flash mode: off",
                "Supported resolutions: 320x240, 640x480",
                "Supported Picture size: 320x240, 640x480, 800x600"), logs("CameraParametersUtil"));
    }
}
