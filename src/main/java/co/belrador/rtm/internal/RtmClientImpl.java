/*
 * Bridges the RTM client API to a native service over JNI and matches each asynchronous native
 * result with the Java callback waiting for it. A request method takes mRtmLock and checks the
 * native handle with isNativeReady(). It then takes mRtmCallbackLock around the native call, so a
 * callback for an accepted request is stored before any result for it can be removed. A failed or
 * skipped call is reported to the callback after both locks are released, and a null code becomes
 * a default failure code for that API. The @CalledByNative result methods map the integer error
 * back to an enum and remove the matching callback under mRtmCallbackLock. They copy native data
 * into Java objects and call the callback outside the lock. Channels and the call manager are
 * created here, and logout and release clean them up.
 */
package co.belrador.rtm.internal;

import co.belrador.common.LruCache;
import co.belrador.rtc.internal.Logging;
import co.belrador.rtc.utils.MetaUtils;
import co.belrador.rtm.ChannelAttributeOptions;
import co.belrador.rtm.ErrorInfo;
import co.belrador.rtm.ResultCallback;
import co.belrador.rtm.RtmAttribute;
import co.belrador.rtm.RtmCallManager;
import co.belrador.rtm.RtmChannel;
import co.belrador.rtm.RtmChannelAttribute;
import co.belrador.rtm.RtmChannelListener;
import co.belrador.rtm.RtmChannelMemberCount;
import co.belrador.rtm.RtmClient;
import co.belrador.rtm.RtmClientListener;
import co.belrador.rtm.RtmFileMessage;
import co.belrador.rtm.RtmImageMessage;
import co.belrador.rtm.RtmMediaOperationProgress;
import co.belrador.rtm.RtmMessage;
import co.belrador.rtm.RtmMessageType;
import co.belrador.rtm.RtmRequestId;
import co.belrador.rtm.SendMessageOptions;
import co.belrador.rtm.jni.ATTRIBUTE_OPERATION_ERR;
import co.belrador.rtm.jni.CANCEL_MEDIA_ERR_CODE;
import co.belrador.rtm.jni.DOWNLOAD_MEDIA_ERR_CODE;
import co.belrador.rtm.jni.GET_CHANNEL_MEMBER_COUNT_ERR;
import co.belrador.rtm.jni.IChannelAttributeOptions;
import co.belrador.rtm.jni.IFileMessage;
import co.belrador.rtm.jni.IImageMessage;
import co.belrador.rtm.jni.IMessage;
import co.belrador.rtm.jni.IRtmAttribute;
import co.belrador.rtm.jni.IRtmChannelAttribute;
import co.belrador.rtm.jni.IRtmChannelMemberCount;
import co.belrador.rtm.jni.ISendMessageOptions;
import co.belrador.rtm.jni.LOGIN_ERR_CODE;
import co.belrador.rtm.jni.LOGOUT_ERR_CODE;
import co.belrador.rtm.jni.MESSAGE_TYPE;
import co.belrador.rtm.jni.PEER_MESSAGE_ERR_CODE;
import co.belrador.rtm.jni.PEER_SUBSCRIPTION_OPTION;
import co.belrador.rtm.jni.PEER_SUBSCRIPTION_STATUS_ERR;
import co.belrador.rtm.jni.PeerOnlineStatus;
import co.belrador.rtm.jni.QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR;
import co.belrador.rtm.jni.QUERY_PEERS_ONLINE_STATUS_ERR;
import co.belrador.rtm.jni.RENEW_TOKEN_ERR_CODE;
import co.belrador.rtm.jni.UPLOAD_MEDIA_ERR_CODE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.webrtc.CalledByNative;

/**
 * Java side of the RTM client. It forwards API calls to the native service through JNI, keeps
 * pending callbacks until native results arrive, and tracks the channels it created. Most requests
 * report in two stages. The synchronous return code goes to the callback at once if it is not OK.
 * An accepted request is completed later by a native result that removes the stored callback.
 */
class RtmClientImpl extends RtmClient {
    /**
     * Passed as the tag of every Logging call in this class, so all of its log lines can be
     * filtered together.
     */
    private static final String TAG = "meta_rtm_log_flag:RtmClientImpl";

    /**
     * Monitor for API calls. It guards the native service handle, the channel set and the call
     * manager field. Wherever both locks are nested, this one is taken first.
     */
    private final byte[] mRtmLock = new byte[0];

    /**
     * Monitor for pending results. It guards the login and logout slots and every callback cache.
     * Native callbacks take only this lock, and they call user callbacks after releasing it, so
     * user code never runs inside it.
     */
    private final byte[] mRtmCallbackLock = new byte[0];
    /**
     * Public; 0 means no native service was created.
     */
    public long mRtmServiceNativeHandle;
    /**
     * Called from native code to read or store a handle it keeps on this object.
     */
    @CalledByNative
    public long getRtmServiceDelegateHandle() {
        // Returns 0 until native code stores a value through setRtmServiceDelegateHandle. No Java
        // method in this class reads the value except this getter.
        return mRtmServiceDelegateHandle;
    }
    private long mRtmServiceDelegateHandle;
    @CalledByNative
    public void setRtmServiceDelegateHandle(long rtmServiceDelegateHandle) {
        // Native code decides when and what to store here. Nothing on the Java side resets it, not
        // even release().
        mRtmServiceDelegateHandle = rtmServiceDelegateHandle;
    }
    /**
     * initRtmService sets this from the handle and release() clears it, both under mRtmLock. It
     * only decides whether release() does its cleanup. The request methods test the handle through
     * isNativeReady() instead.
     */
    private boolean mIsInitialized = false;

    /**
     * Assigned once in the constructor and never replaced, so the native event methods read it
     * without a lock. Each of them checks it for null, and with a null listener every event
     * becomes a log line or nothing.
     */
    private RtmClientListener mClientListener;

    /**
     * Holds a single pending login. login() fills it under mRtmCallbackLock after an accepted
     * native call, and onLoginSuccess or onLoginFailure empties it under the same lock before
     * calling it.
     */
    private ResultCallback<Void> mLoginCallback;

    /**
     * Holds a single pending logout. logout() fills it after the native call accepted, and
     * onLogout empties it. A second accepted logout replaces the stored callback.
     */
    private ResultCallback<Void> mLogoutCallback;

    /**
     * getRtmCallManager creates this lazily under mRtmLock. The field keeps the last manager
     * created even when that manager's attach failed. release() detaches it only when its
     * isNativeAttached flag is set.
     */
    private RtmCallManagerImpl rtmCallManager;

    // keep weak ref here, just for cleanup on leaving when "forget leave()"
    private Set<RtmChannelImpl> mWeakRefChannels = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Pending result callbacks, one cache per operation kind. Each is keyed by what the native
     * side reports back with the result: a request id, a message id or, for renewals, the token
     * string. An entry leaves its cache when its result arrives. A result with no matching entry
     * is dropped.
     */
    private final LruCache<String, ResultCallback<Void> /*callback*/> mRenewTokenCallbacks = new LruCache<>(50);
    /**
     * Keyed by the native message id read in sendMessageToPeer, and removed by
     * onSendMessageResult. Its capacity argument is 500, against 100 for most caches and 50 for
     * renewals.
     */
    private final LruCache<Long, ResultCallback<Void> /*callback*/> mSendPeerMessageCallbacks = new LruCache<>(500);
    /**
     * Filled by queryPeersOnlineStatus and drained by onQueryPeersOnlineStatusResult, which builds
     * the peer-to-boolean map passed to onSuccess.
     */
    private final LruCache<Long, ResultCallback<Map<String, Boolean> /*peers*/> /*callback*/> mQueryOnlineStatusCallbacks = new LruCache<>(100);
    /**
     * Holds subscribe and unsubscribe callbacks alike under their request ids.
     * onSubscriptionRequestResult cannot tell which kind of request it completes.
     */
    private final LruCache<Long, ResultCallback<Void> /*callback*/> mSubscribePeersOnlineStatusCallbacks = new LruCache<>(100);
    /**
     * Filled by queryPeersBySubscriptionOption. onQueryPeersBySubscriptionOptionResult completes
     * an entry with a set of peer ids.
     */
    private final LruCache<Long, ResultCallback<Set<String> /*peers*/> /*callback*/> mQueryPeersBySubscriptionOptionCallbacks = new LruCache<>(100);
    /**
     * Each of the four local user attribute caches has its own result method. All four are drained
     * by processAttrResultCallbackSimple, so their callbacks always receive null on success.
     */
    private final LruCache<Long, ResultCallback<Void>> mSetLocalUserAttrCallbacks = new LruCache<>(100);
    private final LruCache<Long, ResultCallback<Void>> mAddOrUpdateLocalUserAttrCallbacks = new LruCache<>(100);
    private final LruCache<Long, ResultCallback<Void>> mDeleteLocalUserAttrCallbacks = new LruCache<>(100);
    private final LruCache<Long, ResultCallback<Void>> mClearLocalUserAttrCallbacks = new LruCache<>(100);
    /**
     * Shared by getUserAttributes and getUserAttributesByKeys. Its callbacks receive a list of key
     * and value pairs.
     */
    private final LruCache<Long, ResultCallback<List<RtmAttribute>>> mGetUserAttrCallbacks = new LruCache<>(100);
    /**
     * The four channel attribute caches work like the local user ones, with results arriving
     * through the channel result methods.
     */
    private final LruCache<Long, ResultCallback<Void>> mSetChannelAttrCallbacks = new LruCache<>(100);
    private final LruCache<Long, ResultCallback<Void>> mAddOrUpdateChannelAttrCallbacks = new LruCache<>(100);
    private final LruCache<Long, ResultCallback<Void>> mDeleteChannelAttrCallbacks = new LruCache<>(100);
    private final LruCache<Long, ResultCallback<Void>> mClearChannelAttrCallbacks = new LruCache<>(100);
    /**
     * Completed by onGetChannelAttributesResult with attributes that also carry the last updater
     * and the timestamp.
     */
    private final LruCache<Long, ResultCallback<List<RtmChannelAttribute>>> mGetChannelAttrCallbacks = new LruCache<>(100);
    /**
     * Filled by getChannelMemberCount and completed by onGetChannelMemberCountResult, with one
     * entry per channel count returned.
     */
    private final LruCache<Long, ResultCallback<List<RtmChannelMemberCount>>> mGetChannelMemberCountCallbacks = new LruCache<>(100);
    /**
     * The two upload caches are keyed by the request id written into the caller's RtmRequestId.
     * Their callbacks receive a Java copy of the uploaded message.
     */
    private final LruCache<Long, ResultCallback<RtmFileMessage>> mUploadFileMediaCallbacks = new LruCache<>(100);
    private final LruCache<Long, ResultCallback<RtmImageMessage>> mUploadImageMediaCallbacks = new LruCache<>(100);
    /**
     * The download callbacks are keyed the same way. The in-memory one receives the downloaded
     * bytes, and the file one receives only null on success.
     */
    private final LruCache<Long, ResultCallback<byte[]>> mDownloadMediaToMemoryCallbacks = new LruCache<>(100);
    private final LruCache<Long, ResultCallback<Void>> mDownloadMediaToFileCallbacks = new LruCache<>(100);
    /**
     * One cache serves cancels of both uploads and downloads. It is keyed by the id of the request
     * being cancelled, not by a new request id.
     */
    private final LruCache<Long, ResultCallback<Void>> mCancelMediaCallbacks = new LruCache<>(100);

    /**
     * Constructor
     * @param context A reference of RTM SDK context
     * @param appId Rtm app ID
     * @param listener Listener for client events
     */
    RtmClientImpl(RtmSdkContext context, String appId,
                 RtmClientListener listener) throws IllegalArgumentException {
        // The listener is stored before the native service is created, so it is in place for any
        // native callback.
        mClientListener = listener;
        // An IllegalArgumentException from validation propagates out of the constructor, so a bad
        // context or appId yields no client at all. A zero native handle, in contrast, still
        // yields a client.
        initRtmService(context, appId);
    }

    /**
     * Native creation runs inside mRtmLock, so no request method can see the handle while it is
     * being assigned. With a zero handle, most request methods report their default failure code,
     * and the create methods that check readiness throw a RuntimeException.
     */
    private void initRtmService(RtmSdkContext context, String appId)
            throws IllegalArgumentException {
        // A null context, a null appId or an empty appId throws before any native state exists.
        if (context == null || appId == null || appId.isEmpty()) {
            // Logged at error level before the throw, since the exception carries no message of
            // its own.
            Logging.e(TAG, "empty context or appId!" );
            throw new IllegalArgumentException();
        }

        // Each of these six context values goes to native creation as it is. Only appId was
        // validated above.
        String dir = context.getConfigDir();
        String dataDir = context.getDataDir();
        String pluginDir = context.getPluginDir();
        String deviceId = context.getDeviceId();
        String deviceInfo = context.getDeviceInfo();
        String systemInfo = context.getSystemInfo();

        // The data and plugin directories are passed to native but are left out of this log line.
        Logging.i(TAG, "Initialize Meta RTM service deviceId '" + deviceId +
                       "' deviceInfo '" + deviceInfo + "' systemInfo '" + systemInfo +
                       "' dir '" + dir );
        synchronized (mRtmLock) {
            // The handle is written under mRtmLock, the lock that callers of isNativeReady() hold.
            mRtmServiceNativeHandle = nativeCreateRtmService(appId, deviceId, deviceInfo, systemInfo, dir, dataDir, pluginDir);
            // For example, a native result of 0 leaves the flag false, so a later release() skips
            // the call manager and channel cleanup entirely.
            mIsInitialized = mRtmServiceNativeHandle != 0;
        }
    }

    /**
     * Detaches the call manager and releases the channels still held by this client,
     * if the client is marked as initialized.
     */
    @Override
    public void release() {
        // release() leaves the pending callback caches and the login and logout slots alone, so
        // any callbacks waiting there stay stored.
        Logging.i(TAG, "release " + this);
        synchronized (mRtmLock) {
            // The flag is cleared first, so a second release() finds nothing to do.
            if (mIsInitialized) {
                mIsInitialized = false;
                // A client that never called getRtmCallManager has a null field here and goes
                // straight to the channels.
                if (rtmCallManager != null) {
                    // The lock order here is mRtmLock, then the call manager's own lock, the same
                    // order as in getRtmCallManager.
                    synchronized (rtmCallManager.lock) {
                        // A manager whose attach failed in getRtmCallManager is left as it is,
                        // since only an attached manager is detached.
                        if (rtmCallManager.isNativeAttached) {
                            rtmCallManager.detach();
                        }
                    }
                }
                // The set holds channels weakly, so ones the app no longer references may already
                // be gone and are not released here.
                for (RtmChannelImpl channel: mWeakRefChannels) {
                    // Each surviving channel is released in the set's iteration order while this
                    // client still holds mRtmLock.
                    if (channel != null) {
                        Logging.i(TAG, "force leave channel " + channel.getId());
                        channel.release();
                    }
                }
            }
        }
    }

