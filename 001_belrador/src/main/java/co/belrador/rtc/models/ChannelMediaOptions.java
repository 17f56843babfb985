package co.belrador.rtc.models;

/**
 * the options for joining or updating the channel
 */
public class ChannelMediaOptions {
    /**
     * Whether to automatically subscribe to all remote audios on the channel
     * When it is not set, the default is true
     */
    public boolean autoSubscribeAudio = true;

    /**
     * Whether to automatically subscribe to all remote videos on the channel
     * When it is not set, the default is true
     */
    public boolean autoSubscribeVideo = true;
}
