package co.belrador.rtc.video;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.belrador.rtc.internal.Logging;
import co.belrador.rtc.mediaio.IVideoFrameConsumer;
import co.belrador.rtc.mediaio.IVideoSource;

import java.nio.ByteBuffer;

import org.webrtc.CalledByNative;
import org.webrtc.EglBase14Impl;
import org.webrtc.HardwareVideoEncoder;
import org.webrtc.RendererCommon;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;
import org.webrtc.YuvConverter;

/**
 * Bridges an IVideoSource to the native side, handing frames to nativeHandle.
 */
public class ExternalVideoSourceNative implements IVideoFrameConsumer {

  private static final String TAG = "ExternalVideoSourceNative_camera";

  private YuvConverter yuvConverter = new YuvConverter();
  private IVideoSource videoSource;
  /**
   * Volatile because frame calls may arrive on threads other than the one that set it.
   */
  private volatile long nativeHandle;
  private Handler handler;

  public ExternalVideoSourceNative(long nativeHandle) {
    this.nativeHandle = nativeHandle;
  }

  @CalledByNative
  public void setVideoSource(IVideoSource videoSide) {
    this.videoSource = videoSide;
  }


  @CalledByNative
  boolean onInitialize() {
    Logging.v(TAG, "onInitialize");
    if (videoSource != null) {
      return videoSource.onInitialize(this);
    }
    return false;
  }

  @CalledByNative
  boolean onStart() {
    if (videoSource != null) {
      Logging.v(TAG, "onStart");
      return videoSource.onStart();
    }
    return false;
  }

  @CalledByNative
  void onStop() {
    if (videoSource != null) {
      try {
        videoSource.onStop();
      } catch (Exception e) {
        // Only onStop guards against exceptions from the source; the other lifecycle calls let
        // them propagate.
        Log.e("TAG", "source error", e);
      }
    }
  }

  @CalledByNative
  void onDispose() {
    if (videoSource != null) {
      Logging.v(TAG, "onDispose");
      videoSource.onDispose();
    }
  }

  int getBufferType() {
    if (videoSource != null) {
      return videoSource.getBufferType();
    }
    return -1;
  }

  @Override
  public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width,
      int height, int rotation, long timestamp) {
    nativeConsumeByteBufferFrame(nativeHandle, buffer, format, width, height, rotation, timestamp);
  }

  @Override
  public void consumeByteArrayFrame(byte[] data, int format, int width, int height,
      int rotation, long timestamp) {
    nativeConsumeByteArrayFrame(nativeHandle, data, format, width, height, rotation, timestamp);
  }

  @Override
  public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation,
      long timestamp, float[] matrix) {
    Object eglBaseContext = EGL14.eglGetCurrentContext();
    // Checked right after the context query, so a failed query throws GLException before any frame
    // is built.
    int eglError = EGL14.eglGetError();
    if (eglError != EGL14.EGL_SUCCESS) {
      String errorMsg = "eglError: " + eglError;
      throw new GLException(eglError, errorMsg);
    }
    
    // Bound to the looper of the thread making the first texture call; later calls reuse it,
    // whatever their thread.
    if (handler == null) {
      handler = new Handler(Looper.myLooper());
    }

    // Set once from the first current context seen; later contexts never replace it.
    if (HardwareVideoEncoder.kExternalSharedContext == null) {
      HardwareVideoEncoder.kExternalSharedContext =
          new EglBase14Impl.Context((EGLContext) eglBaseContext);
    }

    // 11 = OES texture, anything else is treated as RGB
    final VideoFrame.TextureBuffer.Type bufferType;
    if (format == 11) {
      bufferType = VideoFrame.TextureBuffer.Type.OES;
    } else {
      bufferType = VideoFrame.TextureBuffer.Type.RGB;
    }

    VideoFrame.TextureBuffer textureBufferImpl = new TextureBufferImpl(
        width, height, bufferType, textureId,
        RendererCommon.convertMatrixToAndroidGraphicsMatrix(matrix),
        handler, yuvConverter, null);

    // Multiplies by 1,000,000 because VideoFrame takes nanoseconds, e.g. 40 becomes 40,000,000.
    VideoFrame videoFrame = new VideoFrame(textureBufferImpl, rotation, timestamp * 1000L * 1000L);

    nativeConsumeTextureFrame(nativeHandle, eglBaseContext, textureId,
        format, width, height, rotation, timestamp, matrix, videoFrame);
    // Drops the reference taken when the frame was created, after the native call returns.
    videoFrame.release();
  }

  native void nativeConsumeByteBufferFrame(long nativeObject,
      ByteBuffer buffer, int format, int width, int height,
      int rotation, long timestamp);

  native void nativeConsumeByteArrayFrame(long nativeObject,
      byte[] data, int format, int width, int height,
      int rotation, long timestamp);

  native void nativeConsumeTextureFrame(long nativeObject,
      Object eglContext, int textureId, int format, int width,
      int height, int rotation, long timestamp, float[] veMatrix, VideoFrame mVideoFrame);
}