    /**
     * Every request method calls this while holding mRtmLock. setParameters and the log setters
     * never call it and pass the handle through without this check.
     */
    private boolean isNativeReady() {
        // A zero handle means nativeCreateRtmService returned 0. Every API that checks this then
        // falls through to its default failure code.
        if (mRtmServiceNativeHandle == 0L) {
            // Logged at warning level on every call that finds the handle zero. A client whose
            // native creation failed therefore logs this once per request.
            Logging.w(TAG, "rtm native is not ready");
            return false;
        }
        return true;
    }

    /**
     * Login ends in one of three ways. An illegal user id fails at once. A zero handle or a
     * rejected native code fails after the locks are released. An accepted call completes later
     * through onLoginSuccess or onLoginFailure. With a null callback, no outcome is reported.
     */
    @Override
    public void login(String token, String userId, ResultCallback<Void> callback) {
        // Stays null unless the native call runs. This lets the final block tell a zero handle
        // apart from a code returned by native.
        LOGIN_ERR_CODE resultCode = null;
        // Only the first and last four characters are logged, so a 12-character token
        // "abcdefghijkl" appears as "abcd****ijkl". A null token, or one shorter than eight
        // characters, logs "invalid!" but is still passed to the native login.
        Logging.i(TAG, "login token: " + (token != null && token.length() >= 8 ?
                token.substring(0, 4) + "****" + token.substring(token.length() - 4) : "invalid!")
                + " uid: " + userId + " cb: " + callback);

        // A user id rejected here fails at once with LOGIN_ERR_INVALID_ARGUMENT, before any lock
        // is taken or the native layer is touched.
        if (MetaUtils.containsIllegals(userId)) {
            resultCode = LOGIN_ERR_CODE.LOGIN_ERR_INVALID_ARGUMENT;
            if (callback != null) {
                // This failure, like every synchronous one in this class, runs on the thread that
                // called login, before login returns.
                callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
            }
            return;
        }

        synchronized (mRtmLock) {
            if (isNativeReady()) {
                // The callback lock is held across the native call and the store of the callback.
                // A result delivered on another native thread therefore blocks in its remove until
                // the callback is in place, so it cannot miss it.
                synchronized (mRtmCallbackLock) {
                    // The token and user id go to native exactly as given. The masking above
                    // affects only the log.
                    int ret = nativeLogin(mRtmServiceNativeHandle, token, userId);
                    Logging.i(TAG, "login ret: "+ ret);
                    // Any value other than LOGIN_ERR_OK, including a null from the mapping, is
                    // reported synchronously by the block at the end.
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, LOGIN_ERR_CODE.class);
                    if (resultCode == LOGIN_ERR_CODE.LOGIN_ERR_OK) {
                        // Only one login callback is held, and a later accepted login replaces it.
                        // It is stored only when the native call accepted the request, since
                        // rejections are reported synchronously below.
                        mLoginCallback = callback;
                    }
                }
            }
        }

