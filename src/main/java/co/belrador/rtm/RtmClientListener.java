package co.belrador.rtm;

import java.util.Map;

/**
 * <b>RtmClientListener</b> manages callbacks for notification events that the SDK triggers to report to the app the occurrence of runtime events.
 *
 * <b>Note:</b>
 * <li> The <b>RtmClientListener</b> interface defines all callbacks for client notification events.
 * Avoid time-consuming tasks or calling APIs that may block your callbacks or threads.
 * Otherwise, your SDK may not work as expected</li>
 * <li> Channel-related callbacks are defined in <b>RtmChannelListener</b>.</li>
 */
public interface RtmClientListener {
    /**
     * Occurs when the connection state is changed.<p>
     *
     * When the connection status of the SDK changes, the SDK triggers this callback and notifies the App of the connection status.
     *
     * @param state The new connection state.
     * @param reason The cause of the status change.
     */
    default void onConnectionStateChanged(
            int state, int reason) {
    }

    /**
     * Occurs when receiving an RTM peer message.
     *
     * @param message RTMMessage of peer-to-peer message.
     * @param peerId UserID of the remote peer user.
     */
    default void onMessageReceived(
            RtmMessage message, String peerId) {}

    /**
     * Occurs when receiving an RTM peer image message.
     *
     * @param message <b>RtmImageMessage</b> object representative peer-to-peer message.
     * @param peerId UserID of the remote peer user.
     */
    default void onImageMessageReceivedFromPeer(
            RtmImageMessage message, String peerId) {}

    /**
     * Occurs when receiving an RTM peer file message.
     *
     * @param message <b>RtmFileMessage</b> object representative peer-to-peer message.
     * @param peerId UserID of the remote peer user.
     */
    default void onFileMessageReceivedFromPeer(
            RtmFileMessage message, String peerId) {}

    /**
     * Occurs when the media resource uploading progress changes. <p>
     *
     * After calling <b>createFileMessageByUploading</b> or <em>createImageMessageByUploading</em>,
     * the SDK triggers this callback to report the current uploading progress.
     * @param progress Represents the progress of the current uploading progress, <b>RtmMediaOperationProgress</b>.
     * @param requestId The ID of the current uploading request.
     */
    default void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) {}

    /**
     * Occurs when the media resource downloading progress changes. <p>
     *
     * After calling <b>downloadMediaToMemory</b> or <b>downloadMediaToFile</b>,
     * the SDK triggers this callback to report the progress of the current downloading progress.
     * @param progress Represents the current downloading progress.
     * @param requestId The ID of the current downloading request.
     */
    default void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) {}

    /**
     * Occurs when the RTM token expires. <p>
     *
     * After receiving this callback, you should obtain a new token from your token server and renew it by calling <b>RtmClient.renewToken</b>.
     */

    default void onTokenExpired() {}

    /**
     * Occurs when the peer online status changed. <p>
     *
     * After calling <b>RtmClient.subscribePeersOnlineStatus</b> to subscribe the peers' online status, SDK triggers this callback to report the subscribed peers' online status.
     *
     * @param peersStatus     Returns a map which contains key-value pairs of the subscribed peers and their online status.
     * For the possible online status values, see <b>PeerOnlineState</b>:
     * <li>0: Online</li>
     * <li>1: Unreachable</li>
     * <li>2: Offline</li>
     */
    default void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {}
}
