package co.belrador.rtc.video;

/**
 * The camera the engine captures from, and what its capture format is tuned for. Set the public
 * fields and hand it to RtcEngine.setCameraCapturerConfiguration.
 */
public class CameraCapturerConfiguration {

    public enum CAMERA_DIRECTION {
        CAMERA_REAR(0),
        CAMERA_FRONT(1);

        private final int value;

        CAMERA_DIRECTION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * What the capture format is chosen for; the engine takes its value.
     */
    public enum CAPTURE_OUTPUT_PREFERENCE {
        AUTO(0),
        PERFORMANCE(1),
        PREVIEW(2);

        private final int value;

        CAPTURE_OUTPUT_PREFERENCE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public CAMERA_DIRECTION cameraDirection = CAMERA_DIRECTION.CAMERA_FRONT;
    public CAPTURE_OUTPUT_PREFERENCE preference = CAPTURE_OUTPUT_PREFERENCE.AUTO;
}
