package co.belrador.rtc;

/**
 * Observer of raw audio frames. Returning true from a callback writes the (edited) bytes back
 * into the engine's frame.
 */
public interface IAudioFrameObserver {
  /**
   * The recorded frame: numOfSamples samples per channel, bytesPerSample bytes each.
   */
  boolean onRecordFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels,
      int samplesPerSec);

  /**
   * The frame about to be played.
   */
  boolean onPlaybackFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels,
      int samplesPerSec);

  /**
   * The mix of the recorded and the played frames.
   */
  boolean onMixedAudioFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels,
      int samplesPerSec);

  /**
   * The frame of one remote user, before it is mixed with the others.
   */
  boolean onPlaybackAudioFrameBeforeMixing(int uid, byte[] samples, int numOfSamples,
      int bytesPerSample, int channels, int samplesPerSec);
}
