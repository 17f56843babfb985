/*
 * Bridges native video code to one of two WebRTC renderers, a texture-view or a surface-view
 * renderer, chosen by mIsTextureView. Native code stores its handle, calls init, pushes frames
 * through onFrame, adjusts mirror and scaling, reads sizes and frame rate, and finally calls
 * release. Init, release, mirror and scaling work is posted to the main thread, while frames and
 * getters run on the caller's thread. rootEglBase and the chosen renderer must be set before the
 * posted init runs, and isInit gates frames and updates until it does.
 */
package co.belrador.rtc.video;

import org.webrtc.CalledByNative;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.RenderViewChangeEvent;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.TextureViewRenderer;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;

public class RtcVideoViewNative implements RenderViewChangeEvent {

  private static final String TAG = "RtcVideoViewNative_EglRenderer";

  private int currRenderMode_ = 1;
  /**
   * Opaque native handle, stored exactly as native code passes it in.
   */
  private long nativeRtcVideoRender;
  private boolean currMirror = true;

  /**
   * Every call dispatches to one renderer field by this flag, so the other field may stay null.
   */
  private boolean mIsTextureView = true;
  private TextureViewRenderer mTextureViewRenderer;
  private SurfaceViewRenderer mSurfaceViewRenderer;

  /**
   * Must be assigned before init's posted task runs; otherwise that task skips setup and isInit
   * stays false.
   */
  public EglBase rootEglBase;
  /**
   * Volatile because the main-thread task writes it without the lock, while native threads read
   * it.
   */
  private volatile boolean isInit;
  /**
   * Stays -1 until setUid and prefixes every log line.
   */
  private int uid = -1;

  /**
   * One shared listener that only logs the first frame and resolution changes.
   */
  private RendererEventsImpl rendererEvents = new RendererEventsImpl();

  /**
   * Leaves both renderers null, so a setter must supply the chosen one before init, the getters or
   * setUid.
   */
  public RtcVideoViewNative(boolean isTextureView) {
    this.mIsTextureView = isTextureView;
  }

  /**
   * Unlike the setters, this does not register itself as the renderers' view-change listener.
   */
  public RtcVideoViewNative(boolean isTextureView, TextureViewRenderer textureViewRenderer,
      SurfaceViewRenderer surfaceViewRenderer) {
    this.mIsTextureView = isTextureView;
    this.mTextureViewRenderer = textureViewRenderer;
    this.mSurfaceViewRenderer = surfaceViewRenderer;
  }

  /**
   * Also registers this object, so the renderer reports view changes such as onDetachedFromWindow
   * here.
   */
  public void setTextureViewRenderer(TextureViewRenderer textureViewRenderer) {
    this.mTextureViewRenderer = textureViewRenderer;
    textureViewRenderer.setRenderViewChangeEvent(this);
  }

  public void setSurfaceViewRenderer(SurfaceViewRenderer surfaceViewRenderer) {
    this.mSurfaceViewRenderer = surfaceViewRenderer;
    surfaceViewRenderer.setRenderViewChangeEvent(this);
  }

  /**
   * Detaching does nothing; teardown happens only through release.
   */
  @Override
  public void onDetachedFromWindow() {

  }

  /**
   * Static, so it keeps no reference to the enclosing view object.
   */
  static class RendererEventsImpl implements RendererCommon.RendererEvents {

    private static final String TAG = "RtcVideoViewNative_EglRenderer";

    @Override
    public void onFirstFrameRendered() {
      Logging.v(TAG, "onFirstFrameRendered");
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
      Logging.v(TAG, "onFrameResolutionChanged videoWidth: "
          + videoWidth + " videoHeight: " + videoHeight + " rotation: " + rotation);
    }
  }

  @CalledByNative
  public void setNativeRtcVideoRender(long nativeRtcVideoRender) {
    this.nativeRtcVideoRender = nativeRtcVideoRender;
  }

  @CalledByNative
  public synchronized void onFrame(VideoFrame videoFrame) {
    // Frames that arrive before init finishes on the main thread, or after release, are dropped.
    // Release takes the same lock, so a frame never meets a renderer that is being released.
    if (!isInit) {
      return;
    }
    if (mIsTextureView) {
      mTextureViewRenderer.onFrame(videoFrame);
    } else {
      mSurfaceViewRenderer.onFrame(videoFrame);
    }
  }

  @CalledByNative
  public synchronized void init() {
    logD(" init start");
    ThreadUtils.postMainThread(() -> {
      if (!isInit && rootEglBase != null) {
        try {
          // Setting the flag first makes a second queued init task skip.
          isInit = true;
          if (mIsTextureView) {
            mTextureViewRenderer.init(rootEglBase.getEglBaseContext(), rendererEvents);
            mTextureViewRenderer.setEnableHardwareScaler(false /* enabled */);
          } else {
            mSurfaceViewRenderer.init(rootEglBase.getEglBaseContext(), rendererEvents);
            mSurfaceViewRenderer.setEnableHardwareScaler(false /* enabled */);
          }
        } catch (Exception e) {
          logD("init" + e.getMessage());
          // Resetting the flag lets a later init retry; a null renderer also ends up here, because
          // its exception is caught.
          isInit = false;
        }
      }
      logD(" init over : " + isInit);
    });

  }

