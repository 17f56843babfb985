package co.belrador.rtc.mediaio;

import java.nio.ByteBuffer;

/**
 * Takes video frames in one of three forms. Timestamps are in milliseconds.
 */
public interface IVideoFrameConsumer {
  void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation,
      long timestamp);

  void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation,
      long timestamp);

  /**
   * format 11 is an OES texture, any other an RGB texture; matrix is the texture transform.
   */
  void consumeTextureFrame(int textureId, int format, int width, int height, int rotation,
      long timestamp, float[] matrix);
}
