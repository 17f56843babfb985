package co.belrador.rtc;

/**
 * Extended event handler class.
 * The SDK reports additional events to the App through this class.
 */
public abstract class IRtcEngineEventHandlerEx extends IRtcEngineEventHandler {

  /**
   * Reports the audio transmission quality.
   */
  public void onAudioTransportQuality(int uid, int bitrate, short delay, short lost) {

  }

  /**
   * Reports the video transmission quality.
   */
  public void onVideoTransportQuality(int uid, int bitrate, short delay, short lost) {

  }

  /**
   * Recap message callback
   *
   * @param recap Recap message
   */
  public void onRecap(byte[] recap) {
  }

}
