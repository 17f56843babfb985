/*
 * Passes native video-sink callbacks on to an IVideoSink that is given once at construction.
 * Lifecycle calls, EGL-context and format queries, and frame delivery all go straight to the sink.
 * Exceptions from most sink calls are logged and replaced with a fixed default, so they never
 * reach native code. The buffer-type and pixel-format queries are the exceptions: there, a -1
 * answer from the sink becomes a thrown exception. Texture frames are first broken into id,
 * format, size, rotation, a millisecond timestamp and a matrix.
 */
package co.belrador.rtc.video;

import co.belrador.rtc.internal.Logging;
import co.belrador.rtc.mediaio.IVideoSink;

import java.nio.ByteBuffer;

import org.webrtc.CalledByNative;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

/**
 * Forwards native sink callbacks to an IVideoSink; every call is a no-op when the sink is null.
 */
class ExternalVideoSinkNative {

  private static final String TAG = "ExternalVideoSinkNative_camera";

  /**
   * Set only by the constructor and never reassigned, so a null sink stays null for the object's
   * lifetime.
   */
  private IVideoSink videoSink;

  @CalledByNative
  public ExternalVideoSinkNative(IVideoSink videoSink) {
    this.videoSink = videoSink;
  }

  /**
   * Returns true when no sink is set or the sink throws, unlike onStart, which returns false in
   * both cases.
   */
  @CalledByNative
  boolean onInitialize() {
    try {
      if (videoSink != null) {
        logV("onInitialize1");
        return videoSink.onInitialize();
      }
      return true;
    } catch (Exception e) {
      Logging.e(TAG, e);
    }
    return true;
  }

  @CalledByNative
  boolean onStart() {
    try {
      if (videoSink != null) {
        logV("onStart");
        return videoSink.onStart();
      }
      return false;
    } catch (Exception e) {
      Logging.e(TAG, e);
    }
    return false;
  }

  @CalledByNative
  void onStop() {
    try {
      if (videoSink != null) {
        logV("onStop");
        videoSink.onStop();
      }
    } catch (Exception e) {
      Logging.e(TAG, e);
    }
  }

  @CalledByNative
  void onDispose() {
    try {
      if (videoSink != null) {
        logV("onDispose");
        videoSink.onDispose();
      }
    } catch (Exception e) {
      Logging.e(TAG, e);
    }
  }

  @CalledByNative
  long getEGLContextHandle() {
    try {
      if (videoSink != null) {
        return videoSink.getEGLContextHandle();
      }
      // The native caller gets 0 both when no sink is set and when the sink throws, so the two
      // cases look the same.
      return 0;
    } catch (Exception e) {
      Logging.e(TAG, e);
    }
    return 0;
  }

  /**
   * Not wrapped in try: the "not set" exception (-1) reaches the native caller. With no sink, -1
   * is returned without throwing.
   */
  @CalledByNative
  int getBufferType() {
    final int result;
    if (videoSink != null) {
      result = videoSink.getBufferType();
      if (result == -1) {
        throw new IllegalArgumentException("Buffer type is not set");
      }
      return result;
    } else {
      return -1;
    }
  }

  /**
   * Follows the same rules as getBufferType: the sink's -1 throws, while having no sink returns -1
   * quietly.
   */
  @CalledByNative
  int getPixelFormat() {
    final int result;
    if (videoSink != null) {
      result = videoSink.getPixelFormat();
      if (result == -1) {
        throw new IllegalArgumentException("Pixel format is not set");
      }
      return result;
    } else {
      return -1;
    }
  }

  @CalledByNative
  void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation,
      long timestamp) {
    try {
      if (videoSink != null) {
        videoSink.consumeByteBufferFrame(buffer, format, width, height, rotation, timestamp);
      }
    } catch (Exception e) {
      Logging.e(TAG, e);
    }
  }


  @CalledByNative
  void consumeByteArrayFrame(byte[] data, int format, int width, int height,
      int rotation, long timestamp) {
    try {
      if (videoSink != null) {
        videoSink.consumeByteArrayFrame(data, format, width, height, rotation, timestamp);
      }
    } catch (Exception e) {
      Logging.e(TAG, e);
    }
  }

  private void logV(String content) {
    Logging.d(TAG, content);
  }

  @CalledByNative
  void consumeTextureFrame(VideoFrame videoFrame) {
    try {
      // Frames whose buffer is not a texture are dropped without logging.
      if (videoFrame.getBuffer() instanceof VideoFrame.TextureBuffer) {
        VideoFrame.TextureBuffer textureBuffer = (VideoFrame.TextureBuffer) videoFrame.getBuffer();
        final int textureId = textureBuffer.getTextureId();
        // 11 = OES texture, 10 = RGB texture
        int pixelFormat = 11;
        // Only the RGB type maps to 10; every other texture type keeps the value 11.
        if (textureBuffer.getType() == VideoFrame.TextureBuffer.Type.RGB) {
          pixelFormat = 10;
        }
        final int width = textureBuffer.getWidth();
        final int height = textureBuffer.getHeight();
        final int rotation = videoFrame.getRotation();
        // Nanoseconds become milliseconds by integer division, so 1,234,567,890 ns is passed on as
        // 1234 and the fraction is lost.
        final long timestamp = videoFrame.getTimestampNs() / 1000000;
        // Turns the buffer's android.graphics.Matrix into the float-array form the sink takes.
        float[] matrix = RendererCommon.convertMatrixFromAndroidGraphicsMatrix(textureBuffer.getTransformMatrix());

        // The sink check comes after all the values are extracted, so with no sink the frame is
        // still read and then discarded.
        if (videoSink != null) {
          videoSink.consumeTextureFrame(
              textureId, pixelFormat, width, height, rotation, timestamp, matrix);
        }
      }
    } catch (Exception e) {
      Logging.e(TAG, e);
    }
  }
}
