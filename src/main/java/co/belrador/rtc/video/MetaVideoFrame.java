package co.belrador.rtc.video;

/**
 * One raw frame pushed with pushExternalVideoFrame: its pixels, format (1 to 7), stride and
 * height, the crop of each edge, the rotation and the time stamp.
 */
public class MetaVideoFrame {

    public int format;
    public byte[] buf;
    public int stride;
    public int height;
    public int cropLeft;
    public int cropTop;
    public int cropRight;
    public int cropBottom;
    public int rotation;
    public long timeStamp;
}