  /**
   * These getters read the renderer directly, without the lock. Once release has nulled the
   * fields, they throw NullPointerException.
   */
  @CalledByNative
  public int getSurfaceWidth() {
    if (mIsTextureView) {
      return mTextureViewRenderer.surfaceWidth;
    } else {
      return mSurfaceViewRenderer.surfaceWidth;
    }
  }

  @CalledByNative
  public int getSurfaceHeight() {
    if (mIsTextureView) {
      return mTextureViewRenderer.surfaceHeight;
    } else {
      return mSurfaceViewRenderer.surfaceHeight;
    }
  }

  @CalledByNative
  public int getViewWidth() {
    if (mIsTextureView) {
      return mTextureViewRenderer.getWidth();
    } else {
      return mSurfaceViewRenderer.getWidth();
    }
  }

  @CalledByNative
  public int getViewHeight() {
    if (mIsTextureView) {
      return mTextureViewRenderer.getHeight();
    } else {
      return mSurfaceViewRenderer.getHeight();
    }
  }

  @CalledByNative
  public int getRotatedFrameWidth() {
    if (mIsTextureView) {
      return mTextureViewRenderer.rotatedFrameWidth;
    } else {
      return mSurfaceViewRenderer.rotatedFrameWidth;
    }
  }

  @CalledByNative
  public int getRotatedFrameHeight() {
    if (mIsTextureView) {
      return mTextureViewRenderer.rotatedFrameHeight;
    } else {
      return mSurfaceViewRenderer.rotatedFrameHeight;
    }
  }

  /**
   * Reports the frame rate as counted by the chosen renderer.
   */
  @CalledByNative
  public int getOutputRenderFrameRate() {
    if (mIsTextureView) {
      return mTextureViewRenderer.getRenderFrameRate();
    } else {
      return mSurfaceViewRenderer.getRenderFrameRate();
    }
  }

  @CalledByNative
  public synchronized void release() {
    // The posted task runs after this method's lock is gone, so it takes the lock again to exclude
    // onFrame.
    ThreadUtils.postMainThread(() -> {
      synchronized (RtcVideoViewNative.this) {
        if (isInit) {
          if (mIsTextureView) {
            // The image is cleared before release, while the renderer can still draw.
            mTextureViewRenderer.clearImage();
            mTextureViewRenderer.release();
          } else {
            mSurfaceViewRenderer.clearImage();
            mSurfaceViewRenderer.release();
          }
          isInit = false;
          // With both fields null, a later init fails inside its catch unless a setter supplies a
          // renderer again.
          mSurfaceViewRenderer = null;
          mTextureViewRenderer = null;
        }
      }
    });
  }

  @CalledByNative
  public void updateMirror(boolean setMirror) {
    logD(" updateMirror start");
    ThreadUtils.postMainThread(() -> {
      if (isInit) {
        if (mIsTextureView) {
          mTextureViewRenderer.setMirror(setMirror);
        } else {
          mSurfaceViewRenderer.setMirror(setMirror);
        }
      }
    });
    logD(" updateMirror end");
  }

  @CalledByNative
  public void updateRenderMode(int renderMode) {
    ThreadUtils.postMainThread(() -> {
      if (!isInit) {
        return;
      }
      // 1 = hidden, 2 = fit, 4 = fill
      switch (renderMode) {
        case 1:
          if (mIsTextureView) {
            mTextureViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_HIDDEN);
          } else {
            mSurfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_HIDDEN);
          }
          break;
        case 2:
          if (mIsTextureView) {
            mTextureViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
          } else {
            mSurfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
          }
          break;
        case 4:
          if (mIsTextureView) {
            mTextureViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
          } else {
            mSurfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
          }
          break;
      }
    });
  }

  /**
   * The static native methods take the handle explicitly instead of reading the field.
   */
  private static native int nativeGetRenderMode(long nativeAgoraVideoRender);

  private static native boolean nativeGetMirror(long nativeAgoraVideoRender);

  private static native boolean nativeIsRemote(long nativeAgoraVideoRender);

  /**
   * Logs at verbose level; before setUid, a line reads "-1:  init start".
   */
  private void logD(String msg) {
    Logging.v(TAG, uid + ": " + msg);
  }

  /**
   * Appends the decimal uid to the renderer's resource name, for example "42" for uid 42. The
   * chosen renderer must already be set.
   */
  public void setUid(int uid) {
    this.uid = uid;
    if (mIsTextureView) {
      mTextureViewRenderer.appendResourceName(uid + "");
    }else {
      mSurfaceViewRenderer.appendResourceName(uid + "");
    }
  }
}
