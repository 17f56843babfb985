package co.belrador.rtm;

import java.util.List;

/**
 * The <b>RtmChannel</b> class contains the following methods:
 *
 * <li>Methods for channel life cycle operations: join, leave and release.</li>
 * <li>Methods for obtaining channel information: getId, getMembers</li>
 * <li>Methods for sending messages: sendMessage</li>
 */

public abstract class RtmChannel {
    /**
     * Join the channel. <p>
     *
     * @param asyncResultCallback return join result information, including success or failure.
     */
    public abstract void join(ResultCallback<Void> asyncResultCallback);

    /**
     * Leave the channel. <p>
     *
     * @param asyncResultCallback return leaving result information, including success or failure.
     */
    public abstract void leave(ResultCallback<Void> asyncResultCallback);

    /**
     * Sends the channel message. <p>
     *
     * This method is used to send the channel message to all members in the channel.
     *
     * @param rtmMessage The message to send.
     * @param asyncResultCallback return sending result information, including success or failure.
     */
    public abstract void sendMessage(RtmMessage rtmMessage, ResultCallback<Void> asyncResultCallback);

    /**
     * Sends the channel message with options. <p>
     *
     * You can call this method to send a message with options to all members in the channel.
     * @param rtmMessage The message to send.
     * @param sendMessageOptions The SendMessageOptions class with the sending options.
     * @param asyncResultCallback return sending result information, including success or failure.
     */
    public abstract void sendMessage(RtmMessage rtmMessage, SendMessageOptions sendMessageOptions, ResultCallback<Void> asyncResultCallback);

    /**
     * Gets the member list of the channel. <p>
     *
     * You can call this method to get the member list of the channel.
     *
     * @param asyncResultCallback Receives the List<RtmChannelMember> on success, or the failure information.
     */
    public abstract void getMembers(ResultCallback<List<RtmChannelMember>> asyncResultCallback);

    /**
     * Gets the <b>channelID</b> of the <b>RtmChannel</b> object. <p></p>
     *
     * @return <b>channelID</b>
     */
    public abstract String getId();

    /**
     * Release resources.
     */
    public abstract void release();
}
