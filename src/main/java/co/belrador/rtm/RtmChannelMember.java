package co.belrador.rtm;

/**
 * The <b>RtmChannelMember</b> class contains information about members in the channel.
 */

public abstract class RtmChannelMember{
    /** Gets the user ID of the channel member. */
    public abstract String getUserId();

    /** Gets the channel ID of the channel member. */
    public abstract String getChannelId();
}
