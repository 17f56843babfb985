package co.belrador.rtm;

import android.content.Context;

import co.belrador.rtm.internal.RtmManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <b>RtmClient</b> is an interface class for the calling methods of all functions.
 * Ensure that you call the <b>login</b> method
 * and log in successfully first to make your app work properly.
 */

public abstract class RtmClient {
    /** 0: Do not print any log. */
    public static final int LOG_FILTER_OFF = 0x0000;
    /** 0x000f: Output `FATAL`, `ERROR`, `WARNING`, and `INFO` logs. */
    public static final int LOG_FILTER_INFO = 0x000f;
    /** 0x000e: Output `FATAL`, `ERROR`, and `WARNING` logs. */
    public static final int LOG_FILTER_WARNING = 0x000e;
    /** 0x000c: Output `FATAL` and `ERROR` logs. */
    public static final int LOG_FILTER_ERROR = 0x000c;
    /** 0x0008: Output only `FATAL` logs. */
    public static final int LOG_FILTER_CRITICAL = 0x0008;

    /**
     * Creates the <b>RtmClient</b> instance.
     *
     * @param context The application context of Android.
     * @param appId The App ID of your project.
     * @param eventListener The client events of the <b>RtmClient</b> instance:
     * connection state change notification, message notification, etc.
     * @return
     * - A <b>RtmClient</b> object: Success.
     * - Exception: Failure.
     */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener eventListener) throws Exception {
        // Apps get the client through this static factory because RtmClient is abstract. The
        // concrete object comes from RtmManager.createRtmInstance. Nothing here checks context,
        // appId or eventListener first. Any exception from createRtmInstance is neither caught nor
        // wrapped, so it reaches the caller unchanged, and callers must handle the checked
        // Exception this method declares.
        return RtmManager.createRtmInstance(context, appId, eventListener);
    }

    /**
     * Destroys the <b>RtmClient</b> instance and releases all related resources.
     */
    public abstract void release();

    /**
     * Logs in to Signaling.
     *
     * <b>Note</b>
     * - If the token expires, obtain a new token from your server
     * and call <b>renewToken</b> to renew it.
     *
     * @param rtmToken The token used to log in.
     * @param userId The user ID.
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void login(String rtmToken, String userId, ResultCallback<Void> asyncResultCallback);

    /**
     * Logs out of Signaling.
     *
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void logout(ResultCallback<Void> asyncResultCallback);

    /**
     * Creates a message instance.
     *
     * @return A message instance.
     */
    public abstract RtmMessage createMessage();

    /**
     * Creates a text message instance.
     *
     * @param msg The text assigned to the message.
     *
     * @return A message instance.
     */
    public abstract RtmMessage createMessage(String msg);

    /**
     * Creates a raw message instance.
     *
     * @param msg The raw data assigned to the message.
     *
     * @return A message instance.
     */
    public abstract RtmMessage createMessage(byte[] msg);

    /**
     * Creates a raw message instance.
     *
     * @param msg The raw data assigned to the message.
     * @param description Description of messages.
     *
     * @return A message instance.
     */
    public abstract RtmMessage createMessage(byte[] msg, String description);

    /**
     * Creates an object of the <b>RtmFileMessage</b> class.
     *
     * By calling this method, you can specify a mediaId to create a RtmFileMessage object and then send this RtmFileMessage object to a peer user or a channel. See also {@link RtmClient#sendMessageToPeer sendMessageToPeer} and {@link RtmChannel#sendMessage sendMessage}.
     * In general, you may need this method when the sender and receiver of an RtmFileMessage object are different users. For example, A sends files to B.
     * When the receiver of an RtmFileMessage object is the same as the sender, we recommend using {@link RtmClient#createFileMessageByUploading createFileMessageByUploading} to create an RtmFileMessage object.
     *
     * @param mediaId The media ID of the uploaded file. You can get the media ID by the {@link RtmFileMessage#getMediaId getMediaId} method.
     * @return The <b>RtmFileMessage</b> object.
     */
    public abstract RtmFileMessage createFileMessageByMediaId(String mediaId);

    /**
     * Creates an object of the <b>RtmImageMessage</b> class.
     *
     * By calling this method, you can specify a mediaId to create a RtmImageMessage object and then send this RtmImageMessage object to a peer user or a channel. See also {@link RtmClient#sendMessageToPeer sendMessageToPeer} and {@link RtmChannel#sendMessage sendMessage}.
     * In general, you may need this method when the sender and receiver of an RtmImageMessage object are different users. For example, A sends images to B.
     * When the receiver of an RtmImageMessage object is the same as the sender, we recommend using {@link RtmClient#createImageMessageByUploading createImageMessageByUploading} to create an RtmImageMessage object.
     *
     * @param mediaId The media ID of the uploaded image. You can get the media ID by the {@link RtmImageMessage#getMediaId getMediaId} method.
     * @return The <b>RtmImageMessage</b> object.
     */
    public abstract RtmImageMessage createImageMessageByMediaId(String mediaId);

    /**
     * Uploads a file and creates an object of the <b>RtmFileMessage</b> class for it.
     *
     * After this method is called, the file at the path <b>fileLocalPath</b> is uploaded.
     * In the callback <b>ResultCallback</b>, you can get the <b>RtmFileMessage</b> whose <b>mediaId</b> identifies the uploaded file.
     *
     * <b>Note:</b>
     * <li> Implement the method <em>onMediaUploadingProgress</em> in <em>RtmClientListener</em> to get the uploading progress.</li>
     *
     * @param fileLocalPath The file path to be sent to a peer user.
     * @param mediaRequestId The request ID which can be used to cancel the upload operation.
     * @param eventCallback Returns the uploaded file message on success, or the failure information.
     */
    public abstract void createFileMessageByUploading(String fileLocalPath,
                                             RtmRequestId mediaRequestId,
                                             ResultCallback<RtmFileMessage> eventCallback);

    /**
     * Uploads an image and creates an object of the <b>RtmImageMessage</b> class for it.
     *
     * After this method is called, the file at the path <b>fileLocalPath</b> is uploaded.
     * In the callback <b>ResultCallback</b>, you can get the <b>RtmImageMessage</b> whose <b>mediaId</b> identifies the uploaded image.
     *
     * <b>Note:</b>
     * <li> Implement the method <em>onMediaUploadingProgress</em> in <em>RtmClientListener</em> to get the uploading progress.</li>
     *
     * @param fileLocalPath The file path to be sent to a peer user.
     * @param mediaRequestId The request ID which can be used to cancel the upload operation.
     * @param eventCallback Returns the uploaded image message on success, or the failure information.
     */
    public abstract void createImageMessageByUploading(String fileLocalPath,
                                             RtmRequestId mediaRequestId,
                                             ResultCallback<RtmImageMessage> eventCallback);

    /**
     * Downloads RTM files (such as image, audio, or video files) to memory.
     *
     * Ensure that you have received the <b>mediaId</b> of the file that you want to download.
     *
     * <b>Note:</b>
     * <li> Implement the method <em>onMediaDownloadingProgress</em> in <em>RtmClientListener</em> to get the downloading progress.</li>
     *
     * @param mediaId The media ID of the file to download.
     * @param downloadRequestId The request ID which can be used to cancel the download operation.
     * @param eventCallback Returns the downloaded file data on success, or the failure information.
     */
    public abstract void downloadMediaToMemory(String mediaId, RtmRequestId downloadRequestId, ResultCallback<byte[]> eventCallback);

    /**
     * Downloads RTM files (such as image, audio, or video files) to a specified path.
     *
     * Ensure that you have received the <b>mediaId</b> of the file that you want to download.
     *
     * <b>Note:</b>
     * <li> Implement the method <em>onMediaDownloadingProgress</em> in <em>RtmClientListener</em> to get the downloading progress.</li>
     *
     * @param mediaId The media ID of the file to download.
     * @param destinationPath The specified path for saving the downloaded media file, including both the directory and file name.
     * @param downloadRequestId The request ID which can be used to cancel the download operation.
     * @param eventCallback Returns the result of the download: success or failure.
     */
    public abstract void downloadMediaToFile(String mediaId, String destinationPath, RtmRequestId downloadRequestId, ResultCallback<Void> eventCallback);

    /**
     * Cancels the operation to upload a file.
     *
     * @param cancellationId The request ID passed to the operation that uploads a file,
     * such as <b>createFileMessageByUploading</b>.
     * @param asyncResultCallback Result callback.
     */
    public abstract void cancelMediaUpload(RtmRequestId cancellationId, ResultCallback<Void> asyncResultCallback);

    /**
     * Cancels the operation to download a file.
     *
     * @param cancellationId The request ID passed to the method that downloads the file.
     * @param asyncResultCallback Result callback.
     */
    public abstract void cancelMediaDownload(RtmRequestId cancellationId, ResultCallback<Void> asyncResultCallback);

    /**
     * Sends a peer-to-peer message. <p>
     *
     * You (A) can call this method to send a peer-to-peer message
     * to the user (B) with the specified user ID. After successfully sending the message,
     * B will receive the <b>onMessageReceived</b> callback in <b>RtmClientListener</b>.
     *
     * @param peerId The user ID of the message receiver.
     * @param message The instance of <b>RtmMessage</b>.
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void sendMessageToPeer(String peerId, RtmMessage message, ResultCallback<Void> asyncResultCallback);

    /**
     * Sends a peer-to-peer message with options. <p>
     *
     * You can call this method to specify message sending option
     * by using the parameter <b>SendMessageOptions</b>,
     * and send a peer-to-peer message with the options to a specified user.
     *
     * @param peerId The user ID of the message receiver.
     * @param message The instance of <b>RtmMessage</b>.
     * @param messageOptions The instance of <b>SendMessageOptions</b> class.
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void sendMessageToPeer(
            String peerId, RtmMessage message, SendMessageOptions messageOptions,
            ResultCallback<Void> asyncResultCallback);

    /**
     * Creates an RTM channel. <p>
     *
     * <b>Note:</b>
     * <li>Each <b>RtmChannel</b> instance can only join one RTM channel.</li>
     *
     * @param channelId The unique channel ID for the RTM channel.
     * @param channelListener The event listener for the RTM channel.
     * @return
     * - The <b>RtmChannel</b> object:The call succeeds.
     * - Exception: The call fails.
     */
    public abstract RtmChannel createChannel(String channelId, RtmChannelListener channelListener) throws RuntimeException;

    /**
     * Gets the RTM call instance. <p>
     *
     * @return <b>RtmCallManager</b> instance.
     */
    public abstract RtmCallManager getRtmCallManager();

    /**
     * Queries the online status of specified peers.
     *
     * @param peerIds The user IDs to be queried in a Set.
     * @param asyncResultCallback Returns the online status of each peer on success, or the failure information.
     */
    public abstract void queryPeersOnlineStatus(
            Set<String> peerIds, ResultCallback<Map<String, Boolean>> asyncResultCallback);

    /**
     * Subscribes to the specified peers' online status.
     *
     * @param peers The user IDs to subscribe to.
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void subscribePeersOnlineStatus(
            Set<String> peers, ResultCallback<Void> asyncResultCallback);

    /**
     * Unsubscribes from the specified peers' online status.
     *
     * @param peers The user IDs to unsubscribe from.
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void unsubscribePeersOnlineStatus(
            Set<String> peers, ResultCallback<Void> asyncResultCallback);

    /**
     * Queries peers by subscription option
     *
     * @param subscriptionOption Subscription option. Returns all peers corresponding to the subscription options.
     * @param eventCallback Returns the set of subscribed peers on success, or the failure information.
     */
    public abstract void queryPeersBySubscriptionOption(Integer subscriptionOption, ResultCallback<Set<String>> eventCallback);

    /** Renews the token to be used for authentication.
     *
     * After receiving <b>RtmClientListener.onTokenExpired</b> and getting the new token,
     * you can call this method to reset the new token.
     *
     * @param token The token used to log in.
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void renewToken(String token, ResultCallback<Void> asyncResultCallback);

    /** Set local user's attributes
     *
     * @param attributes a list of attributes to be set
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void setLocalUserAttributes(List<RtmAttribute> attributes, ResultCallback<Void> asyncResultCallback);

    /** Add or update local user's attributes
     *
     * @param attributes a list of attributes to be set
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void addOrUpdateLocalUserAttributes(List<RtmAttribute> attributes, ResultCallback<Void> asyncResultCallback);

    /** Delete local user's attribute by key
     *
     * @param attributeKeys The attributeKeys of the attributes to be deleted
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void deleteLocalUserAttributesByKeys(List<String> attributeKeys, ResultCallback<Void> asyncResultCallback);

    /** Clear local user's attributes
     *
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void clearLocalUserAttributes(ResultCallback<Void> asyncResultCallback);

    /** Get user's attributes
     *
     * @param userId The ID of the corresponding user
     * @param asyncResultCallback Returns the user's attributes on success, or the failure information.
     */
    public abstract void getUserAttributes(String userId, ResultCallback<List<RtmAttribute>> asyncResultCallback);

    /** Get user's attributes by keys
     *
     * @param userId The ID of the corresponding user
     * @param attributeKeys The attributeKeys of the attributes to get
     * @param asyncResultCallback Returns the user's attributes on success, or the failure information.
     */
    public abstract void getUserAttributesByKeys(String userId, List<String> attributeKeys, ResultCallback<List<RtmAttribute>> asyncResultCallback);

    /** Batch set the attributes for the channel.
     *
     * @param channelId The ID of the corresponding channel.
     * @param attributes a list of attributes to be set
     * @param options options about ChannelAttributeOptions
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void setChannelAttributes(String channelId, List<RtmChannelAttribute> attributes, ChannelAttributeOptions options, ResultCallback<Void> asyncResultCallback);

    /** Batch add or update the attributes for the channel.
     *
     * @param channelId The ID of the corresponding channel.
     * @param attributes a list of attributes to be set
     * @param options options about ChannelAttributeOptions
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void addOrUpdateChannelAttributes(String channelId, List<RtmChannelAttribute> attributes, ChannelAttributeOptions options, ResultCallback<Void> asyncResultCallback);

    /** Delete the properties of the channel.
     *
     * @param channelId The ID of the corresponding channel.
     * @param attributeKeys The attributeKeys of the attributes to be deleted
     * @param options options about ChannelAttributeOptions
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void deleteChannelAttributesByKeys(String channelId, List<String> attributeKeys, ChannelAttributeOptions options, ResultCallback<Void> asyncResultCallback);

    /** Clear all the properties of the channel.
     *
     * @param channelId The ID of the corresponding channel.
     * @param options options about ChannelAttributeOptions
     * @param asyncResultCallback User-defined callback.
     */
    public abstract void clearChannelAttributes(String channelId, ChannelAttributeOptions options, ResultCallback<Void> asyncResultCallback);

    /** Get a list of channel attributes.
     *
     * @param channelId The ID of the corresponding channel.
     * @param asyncResultCallback Returns the channel attributes on success, or the failure information.
     */
    public abstract void getChannelAttributes(String channelId, ResultCallback<List<RtmChannelAttribute>> asyncResultCallback);

    /** Get a list of channel attributes by keys.
     *
     * @param channelId The ID of the corresponding channel.
     * @param attributeKeys The attributeKeys of the attributes to get.
     * @param asyncResultCallback Returns the channel attributes on success, or the failure information.
     */
    public abstract void getChannelAttributesByKeys(String channelId, List<String> attributeKeys, ResultCallback<List<RtmChannelAttribute>> asyncResultCallback);

    /** Get a list of RTM channels and their corresponding member numbers.
     *
     * @param channelIds The list of channel IDs.
     * @param asyncResultCallback Returns the member counts on success, or the failure information.
     */
    public abstract void getChannelMemberCount(List<String> channelIds, ResultCallback<List<RtmChannelMemberCount>> asyncResultCallback);

    /** Sets the RTM SDK parameters.
     *
     * @param parameters The parameters, in a JSON string.
     *
     * @return
     * - The methods returns 0, if the method call succeeds.
     * - A negative value, if the method call fails.
     */
    public abstract int setParameters(String parameters);

    /** Sets the absolute file path for the log files printed by the RTM SDK.
     *
     * Ensure that the directory of your file paths exists and is writable.
     *
     * @param filePath The absolute file path of the log files.
     */
    public abstract int setLogFile(String filePath);

    /** Sets the output log level of the RTM SDK.
     *
     * The log level follows the sequence of CRITICAL, ERROR, WARNING, and INFO.
     * You set the level to see the logs preceding it.
     * For example, if you set the log level to WARNING, you can see the logs within levels CRITICAL, ERROR, and WARNING.
     *
     * @param filter The log level.
     *  - LOG_FILTER_OFF : Do not print any log.
     *  - LOG_FILTER_INFO : Output logs of the CRITICAL, ERROR, WARNING, and INFO level.
     *  - LOG_FILTER_WARNING : Output logs of the CRITICAL, ERROR, and WARNING level.
     *  - LOG_FILTER_ERROR : Output logs of the CRITICAL and ERROR level.
     *  - LOG_FILTER_CRITICAL : Output logs of the CRITICAL level.
     *
     * @return
     * - The methods returns 0, if the method call succeeds.
     * - A negative value, if the method call fails.
     */
    public abstract int setLogFilter(int filter);

    /** Sets the size of the log files printed by the RTM SDK.
     *
     * @param fileSizeInKBytes The size (KB) of a log file.
     */
    public abstract int setLogFileSize(int fileSizeInKBytes);

    /**
     * Gets the version of the RTM SDK.
     *
     * @return The version of the RTM SDK in the string format.
     *
     */
    public static String getSdkVersion() {
        // The version is a fixed literal. It is returned the same way whether or not an instance
        // exists or a login has happened, so it always reports what is written in this class. A
        // build with a different version needs this string changed here.
        return "1.0.0";
    }

    /** Prefix of legacy-compatible end-call messages. */
    public static final String META_RTM_END_CALL_PREFIX = "MetaRTMLegacyEndcallCompatibleMessagePrefix";
 }
