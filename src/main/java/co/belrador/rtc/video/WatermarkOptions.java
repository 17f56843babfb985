package co.belrador.rtc.video;

/**
 * Where the watermark of addVideoWatermark sits in landscape and in portrait video, and whether
 * the local preview shows it.
 */
public class WatermarkOptions {

    public boolean visibleInPreview = true;
    public Rectangle positionInLandscapeMode = new Rectangle();
    public Rectangle positionInPortraitMode = new Rectangle();

    public static class Rectangle {
        public int x = 0;
        public int y = 0;
        public int width = 0;
        public int height = 0;
    }
}