        // A null code, as when the native handle is 0 and no call was made, is reported as
        // LOGIN_ERR_UNKNOWN.
        if (resultCode != LOGIN_ERR_CODE.LOGIN_ERR_OK && callback != null) {
            if (resultCode == null) {
                resultCode = LOGIN_ERR_CODE.LOGIN_ERR_UNKNOWN;
            }
            // ErrorInfo carries both the numeric swig value and the enum name. With a zero handle,
            // for example, that is the code and text of LOGIN_ERR_UNKNOWN.
            callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
        }
    }

    /**
     * Logout first leaves and detaches every tracked channel, then asks native to log out. The
     * channel cleanup runs even when the native service is not ready, so the set is empty
     * afterwards in both cases.
     */
    @Override
    public void logout(ResultCallback<Void> callback) {
        LOGOUT_ERR_CODE resultCode = null;
        Logging.i(TAG, "logout");
        synchronized (mRtmLock) {
            Logging.i(TAG, "clean up channels while logging out");
            // Every tracked channel leaves with no callback and is detached before the native
            // logout. The set is emptied even when the native service is not ready.
            Iterator<RtmChannelImpl> it = mWeakRefChannels.iterator();
            // The channels are visited through an explicit iterator. The set is cleared in one
            // call after the loop, rather than by removing entries inside it.
            while(it.hasNext()) {
                RtmChannelImpl channel = it.next();
                if (channel != null) {
                    Logging.i(TAG, "force leave channel " + channel.getId());
                    // A null callback is passed, so the caller of logout hears nothing about these
                    // individual channel leaves.
                    channel.leave(null);
                    // detach() follows leave() on the same channel, before the next channel is
                    // visited.
                    channel.detach();
                }
            }
            // After this, createChannel with an id used before finds no entry and builds a fresh
            // channel.
            mWeakRefChannels.clear();

            if(isNativeReady()) {
                synchronized(mRtmCallbackLock) {
                    // Every tracked channel has already been told to leave by the time this native
                    // logout runs.
                    int ret = nativeLogout(mRtmServiceNativeHandle);
                    Logging.i(TAG, "logout ret: "+ ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, LOGOUT_ERR_CODE.class);
                    if(resultCode == LOGOUT_ERR_CODE.LOGOUT_ERR_OK) {
                        // The pending logout callback is a single slot, filled only when the
                        // native logout accepted the request.
                        mLogoutCallback = callback;
                    }
                }
            }
        }
        // After an accepted logout the callback waits in mLogoutCallback for onLogout. In every
        // other case it fails here.
        if (resultCode != LOGOUT_ERR_CODE.LOGOUT_ERR_OK && callback != null) {
            if (resultCode == null) {
                // With no native call made, logout reports LOGOUT_ERR_REJECTED rather than a
                // generic failure.
                resultCode = LOGOUT_ERR_CODE.LOGOUT_ERR_REJECTED;
            }
            // For example, with a zero handle the caller receives the swig value and name of
            // LOGOUT_ERR_REJECTED.
            callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
        }
    }

    /**
     * An empty-text message.
     */
    @Override
    public RtmMessage createMessage() {
        return new RtmMessageImpl("");
    }

    /**
     * No native call or lock is involved. The message exists only on the Java side until
     * sendMessageToPeer builds a native copy of it.
     */
    @Override
    public RtmMessage createMessage(String text) {
        return new RtmMessageImpl(text);
    }

    @Override
    public RtmMessage createMessage(byte[] rawMessage) {
        // sendMessageToPeer reads these bytes back through getRawMessage() and passes their length
        // to native along with them.
        return new RtmMessageImpl(rawMessage);
    }

    @Override
    public RtmMessage createMessage(byte[] rawMessage, String description) {
        // For a RAW message, sendMessageToPeer reads getText() to choose between the plain native
        // raw constructor and the one with a description.
        return new RtmMessageImpl(rawMessage, description);
    }

    @Override
    public RtmFileMessage createFileMessageByMediaId(String mediaId) {
        // The mediaId is logged before any check on it.
        Logging.i(TAG, "createFileMessageByMediaId mediaId: " + mediaId);
        synchronized (mRtmLock) {
            // An empty mediaId returns null. The else branch checks readiness first, so a released
            // client throws even for an empty id.
            if (isNativeReady() && !mediaId.isEmpty()) {
                // sendMessageToPeer calls the same native constructor to rebuild a FILE message
                // from its media id before sending it.
                long fileMessageNativeHandle = nativeCreateFileMessageByMediaId(mRtmServiceNativeHandle, mediaId);
                // A zero handle from native means no message was built for this media id.
                if (fileMessageNativeHandle == 0) {
                    Logging.e(TAG, "createFileMessageByMediaId failed, mediaId maybe invalid");
                    return null;
                }
                // The wrapper does not own the native message, which release() frees.
                // Every field, including the thumbnail read straight from the raw handle, is
                // copied into the Java object before that release.
                IFileMessage iFileMessage = new IFileMessage(fileMessageNativeHandle, false);
                RtmFileMessageImpl fileMessage = new RtmFileMessageImpl();
                fileMessage.setText(iFileMessage.getText());
                fileMessage.setSize(iFileMessage.getSize());
                fileMessage.setFileName(iFileMessage.getFileName());
                fileMessage.setMediaId(iFileMessage.getMediaId());
                fileMessage.setThumbnail(RtmClientImpl.nativeGetFileMessageThumbnailData(fileMessageNativeHandle));
                iFileMessage.release();
                return fileMessage;
            } else {
                if (!isNativeReady()) {
                    throw new RuntimeException("RtmClient instance is released!");
                }
                Logging.e(TAG, "createFileMessageByMediaId failed, mediaId is null");
                return null;
            }
        }
    }

    @Override
    public RtmImageMessage createImageMessageByMediaId(String mediaId) {
        Logging.i(TAG, "createImageMessageByMediaId mediaId: " + mediaId);
        synchronized (mRtmLock) {
            // Same rules as createFileMessageByMediaId: an empty id returns null, and a released
            // client throws.
            if (isNativeReady() && !mediaId.isEmpty()) {
                // sendMessageToPeer uses this same native constructor for IMAGE messages.
                long imageMessageNativeHandle = nativeCreateImageMessageByMediaId(mRtmServiceNativeHandle, mediaId);
                if (imageMessageNativeHandle == 0) {
                    Logging.e(TAG, "createImageMessageByMediaId failed, mediaId maybe invalid");
                    return null;
                }
                // Same ownership rule as the file case: all fields and the thumbnail are copied
                // out before release() frees the native image message.
                IImageMessage iImageMessage = new IImageMessage(imageMessageNativeHandle, false);
                RtmImageMessageImpl imageMessage = new RtmImageMessageImpl();
                imageMessage.setText(iImageMessage.getText());
                imageMessage.setSize(iImageMessage.getSize());
                imageMessage.setFileName(iImageMessage.getFileName());
                imageMessage.setMediaId(iImageMessage.getMediaId());
                // Image thumbnails use their own static helper, separate from the helper for file
                // thumbnails.
                imageMessage.setThumbnail(RtmClientImpl.nativeGetIImageMessageThumbnailData(imageMessageNativeHandle));
                // Besides the file fields, four dimensions are copied: image height and width,
                // then thumbnail height and width.
                imageMessage.setHeight(iImageMessage.getHeight());
                imageMessage.setWidth(iImageMessage.getWidth());
                imageMessage.setThumbnailHeight(iImageMessage.getThumbnailHeight());
                imageMessage.setThumbnailWidth(iImageMessage.getThumbnailWidth());
                iImageMessage.release();
                return imageMessage;
            } else {
                if (!isNativeReady()) {
                    throw new RuntimeException("RtmClient instance is released!");
                }
                Logging.e(TAG, "createImageMessageByMediaId failed, mediaId is null");
                return null;
            }
        }
    }

    /**
     * An upload reports in up to three ways: a synchronous failure here, progress events through
     * onMediaUploadingProgress tagged with the same request id, and a final
     * onFileMediaUploadResult that removes the stored callback. cancelMediaUpload expects the id
     * written into requestId.
     */
    @Override
    public void createFileMessageByUploading(String filePath, RtmRequestId requestId, ResultCallback<RtmFileMessage> callback) {
        UPLOAD_MEDIA_ERR_CODE resultCode = null;
        Logging.i(TAG, "createFileMessageByUploading filePath:" + filePath);
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    // outRequestId starts at 0 and is copied into the caller's RtmRequestId right
                    // after the call, whatever the result, so a rejected upload still overwrites
                    // it. When the native service is not ready, the caller's id is left untouched.
                    long[] outRequestId = new long[1];
                    // filePath goes to native unchanged. The Java side does not check whether the
                    // file exists.
                    int ret = nativecreateFileMessageByUploading(mRtmServiceNativeHandle, filePath, outRequestId);
                    // requestId must be a non-null holder, since it is written even when native
                    // rejects the upload.
                    requestId.setRequestId(outRequestId[0]);
                    Logging.i(TAG, "createFileMessageByUploading, ret: " + ret + ", requestId: " + outRequestId[0]);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, UPLOAD_MEDIA_ERR_CODE.class);
                    if (resultCode == UPLOAD_MEDIA_ERR_CODE.UPLOAD_MEDIA_ERR_OK && callback != null) {
                        // The request id reported with the upload result selects this callback.
                        // Nothing is stored for a null callback.
                        mUploadFileMediaCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }
        // For example, a native rejection leaves no cache entry and reports its own code here. An
        // OK code skips this block, and the callback waits for the result method.
        if (resultCode != UPLOAD_MEDIA_ERR_CODE.UPLOAD_MEDIA_ERR_OK && callback != null) {
            if (resultCode == null) {
                // Null comes from a zero handle or from swigValueToEnumSafe returning null. Both
                // become UPLOAD_MEDIA_ERR_FAILURE.
                resultCode = UPLOAD_MEDIA_ERR_CODE.UPLOAD_MEDIA_ERR_FAILURE;
            }
            callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
        }
    }

    /**
     * Works like createFileMessageByUploading, but onImageMediaUploadResult completes the stored
     * callback and returns an image message with its dimensions.
     */
    @Override
    public void createImageMessageByUploading(String filePath, RtmRequestId requestId, ResultCallback<RtmImageMessage> callback) {
        UPLOAD_MEDIA_ERR_CODE resultCode = null;
        Logging.i(TAG, "createImageMessageByUploading, filePath:" + filePath);
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    // Same request id handling as in createFileMessageByUploading.
                    long[] outRequestId = new long[1];
                    int ret = nativecreateImageMessageByUploading(mRtmServiceNativeHandle, filePath, outRequestId);
                    requestId.setRequestId(outRequestId[0]);
                    Logging.i(TAG, "createImageMessageByUploading, ret: " + ret + ", requestId: " + outRequestId[0]);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, UPLOAD_MEDIA_ERR_CODE.class);
                    if (resultCode == UPLOAD_MEDIA_ERR_CODE.UPLOAD_MEDIA_ERR_OK && callback != null) {
                        // Image uploads have their own cache, so a file upload and an image upload
                        // with equal request ids do not collide.
                        mUploadImageMediaCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }
        if (resultCode != UPLOAD_MEDIA_ERR_CODE.UPLOAD_MEDIA_ERR_OK && callback != null) {
            if (resultCode == null) {
                resultCode = UPLOAD_MEDIA_ERR_CODE.UPLOAD_MEDIA_ERR_FAILURE;
            }
            callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
        }
    }

    /**
     * The downloaded bytes reach the callback only through onMediaDownloadToMemoryResult. Progress
     * goes to the listener's onMediaDownloadingProgress with the same request id.
     */
    @Override
    public void downloadMediaToMemory(String mediaId, RtmRequestId requestId, ResultCallback<byte[]> callback) {
        DOWNLOAD_MEDIA_ERR_CODE resultCode = null;
        // This logs the RtmRequestId object as it was before the native call writes the new id
        // into it.
        Logging.i(TAG, "downloadMediaToMemory requestId: " + requestId);
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    // Same request id handling as in createFileMessageByUploading. The id is later
                    // used by onMediaDownloadToMemoryResult and by cancelMediaDownload.
                    long[] outRequestId = new long[1];
                    // mediaId goes to native unchanged, with no null or empty check on the Java
                    // side.
                    int ret = nativeDownloadMediaToMemory(mRtmServiceNativeHandle, mediaId, outRequestId);
                    requestId.setRequestId(outRequestId[0]);
                    Logging.i(TAG, "downloadMediaToMemory, ret: " + ret + ", requestId: " + outRequestId[0]);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, DOWNLOAD_MEDIA_ERR_CODE.class);
                    if (resultCode == DOWNLOAD_MEDIA_ERR_CODE.DOWNLOAD_MEDIA_ERR_OK && callback != null) {
                        // The array passed to onMediaDownloadToMemoryResult reaches this callback
                        // as it is.
                        mDownloadMediaToMemoryCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }
        if (resultCode != DOWNLOAD_MEDIA_ERR_CODE.DOWNLOAD_MEDIA_ERR_OK && callback != null) {
            if (resultCode == null) {
                resultCode = DOWNLOAD_MEDIA_ERR_CODE.DOWNLOAD_MEDIA_ERR_FAILURE;
            }
            callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
        }
    }

    /**
     * Works like the in-memory download, except that native writes to filePath. The result carries
     * no data, so success delivers null.
     */
    @Override
    public void downloadMediaToFile(String mediaId, String filePath, RtmRequestId requestId, ResultCallback<Void> callback) {
        DOWNLOAD_MEDIA_ERR_CODE resultCode = null;
        Logging.i(TAG, "downloadMediaToFile mediaId: " + mediaId + ", filePath: " + filePath);
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    // Same request id handling as the in-memory download.
                    long[] outRequestId = new long[1];
                    // filePath names the target file. Both strings go to native unchanged.
                    int ret = nativeDownloadMediaToFile(mRtmServiceNativeHandle, mediaId, filePath, outRequestId);
                    requestId.setRequestId(outRequestId[0]);
                    Logging.i(TAG, "downloadMediaToFile, ret: " + ret + ", requestId: " + outRequestId[0]);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, DOWNLOAD_MEDIA_ERR_CODE.class);
                    if (resultCode == DOWNLOAD_MEDIA_ERR_CODE.DOWNLOAD_MEDIA_ERR_OK && callback != null) {
                        // Completed by onMediaDownloadToFileResult under the same request id.
                        mDownloadMediaToFileCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }
        if (resultCode != DOWNLOAD_MEDIA_ERR_CODE.DOWNLOAD_MEDIA_ERR_OK && callback != null) {
            if (resultCode == null) {
                resultCode = DOWNLOAD_MEDIA_ERR_CODE.DOWNLOAD_MEDIA_ERR_FAILURE;
            }
            callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
        }
    }

    /**
     * Cancels the upload whose id the caller got from one of the upload methods. The cancel
     * callback is kept apart from the upload's own callback, which stays in its upload cache.
     */
    @Override
    public void cancelMediaUpload(RtmRequestId requestId, ResultCallback<Void> callback) {
        CANCEL_MEDIA_ERR_CODE resultCode = null;
        // requestId must not be null, since its id is read for this log before any lock is taken.
        Logging.i(TAG, "cancelMediaUpload requestId: " + requestId.getRequestId());
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    // requestId must hold the id set by an earlier upload call.
                    int ret = nativeCancelMediaUpload(mRtmServiceNativeHandle, requestId.getRequestId());
                    Logging.i(TAG, "cancelMediaUpload, ret: " + ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, CANCEL_MEDIA_ERR_CODE.class);
                    if (resultCode == CANCEL_MEDIA_ERR_CODE.CANCEL_MEDIA_ERR_OK && callback != null) {
                        // Keyed by the caller's own request id rather than a new one. Upload and
                        // download cancels share this cache, and onMediaCancelResult completes
                        // both.
                        mCancelMediaCallbacks.put(requestId.getRequestId(), callback);
                    }
                }
            }
        }
        if (resultCode != CANCEL_MEDIA_ERR_CODE.CANCEL_MEDIA_ERR_OK && callback != null) {
            if (resultCode == null) {
                resultCode = CANCEL_MEDIA_ERR_CODE.CANCEL_MEDIA_ERR_FAILURE;
            }
            // For example, with a zero handle the caller gets CANCEL_MEDIA_ERR_FAILURE right away.
            callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
        }
    }

    /**
     * Takes the id that downloadMediaToMemory or downloadMediaToFile wrote into the caller's
     * RtmRequestId.
     */
    @Override
    public void cancelMediaDownload(RtmRequestId requestId, ResultCallback<Void> callback) {
        CANCEL_MEDIA_ERR_CODE resultCode = null;
        Logging.i(TAG, "cancelMediaDownload requestId: " + requestId.getRequestId());
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    int ret = nativeCancelMediaDownload(mRtmServiceNativeHandle, requestId.getRequestId());
                    Logging.i(TAG, "cancelMediaDownload, ret: " + ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, CANCEL_MEDIA_ERR_CODE.class);
                    if (resultCode == CANCEL_MEDIA_ERR_CODE.CANCEL_MEDIA_ERR_OK && callback != null) {
                        // Same cache and key as cancelMediaUpload, so a pending cancel of either
                        // kind for one request id uses one slot.
                        mCancelMediaCallbacks.put(requestId.getRequestId(), callback);
                    }
                }
            }
        }
        if (resultCode != CANCEL_MEDIA_ERR_CODE.CANCEL_MEDIA_ERR_OK && callback != null) {
            if (resultCode == null) {
                resultCode = CANCEL_MEDIA_ERR_CODE.CANCEL_MEDIA_ERR_FAILURE;
            }
            callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
        }
    }

    /**
     * Delegates to the four-argument overload, so every rule of that method applies here too.
     */
    @Override
    public void sendMessageToPeer(String peerId, RtmMessage message, ResultCallback<Void> callback) {
        // Uses a default SendMessageOptions.
        sendMessageToPeer(peerId, message, new SendMessageOptions(), callback);
    }

    /**
     * Builds a temporary native message from the Java one, sends it with native send options, then
     * releases it. The message id read from the native message keys the pending callback until
     * onSendMessageResult arrives. Any RtmMessage implementation works for TEXT and RAW, but FILE
     * and IMAGE messages are cast to the file and image interfaces.
     */
    @Override
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        // Stays null for a zero handle, as well as in the cases noted below where nothing is sent.
        PEER_MESSAGE_ERR_CODE resultCode = null;
        synchronized (mRtmLock) {
            // An empty peerId skips the send and reports PEER_MESSAGE_ERR_FAILURE.
            if (isNativeReady() && !peerId.isEmpty()) {
                // Exactly one branch below fills this. Each branch asks native for a new message
                // object and wraps it, so the Java message itself never crosses to native.
                IMessage iMessage = null;
                // message types: 1 text, 2 raw, 3 file, 4 image
                if (message.getMessageType() == RtmMessageType.TEXT) {
                    // The text is passed at creation, and it is set once more on the wrapper after
                    // the branches.
                    long messageNativeHandle = nativeCreateTextMessage(mRtmServiceNativeHandle, message.getText());
                    iMessage = RtmServiceNative.toIMessage(messageNativeHandle);
                } else if(message.getMessageType() == RtmMessageType.RAW) {
                    // getRawMessage() must not return null, since both native raw constructors are
                    // given its length.
                    byte[] rawMessage = message.getRawMessage();
                    // A raw message with empty text uses the plain raw constructor. Non-empty text
                    // is passed along as the description.
                    if (message.getText().isEmpty()) {
                        long messageNativeHandle = nativeCreateRawMessage(mRtmServiceNativeHandle, rawMessage, rawMessage.length);
                        iMessage = RtmServiceNative.toIMessage(messageNativeHandle);
                    } else {
                        // The description variant receives the same bytes and length, plus the
                        // message text.
                        long messageNativeHandle = nativeCreateRawMessage2(mRtmServiceNativeHandle, rawMessage, rawMessage.length, message.getText());
                        iMessage = RtmServiceNative.toIMessage(messageNativeHandle);
                    }
                } else if(message.getMessageType() == RtmMessageType.FILE) {
                    // Types 3 and 4 require the message to be the matching file or image subtype
                    // for the cast. The native message is rebuilt from the media id, then the
                    // local text, file name and thumbnail overwrite the native values.
                    RtmFileMessage fileMessage = (RtmFileMessage) message;
                    // When toIFileMessage yields null, iMessage stays null and nothing is sent.
                    long messageNativeHandle = nativeCreateFileMessageByMediaId(mRtmServiceNativeHandle, fileMessage.getMediaId());
                    IFileMessage iFileMessage = RtmServiceNative.toIFileMessage(messageNativeHandle);
                    if (iFileMessage != null) {
                        iFileMessage.setText(fileMessage.getText());
                        iFileMessage.setFileName(fileMessage.getFileName());
                        // getThumbnail() must not return null, because its length is passed along
                        // with it.
                        iFileMessage.setThumbnail(fileMessage.getThumbnail(), fileMessage.getThumbnail().length);
                    }
                    iMessage = iFileMessage;
                } else if(message.getMessageType() == RtmMessageType.IMAGE) {
                    // This cast, like the file cast above, throws ClassCastException when an
                    // IMAGE-typed message is not an RtmImageMessage.
                    RtmImageMessage imageMessage = (RtmImageMessage) message;
                    long messageNativeHandle = nativeCreateImageMessageByMediaId(mRtmServiceNativeHandle, imageMessage.getMediaId());
                    IImageMessage iImageMessage = RtmServiceNative.toIImageMessage(messageNativeHandle);
                    if (iImageMessage != null) {
                        iImageMessage.setText(imageMessage.getText());
                        iImageMessage.setFileName(imageMessage.getFileName());
                        iImageMessage.setThumbnail(imageMessage.getThumbnail(), imageMessage.getThumbnail().length);
                        // The four dimensions are copied from the Java message, so the local
                        // values are sent rather than the ones rebuilt from the media id.
                        iImageMessage.setWidth(imageMessage.getWidth());
                        iImageMessage.setHeight(imageMessage.getHeight());
                        iImageMessage.setThumbnailWidth(imageMessage.getThumbnailWidth());
                        iImageMessage.setThumbnailHeight(imageMessage.getThumbnailHeight());
                    }
                    iMessage = iImageMessage;
                }

                // A type outside 1 to 4 leaves iMessage null. Nothing is sent, and the caller gets
                // PEER_MESSAGE_ERR_FAILURE.
                if (iMessage != null) {
                    // The text is set again here for every type, after the type-specific setup.
                    iMessage.setText(message.getText());
                    // The callback lock is held across the send and the cache insert. An early
                    // onSendMessageResult on another thread therefore waits until the callback is
                    // stored.
                    synchronized (mRtmCallbackLock) {
                        // A new options object is built for every send. Only the offline and
                        // historical flags are copied from SendMessageOptions.
                        ISendMessageOptions iSendMessageOptions = new ISendMessageOptions();
                        iSendMessageOptions.setEnableOfflineMessaging(options.enableOfflineMessaging);
                        iSendMessageOptions.setEnableHistoricalMessaging(options.enableHistoricalMessaging);
                        // getCPtr gives native the raw pointers of the message and options
                        // wrappers, which this method still references.
                        int ret = nativeSendMessageToPeer2(mRtmServiceNativeHandle, peerId, IMessage.getCPtr(iMessage), ISendMessageOptions.getCPtr(iSendMessageOptions));
                        // Logged at debug level with the native message id, which is the key
                        // stored below.
                        Logging.d(TAG, "sendMessageToPeer peerId: " + peerId + " ret: " + ret + " msgID: " + iMessage.getMessageId());
                        resultCode = RtmSdkContext.swigValueToEnumSafe(ret, PEER_MESSAGE_ERR_CODE.class);
                        if (resultCode == PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_OK && callback != null) {
                            // Send results come back keyed by the message id, not a request id.
                            // The id is read from the native message here, before release() below.
                            mSendPeerMessageCallbacks.put(iMessage.getMessageId(), callback);
                        }
                    }
                    // The native message is released once the send call has returned, whether or
                    // not the send was accepted.
                    iMessage.release();
                }
            }
        }

        // An accepted send skips this block, and its callback waits for onSendMessageResult.
        if (resultCode != PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_OK && callback != null) {
            if (resultCode == null) {
                resultCode = PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_FAILURE;
            }
            callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
        }
    }

    /**
     * Returns a live tracked channel for the id when there is one. Otherwise it returns a new
     * channel bound to this client. All the work happens under mRtmLock, so the lookup and the
     * insert below form one step.
     */
    @Override
    public RtmChannel createChannel(String channelId, RtmChannelListener listener) throws RuntimeException {
        synchronized (mRtmLock) {
            // An id rejected by MetaUtils.containsIllegals yields null, not an exception.
            if (MetaUtils.containsIllegals(channelId)) {
                Logging.w(TAG, "channel " + channelId + " ,Invalid channelId");
                return null;
            }

            RtmChannelImpl removedChannel = null;
            // Only the first channel with this id is considered. A live one is returned as is, and
            // the listener passed to this call is not attached to it. A stale one, whose native
            // side is gone, is dropped from the set and replaced.
            for (RtmChannelImpl channel: mWeakRefChannels) {
                // Ids are compared with equals, so matching is exact and case-sensitive.
                if (channel.getId().equals(channelId)) {
                    if (channel.isChannelNativeReady()) {
                        Logging.w(TAG, "channel " + channelId + " created already");
                        return channel;
                    } else {
                        removedChannel = channel;
                        break;
                    }
                }
            }
            if (removedChannel != null) {
                // The removal happens after the loop has ended, so the set is not modified while
                // it is being iterated.
                mWeakRefChannels.remove(removedChannel);
            }

            RtmChannelImpl channel;
            Logging.i(TAG, "createChannel " + channelId);
            // The channel object is built before the readiness check, so a released client throws
            // after construction instead of returning null.
            channel = new RtmChannelImpl(channelId, listener);
            // RtmChannelImpl has already been constructed when this throws. The new object is
            // simply never tracked.
            if (!isNativeReady()) {
                throw new RuntimeException("RtmClient instance is released!");
            }
            // bind the channel instance to client
            boolean ret = channel.attach(this);
            // A false result from attach throws, and the new channel never enters the tracking
            // set.
            if (!ret) {
                throw new RuntimeException("not allowed to create the channel or size over limit!");
            }
            // Only channels that attached successfully enter the set that logout and release
            // iterate.
            mWeakRefChannels.add(channel);
            return channel;
        }
    }

    /**
     * Returns the current manager only while it is attached to native. Otherwise it builds a new
     * one and returns it only if its attach succeeds.
     */
    @Override
    public RtmCallManager getRtmCallManager() {
        Logging.i(TAG, "getRtmCallManager");
        synchronized (mRtmLock) {
            // A manager that is still attached is reused. Otherwise a new one replaces the field,
            // even when its attach fails, and in that case null is returned.
            if (rtmCallManager != null) {
                // isNativeAttached is read under the manager's own lock, nested inside mRtmLock.
                synchronized (rtmCallManager.lock) {
                    if (rtmCallManager.isNativeAttached) {
                        return rtmCallManager;
                    }
                }
            }
            // The old manager is dropped without detach, since this line is reached only when it
            // is null or not attached.
            rtmCallManager = new RtmCallManagerImpl();
            // With a zero handle, && skips attach and leaves the new manager unattached in the
            // field.
            boolean ret = (isNativeReady() && rtmCallManager.attach(this));
            if (ret) {
                return rtmCallManager;
            } else {
                return null;
            }
        }
    }

    /**
     * Asks native for the current online state of a set of peers. The answer arrives in
     * onQueryPeersOnlineStatusResult under the request id that native wrote.
     */
    @Override
    public void queryPeersOnlineStatus(Set<String> peerIds, ResultCallback<Map<String, Boolean>> callback) {
        QUERY_PEERS_ONLINE_STATUS_ERR resultCode = null;
        Logging.i(TAG, "queryPeersOnlineStatus");
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    // A null or empty set is passed as a zero-length array instead of failing
                    // here.
                    String[] peerIdArray = new String[0];
                    if (peerIds != null && !peerIds.isEmpty()) {
                        // toArray allocates a new array of the set's size, because the array
                        // passed in has length 0. The order follows the set's iteration order.
                        peerIdArray = peerIds.toArray(peerIdArray);
                    }

                    // Starts at 0, and only the native call writes its element.
                    long[] outRequestId = new long[1];
                    int ret = nativequeryPeersOnlineStatus(mRtmServiceNativeHandle, peerIdArray, peerIdArray.length, outRequestId);
                    Logging.i(TAG, "queryPeersOnlineStatus, ret: " + ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret,QUERY_PEERS_ONLINE_STATUS_ERR.class);
                    if (resultCode == QUERY_PEERS_ONLINE_STATUS_ERR.QUERY_PEERS_ONLINE_STATUS_ERR_OK && callback != null) {
                        // Unlike the upload and download methods, this request id is not handed
                        // back to the caller. It only keys this cache.
                        mQueryOnlineStatusCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }
        if (resultCode != QUERY_PEERS_ONLINE_STATUS_ERR.QUERY_PEERS_ONLINE_STATUS_ERR_OK && callback != null) {
            if (resultCode == null) {
                resultCode = QUERY_PEERS_ONLINE_STATUS_ERR.QUERY_PEERS_ONLINE_STATUS_ERR_FAILURE;
            }
            callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
        }
    }

    /**
     * Subscribes to online-state changes of the given peers. Changes then arrive through
     * onPeersOnlineStatusChanged, and the request result arrives through
     * onSubscriptionRequestResult.
     */
    @Override
    public void subscribePeersOnlineStatus(Set<String> peerIds, ResultCallback<Void> callback) {
        PEER_SUBSCRIPTION_STATUS_ERR resultCode = null;
        Logging.i(TAG, "subscribePeersOnlineStatus");
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    String[] peerIdArray = new String[0];
                    if (peerIds != null && !peerIds.isEmpty()) {
                        peerIdArray = peerIds.toArray(peerIdArray);
                    }
                    long[] outRequestId = new long[1];
                    int ret = nativesubscribePeersOnlineStatus(mRtmServiceNativeHandle, peerIdArray, peerIdArray.length, outRequestId);
                    Logging.i(TAG, "subscribePeersOnlineStatus, ret: " + ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, PEER_SUBSCRIPTION_STATUS_ERR.class);
                    if (resultCode == PEER_SUBSCRIPTION_STATUS_ERR.PEER_SUBSCRIPTION_STATUS_ERR_OK && callback != null) {
                        // Success here only means that native accepted the request. The final
                        // outcome comes through onSubscriptionRequestResult.
                        mSubscribePeersOnlineStatusCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }
        if (resultCode != PEER_SUBSCRIPTION_STATUS_ERR.PEER_SUBSCRIPTION_STATUS_ERR_OK && callback != null) {
            if (resultCode == null) {
                resultCode = PEER_SUBSCRIPTION_STATUS_ERR.PEER_SUBSCRIPTION_STATUS_ERR_FAILURE;
            }
            callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
        }
    }

    /**
     * Same flow as subscribePeersOnlineStatus, but with the native unsubscribe call.
     */
    @Override
    public void unsubscribePeersOnlineStatus(Set<String> peerIds, ResultCallback<Void> callback) {
        PEER_SUBSCRIPTION_STATUS_ERR resultCode = null;
        Logging.i(TAG, "unsubscribePeersOnlineStatus");
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    String[] peerIdArray = new String[0];
                    if (peerIds != null && !peerIds.isEmpty()) {
                        peerIdArray = peerIds.toArray(peerIdArray);
                    }
                    long[] outRequestId = new long[1];
                    int ret = nativeunsubscribePeersOnlineStatus(mRtmServiceNativeHandle, peerIdArray, peerIdArray.length, outRequestId);
                    Logging.i(TAG, "unsubscribePeersOnlineStatus, ret: " + ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, PEER_SUBSCRIPTION_STATUS_ERR.class);
                    if (resultCode == PEER_SUBSCRIPTION_STATUS_ERR.PEER_SUBSCRIPTION_STATUS_ERR_OK && callback != null) {
                        // Unsubscribe shares the subscribe cache. onSubscriptionRequestResult
                        // completes either kind by request id.
                        mSubscribePeersOnlineStatusCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }
        if (resultCode != PEER_SUBSCRIPTION_STATUS_ERR.PEER_SUBSCRIPTION_STATUS_ERR_OK && callback != null) {
            if (resultCode == null) {
                resultCode = PEER_SUBSCRIPTION_STATUS_ERR.PEER_SUBSCRIPTION_STATUS_ERR_FAILURE;
            }
            callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
        }
    }

    /**
     * Only the option check runs before the locks. The rest follows the usual two-stage pattern of
     * synchronous failure or a stored callback.
     */
    @Override
    public void queryPeersBySubscriptionOption(Integer option, ResultCallback<Set<String>> callback) {
        PEER_SUBSCRIPTION_OPTION resultOption = null;
        QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR resultCode = null;
        Logging.i(TAG, "queryPeersBySubscriptionOption");
        // Only 0 is accepted, and it maps to PEER_SUBSCRIPTION_OPTION_ONLINE_STATUS. option must
        // not be null, since it is unboxed for the comparison.
        if (option == 0) {
            resultOption = PEER_SUBSCRIPTION_OPTION.PEER_SUBSCRIPTION_OPTION_ONLINE_STATUS;
            synchronized (mRtmLock) {
                if (isNativeReady()) {
                    synchronized(mRtmCallbackLock) {
                        long[] outRequestId = new long[1];
                        // Native receives the enum's swig value, not the caller's Integer.
                        int ret = nativequeryPeersBySubscriptionOption(mRtmServiceNativeHandle, resultOption.swigValue(), outRequestId);
                        Logging.i(TAG, "queryPeersBySubscriptionOption, ret: " + ret);
                        resultCode = RtmSdkContext.swigValueToEnumSafe(ret, QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR.class);
                        if (resultCode == QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR.QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR_OK && callback != null) {
                            // Completed by onQueryPeersBySubscriptionOptionResult with the
                            // matching peer ids.
                            mQueryPeersBySubscriptionOptionCallbacks.put(outRequestId[0], callback);
                        }
                    }
                }
            }

            if (resultCode != QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR.QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR_OK && callback != null) {
                if (resultCode == null) {
                    resultCode = QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR.QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR_FAILURE;
                }
                callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
            }
        } else {
            // For example, option 1 lands here. The callback gets
            // QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR_FAILURE, and no lock or native call is
            // involved.
            Logging.e(TAG, "invalid subscription option" );
            resultCode = QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR.QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR_FAILURE;
            if (callback != null) {
                callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
            }
        }
    }

    /**
     * Hands a new token to native. The result arrives through onRenewTokenResult, which finds the
     * callback by the token string rather than by a request id.
     */
    @Override
    public void renewToken(String token, ResultCallback<Void> callback) {
        RENEW_TOKEN_ERR_CODE resultCode = null;
        // Same masking as in login. For example, a token of length 7 logs "invalid!" but is still
        // sent to native.
        Logging.i(TAG, "renewToken: " + (token != null && token.length() >= 8 ?
                token.substring(0, 4) + "****" + token.substring(token.length() - 4) : "invalid!"));
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized(mRtmCallbackLock) {
                    // The token gets no format check on the Java side before this call.
                    int ret = nativeRenewToken(mRtmServiceNativeHandle, token);
                    Logging.i(TAG, "renewToken ret: "+ ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret,RENEW_TOKEN_ERR_CODE.class);
                    if (resultCode == RENEW_TOKEN_ERR_CODE.RENEW_TOKEN_ERR_OK && callback != null) {
                        // Keyed by the token itself, so onRenewTokenResult finds this callback
                        // only when the native side reports the same token string. Two pending
                        // renewals with one token share a single key.
                        mRenewTokenCallbacks.put(token, callback);
                    }
                }
            }
        }
        // For example, a zero handle gives RENEW_TOKEN_ERR_FAILURE right away.
        if (resultCode != RENEW_TOKEN_ERR_CODE.RENEW_TOKEN_ERR_OK && callback != null) {
            if (resultCode == null) {
                resultCode = RENEW_TOKEN_ERR_CODE.RENEW_TOKEN_ERR_FAILURE;
            }
            callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
        }
    }

    /**
     * Builds one wrapper per attribute, in list order. Each wrapper's pointer is later passed to
     * native by index.
     */
    private IRtmAttribute[] convertAttrListToInternal(List<RtmAttribute> attributes) {
        // attributes must not be null. Every caller rejects null and empty lists before calling
        // this.
        IRtmAttribute[] internalAttrArray = new IRtmAttribute[attributes.size()];
        for (int i = 0; i < attributes.size(); i++) {
            RtmAttribute attribute = attributes.get(i);
            // Unlike channel attributes, these wrappers are created on the Java side with the
            // no-argument constructor rather than by a native factory.
            IRtmAttribute iRtmAttribute = new IRtmAttribute();
            iRtmAttribute.setKey(attribute.getKey());
            iRtmAttribute.setValue(attribute.getValue());
            internalAttrArray[i] = iRtmAttribute;
        }
        return internalAttrArray;
    }

    /**
     * Shared failure path for attribute APIs. OK or a null callback does nothing, and null, as
     * when the native handle is 0, becomes ATTRIBUTE_OPERATION_ERR_FAILURE. The raw ResultCallback
     * lets one helper serve every result type.
     */
    private void processAttrApiError(ATTRIBUTE_OPERATION_ERR resultCode, ResultCallback callback) {
        if (resultCode != ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK && callback != null) {
            if (resultCode == null) {
                resultCode = ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_FAILURE;
            }
            callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
        }
    }

    /**
     * Same failure path for member counts. A null code becomes
     * GET_CHANNEL_MEMBER_COUNT_ERR_FAILURE.
     */
    private void processGetChannelMemberCountApiError(GET_CHANNEL_MEMBER_COUNT_ERR resultCode, ResultCallback callback) {
        if (resultCode != GET_CHANNEL_MEMBER_COUNT_ERR.GET_CHANNEL_MEMBER_COUNT_ERR_OK && callback != null) {
            if (resultCode == null) {
                resultCode = GET_CHANNEL_MEMBER_COUNT_ERR.GET_CHANNEL_MEMBER_COUNT_ERR_FAILURE;
            }
            callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
        }
    }

    /**
     * Sends the given attributes to the native set call using the two-stage pattern. The result
     * arrives in onSetLocalUserAttributesResult.
     */
    @Override
    public void setLocalUserAttributes(List<RtmAttribute> attributes, ResultCallback<Void> callback) {
        ATTRIBUTE_OPERATION_ERR resultCode = null;
        Logging.i(TAG, "setLocalUserAttributes");
        // A null or empty list fails synchronously with INVALID_ARGUMENT, before any native
        // wrapper is built.
        if (attributes == null || attributes.isEmpty()) {
            Logging.e(TAG, "attribute list is null or empty!" );
            // processAttrApiError receives a non-OK code here, so a non-null callback fails before
            // the method returns.
            processAttrApiError(ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT, callback);
            return;
        }

        // The wrappers and their pointer array are built outside both locks, before readiness is
        // known.
        IRtmAttribute[] internalAttrArray = convertAttrListToInternal(attributes);
        // Index i holds the raw pointer of internalAttrArray[i].
        long[] iRtmAttributeArrayNative = new long[internalAttrArray.length];
        for (int i = 0; i < internalAttrArray.length; i++) {
            // getCPtr reads each wrapper's native pointer. The long array carries only addresses,
            // not copies of the attributes.
            iRtmAttributeArrayNative[i] = IRtmAttribute.getCPtr(internalAttrArray[i]) ;
        }
        // Only the native call writes its element, and that value keys the pending callback.
        long[] outRequestId = new long[1];
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    // The count is the wrapper array length, which equals the list size.
                    int ret = nativesetLocalUserAttributes(mRtmServiceNativeHandle, iRtmAttributeArrayNative, internalAttrArray.length, outRequestId);
                    Logging.i(TAG, "setLocalUserAttributes ret: "+ ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, ATTRIBUTE_OPERATION_ERR.class);
                    if (resultCode == ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK && callback != null) {
                        // Completed by onSetLocalUserAttributesResult through
                        // processAttrResultCallbackSimple.
                        mSetLocalUserAttrCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }

        // Every path that reaches here runs this. OK does nothing, null becomes
        // ATTRIBUTE_OPERATION_ERR_FAILURE, and any other code is reported as it is.
        processAttrApiError(resultCode, callback);
    }

    /**
     * Same flow as setLocalUserAttributes, but with the native add-or-update call. The result
     * arrives in onAddOrUpdateLocalUserAttributesResult.
     */
    @Override
    public void addOrUpdateLocalUserAttributes(List<RtmAttribute> attributes, ResultCallback<Void> callback) {
        ATTRIBUTE_OPERATION_ERR resultCode = null;
        Logging.i(TAG, "addOrUpdateLocalUserAttributes");
        if (attributes == null || attributes.isEmpty()) {
            Logging.e(TAG, "attribute list is null or empty!" );
            processAttrApiError(ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT, callback);
            return;
        }

        IRtmAttribute[] internalAttrArray = convertAttrListToInternal(attributes);
        long[] iRtmAttributeArrayNative = new long[internalAttrArray.length];
        for (int i = 0; i < internalAttrArray.length; i++) {
            iRtmAttributeArrayNative[i] = IRtmAttribute.getCPtr(internalAttrArray[i]) ;
        }
        long[] outRequestId = new long[1];
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    // Here the count comes from the pointer array, whose length equals both the
                    // wrapper array and the list.
                    int ret = nativeaddOrUpdateLocalUserAttributes(mRtmServiceNativeHandle, iRtmAttributeArrayNative, iRtmAttributeArrayNative.length, outRequestId);
                    Logging.i(TAG, "addOrUpdateLocalUserAttributes ret: "+ ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, ATTRIBUTE_OPERATION_ERR.class);
                    if (resultCode == ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK && callback != null) {
                        mAddOrUpdateLocalUserAttrCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }

        processAttrApiError(resultCode, callback);
    }

    /**
     * Removes attributes by key through the native delete call. Keys are sent as given, and the
     * result arrives in onDeleteLocalUserAttributesResult.
     */
    @Override
    public void deleteLocalUserAttributesByKeys(List<String> attributeKeys, ResultCallback<Void> callback) {
        ATTRIBUTE_OPERATION_ERR resultCode = null;
        Logging.i(TAG, "deleteLocalUserAttributesByKeys");
        // A null or empty key list fails synchronously with INVALID_ARGUMENT.
        if (attributeKeys == null || attributeKeys.isEmpty()) {
            Logging.e(TAG, "attribute keys is null or empty!" );
            processAttrApiError(ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT, callback);
            return;
        }

        long[] outRequestId = new long[1];
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    // The keys go as an array in list order, with the list size as count.
                    int ret = nativedeleteLocalUserAttributesByKeys(mRtmServiceNativeHandle, attributeKeys.toArray(new String[0]), attributeKeys.size(), outRequestId);
                    Logging.i(TAG, "deleteLocalUserAttributesByKeys ret: "+ ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, ATTRIBUTE_OPERATION_ERR.class);
                    if (resultCode == ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK && callback != null) {
                        mDeleteLocalUserAttrCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }

        processAttrApiError(resultCode, callback);
    }

    /**
     * Takes no list, so the only synchronous failures are a zero handle and a rejected native
     * code.
     */
    @Override
    public void clearLocalUserAttributes(ResultCallback<Void> callback) {
        ATTRIBUTE_OPERATION_ERR resultCode = null;
        Logging.i(TAG, "clearLocalUserAttributes");

        long[] outRequestId = new long[1];
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    int ret = nativeclearLocalUserAttributes(mRtmServiceNativeHandle, outRequestId);
                    Logging.i(TAG, "clearLocalUserAttributes ret: "+ ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, ATTRIBUTE_OPERATION_ERR.class);
                    if (resultCode == ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK && callback != null) {
                        // Completed by onClearLocalUserAttributesResult.
                        mClearLocalUserAttrCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }

        processAttrApiError(resultCode, callback);
    }

    /**
     * Fetches all attributes of a user. userId goes to native without a check on the Java side,
     * and the list arrives in onGetUserAttributesResult.
     */
    @Override
    public void getUserAttributes(String userId, ResultCallback<List<RtmAttribute>> callback) {
        ATTRIBUTE_OPERATION_ERR resultCode = null;
        Logging.i(TAG, "getUserAttributes");

        long[] outRequestId = new long[1];
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    int ret = nativegetUserAttributes(mRtmServiceNativeHandle, userId, outRequestId);
                    Logging.i(TAG, "getUserAttributes ret: "+ ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, ATTRIBUTE_OPERATION_ERR.class);
                    if (resultCode == ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK && callback != null) {
                        // getUserAttributes and getUserAttributesByKeys share this cache, and both
                        // complete in onGetUserAttributesResult.
                        mGetUserAttrCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }

        processAttrApiError(resultCode, callback);
    }

    /**
     * Same as getUserAttributes but limited to the given keys. A null or empty key list fails with
     * INVALID_ARGUMENT.
     */
    @Override
    public void getUserAttributesByKeys(String userId, List<String> attributeKeys, ResultCallback<List<RtmAttribute>> callback) {
        ATTRIBUTE_OPERATION_ERR resultCode = null;
        Logging.i(TAG, "getUserAttributesByKeys");
        if (attributeKeys == null || attributeKeys.isEmpty()) {
            Logging.e(TAG, "attribute keys is null or empty!" );
            processAttrApiError(ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT, callback);
            return;
        }

        long[] outRequestId = new long[1];
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    // Keys go as an array in list order, together with the user id and the list
                    // size.
                    int ret = nativegetUserAttributesByKeys(mRtmServiceNativeHandle, userId, attributeKeys.toArray(new String[0]), attributeKeys.size(), outRequestId);
                    Logging.i(TAG, "getUserAttributesByKeys ret: "+ ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, ATTRIBUTE_OPERATION_ERR.class);
                    if (resultCode == ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK && callback != null) {
                        mGetUserAttrCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }

        processAttrApiError(resultCode, callback);
    }


    /**
     * Fills iRtmChannelAttributeNative in step with the returned array, so the caller must size it
     * to attributes.size(). Index i of both refers to the same attribute.
     */
    private IRtmChannelAttribute[] convertChannelAttrListToInternal(List<RtmChannelAttribute> attributes, long[] iRtmChannelAttributeNative) {
        IRtmChannelAttribute[] internalAttrArray = new IRtmChannelAttribute[attributes.size()];
        for (int i = 0; i < attributes.size(); i++) {
            RtmChannelAttribute attribute = attributes.get(i);
            // nativeCreateChannelAttribute builds each attribute on the native side. The wrapper
            // is made with false, like the other borrowed handles in this class.
            IRtmChannelAttribute iRtmAttribute = new IRtmChannelAttribute(nativeCreateChannelAttribute(mRtmServiceNativeHandle), false);
            iRtmAttribute.setKey(attribute.getKey());
            iRtmAttribute.setValue(attribute.getValue());
            internalAttrArray[i] = iRtmAttribute;
            // The pointer is stored at the same index as its wrapper, keeping both arrays aligned.
            iRtmChannelAttributeNative[i] = IRtmChannelAttribute.getCPtr(iRtmAttribute);
        }
        return internalAttrArray;
    }

    /**
     * options must not be null. Only the notification flag is carried over.
     */
    private IChannelAttributeOptions convertChannelAttrOptToInternal(ChannelAttributeOptions options) {
        // A new native options object is made for every call, and only the notification flag is
        // set on it.
        IChannelAttributeOptions internalOptions = new IChannelAttributeOptions();
        internalOptions.setEnableNotificationToChannelMembers(options.getEnableNotificationToChannelMembers());
        return internalOptions;
    }

    /**
     * Sets attributes on channelId with the given options. The native attribute objects are
     * created before the lock. Inside the ready branch, release() is called on each wrapper after
     * the native call, while mRtmLock is still held.
     */
    @Override
    public void setChannelAttributes(String channelId, List<RtmChannelAttribute> attributes, ChannelAttributeOptions options, ResultCallback<Void> callback) {
        ATTRIBUTE_OPERATION_ERR resultCode = null;
        Logging.i(TAG, "setChannelAttributes");
        if (attributes == null || attributes.isEmpty()) {
            Logging.e(TAG, "attribute list is null or empty!" );
            processAttrApiError(ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT, callback);
            return;
        }

        // Sized to the list, as convertChannelAttrListToInternal requires.
        long[] iRtmChannelAttributeArrayNative = new long[attributes.size()];

        IRtmChannelAttribute[] internalAttrArray = convertChannelAttrListToInternal(attributes, iRtmChannelAttributeArrayNative);

        // options must not be null, since convertChannelAttrOptToInternal reads its flag.
        IChannelAttributeOptions iChannelAttributeOptions = convertChannelAttrOptToInternal(options);

        long[] outRequestId = new long[1];
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    // The options object goes by raw pointer, just as the attributes do in the
                    // long array.
                    int ret = nativesetChannelAttributes(mRtmServiceNativeHandle, channelId, iRtmChannelAttributeArrayNative, attributes.size(), IChannelAttributeOptions.getCPtr(iChannelAttributeOptions), outRequestId);
                    Logging.i(TAG, "setChannelAttributes ret: "+ ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, ATTRIBUTE_OPERATION_ERR.class);
                    if (resultCode == ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK && callback != null) {
                        // Completed by onSetChannelAttributesResult.
                        mSetChannelAttrCallbacks.put(outRequestId[0], callback);
                    }
                }

                // The wrappers are released only after the native call has returned, since their
                // pointers were passed in the array.
                for(IRtmChannelAttribute iRtmChannelAttribute : internalAttrArray) {
                    iRtmChannelAttribute.release();
                }
            }
        }

        processAttrApiError(resultCode, callback);
    }

    /**
     * Same flow as setChannelAttributes, but with the native add-or-update call. The result
     * arrives in onAddOrUpdateChannelAttributesResult.
     */
    @Override
    public void addOrUpdateChannelAttributes(String channelId, List<RtmChannelAttribute> attributes, ChannelAttributeOptions options, ResultCallback<Void> callback) {
        ATTRIBUTE_OPERATION_ERR resultCode = null;
        Logging.i(TAG, "addOrUpdateChannelAttributes");
        if (attributes == null || attributes.isEmpty()) {
            Logging.e(TAG, "attribute list is null or empty!" );
            processAttrApiError(ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT, callback);
            return;
        }

        long[] iRtmChannelAttributeArrayNative = new long[attributes.size()];

        IRtmChannelAttribute[] internalAttrArray = convertChannelAttrListToInternal(attributes, iRtmChannelAttributeArrayNative);

        IChannelAttributeOptions iChannelAttributeOptions = convertChannelAttrOptToInternal(options);

        long[] outRequestId = new long[1];
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    int ret = nativeaddOrUpdateChannelAttributes(mRtmServiceNativeHandle, channelId, iRtmChannelAttributeArrayNative, attributes.size(), IChannelAttributeOptions.getCPtr(iChannelAttributeOptions), outRequestId);
                    Logging.i(TAG, "addOrUpdateChannelAttributes ret: "+ ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, ATTRIBUTE_OPERATION_ERR.class);
                    if (resultCode == ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK && callback != null) {
                        mAddOrUpdateChannelAttrCallbacks.put(outRequestId[0], callback);
                    }
                }

                // Released after the native call, as in setChannelAttributes.
                for(IRtmChannelAttribute iRtmChannelAttribute : internalAttrArray) {
                    iRtmChannelAttribute.release();
                }
            }
        }

        processAttrApiError(resultCode, callback);
    }

    /**
     * Deletes channel attributes by key with the given options. No attribute objects are created,
     * only the options wrapper.
     */
    @Override
    public void deleteChannelAttributesByKeys(String channelId, List<String> attributeKeys, ChannelAttributeOptions channelAttributeOptions, ResultCallback<Void> callback) {
        ATTRIBUTE_OPERATION_ERR resultCode = null;
        Logging.i(TAG, "deleteChannelAttributesByKeys");
        if (attributeKeys == null || attributeKeys.isEmpty()) {
            Logging.e(TAG, "attribute keys is null or empty!" );
            processAttrApiError(ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT, callback);
            return;
        }

        // channelAttributeOptions must not be null, because its notification flag is read.
        IChannelAttributeOptions iChannelAttributeOptions = convertChannelAttrOptToInternal(channelAttributeOptions);

        long[] outRequestId = new long[1];
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    // Keys go as an array in list order. The result arrives in
                    // onDeleteChannelAttributesResult.
                    int ret = nativedeleteChannelAttributesByKeys(mRtmServiceNativeHandle, channelId, attributeKeys.toArray(new String[0]), attributeKeys.size(), IChannelAttributeOptions.getCPtr(iChannelAttributeOptions), outRequestId);
                    Logging.i(TAG, "deleteChannelAttributesByKeys ret: "+ ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, ATTRIBUTE_OPERATION_ERR.class);
                    if (resultCode == ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK && callback != null) {
                        mDeleteChannelAttrCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }

        processAttrApiError(resultCode, callback);
    }

    /**
     * Clears all attributes of a channel. Like clearLocalUserAttributes it takes no list, so no
     * argument is checked before the lock.
     */
    @Override
    public void clearChannelAttributes(String channelId, ChannelAttributeOptions channelAttributeOptions, ResultCallback<Void> callback) {
        ATTRIBUTE_OPERATION_ERR resultCode = null;
        Logging.i(TAG, "clearChannelAttributes");

        IChannelAttributeOptions iChannelAttributeOptions = convertChannelAttrOptToInternal(channelAttributeOptions);

        long[] outRequestId = new long[1];
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    int ret = nativeclearChannelAttributes(mRtmServiceNativeHandle, channelId, IChannelAttributeOptions.getCPtr(iChannelAttributeOptions), outRequestId);
                    Logging.i(TAG, "clearChannelAttributes ret: "+ ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, ATTRIBUTE_OPERATION_ERR.class);
                    if (resultCode == ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK && callback != null) {
                        // Completed by onClearChannelAttributesResult.
                        mClearChannelAttrCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }

        processAttrApiError(resultCode, callback);
    }

    /**
     * Fetches all attributes of a channel. The list arrives in onGetChannelAttributesResult.
     */
    @Override
    public void getChannelAttributes(String channelId, ResultCallback<List<RtmChannelAttribute>> callback) {
        ATTRIBUTE_OPERATION_ERR resultCode = null;
        Logging.i(TAG, "getChannelAttributes");

        long[] outRequestId = new long[1];
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    int ret = nativegetChannelAttributes(mRtmServiceNativeHandle, channelId, outRequestId);
                    Logging.i(TAG, "getChannelAttributes ret: "+ ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, ATTRIBUTE_OPERATION_ERR.class);
                    if (resultCode == ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK && callback != null) {
                        // getChannelAttributes and getChannelAttributesByKeys share this cache,
                        // and both complete in onGetChannelAttributesResult.
                        mGetChannelAttrCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }

        processAttrApiError(resultCode, callback);
    }

    /**
     * Same as getChannelAttributes but limited to the given keys, which must form a non-empty
     * list.
     */
    @Override
    public void getChannelAttributesByKeys(String channelId, List<String> attributeKeys, ResultCallback<List<RtmChannelAttribute>> callback) {
        ATTRIBUTE_OPERATION_ERR resultCode = null;
        Logging.i(TAG, "getChannelAttributesByKeys");
        if (attributeKeys == null || attributeKeys.isEmpty()) {
            Logging.e(TAG, "attribute keys is null or empty!" );
            processAttrApiError(ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT, callback);
            return;
        }

        long[] outRequestId = new long[1];
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    int ret = nativegetChannelAttributesByKeys(mRtmServiceNativeHandle, channelId, attributeKeys.toArray(new String[0]), attributeKeys.size(), outRequestId);
                    Logging.i(TAG, "getChannelAttributesByKeys ret: "+ ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, ATTRIBUTE_OPERATION_ERR.class);
                    if (resultCode == ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK && callback != null) {
                        // Same cache as getChannelAttributes, keyed by this call's own request id.
                        mGetChannelAttrCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }

        processAttrApiError(resultCode, callback);
    }

    /**
     * Asks native for the member count of each listed channel. The counts arrive in
     * onGetChannelMemberCountResult.
     */
    @Override
    public void getChannelMemberCount(List<String> channelIds, ResultCallback<List<RtmChannelMemberCount>> callback) {
        GET_CHANNEL_MEMBER_COUNT_ERR resultCode = null;
        Logging.i(TAG, "getChannelMemberCount");
        // A null or empty id list fails synchronously with INVALID_ARGUMENT.
        if (channelIds == null || channelIds.isEmpty()) {
            Logging.e(TAG, "channel Ids is null or empty!" );
            processGetChannelMemberCountApiError(GET_CHANNEL_MEMBER_COUNT_ERR.GET_CHANNEL_MEMBER_COUNT_ERR_INVALID_ARGUMENT, callback);
            return;
        }

        long[] outRequestId = new long[1];
        synchronized (mRtmLock) {
            if (isNativeReady()) {
                synchronized (mRtmCallbackLock) {
                    // Channel ids go as an array in list order, with the list size as count.
                    int ret = nativegetChannelMemberCount(mRtmServiceNativeHandle, channelIds.toArray(new String[0]), channelIds.size(), outRequestId);
                    Logging.i(TAG, "getChannelMemberCount ret: "+ ret);
                    resultCode = RtmSdkContext.swigValueToEnumSafe(ret, GET_CHANNEL_MEMBER_COUNT_ERR.class);
                    if (resultCode == GET_CHANNEL_MEMBER_COUNT_ERR.GET_CHANNEL_MEMBER_COUNT_ERR_OK && callback != null) {
                        mGetChannelMemberCountCallbacks.put(outRequestId[0], callback);
                    }
                }
            }
        }

        // Uses the member count helper, so a null code becomes
        // GET_CHANNEL_MEMBER_COUNT_ERR_FAILURE rather than an attribute error.
        processGetChannelMemberCountApiError(resultCode, callback);
    }

    /**
     * These pass the handle straight through and return the native result code as is.
     */
    @Override
    public int setParameters(String parameters) {
        // This is the only verbose-level log in this class, and it logs the parameter string in
        // full.
        Logging.v(TAG, "setParameters: " + parameters);
        // There is no lock and no readiness check. The current handle value is passed as it is.
        return nativesetParameters(mRtmServiceNativeHandle, parameters);
    }

    @Override
    public int setLogFile(String filePath) {
        // filePath goes to native unchanged. The return value is the native code, not an enum.
        return nativesetLogFile(mRtmServiceNativeHandle, filePath);
    }

    @Override
    public int setLogFilter(int filter) {
        // The filter is forwarded as an int, with no range check here.
        return nativesetLogFilter(mRtmServiceNativeHandle, filter);
    }

    @Override
    public int setLogFileSize(int fileSizeInKBytes) {
        // The size is in kilobytes.
        return nativesetLogFileSize(mRtmServiceNativeHandle, fileSizeInKBytes);
    }

    // callback from native
    @CalledByNative
    void onLoginSuccess() {
        // Native reports login success with no arguments. The stored callback, if any, is taken
        // out and run once.
        Logging.i(TAG, "onLoginSuccess");
        ResultCallback<Void> callback = null;
        synchronized(mRtmCallbackLock) {
            // The slot is cleared under the lock, so a success and a failure racing for it deliver
            // at most one result.
            if (mLoginCallback != null) {
                callback = mLoginCallback;
                mLoginCallback = null;
            }
        }
        if (callback != null) {
            // Success carries no data, so onSuccess receives null.
            callback.onSuccess(null);
        }
    }

    @CalledByNative
    void onLoginFailure(int err) {
        // An err value with no enum mapping is logged, and the pending login callback stays in its
        // slot.
        LOGIN_ERR_CODE resultCode = LOGIN_ERR_CODE.swigToEnum(err);
        Logging.e(TAG, "onLoginFailure, err: " + resultCode);
        if (resultCode != null) {
            ResultCallback<Void> callback = null;
            synchronized (mRtmCallbackLock) {
                if (mLoginCallback != null) {
                    callback = mLoginCallback;
                    mLoginCallback = null;
                }
            }
            if (callback != null) {
                // The failure reports the enum's swig value and name, the same way login reports
                // its synchronous failures.
                callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
            }
        }
    }

    @CalledByNative
    void onRenewTokenResult(String token, int err) {
        // Mapped before the lookup. A null mapping is logged, and the callback stays in
        // mRenewTokenCallbacks.
        RENEW_TOKEN_ERR_CODE resultCode = RENEW_TOKEN_ERR_CODE.swigToEnum(err);
        Logging.i(TAG, "onRenewTokenResult, err: " + resultCode);
        if (resultCode != null) {
            ResultCallback<Void> callback = null;
            synchronized (mRtmCallbackLock) {
                // Looked up by the token string reported back with the result.
                callback = mRenewTokenCallbacks.remove(token);
            }
            // A renewal with no stored callback ends here silently, for example one that was
            // requested with a null callback.
            if(callback != null) {
                if(resultCode == RENEW_TOKEN_ERR_CODE.RENEW_TOKEN_ERR_OK) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
                }
            }
        }
    }

    @CalledByNative
    void onTokenExpired() {
        // Token expiry goes only to the client listener. With none set, it is only logged.
        if (mClientListener == null) {
            // Logged at warning level. This is the only trace of an expiry when no listener was
            // passed.
            Logging.w(TAG, "no listener for token expiration!");
        } else {
            Logging.i(TAG, "token expired");
            // The listener is called while this method holds no lock of this class.
            mClientListener.onTokenExpired();
        }
    }

    @CalledByNative
    void onLogout(int err) {
        // A null mapping is logged, and mLogoutCallback stays in place.
        LOGOUT_ERR_CODE resultCode = LOGOUT_ERR_CODE.swigToEnum(err);
        Logging.i(TAG, "onLogout, err: " + resultCode);
        if (resultCode != null) {
            ResultCallback<Void> callback = null;
            synchronized(mRtmCallbackLock) {
                // Cleared under the lock, like the login slot, so the logout result is delivered
                // at most once.
                if (mLogoutCallback != null) {
                    callback = mLogoutCallback;
                    mLogoutCallback = null;
                }
            }
            if (callback != null) {
                // onLogout carries both outcomes, unlike login, which has separate success and
                // failure entry points.
                if (resultCode == LOGOUT_ERR_CODE.LOGOUT_ERR_OK) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
                }
            }
        }
    }

    @CalledByNative
    void onConnectionStateChanged(int state, int reason) {
        Logging.i(TAG, "onConnectionStateChanged, state: " + state + " reason: " + reason);
        // A change with state 0 or reason 0 is logged but not passed to the listener.
        if(state != 0 && reason != 0) {
            // A null listener only produces a warning.
            if (mClientListener == null) {
                Logging.w(TAG, "empty client listener!");
            } else {
                // state and reason are forwarded as raw ints and are not mapped to enums here.
                mClientListener.onConnectionStateChanged(state, reason);
            }
        }
    }

    @CalledByNative
    void onSendMessageResult(long messageId, int err) {
        // A null mapping is logged, and the callback stays stored.
        PEER_MESSAGE_ERR_CODE resultCode = PEER_MESSAGE_ERR_CODE.swigToEnum(err);
        Logging.i(TAG, "onSendMessageResult, messageId: " + messageId + " err: " + resultCode);
        if (resultCode != null) {
            ResultCallback<Void> callback = null;
            synchronized (mRtmCallbackLock) {
                // Keyed by the message id read in sendMessageToPeer.
                callback = mSendPeerMessageCallbacks.remove(messageId);
            }

            // A send made with a null callback, or one already completed, finds nothing here and
            // ends.
            if (callback != null) {
                if (resultCode == PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_OK) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
                }
            }

        }
    }

    @CalledByNative
    void onMessageReceivedFromPeer(String peerId, long messageNativeHandle) {
        // toIMessage wraps the handle. A null wrapper is one of the drop conditions checked next.
        IMessage iMessage = RtmServiceNative.toIMessage(messageNativeHandle);
        // The message is dropped with only a warning when the peer id is empty or no listener is
        // set.
        if (peerId == null || peerId.isEmpty() || iMessage == null || mClientListener == null) {
            Logging.w(TAG, "empty listener or invalid message received!");
            return;
        }

        RtmMessage rtmMessage = null;
        // Only the TEXT and RAW types are turned into RtmMessageImpl here.
        if (iMessage.getMessageType() == MESSAGE_TYPE.MESSAGE_TYPE_TEXT)
        {
            // The text message copies the server receive timestamp and the offline flag from
            // native.
            rtmMessage = new RtmMessageImpl(iMessage.getText(), iMessage.getServerReceivedTs(), iMessage.isOfflineMessage());
        }
        else if (iMessage.getMessageType() == MESSAGE_TYPE.MESSAGE_TYPE_RAW)
        {
            // The raw bytes are read through the static helper from the raw native handle.
            rtmMessage = new RtmMessageImpl(RtmClientImpl.nativeGetIMessageRawData(messageNativeHandle),
                    iMessage.getText(), iMessage.getServerReceivedTs(), iMessage.isOfflineMessage());
        }

        Logging.i(TAG, "onMessageReceivedFromPeer, peerId: " + peerId);
        // The listener receives the converted message first, then the peer id.
        mClientListener.onMessageReceived(rtmMessage, peerId);
    }

    @CalledByNative
    void onImageMessageReceivedFromPeer(String peerId, long imageMessageNativeHandle) {
        // Same drop conditions as for plain messages.
        IImageMessage iMessage = RtmServiceNative.toIImageMessage(imageMessageNativeHandle);
        if (peerId == null || peerId.isEmpty() || iMessage == null || mClientListener == null) {
            Logging.w(TAG, "empty listener or invalid message received!");
            return;
        }

        // Every field is copied from the native message, including the server timestamp and the
        // offline flag, before the listener sees it.
        RtmImageMessageImpl imageMessage = new RtmImageMessageImpl();
        imageMessage.setText(iMessage.getText());
        imageMessage.setSize(iMessage.getSize());
        imageMessage.setFileName(iMessage.getFileName());
        imageMessage.setMediaId(iMessage.getMediaId());
        // The thumbnail bytes come from the static helper on the raw handle, as in
        // createImageMessageByMediaId.
        imageMessage.setThumbnail(RtmClientImpl.nativeGetIImageMessageThumbnailData(imageMessageNativeHandle));
        imageMessage.setHeight(iMessage.getHeight());
        imageMessage.setWidth(iMessage.getWidth());
        imageMessage.setThumbnailHeight(iMessage.getThumbnailHeight());
        imageMessage.setThumbnailWidth(iMessage.getThumbnailWidth());
        imageMessage.setServerReceivedTs(iMessage.getServerReceivedTs());
        imageMessage.setIsOfflineMessage(iMessage.isOfflineMessage());

        Logging.i(TAG, "onImageMessageReceivedFromPeer, peerId: " + peerId);
        // The listener receives a fully copied Java message and no reference to the native one.
        mClientListener.onImageMessageReceivedFromPeer(imageMessage, peerId);
    }

    @CalledByNative
    void onFileMessageReceivedFromPeer(String peerId, long fileMessageNativeHandle) {
        // Same drop conditions as for plain and image messages.
        IFileMessage iMessage = RtmServiceNative.toIFileMessage(fileMessageNativeHandle);
        if (peerId == null || peerId.isEmpty() || iMessage == null || mClientListener == null) {
            Logging.w(TAG, "empty listener or invalid message received!");
            return;
        }

        // Same copy as for image messages, without the dimension fields.
        RtmFileMessageImpl fileMessage = new RtmFileMessageImpl();
        fileMessage.setText(iMessage.getText());
        fileMessage.setSize(iMessage.getSize());
        fileMessage.setFileName(iMessage.getFileName());
        fileMessage.setMediaId(iMessage.getMediaId());
        fileMessage.setThumbnail(RtmClientImpl.nativeGetFileMessageThumbnailData(fileMessageNativeHandle));
        fileMessage.setServerReceivedTs(iMessage.getServerReceivedTs());
        fileMessage.setIsOfflineMessage(iMessage.isOfflineMessage());

        Logging.i(TAG, "onFileMessageReceivedFromPeer, peerId: " + peerId);
        // As with images, only the Java copy reaches the listener.
        mClientListener.onFileMessageReceivedFromPeer(fileMessage, peerId);
    }

    @CalledByNative
    void onMediaUploadingProgress(long totalSize, long currentSize, long requestId) {
        // Progress goes straight to the listener with the request id. No cache is used and no lock
        // is taken.
        if (mClientListener != null) {
            // A new progress object is built for each event. Only totalSize and currentSize are
            // set, and the request id is passed separately.
            RtmMediaOperationProgress rtmProgress = new RtmMediaOperationProgress();
            rtmProgress.totalSize = totalSize;
            rtmProgress.currentSize = currentSize;
            mClientListener.onMediaUploadingProgress(rtmProgress, requestId);
        }
    }

    @CalledByNative
    void onMediaDownloadingProgress(long totalSize, long currentSize, long requestId) {
        // Download progress has the same shape as upload progress and is tagged with the id that
        // the download methods wrote.
        if (mClientListener != null) {
            RtmMediaOperationProgress rtmProgress = new RtmMediaOperationProgress();
            rtmProgress.totalSize = totalSize;
            rtmProgress.currentSize = currentSize;
            mClientListener.onMediaDownloadingProgress(rtmProgress, requestId);
        }
    }

    @CalledByNative
    void onFileMediaUploadResult(long requestId, long fileMessageNativeHandle, int err) {
        UPLOAD_MEDIA_ERR_CODE resultCode = UPLOAD_MEDIA_ERR_CODE.swigToEnum(err);
        Logging.i(TAG, "onFileMediaUploadResult, requestId: " + requestId + ", err: " + resultCode);
        if (resultCode != null) {
            ResultCallback<RtmFileMessage> callback = null;
            synchronized (mRtmCallbackLock) {
                // Removed by the id that createFileMessageByUploading wrote into the caller's
                // RtmRequestId.
                callback = mUploadFileMediaCallbacks.remove(requestId);
            }

            if (callback != null) {
                if (resultCode == UPLOAD_MEDIA_ERR_CODE.UPLOAD_MEDIA_ERR_OK) {
                    // The upload result carries its own native message handle. All fields are
                    // copied before the callback runs.
                    IFileMessage iFileMessage = RtmServiceNative.toIFileMessage(fileMessageNativeHandle);
                    // On success, the message handle from this result is wrapped by
                    // toIFileMessage, and its fields are copied into this new Java file message.
                    RtmFileMessageImpl fileMessage = new RtmFileMessageImpl();
                    fileMessage.setText(iFileMessage.getText());
                    fileMessage.setSize(iFileMessage.getSize());
                    fileMessage.setFileName(iFileMessage.getFileName());
                    fileMessage.setMediaId(iFileMessage.getMediaId());
                    fileMessage.setThumbnail(RtmClientImpl.nativeGetFileMessageThumbnailData(fileMessageNativeHandle));
                    callback.onSuccess(fileMessage);
                } else {
                    callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
                }
            }
        }
    }

    @CalledByNative
    void onImageMediaUploadResult(long requestId, long imageMessageNativeHandle, int err) {
        UPLOAD_MEDIA_ERR_CODE resultCode = UPLOAD_MEDIA_ERR_CODE.swigToEnum(err);
        Logging.i(TAG, "onImageMediaUploadResult, requestId: " + requestId + ", err: " + resultCode);
        if (resultCode != null) {
            ResultCallback<RtmImageMessage> callback = null;
            synchronized (mRtmCallbackLock) {
                // Image results use their own cache, separate from file uploads.
                callback = mUploadImageMediaCallbacks.remove(requestId);
            }

            if (callback != null) {
                if (resultCode == UPLOAD_MEDIA_ERR_CODE.UPLOAD_MEDIA_ERR_OK) {
                    // Same copy as the file upload result, plus image and thumbnail dimensions.
                    IImageMessage iImageMessage = RtmServiceNative.toIImageMessage(imageMessageNativeHandle);
                    // Built from the handle in this result, not from any message created earlier
                    // by the caller.
                    RtmImageMessageImpl imageMessage = new RtmImageMessageImpl();
                    imageMessage.setText(iImageMessage.getText());
                    imageMessage.setSize(iImageMessage.getSize());
                    imageMessage.setFileName(iImageMessage.getFileName());
                    imageMessage.setMediaId(iImageMessage.getMediaId());
                    imageMessage.setThumbnail(RtmClientImpl.nativeGetIImageMessageThumbnailData(imageMessageNativeHandle));
                    imageMessage.setHeight(iImageMessage.getHeight());
                    imageMessage.setWidth(iImageMessage.getWidth());
                    imageMessage.setThumbnailHeight(iImageMessage.getThumbnailHeight());
                    imageMessage.setThumbnailWidth(iImageMessage.getThumbnailWidth());
                    callback.onSuccess(imageMessage);
                } else {
                    callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
                }
            }
        }
    }

    @CalledByNative
    void onMediaDownloadToFileResult(long requestId, int err) {
        DOWNLOAD_MEDIA_ERR_CODE resultCode = DOWNLOAD_MEDIA_ERR_CODE.swigToEnum(err);
        Logging.i(TAG, "onMediaDownloadToFileResult, requestId: " + requestId + ", err: " + resultCode);
        if (resultCode != null) {
            ResultCallback<Void> callback = null;
            synchronized (mRtmCallbackLock) {
                // Removed by the id that downloadMediaToFile wrote into the caller's RtmRequestId.
                callback = mDownloadMediaToFileCallbacks.remove(requestId);
            }

            if (callback != null) {
                if (resultCode == DOWNLOAD_MEDIA_ERR_CODE.DOWNLOAD_MEDIA_ERR_OK) {
                    // A file download's success carries no data.
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
                }
            }
        }
    }

    @CalledByNative
    void onMediaDownloadToMemoryResult(long requestId, byte[] memory, long length, int err) {
        DOWNLOAD_MEDIA_ERR_CODE resultCode = DOWNLOAD_MEDIA_ERR_CODE.swigToEnum(err);
        Logging.i(TAG, "onMediaDownloadToMemoryResult, requestId: " + requestId + ", err: " + resultCode);
        if (resultCode != null) {
            // Declared without a type argument, so onSuccess accepts the byte array without a
            // cast.
            ResultCallback callback = null;
            synchronized (mRtmCallbackLock) {
                // Removed by the request id set in downloadMediaToMemory.
                callback = mDownloadMediaToMemoryCallbacks.remove(requestId);
            }

            if (callback != null) {
                if (resultCode == DOWNLOAD_MEDIA_ERR_CODE.DOWNLOAD_MEDIA_ERR_OK) {
                    // The array from native is passed on without being copied here.
                    callback.onSuccess(memory);
                } else {
                    callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
                }
            }
        }
    }

    @CalledByNative
    void onMediaCancelResult(long requestId, int err) {
        CANCEL_MEDIA_ERR_CODE resultCode = CANCEL_MEDIA_ERR_CODE.swigToEnum(err);
        Logging.i(TAG, "onMediaCancelResult, requestId: " + requestId + ", err: " + resultCode);
        if (resultCode != null) {
            ResultCallback<Void> callback = null;
            synchronized (mRtmCallbackLock) {
                // Completes whichever cancel, upload or download, stored a callback under this id.
                callback = mCancelMediaCallbacks.remove(requestId);
            }

            if (callback != null) {
                if (resultCode == CANCEL_MEDIA_ERR_CODE.CANCEL_MEDIA_ERR_OK) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
                }
            }
        }
    }

    /**
     * Builds a map from each reported peer id to its online flag and passes it to the callback
     * that queryPeersOnlineStatus stored.
     */
    @CalledByNative
    void onQueryPeersOnlineStatusResult(long requestId, long[] peerOnlineStatusArrayPtr, int peerCount, int err) {
        QUERY_PEERS_ONLINE_STATUS_ERR resultCode = QUERY_PEERS_ONLINE_STATUS_ERR.swigToEnum(err);
        Logging.i(TAG, "onQueryPeersOnlineStatusResult, err: " + resultCode);
        if (resultCode != null) {
            ResultCallback<Map<String, Boolean>> callback = null;
            synchronized (mRtmCallbackLock) {
                callback = mQueryOnlineStatusCallbacks.remove(requestId);
            }
            if (callback != null) {
                if (resultCode == QUERY_PEERS_ONLINE_STATUS_ERR.QUERY_PEERS_ONLINE_STATUS_ERR_OK) {
                    // LinkedHashMap keeps the native order of peers. A peer id that appears twice
                    // keeps its last status. A null array with an OK code yields an empty map.
                    Map<String, Boolean> onlineStatus = new LinkedHashMap<>(peerCount);
                    if (peerOnlineStatusArrayPtr != null) {
                        // peerCount bounds the loop, so the array must hold at least peerCount
                        // pointers.
                        for (int i = 0; i < peerCount; i++) {
                            // Each wrapper borrows the native status without owning it. The id and
                            // flag are copied into the map.
                            PeerOnlineStatus iPeerOnlineStatus = new PeerOnlineStatus(peerOnlineStatusArrayPtr[i], false);
                            onlineStatus.put(iPeerOnlineStatus.getPeerId(), iPeerOnlineStatus.getIsOnline());
                        }
                    }
                    callback.onSuccess(onlineStatus);
                } else {
                    callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
                }
            }
        }
    }

    @CalledByNative
    void onSubscriptionRequestResult(long requestId, int err) {
        // Completes a subscribe or an unsubscribe request, whichever one stored this id.
        PEER_SUBSCRIPTION_STATUS_ERR resultCode = PEER_SUBSCRIPTION_STATUS_ERR.swigToEnum(err);
        Logging.i(TAG, "onSubscriptionRequestResult, err: " + resultCode);
        if (resultCode != null) {
            ResultCallback<Void> callback = null;
            synchronized (mRtmCallbackLock) {
                callback = mSubscribePeersOnlineStatusCallbacks.remove(requestId);
            }
            if (callback != null) {
                if (resultCode == PEER_SUBSCRIPTION_STATUS_ERR.PEER_SUBSCRIPTION_STATUS_ERR_OK) {
                    // Success carries no data, so the callback receives null.
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
                }
            }
        }
    }

    @CalledByNative
    void onQueryPeersBySubscriptionOptionResult(long requestId, String[] peerIdArray, int peerCount, int err) {
        QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR resultCode = QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR.swigToEnum(err);
        Logging.i(TAG, "onQueryPeersBySubscriptionOptionResult, err: " + resultCode);
        if (resultCode != null) {
            ResultCallback<Set<String>> callback = null;
            synchronized (mRtmCallbackLock) {
                callback = mQueryPeersBySubscriptionOptionCallbacks.remove(requestId);
            }
            if (callback != null) {
                if (resultCode == QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR.QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR_OK) {
                    // A HashSet drops duplicate ids and does not keep the native order. subList(0,
                    // length) covers the whole array.
                    Set<String> peerIds = new HashSet<>(peerCount);
                    // For example, ["a", "b", "a"] yields a set of two ids, "a" and "b". peerCount
                    // only sized the set.
                    peerIds.addAll(Arrays.asList(peerIdArray).subList(0, peerIdArray.length));
                    callback.onSuccess(peerIds);
                } else {
                    callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
                }
            }
        }
    }

    /**
     * Native pushes these changes after a subscription. They go straight to the listener, with no
     * cache or lock.
     */
    @CalledByNative
    void onPeersOnlineStatusChanged(long[] peerOnlineStatusArrayPtr, int peerCount) {
        if (mClientListener != null) {
            // Values are the integer swig values of each peer's online state, not booleans as in
            // the query result.
            HashMap<String, Integer> statusMap = new HashMap<>();
            if (peerOnlineStatusArrayPtr != null) {
                // peerCount bounds the loop, as in the query result.
                for (int i = 0; i < peerCount; i++) {
                    PeerOnlineStatus iPeerOnlineStatus = new PeerOnlineStatus(peerOnlineStatusArrayPtr[i], false);
                    statusMap.put(iPeerOnlineStatus.getPeerId(), iPeerOnlineStatus.getOnlineState().swigValue());
                }
            }
            // The listener is called even when the map is empty, for example when the array is
            // null.
            mClientListener.onPeersOnlineStatusChanged(statusMap);
        }
    }

    /**
     * Completes a pending attribute call whose result carries no data. It removes the callback by
     * request id, then reports OK as success and any other code as failure. A result with no
     * pending callback is only logged.
     */
    private void processAttrResultCallbackSimple(long requestId, ATTRIBUTE_OPERATION_ERR resultCode, LruCache<Long, ResultCallback<Void>> callbackLruCache) {
        // An err value with no enum mapping leaves the pending callback in its cache without
        // calling it.
        if (resultCode == null) {
            Logging.e(TAG, "attr result callback with null error code!" );
        } else {
            ResultCallback<Void> callback = null;
            synchronized (mRtmCallbackLock) {
                // Removed under the lock and called after it, so user code runs outside
                // mRtmCallbackLock.
                callback = callbackLruCache.remove(requestId);
            }

            if (callback == null) {
                Logging.e(TAG, "attr result callback target lost!" );
            } else {
                if (resultCode == ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
                }
            }
        }
    }

    @CalledByNative
    void onSetLocalUserAttributesResult(long requestId, int err) {
        ATTRIBUTE_OPERATION_ERR resultCode = ATTRIBUTE_OPERATION_ERR.swigToEnum(err);
        Logging.i(TAG, "onSetLocalUserAttributesResult: " + resultCode);
        // The four local user result methods differ only in the cache they pass. Everything else
        // happens in processAttrResultCallbackSimple.
        processAttrResultCallbackSimple(requestId, resultCode, mSetLocalUserAttrCallbacks);
    }

    @CalledByNative
    void onAddOrUpdateLocalUserAttributesResult(long requestId, int err) {
        ATTRIBUTE_OPERATION_ERR resultCode = ATTRIBUTE_OPERATION_ERR.swigToEnum(err);
        Logging.i(TAG, "onAddOrUpdateLocalUserAttributesResult: " + resultCode);
        // Drains the add-or-update cache.
        processAttrResultCallbackSimple(requestId, resultCode, mAddOrUpdateLocalUserAttrCallbacks);
    }

    @CalledByNative
    void onDeleteLocalUserAttributesResult(long requestId, int err) {
        ATTRIBUTE_OPERATION_ERR resultCode = ATTRIBUTE_OPERATION_ERR.swigToEnum(err);
        Logging.i(TAG, "onDeleteLocalUserAttributesResult: " + resultCode);
        // Drains the delete-by-keys cache.
        processAttrResultCallbackSimple(requestId, resultCode, mDeleteLocalUserAttrCallbacks);
    }

    @CalledByNative
    void onClearLocalUserAttributesResult(long requestId, int err) {
        ATTRIBUTE_OPERATION_ERR resultCode = ATTRIBUTE_OPERATION_ERR.swigToEnum(err);
        Logging.i(TAG, "onClearLocalUserAttributesResult: " + resultCode);
        // Drains the clear cache.
        processAttrResultCallbackSimple(requestId, resultCode, mClearLocalUserAttrCallbacks);
    }

    /**
     * Builds a list of key and value pairs for the callback that either user attribute getter
     * stored.
     */
    @CalledByNative
    void onGetUserAttributesResult(long requestId, String userId, long[] rtmAttributeArrayPtr, int numberOfAttributes, int err) {
        ATTRIBUTE_OPERATION_ERR resultCode = ATTRIBUTE_OPERATION_ERR.swigToEnum(err);
        Logging.i(TAG, "onGetUserAttributesResult: " + resultCode);
        if (resultCode == null) {
            Logging.e(TAG, "onGetUserAttributesResult: null error code!" );
        } else {
            ResultCallback<List<RtmAttribute>> callback = null;
            synchronized (mRtmCallbackLock) {
                // Removed under the lock. The list is built and the callback called after the lock
                // is released.
                callback = mGetUserAttrCallbacks.remove(requestId);
            }

            if (callback == null) {
                Logging.e(TAG, "onGetUserAttributesResult: callback target lost!" );
            } else {
                if (resultCode == ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK) {
                    List<RtmAttribute> attributeList = new ArrayList<>();
                    // The list has one entry per element of the pointer array. The wrappers are
                    // created without ownership, so the native attributes are not freed here. Key
                    // and value are copied out before returning.
                    for (int i = 0; i < rtmAttributeArrayPtr.length; i++) {
                        // Each pointer is wrapped without ownership, only so its key and value can
                        // be read.
                        IRtmAttribute iRtmAttribute = new IRtmAttribute(rtmAttributeArrayPtr[i], false);
                        RtmAttribute rtmAttribute = new RtmAttribute(iRtmAttribute.getKey(), iRtmAttribute.getValue());
                        attributeList.add(rtmAttribute);
                    }
                    callback.onSuccess(attributeList);
                } else {
                    callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
                }
            }
        }
    }

    @CalledByNative
    void onSetChannelAttributesResult(long requestId, int err) {
        ATTRIBUTE_OPERATION_ERR resultCode = ATTRIBUTE_OPERATION_ERR.swigToEnum(err);
        Logging.i(TAG, "onSetChannelAttributesResult: " + resultCode);
        // The four channel result methods differ only in the cache they pass to
        // processAttrResultCallbackSimple.
        processAttrResultCallbackSimple(requestId, resultCode, mSetChannelAttrCallbacks);
    }

    @CalledByNative
    void onAddOrUpdateChannelAttributesResult(long requestId, int err) {
        ATTRIBUTE_OPERATION_ERR resultCode = ATTRIBUTE_OPERATION_ERR.swigToEnum(err);
        Logging.i(TAG, "onAddOrUpdateChannelAttributesResult: " + resultCode);
        // Drains the channel add-or-update cache.
        processAttrResultCallbackSimple(requestId, resultCode, mAddOrUpdateChannelAttrCallbacks);
    }

    @CalledByNative
    void onDeleteChannelAttributesResult(long requestId, int err) {
        ATTRIBUTE_OPERATION_ERR resultCode = ATTRIBUTE_OPERATION_ERR.swigToEnum(err);
        Logging.i(TAG, "onDeleteChannelAttributesResult: " + resultCode);
        // Drains the channel delete-by-keys cache.
        processAttrResultCallbackSimple(requestId, resultCode, mDeleteChannelAttrCallbacks);
    }

    @CalledByNative
    void onClearChannelAttributesResult(long requestId, int err) {
        ATTRIBUTE_OPERATION_ERR resultCode = ATTRIBUTE_OPERATION_ERR.swigToEnum(err);
        Logging.i(TAG, "onClearChannelAttributesResult: " + resultCode);
        // Drains the channel clear cache.
        processAttrResultCallbackSimple(requestId, resultCode, mClearChannelAttrCallbacks);
    }

    /**
     * Builds channel attributes, each with its last updater and timestamp, for the callback that
     * either channel attribute getter stored.
     */
    @CalledByNative
    void onGetChannelAttributesResult(long requestId, long[] rtmChannelAttributes, int numberOfAttributes, int err) {
        ATTRIBUTE_OPERATION_ERR resultCode = ATTRIBUTE_OPERATION_ERR.swigToEnum(err);
        Logging.i(TAG, "onGetChannelAttributesResult: " + resultCode);
        if (resultCode == null) {
            Logging.e(TAG, "onGetChannelAttributesResult: null error code!" );
        } else {
            ResultCallback<List<RtmChannelAttribute>> callback = null;
            synchronized (mRtmCallbackLock) {
                callback = mGetChannelAttrCallbacks.remove(requestId);
            }

            if (callback == null) {
                Logging.e(TAG, "onGetChannelAttributesResult: callback target lost!" );
            } else {
                if (resultCode == ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK) {
                    List<RtmChannelAttribute> attributeList = new ArrayList<>();
                    // Here the count argument, not the array length, bounds the loop, so the array
                    // must hold at least numberOfAttributes pointers.
                    for (int i = 0; i < numberOfAttributes; i++) {
                        IRtmChannelAttribute iRtmChannelAttribute = new IRtmChannelAttribute(rtmChannelAttributes[i], false);
                        // Besides key and value, each attribute copies the user id and timestamp
                        // of its last update.
                        RtmChannelAttribute rtmChannelAttribute = new RtmChannelAttribute(iRtmChannelAttribute.getKey(), iRtmChannelAttribute.getValue(), iRtmChannelAttribute.getLastUpdateUserId(), iRtmChannelAttribute.getLastUpdateTs());
                        attributeList.add(rtmChannelAttribute);
                    }
                    callback.onSuccess(attributeList);
                } else {
                    callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
                }
            }
        }
    }

    /**
     * Turns each native member count into a Java object holding the channel id and the count.
     */
    @CalledByNative
    void onGetChannelMemberCountResult(long requestId, long[] rtmChannelMemberCounts, int channelCount, int err) {
        GET_CHANNEL_MEMBER_COUNT_ERR resultCode = GET_CHANNEL_MEMBER_COUNT_ERR.swigToEnum(err);
        Logging.i(TAG, "onGetChannelMemberCountResult: " + resultCode);
        if (resultCode == null) {
            Logging.e(TAG, "onGetChannelMemberCountResult: null error code!" );
        } else {
            ResultCallback<List<RtmChannelMemberCount>> callback = null;
            synchronized (mRtmCallbackLock) {
                callback = mGetChannelMemberCountCallbacks.remove(requestId);
            }

            if (callback == null) {
                Logging.e(TAG, "onGetChannelMemberCountResult: callback target lost!" );
            } else {
                if (resultCode == GET_CHANNEL_MEMBER_COUNT_ERR.GET_CHANNEL_MEMBER_COUNT_ERR_OK) {
                    List<RtmChannelMemberCount> rtmChannelMemberCountList = new ArrayList<>();
                    // One entry per element of the pointer array. The wrappers do not own the
                    // native objects, and channel id and count are copied out.
                    for (int i = 0; i < rtmChannelMemberCounts.length; i++) {
                        IRtmChannelMemberCount iRtmChannelMemberCount = new IRtmChannelMemberCount(rtmChannelMemberCounts[i], false);
                        // The channel id and count are copied, so the list has no tie to the
                        // native objects.
                        RtmChannelMemberCount rtmChannelMemberCount = new RtmChannelMemberCount(iRtmChannelMemberCount.getChannelId(), iRtmChannelMemberCount.getCount());
                        rtmChannelMemberCountList.add(rtmChannelMemberCount);
                    }
                    callback.onSuccess(rtmChannelMemberCountList);
                } else {
                    callback.onFailure(new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
                }
            }
        }
    }

    // JNI functions
    native long nativeCreateRtmService(String appId, String deviceId, String deviceInfo, String systemInfo,
                                       String configDir, String dataDir, String pluginDir);

    /**
     * Returns a LOGIN_ERR_CODE swig value. Only LOGIN_ERR_OK leads to a stored callback.
     */
    native int nativeLogin(long nativeHandle, String token, String userId);

    /**
     * Returns a LOGOUT_ERR_CODE swig value.
     */
    native int nativeLogout(long nativeHandle);

    /**
     * Returns a RENEW_TOKEN_ERR_CODE swig value. The token passed here also keys the pending
     * callback.
     */
    native int nativeRenewToken(long nativeHandle, String token);

    native int nativeSendMessageToPeer(long nativeHandle, String peerId, long iMessageHandle);

    /**
     * Methods taking outRequestId write the id of the request into its single element. The result
     * callback later reports the same id.
     */
    native int nativeDownloadMediaToMemory(long nativeHandle, String mediaId, long[] outRequestId);

    /**
     * Writes the new request id into outRequestId[0], like the in-memory download.
     */
    native int nativeDownloadMediaToFile(long nativeHandle, String mediaId, String targetFilePath, long[] outRequestId);

    /**
     * Takes the id of the download to cancel, not a new request id.
     */
    native int nativeCancelMediaDownload(long nativeHandle, long requestId);

    /**
     * Takes the id of the upload to cancel.
     */
    native int nativeCancelMediaUpload(long nativeHandle, long requestId);

    /**
     * Receives raw pointers from IMessage.getCPtr and ISendMessageOptions.getCPtr.
     */
    native int nativeSendMessageToPeer2(long nativeHandle, String peerId, long iMessageHandle, long optionsHandle);

    native long nativeCreateChannel(long nativeHandle, String channelName, long channelEventListenerNativeHandle);

    public native long nativeGetRtmCallManager(long nativeHandle, long callManagerNativeHandle);

    native long nativeCreateMessage(long nativeHandle);

    /**
     * Returns a native message handle, which sendMessageToPeer wraps and releases after the send.
     */
    native long nativeCreateTextMessage(long nativeHandle, String text);

    /**
     * The Java caller passes the byte array's length as length.
     */
    native long nativeCreateRawMessage(long nativeHandle, byte[] rawMessage, int length);

    /**
     * Same as the plain raw constructor, with the message text added as the description.
     */
    native long nativeCreateRawMessage2(long nativeHandle, byte[] rawMessage, int length, String description);

    /**
     * A return of 0 means no file message was built, which createFileMessageByMediaId checks for.
     */
    native long nativeCreateFileMessageByMediaId(long nativeHandle, String mediaId);

    /**
     * A return of 0 means no image message was built.
     */
    native long nativeCreateImageMessageByMediaId(long nativeHandle, String mediaId);

    /**
     * Returns an UPLOAD_MEDIA_ERR_CODE swig value and writes the upload's request id.
     */
    native int nativecreateFileMessageByUploading(long nativeHandle, String filePath, long[] outRequestId);

    native int nativecreateImageMessageByUploading(long nativeHandle, String filePath, long[] outRequestId);

    /**
     * Returns a new native channel attribute. The Java wrapper around it does not own it.
     */
    native long nativeCreateChannelAttribute(long nativeHandle);

    /**
     * The native code is returned unchanged to the caller of setParameters.
     */
    native int nativesetParameters(long nativeHandle, String parameter);

    /**
     * peerIds may be empty, with count 0.
     */
    native int nativequeryPeersOnlineStatus(long nativeHandle, String[] peerIds, int count, long[] outRequestId);

    native int nativesubscribePeersOnlineStatus(long nativeHandle, String[] peerIds, int count, long[] outRequestId);

    native int nativeunsubscribePeersOnlineStatus(long nativeHandle, String[] peerIds, int count, long[] outRequestId);

    /**
     * option is a PEER_SUBSCRIPTION_OPTION swig value.
     */
    native int nativequeryPeersBySubscriptionOption(long nativeHandle, int option, long[] outRequestId);

    /**
     * rtmAttributeNativeHandleArray holds raw IRtmAttribute pointers, and count equals its length.
     */
    native int nativesetLocalUserAttributes(long nativeHandle, long[] rtmAttributeNativeHandleArray, int count, long[] outRequestId);

    native int nativeaddOrUpdateLocalUserAttributes(long nativeHandle, long[] rtmAttributeNativeHandleArray, int count, long[] outRequestId);

    native int nativedeleteLocalUserAttributesByKeys(long nativeHandle, String[] attributeKeys, int count, long[] outRequestId);

    native int nativeclearLocalUserAttributes(long nativeHandle, long[] outRequestId);

    native int nativegetUserAttributes(long nativeHandle, String userId, long[] outRequestId);

    native int nativegetUserAttributesByKeys(long nativeHandle, String userId, String[] attributeKeys, int count, long[] outRequestId);

    /**
     * Takes raw channel attribute pointers along with the raw options pointer.
     */
    native int nativesetChannelAttributes(long nativeHandle, String channelId, long[] rtmChannelAttributeNativeHandleArray, int count,
                                          long iChannelAttributeOptionsHandle, long[] outRequestId);

    native int nativeaddOrUpdateChannelAttributes(long nativeHandle, String channelId, long[] rtmChannelAttributeNativeHandleArray, int count,
                                                  long iChannelAttributeOptionsHandle, long[] outRequestId);

    native int nativedeleteChannelAttributesByKeys(long nativeHandle, String channelId, String[] attributeKeys, int count,
                                                   long iChannelAttributeOptionsHandle, long[] outRequestId);

    native int nativeclearChannelAttributes(long nativeHandle, String channelId, long iChannelAttributeOptionsHandle, long[] outRequestId);

    native int nativegetChannelAttributes(long nativeHandle, String channelId, long[] outRequestId);

    native int nativegetChannelAttributesByKeys(long nativeHandle, String channelId, String[] attributeKeys, int count, long[] outRequestId);

    /**
     * Returns a GET_CHANNEL_MEMBER_COUNT_ERR swig value.
     */
    native int nativegetChannelMemberCount(long nativeHandle, String[] channelIds, int count, long[] outRequestId);

    /**
     * Static helpers that read byte data from a raw native handle, without a wrapper object.
     */
    public static native byte[] nativeGetIMessageRawData(long iMessageHandle);

    /**
     * Reads an image message's thumbnail bytes from its raw handle.
     */
    public static native byte[] nativeGetIImageMessageThumbnailData(long iImageMessageHandle);

    /**
     * Reads a file message's thumbnail bytes from its raw handle.
     */
    public static native byte[] nativeGetFileMessageThumbnailData(long iFileMessageHandle);

    native int nativesetLogFile(long nativeHandle, String filePath);

    native int nativesetLogFilter(long nativeHandle, int filter);

    /**
     * Takes the size in kilobytes.
     */
    native int nativesetLogFileSize(long nativeHandle, int fileSizeInKBytes);
}
