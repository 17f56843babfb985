package co.belrador.rtc.mediaio;

/**
 * A video renderer of the app's own: it gets the engine's local or remote frames through the
 * consumer methods, in the buffer type and pixel format it asks for.
 */
public interface IVideoSink extends IVideoFrameConsumer {
  boolean onInitialize();

  boolean onStart();

  void onStop();

  void onDispose();

  /**
   * The EGL context to share for texture frames, 0 for none.
   */
  long getEGLContextHandle();

  /**
   * The buffer type wanted; -1 means not set.
   */
  int getBufferType();

  /**
   * The pixel format wanted; -1 means not set.
   */
  int getPixelFormat();
}
