package co.belrador.rtm;

/** The options of setting attributes for channel. */
public class ChannelAttributeOptions
{
    /** Creates options with notification to channel members disabled. */
    public ChannelAttributeOptions() {
    }

    /**
     * Fixes the flag at construction time. The no-argument constructor leaves it false, the
     * default for a boolean field.
     */
    public ChannelAttributeOptions(boolean enableNotificationToChannelMembers) {
        this.enableNotificationToChannelMembers = enableNotificationToChannelMembers;
    }

    public void setEnableNotificationToChannelMembers(boolean enableNotificationToChannelMembers) {
        this.enableNotificationToChannelMembers = enableNotificationToChannelMembers;
    }

    /** Get the attribute for notifying channel members. */
    public boolean getEnableNotificationToChannelMembers() {
        return this.enableNotificationToChannelMembers;
    }

    /**
     * When you set or update/delete the attributes for the channel, you can decide if the channel members will receive this message or not.
     * If set to true, the channel members will receive the channel attributes updated event.
     * If set to false, the channel members will not receive the channel attributes updated event.
     */
    private boolean enableNotificationToChannelMembers;

    @Override
    public String toString() {
        // Example output with notification on: ChannelAttributeOptions
        // {enableNotificationToChannelMembers: true}
        return "ChannelAttributeOptions {" +
                "enableNotificationToChannelMembers: " + this.enableNotificationToChannelMembers + "}";
    }
}
