package co.belrador.rtm;

/**
 * <b>RtmCallManager</b> includes the following features:
 * <li>Calling and accepting the call</li>
 * <li>Declining the call</li>
 */

public abstract class RtmCallManager {
    /**
     * Sets callback events related to call invitations. <p>
     * @param eventListener The instance of <b>RtmCallEventListener</b> object.
     */
    public abstract void setEventListener(RtmCallEventListener eventListener);

    /**
     * Creates a call invitation object. <p>
     *
     * @param calleeId The user ID of the user that you want to initiate a call to.
     * @return Object of <b>LocalInvitation</b>.
     */
    public abstract LocalInvitation createLocalInvitation(String calleeId);

    /**
     * Call a remote user. <p>
     *
     * @param localInvitation The parameter of the <b>LocalInvitation</b> object.
     * For more details, see <b>LocalInvitation</b>.
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void sendLocalInvitation(LocalInvitation localInvitation, ResultCallback<Void> asyncResultCallback);

    /**
     * Accepts the call invitation. <p>
     *
     * @param remoteInvitation The parameter of the <b>remoteInvitation</b> object.
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void acceptRemoteInvitation(RemoteInvitation remoteInvitation, ResultCallback<Void> asyncResultCallback);

    /**
     * Declines the call invitation. <p>
     *
     * @param remoteInvitation The parameter of the <b>remoteInvitation</b> object.
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void refuseRemoteInvitation(RemoteInvitation remoteInvitation, ResultCallback<Void> asyncResultCallback);

    /**
     * Cancels the call invitation. <p>
     *
     * @param localInvitation The parameter of the <b>localInvitation</b> object.
     * For more details, see <b>LocalInvitation</b>.
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void cancelLocalInvitation(LocalInvitation localInvitation, ResultCallback<Void> asyncResultCallback);
}
