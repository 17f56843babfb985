package co.belrador.rtc;

import java.nio.ByteBuffer;

/**
 * Observer of video frames.
 */
public interface IVideoFrameObserver {
  /**
   * The video frame type.
   */
  public static enum VideoFrameType {
    /** YUV 420 format */
    FRAME_TYPE_YUV420(0),
    /** YUV 422 format */
    FRAME_TYPE_YUV422(1),
    /** RGBA format */
    FRAME_TYPE_RGBA(2),
    /**
     * The semicolon ends the constant list so the field and constructor below can follow.
     */
    ;

    private int value;

    private VideoFrameType(int value) {
      this.value = value;
    }

    /**
     * A null type throws NullPointerException, since the field is read directly.
     */
    public static int getValue(VideoFrameType type) {
      return type.value;
    }
  }

  /**
   * A definition of the video frame.
   */
  public static class VideoFrame {
    /**
     * The video pixel format.
     */
    public int type;
    /**
     * The video width.
     */
    public int width;
    /**
     * The video height.
     */
    public int height;
    /**
     * The line span of Y buffer in the YUV data.
     */
    public int yStride;
    /**
     * The line span of U buffer in the YUV data.
     */
    public int uStride;
    /**
     * The line span of V buffer in the YUV data.
     */
    public int vStride;
    /**
     * The Y buffer in the YUV data.
     */
    public ByteBuffer yBuffer;
    /**
     * The U buffer in the YUV data.
     */
    public ByteBuffer uBuffer;
    /**
     * The V buffer in the YUV data.
     */
    public ByteBuffer vBuffer;

    /**
     * The clockwise rotation of the video frame before rendering.
     */
    public int rotation;

    /**
     * Render timestamp in milliseconds.
     */
    public long renderTimeMs;

    /**
     * AV sync type.
     */
    public int avsync_type;

    /**
     * Leaves every field at zero or null for the caller to fill.
     */
    public VideoFrame() {
    }

    /**
     * The three buffers are stored as given, not copied, so changes made through this frame reach
     * the caller's buffers and the reverse.
     */
    public VideoFrame(int type, int width, int height, int yStride, int uStride, int vStride, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int rotation, long renderTimeMs, int avsync_type) {
      this.type = type;
      this.width = width;
      this.height = height;
      this.yStride = yStride;
      this.uStride = uStride;
      this.vStride = vStride;
      this.yBuffer = yBuffer;
      this.uBuffer = uBuffer;
      this.vBuffer = vBuffer;
      this.rotation = rotation;
      this.renderTimeMs = renderTimeMs;
      this.avsync_type = avsync_type;
    }

    @Override
    public String toString() {
      // Buffer contents are left out, so only sizes, strides and timing appear.
      return "[ type = " + type + " , width = " + width + " , height = " + height + " , yStride = " + yStride + " , uStride = " + uStride
        + " , vStride = " + vStride + " , renderTimeMs = " + renderTimeMs + " , rotation = " + rotation + " , avsync_type = " + avsync_type + " ]";
    }
  }

  /**
   * Occurs each time when the SDK needs to render a video frame.
   *
   * @param uid The user ID.
   * @param videoFrame The video frame object.
   */
  boolean onRenderVideoFrame(int uid, VideoFrame videoFrame);

  /**
   * Observation position flags.
   */
  public static final int POSITION_POST_CAPTURER = 1 << 0;
  /**
   * Each position is a distinct bit (1, 2, 4), so positions can be OR-ed together, e.g.
   * POST_CAPTURER | PRE_ENCODER gives 5.
   */
  public static final int POSITION_PRE_RENDERER = 1 << 1;
  public static final int POSITION_PRE_ENCODER = 1 << 2;

  VideoFrameType getVideoFormatPreference();

  boolean getSmoothRenderingEnabled();
}
