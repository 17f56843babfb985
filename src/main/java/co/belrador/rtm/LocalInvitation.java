package co.belrador.rtm;

/**
 * The calling party uses the <b>LocalInvitation</b> object to manage call invitations. <p>
 *
 * <b>LocalInvitation</b> manages the process of sending, canceling, and accepting an invitation.
 * <p></p>
 */

public interface LocalInvitation {
    /**
     * The user ID of the user to be called. <p>
     *
     * After successfully calling <b>RtmCallManager.createLocalInvitation</b> to create a <b>LocalInvitation</b> object, you can get the user ID (<b>calleeID</b>) of the user to be called by invoking this <b>getCalleeId</b> method.
     * @return The user ID of the callee.
     */
    String getCalleeId();

    /**
     * Sets the custom information in the invitation. <p>
     *
     * You can call this method to customize the information and send it to the callee.
     *
     * @param content The custom information to be added to the invitation.
     */
    void setContent(String content);

    /**
     * Gets the custom information in the invitation that has been set. <p></p>
     *
     * @return The custom information in the invitation.
     */
    String getContent();

    /**
     * Sets the <b>channelID</b> for the <b>LocalInvitation</b> object. <p>
     *
     * @param channelID The channel ID to be set.
     */
    void setChannelId(String channelID);

    /**
     * Gets the <b>channelID</b> of the <b>LocalInvitation</b> object. <p></p>
     *
     * @return <b>channelID</b>
     */
    String getChannelId();

    /**
     * Gets the local invitation response sent by the remote user. <p>
     *
     * If the invitation is received, the remote user can add the response information to the local invitation and send it to the caller. The caller can get the information by invoking the <b>getResponse</b> method.
     *
     * @return The local invitation response.
     */
    String getResponse();

    /**
     * Gets the state of the invitation. <p>
     *
     * When you send a call invitation or it times out, the state changes.
     *
     * @return The state of the invitation.
     */
    int getState();

}
