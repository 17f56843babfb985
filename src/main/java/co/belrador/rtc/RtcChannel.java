package co.belrador.rtc;

import co.belrador.rtc.models.ChannelMediaOptions;

/**
 * A channel of the engine beside its default one, made by RtcEngine.createRtcChannel. Its events
 * go to the IRtcChannelEventHandler set here, not to the engine's handlers.
 */
public abstract class RtcChannel {
    public abstract String channelId();

    public abstract void setRtcChannelEventHandler(IRtcChannelEventHandler handler);

    public abstract int joinChannel(String token, String optionalInfo, int optionalUid, ChannelMediaOptions options);

    public abstract int leaveChannel();

    /**
     * Releases the channel through the engine; it cannot be joined again.
     */
    public abstract int destroy();
}
