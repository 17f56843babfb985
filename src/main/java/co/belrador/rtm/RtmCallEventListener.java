package co.belrador.rtm;

/**
 * This object manages the callbacks for call events that the SDK triggers to report to the app the occurrence of runtime events.
 *
 * <b>Note:</b> The <b>RtmCallEventListener</b> interface defines all callbacks for call events. Avoid time-consuming tasks or calling APIs that may block your callbacks or threads. Otherwise, your SDK may not work as expected.
 */

public interface RtmCallEventListener {
    /**
     * Occurs when the peer user receives a local call invitation. <p>
     *
     * When your app successfully sends the call invitation, the callee will receive the call invitation and the SDK triggers this callback.
     *
     * @param localInvitation The invitation object that sends the callback.
     */
    void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation);

    /**
     * Occurs when a remote user accepts the local invitation. <p>
     *
     * After sending the call invitation, your app triggers this callback if the peer user accepts the invitation.
     *
     * @param localInvitation The invitation object that sends the callback.
     * @param response The additional information in the invitation sent by the accepting user for the inviting user to get.
     */
    void onLocalInvitationAccepted(LocalInvitation localInvitation, String response);

    /**
     * Occurs when a remote user declines the local invitation. <p>
     *
     * After sending the call invitation, your app triggers this callback if the peer user declines the invitation.
     *
     * @param localInvitation The invitation object that sends the callback.
     * @param response The additional information in the invitation sent by the declining user for the inviting user to get.
     */
    void onLocalInvitationRefused(LocalInvitation localInvitation, String response);

    /**
     * Occurs when the call invitation is canceled in normal processes. <p>
     *
     * After calling <b>RtmCallManager.cancelLocalInvitation</b> to cancel the call invitation, your app triggers this callback.
     *
     * @param localInvitation The invitation object that sends the callback.
     */
    void onLocalInvitationCanceled(LocalInvitation localInvitation);

    /**
     * Occurs when the call invitation fails to be sent. <p>
     *
     * If the call invitation fails to be sent, your app triggers this callback.
     *
     * @param localInvitation The invitation object that sends the callback.
     * @param errorCode The error code of the callback.
     */
    void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode);

    /**
     * Occurs when the client receives a remote invitation. <p>
     *
     * When the client receives a call invitation, the SDK triggers this callback.
     *
     * @param remoteInvitation The invitation object that sends the callback.
     */
    void onRemoteInvitationReceived(RemoteInvitation remoteInvitation);

    /**
     * Occurs when the client accepts a remote invitation. <p>
     *
     * When the app successfully calls <b>RtmCallManager.acceptRemoteInvitation</b> to accept a call invitation, the SDK triggers this callback.
     *
     * @param remoteInvitation The invitation object that sends the callback.
     */
    void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation);

    /**
     * Occurs when the client declines a remote invitation. <p>
     *
     * When the app successfully calls <b>RtmCallManager.refuseRemoteInvitation</b> to decline a call invitation, the SDK triggers this callback.
     *
     * @param remoteInvitation The invitation object that sends the callback.
     */
    void onRemoteInvitationRefused(RemoteInvitation remoteInvitation);

    /**
     * Occurs when the remote user cancels the call invitation. <p>
     *
     * When the remote user calls <b>RtmCallManager.cancelLocalInvitation</b> to cancel a call invitation, the SDK triggers this callback.
     *
     * @param remoteInvitation The invitation object that sends the callback.
     */
    void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation);

    /**
     * Occurs when the client fails to receive a remote invitation. <p>
     *
     * When the client fails to receive a call invitation, the SDK triggers this callback.
     *
     * @param remoteInvitation The invitation object that sends the callback.
     * @param errorCode The error code of the callback.
     */
    void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode);
}
