package co.belrador.rtc.mediaio;

/**
 * A video source of the app's own: the engine hands it a consumer, starts and stops it, and takes
 * the frames it pushes into that consumer.
 */
public interface IVideoSource {
  /**
   * Keep the consumer: frames pushed into it reach the engine. Returning false refuses the source.
   */
  boolean onInitialize(IVideoFrameConsumer consumer);

  boolean onStart();

  void onStop();

  void onDispose();

  /**
   * The form of the frames this source pushes.
   */
  int getBufferType();
}
