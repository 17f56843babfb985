package co.belrador.rtc.video;

/**
 * The video encoder settings handed to RtcEngine.setVideoEncoderConfiguration. The defaults are
 * those of a channel: 640x480 at 20 fps and up to 1000 kbps.
 */
public class VideoEncoderConfiguration {

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * How the encoded video follows the device's orientation.
     */
    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_ADAPTIVE(0),
        ORIENTATION_MODE_FIXED_LANDSCAPE(1),
        ORIENTATION_MODE_FIXED_PORTRAIT(2);

        private final int value;

        ORIENTATION_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * What the encoder gives up first when the bandwidth drops.
     */
    public enum DEGRADATION_PREFERENCE {
        MAINTAIN_QUALITY(0),
        MAINTAIN_FRAMERATE(1),
        MAINTAIN_BALANCED(2);

        private final int value;

        DEGRADATION_PREFERENCE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public VideoDimensions dimensions = new VideoDimensions(640, 480);
    public int frameRate = 20;
    public int minFrameRate = -1;
    /** In kbps. */
    public int bitrate = 1000;
    /** In kbps; -1 leaves it to the engine. */
    public int minBitrate = -1;
    public ORIENTATION_MODE orientationMode = ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;
    public DEGRADATION_PREFERENCE degradationPrefer = DEGRADATION_PREFERENCE.MAINTAIN_QUALITY;
    /** The same mirror modes as the render views take. */
    public int mirrorMode = 0;
}
