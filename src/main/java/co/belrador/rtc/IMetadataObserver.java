package co.belrador.rtc;

/**
 * Observer of the media metadata sent along with the video stream.
 */
public interface IMetadataObserver {
  /**
   * The largest metadata the observer will hand over, in bytes.
   */
  int getMaxMetadataSize();

  /**
   * Called when metadata may be sent; null or an empty array sends nothing.
   */
  byte[] onReadyToSendMetadata(long timeStampMs);

  /**
   * Metadata sent by the remote user uid.
   */
  void onMetadataReceived(byte[] buffer, int uid, long timeStampMs);
}
