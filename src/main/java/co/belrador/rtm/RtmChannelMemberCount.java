/*
 * Pairs a channel ID with a member count in a plain mutable value. It is built either empty and
 * filled through the setters, or in one step through the two-argument constructor, and toString
 * prints both fields.
 */
package co.belrador.rtm;

/** The number of channel members. */

public class RtmChannelMemberCount
{
    /**
     * Leaves channelID null and memberCount zero until the setters are called.
     */
    public RtmChannelMemberCount() {
    }

    public RtmChannelMemberCount(String channelID, int memberCount) {
        this.channelID = channelID;
        this.memberCount = memberCount;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    /** Gets the ID of the channel. */
    public String getChannelID() {
        return this.channelID;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /** Gets the number of channel members. */
    public int getMemberCount() {
        return this.memberCount;
    }

    private String channelID;

    private int memberCount;

    @Override
    public String toString() {
        return "rtmChannelMemberCount {" +
                "channelID: " + this.channelID +
                ", memberCount: " + this.memberCount + "}";
    }
}
