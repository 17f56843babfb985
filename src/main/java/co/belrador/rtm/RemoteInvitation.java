package co.belrador.rtm;

/**
 * The callee uses the <b>RemoteInvitation</b> object to manage all parameters of a received call invitation.
 * <p>
 * The <b>RemoteInvitation</b> object manages invitations to accept or reject a call.
 * </p>
 */
public interface RemoteInvitation {

    /**
     * Gets the user ID of the caller. <P>
     *
     * When the callee receives a call invitation, it can get the user ID of the caller by invoking the <b>getCallerId</b> method.
     * @return The user ID of the caller.
     */
    String getCallerId();

    /**
     * Gets the custom information in the invitation that has been set. <p>
     *
     * When the callee receives a call invitation, it can get the content information by invoking the <b>getContent</b> method.
     * @return The custom information in the invitation.
     */
    String getContent();

    /**
     * Gets the <b>channelID</b> of the <b>RemoteInvitation</b> object. <p></p>
     *
     * @return <b>channelID</b>
     */
    String getChannelId();

    /**
     * Sets the remote invitation response. <p>
     *
     * You can call this method to set the remote invitation response. After the caller receives the invitation status through the <b>onLocalInvitationReceivedByPeer</b> or <b>onLocalInvitationAccepted</b> callback, it can call the <b>LocalInvitation.getResponse</b> method to get the response.
     *
     * @param response The remote invitation response.
     */
    void setResponse(String response);

    /**
     * Gets the remote invitation response. <p>
     * @return The remote invitation response.
     */
    String getResponse();

    /**
     * Gets the state of the invitation. <p>
     *
     * When the callee receives a call invitation or a call times out, the state of the call invitation changes.
     * @return The state of the call invitation.
     */
    int getState();
}
