package co.belrador.rtm;

import java.util.List;

/**
 * The RTM channel event listeners.
 *
 * Contains callbacks for the member status change and message receiving.
 */
public interface RtmChannelListener {

    /**
     * Occurs when there is a change in the number of members in the channel. <p>
     *
     * After calling <b>RtmChannel.join</b>, <b>RtmChannel.leave</b>,
     * or the other users join or leave this channel,
     * the SDK triggers this callback to report
     * the current number of channel members.
     *
     * @param memberCount The current number of channel members, including yourself.
     */
    default void onMemberCountUpdated(int memberCount) {}

    /**
     * Occurs when the channel attributes are updated. <p>
     *
     * After calling <b>RtmClient.setChannelAttributes</b>,
     * the channel properties or attributes of other users are added or updated,
     * and the SDK triggers this callback and reports all the updated channel properties
     * or attributes to all users in the channel.
     *
     * @param attributeList All the updated attributes of the channel.
     */
    default void onAttributesUpdated(List<RtmChannelAttribute> attributeList) {}

    /**
     * Occurs when the channel receives a text message. <p>
     *
     * After calling <b>RtmChannel.sendMessage</b>,
     * the other channel users can receive the text message,
     * and the SDK triggers this callback.
     *
     * @param message The detailed information of the received channel text message.
     * @param fromMember The detailed information of the message sender in the channel.
     */
    default void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {}

    /**
     * Occurs when the channel receives an image file message. <p>
     *
     * After calling <b>RtmChannel.sendMessage</b> with an image message,
     * the other channel users can receive the image file message,
     * and the SDK triggers this callback.
     *
     * @param message The detailed information of the received channel image file message.
     * @param fromMember The detailed information of the message sender in the channel.
     */
    default void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember) {}

    /**
     * Occurs when the channel receives a common file message. <p>
     *
     * After calling <b>RtmChannel.sendMessage</b> with a file message,
     * the other channel users can receive the common file message,
     * and the SDK triggers this callback.
     *
     * @param message The detailed information of the received channel common file message.
     * @param fromMember The detailed information of the message sender in the channel.
     */
    default void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember) {}

    /**
     * Occurs when a member joins the channel. <p>
     *
     * After the remote users call <b>RtmChannel.join</b> and successfully join the channel,
     * the SDK triggers this callback on the local client.
     *
     * @param fromMember The detailed information of a new member.
     */
    default void onMemberJoined(RtmChannelMember fromMember) {}

    /**
     * Occurs when a member leaves the channel. <p>
     *
     * After the remote users call <b>RtmChannel.leave</b> or are disconnected and leave the channel,
     * the SDK triggers this callback on the local client.
     *
     * @param fromMember The detailed information of a member that leaves the channel.
     */
    default void onMemberLeft(RtmChannelMember fromMember) {}
}
