/*
 * Connects a Java channel object to a native channel. attach creates a native event handler and a
 * native channel through the client, and detach frees both. Requests such as join, leave,
 * sendMessage and getMembers call the native channel and turn its integer return into an error
 * enum. They then either store the callback for a later native event or fail it at once. The
 * @CalledByNative methods take the stored callback out under mChannelCallbackLock and complete it,
 * or copy native message, member and attribute handles into Java objects for the listener.
 */
package co.belrador.rtm.internal;

import co.belrador.common.LruCache;
import co.belrador.rtc.internal.Logging;
import co.belrador.rtm.ErrorInfo;
import co.belrador.rtm.ResultCallback;
import co.belrador.rtm.RtmChannel;
import co.belrador.rtm.RtmChannelAttribute;
import co.belrador.rtm.RtmChannelListener;
import co.belrador.rtm.RtmChannelMember;
import co.belrador.rtm.RtmFileMessage;
import co.belrador.rtm.RtmImageMessage;
import co.belrador.rtm.RtmMessage;
import co.belrador.rtm.RtmMessageType;
import co.belrador.rtm.SendMessageOptions;
import co.belrador.rtm.jni.CHANNEL_MESSAGE_ERR_CODE;
import co.belrador.rtm.jni.GET_MEMBERS_ERR;
import co.belrador.rtm.jni.IChannel;
import co.belrador.rtm.jni.IChannelMember;
import co.belrador.rtm.jni.IFileMessage;
import co.belrador.rtm.jni.IImageMessage;
import co.belrador.rtm.jni.IMessage;
import co.belrador.rtm.jni.IRtmChannelAttribute;
import co.belrador.rtm.jni.ISendMessageOptions;
import co.belrador.rtm.jni.JOIN_CHANNEL_ERR;
import co.belrador.rtm.jni.LEAVE_CHANNEL_ERR;
import co.belrador.rtm.jni.MESSAGE_TYPE;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.CalledByNative;

class RtmChannelImpl extends RtmChannel {
    private final static String TAG =
            "meta_rtm_log_flag:" + RtmChannelImpl.class.getSimpleName();

    private String mChannelId;
    /**
     * Only one pending join callback is held. A later accepted join overwrites it, and
     * onJoinSuccess or onJoinFailure completes whichever one is stored at that moment.
     */
    private ResultCallback<Void> mJoinChannelCallback;
    private ResultCallback<Void> mLeaveChannelCallback;
    /**
     * Holds callbacks of sends the native channel accepted, keyed by native message id, until
     * onSendMessageResult removes them. It is constructed with a capacity of 500.
     */
    private final LruCache<Long, ResultCallback<Void>> mSendChannelMessageCallbacks =
            new LruCache<>(500);
    /**
     * Like the join and leave slots, this holds a single pending request; a later accepted
     * getMembers replaces it.
     */
    private ResultCallback<List<RtmChannelMember>> mGetMembersCallback;
    private RtmChannelListener mChannelListener;
    private RtmClientImpl mRtmClient;
    private IChannel mChannelNative;
    /**
     * Zero means no native event handler exists; attach sets it and detach resets it to zero after
     * freeing it.
     */
    private long mChannelListenerNative = 0;
    /**
     * Guards mChannelNative, mRtmClient and mChannelListenerNative. Requests take this lock before
     * mChannelCallbackLock, and native callbacks take only mChannelCallbackLock, so keep that
     * order when adding code.
     */
    private final byte[] mChannelLock = new byte[0];
    private final byte[] mChannelCallbackLock = new byte[0];
    /**
     * Lets release run detach only the first time, whether release is called by the user or by
     * finalize.
     */
    private boolean mIsReleased = false;

    RtmChannelImpl(String channelId, RtmChannelListener channelListener) {
        mChannelId = channelId;
        mChannelListener = channelListener;
    }

    /**
     * The event handler is created first because its handle is passed to nativeCreateChannel. The
     * result is true only when the native channel handle is nonzero.
     */
    boolean attach(RtmClientImpl client) {
        boolean ret = false;
        synchronized (mChannelLock) {
            mRtmClient = client;
            mChannelListenerNative = nativeCreateChannelEventHandlerNative();
            long channelNative = client.nativeCreateChannel(
                    client.mRtmServiceNativeHandle, mChannelId, mChannelListenerNative);
            mChannelNative = new IChannel(channelNative, true);
            ret = (channelNative != 0);
        }
        return ret;
    }

    /**
     * Frees the native channel before the event handler it was created with, then clears
     * mRtmClient. After this, isNativeReady is false and every request fails at once.
     */
    void detach() {
        synchronized (mChannelLock) {
            if (mChannelNative != null) {
                mChannelNative.release();
                mChannelNative = null;
            }

            if (mChannelListenerNative != 0) {
                nativeReleaseChannelEventHandlerNative(mChannelListenerNative);
                mChannelListenerNative = 0;
            }

            mRtmClient = null;
        }
    }

    /**
     * Lets package code check readiness while holding the same lock the requests use.
     */
    boolean isChannelNativeReady() {
        boolean ret = false;
        synchronized (mChannelLock){
            ret = isNativeReady();
        }
        return ret;
    }

    /**
     * The callback is stored only when the native call returns OK. It is stored inside
     * mChannelCallbackLock, so an onJoinSuccess arriving on another thread waits until the
     * callback is in place. When native is not ready, err stays null and the callback fails with
     * JOIN_CHANNEL_ERR_REJECTED. That failure call is made after both locks are released.
     */
    @Override
    public void join(ResultCallback<Void> callback) {
        Logging.i(TAG, "join channel: " + mChannelId);
        JOIN_CHANNEL_ERR err = null;
        synchronized (mChannelLock) {
            if (this.isNativeReady()) {
                synchronized (mChannelCallbackLock) {
                    int ret = mChannelNative.join();
                    Logging.i(TAG, "join channel " + mChannelId + " ret: " + ret);
                    // A null err here is handled the same way as not-ready: it is mapped to
                    // REJECTED below.
                    err = RtmSdkContext.swigValueToEnumSafe(ret, JOIN_CHANNEL_ERR.class);
                    if (err == JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_OK) {
                        mJoinChannelCallback = callback;
                    }
                }
            }
        }

        // A null callback is allowed. The native join still runs, and nothing is reported.
        if (err != JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_OK && callback != null) {
            if (err == null) {
                err = JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_REJECTED;
            }
            callback.onFailure(new ErrorInfo(err.swigValue(), err.toString()));
        }
    }

    /**
     * Follows the same pattern as join: the callback is stored on OK and completed by onLeave. On
     * a non-OK code, or when native is not ready, it fails with LEAVE_CHANNEL_ERR_REJECTED.
     */
    @Override
    public void leave(ResultCallback<Void> callback) {
        Logging.i(TAG, "leave channel: " + mChannelId);
        LEAVE_CHANNEL_ERR err = null;
        synchronized (mChannelLock) {
            if (this.isNativeReady()) {
                synchronized (mChannelCallbackLock) {
                    int ret = mChannelNative.leave();
                    Logging.i(TAG, "leave channel " + mChannelId + " ret: " + ret);
                    err = RtmSdkContext.swigValueToEnumSafe(ret, LEAVE_CHANNEL_ERR.class);
                    if (err == LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_OK) {
                        mLeaveChannelCallback = callback;
                    }
                }
            }
        }

        if (err != LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_OK && callback != null) {
            if (err == null) {
                err = LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_REJECTED;
            }
            callback.onFailure(new ErrorInfo(err.swigValue(), err.toString()));
        }
    }

    @Override
    public void sendMessage(RtmMessage message, 
        ResultCallback<Void> callback) {
        // With null options the native send below is called without an options object.
        sendMessage(message, null, callback);
    }

    /**
     * Builds a native message of the matching kind, sends it, and registers the callback under the
     * native message id only on OK. The callback fails with CHANNEL_MESSAGE_ERR_FAILURE when
     * native is not ready, when message is null, or when no native message was built. No native
     * message is built for an image without a thumbnail or for a type not handled below.
     */
    @Override
    public void sendMessage(RtmMessage message, SendMessageOptions options,
        ResultCallback<Void> callback) {
        Logging.d(TAG, "send message to channel " + mChannelId + ", " + options);
        CHANNEL_MESSAGE_ERR_CODE err = null;
        synchronized (mChannelLock) {
            if (this.isNativeReady() && message != null) {
                IMessage messageNative = null;
                // message types: 1 text, 2 raw, 3 file, 4 image
                if (message.getMessageType() == RtmMessageType.TEXT) {
                    messageNative = RtmServiceNative.toIMessage(mRtmClient.nativeCreateTextMessage(
                            mRtmClient.mRtmServiceNativeHandle, message.getText()));
                } else if (message.getMessageType() == RtmMessageType.RAW) {
                    byte[] rawData = message.getRawMessage();
                    // getText must be non-null here. Empty text selects the raw-only constructor;
                    // otherwise nativeCreateRawMessage2 also receives the text.
                    if (message.getText().isEmpty()) {
                        messageNative = RtmServiceNative.toIMessage(mRtmClient.nativeCreateRawMessage(
                                mRtmClient.mRtmServiceNativeHandle, rawData, rawData.length));
                    } else {
                        messageNative = RtmServiceNative.toIMessage(mRtmClient.nativeCreateRawMessage2(
                                mRtmClient.mRtmServiceNativeHandle, rawData, rawData.length, message.getText()));
                    }
                } else if (message.getMessageType() == RtmMessageType.FILE) {
                    RtmFileMessage fileMessage = (RtmFileMessage) message;
                    IFileMessage fileMessageNative = RtmServiceNative.toIFileMessage(mRtmClient.nativeCreateFileMessageByMediaId(
                            mRtmClient.mRtmServiceNativeHandle, fileMessage.getMediaId()));
                    // When the native create returns no wrapper, messageNative stays null and the
                    // send is reported as a failure.
                    if (fileMessageNative != null) {
                        fileMessageNative.setText(fileMessage.getText());
                        fileMessageNative.setFileName(fileMessage.getFileName());
                        fileMessageNative.setThumbnail(fileMessage.getThumbnail(), fileMessage.getThumbnail().length);
                    }
                    messageNative = fileMessageNative;
                } else if (message.getMessageType() == RtmMessageType.IMAGE) {
                    RtmImageMessage imageMessage = (RtmImageMessage) message;
                    // An image message is only built when it has a thumbnail. Otherwise
                    // messageNative stays null and the caller gets the failure path.
                    if (imageMessage.getThumbnail() != null) {
                        IImageMessage imageMessageNative = RtmServiceNative.toIImageMessage(mRtmClient.nativeCreateImageMessageByMediaId(
                                mRtmClient.mRtmServiceNativeHandle, imageMessage.getMediaId()));
                        if (imageMessageNative != null) {
                            imageMessageNative.setText(imageMessage.getText());
                            imageMessageNative.setFileName(imageMessage.getFileName());
                            imageMessageNative.setThumbnail(imageMessage.getThumbnail(), imageMessage.getThumbnail().length);
                            imageMessageNative.setWidth(imageMessage.getWidth());
                            imageMessageNative.setHeight(imageMessage.getHeight());
                            imageMessageNative.setThumbnailWidth(imageMessage.getThumbnailWidth());
                            imageMessageNative.setThumbnailHeight(imageMessage.getThumbnailHeight());
                        }
                        messageNative = imageMessageNative;
                    }
                }

                if (messageNative != null) {
                    // Text is set on every kind of message here, after the type-specific setup, so
                    // it is the last text assigned before sending.
                    messageNative.setText(message.getText());
                    synchronized (mChannelCallbackLock) {
                        int ret;
                        if (options == null) {
                            ret = mChannelNative.sendMessage(messageNative);
                        } else {
                            ISendMessageOptions nativeOptions = new ISendMessageOptions();
                            // Offline messaging is always turned off; enableHistoricalMessaging is
                            // the only field copied from the caller's options.
                            nativeOptions.setEnableOfflineMessaging(false);
                            nativeOptions.setEnableHistoricalMessaging(options.enableHistoricalMessaging);
                            ret = mChannelNative.sendMessage(messageNative, nativeOptions);
                        }
                        Logging.d(TAG, "send message to channel " + mChannelId + " ret: " + ret);
                        err = RtmSdkContext.swigValueToEnumSafe(ret, CHANNEL_MESSAGE_ERR_CODE.class);
                        if (err == CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_OK && callback != null) {
                            // The id is read before messageNative is released below.
                            // onSendMessageResult later finds the callback only by this id.
                            mSendChannelMessageCallbacks.put(messageNative.getMessageId(), callback);
                        }
                    }
                    // The native message is released whether or not the send was accepted. Only
                    // its id, saved above, is needed later.
                    messageNative.release();
                }
            }
        }

        if (err != CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_OK && callback != null) {
            if (err == null) {
                err = CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_FAILURE;
            }
            // This failure is reported outside both locks, so user code in onFailure cannot block
            // native callbacks.
            callback.onFailure(new ErrorInfo(err.swigValue(), err.toString()));
        }
    }

    @Override
    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        if (callback != null) {
            Logging.i(TAG, "get members of channel " + mChannelId);
            GET_MEMBERS_ERR err = null;
            synchronized (mChannelLock) {
                if (this.isNativeReady()) {
                    synchronized (mChannelCallbackLock) {
                        int ret = mChannelNative.getMembers();
                        Logging.i(TAG, "get members of channel " + mChannelId + " ret: " + ret);
                        err = RtmSdkContext.swigValueToEnumSafe(ret, GET_MEMBERS_ERR.class);
                        if (err == GET_MEMBERS_ERR.GET_MEMBERS_ERR_OK) {
                            mGetMembersCallback = callback;
                        }
                    }
                }
            }

            if (err != GET_MEMBERS_ERR.GET_MEMBERS_ERR_OK) {
                if (err == null) {
                    err = GET_MEMBERS_ERR.GET_MEMBERS_ERR_FAILURE;
                }
                callback.onFailure(new ErrorInfo(err.swigValue(), err.toString()));
            }
        }
    }

    @Override
    public String getId() {
        return mChannelId;
    }

    @Override
    public void release() {
        // Repeated calls do nothing after the first, because mIsReleased stays true.
        if (!this.mIsReleased) {
            Logging.i(TAG, "release");
            this.detach();
            this.mIsReleased = true;
        }
    }

    @Override
    protected void finalize(){
        Logging.i(TAG, "rtm channel is destoryed");
        this.release();
    }

    /**
     * Callers must hold mChannelLock. Every caller in this class does. Returns false when the
     * channel wrapper is gone, no client is attached, or the client's service handle is 0.
     */
    private boolean isNativeReady() {
        if (mChannelNative == null || mRtmClient == null
                || mRtmClient.mRtmServiceNativeHandle == 0) {
            Logging.w(TAG, "rtm native not ready");
            return false;

        } else {
            return true;
        }
    }

    /**
     * Returns the native handle that attach passes to nativeCreateChannel and that detach frees.
     */
    native long nativeCreateChannelEventHandlerNative();

    native int nativeReleaseChannelEventHandlerNative(long channelEventHandlerNative);

    // channel event callbacks
    @CalledByNative
    public void onJoinSuccess() {
        // The callback is taken and cleared under the lock and called outside it. Each stored join
        // callback therefore runs at most once, and user code never runs while the lock is held.
        Logging.i(TAG, "onJoinSuccess");
        ResultCallback<Void> callback = null;
        synchronized (mChannelCallbackLock) {
            if (mJoinChannelCallback != null) {
                callback = mJoinChannelCallback;
                mJoinChannelCallback = null;
            }
        }

        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    @CalledByNative
    public void onJoinFailure(int errorNative) {
        // When the code maps to no enum value, err is null and the stored join callback is left in
        // place, uncompleted.
        JOIN_CHANNEL_ERR err = JOIN_CHANNEL_ERR.swigToEnum(errorNative);
        Logging.i(TAG, "onJoinFailure: " + err);
        if (err != null) {
            ResultCallback<Void> callback = null;
            synchronized (mChannelCallbackLock) {
                if (mJoinChannelCallback != null) {
                    callback = mJoinChannelCallback;
                    mJoinChannelCallback = null;
                }
            }

            if (callback != null) {
                callback.onFailure(new ErrorInfo(err.swigValue(), err.toString()));
            }
        }
    }

    @CalledByNative
    public void onLeave(int errorNative) {
        // One event reports both outcomes. An OK code completes the stored leave callback with
        // success; any other known code fails it.
        LEAVE_CHANNEL_ERR err = LEAVE_CHANNEL_ERR.swigToEnum(errorNative);
        Logging.i(TAG, "onLeave: " + err);
        if (err != null) {
            ResultCallback<Void> callback = null;
            synchronized (mChannelCallbackLock) {
                if (mLeaveChannelCallback != null) {
                    callback = mLeaveChannelCallback;
                    mLeaveChannelCallback = null;
                }
            }

            if (callback != null) {
                if (err == LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_OK) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(new ErrorInfo(err.swigValue(), err.toString()));
                }
            }
        }
    }

    @CalledByNative
    public void onMessageReceived(String userId, long messageNative) {
        IMessage imessage = RtmServiceNative.toIMessage(messageNative);
        if (imessage != null && mChannelListener != null) {
            Logging.d(TAG, "onMessageReceived from: " + userId);
            RtmMessage message = null;
            if (imessage.getMessageType() == MESSAGE_TYPE.MESSAGE_TYPE_TEXT) {
                message = new RtmMessageImpl(imessage.getText(), imessage.getServerReceivedTs(), imessage.isOfflineMessage());
            } else if (imessage.getMessageType() == MESSAGE_TYPE.MESSAGE_TYPE_RAW) {
                message = new RtmMessageImpl(RtmClientImpl.nativeGetIMessageRawData(messageNative),
                        imessage.getText(), imessage.getServerReceivedTs(), imessage.isOfflineMessage());
            }
            
            // The sender is built from the given user id and this channel's id, without a native
            // member handle.
            RtmChannelMemberImpl member = new RtmChannelMemberImpl(userId, mChannelId);
            mChannelListener.onMessageReceived(message, member);
        } else {
            Logging.w(TAG, "empty message or channel listener");
        }
    }

    @CalledByNative
    public void onImageMessageReceived(String userId, long imessageNative) {
        IImageMessage imessage = RtmServiceNative.toIImageMessage(imessageNative);
        if (imessage != null && mChannelListener != null) {
            Logging.d(TAG, "onImageMessageReceived from: " + userId);
            RtmImageMessageImpl message = new RtmImageMessageImpl();
            message.setText(imessage.getText());
            message.setSize(imessage.getSize());
            message.setFileName(imessage.getFileName());
            message.setMediaId(imessage.getMediaId());
            message.setThumbnail(RtmClientImpl.nativeGetIImageMessageThumbnailData(imessageNative));
            message.setHeight(imessage.getHeight());
            message.setWidth(imessage.getWidth());
            message.setThumbnailHeight(imessage.getThumbnailHeight());
            message.setThumbnailWidth(imessage.getThumbnailWidth());
            message.setServerReceivedTs(imessage.getServerReceivedTs());
            message.setIsOfflineMessage(imessage.isOfflineMessage());
            RtmChannelMemberImpl member = new RtmChannelMemberImpl(userId, mChannelId);
            mChannelListener.onImageMessageReceived(message, member);
        } else {
            Logging.w(TAG, "empty image message or channel listener");
        }
    }

    @CalledByNative
    public void onFileMessageReceived(String userId, long ifileMessageNative) {
        // Like the image handler, but without width and height fields.
        IFileMessage imessage = RtmServiceNative.toIFileMessage(ifileMessageNative);
        if (imessage != null && mChannelListener != null) {
            Logging.d(TAG, "onFileMessageReceived from: " + userId);
            RtmFileMessageImpl message = new RtmFileMessageImpl();
            message.setText(imessage.getText());
            message.setSize(imessage.getSize());
            message.setFileName(imessage.getFileName());
            message.setMediaId(imessage.getMediaId());
            message.setThumbnail(RtmClientImpl.nativeGetFileMessageThumbnailData(ifileMessageNative));
            message.setServerReceivedTs(imessage.getServerReceivedTs());
            message.setIsOfflineMessage(imessage.isOfflineMessage());
            RtmChannelMemberImpl member = new RtmChannelMemberImpl(userId, mChannelId);
            mChannelListener.onFileMessageReceived(message, member);
        } else {
            Logging.w(TAG, "empty file message or channel listener");
        }
    }

    @CalledByNative
    public void onSendMessageResult(long messageId, int errorNative) {
        CHANNEL_MESSAGE_ERR_CODE err = CHANNEL_MESSAGE_ERR_CODE.swigToEnum(errorNative);
        Logging.d(TAG, "onSendMessageResult id: " + messageId + " state: " + err);
        if (err != null) {
            ResultCallback callback;
            synchronized (mChannelCallbackLock) {
                callback = mSendChannelMessageCallbacks.remove(messageId);
            }

            if (callback != null) {
                if (err == CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_OK) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(
                            new ErrorInfo(err.swigValue(), err.toString()));
                }
            }
        }
    }

    @CalledByNative
    public void onMemberJoined(long memberNative) {
        // RtmChannelMemberImpl copies the user and channel ids out of the wrapper at construction,
        // so the listener never holds the native member.
        IChannelMember member = new IChannelMember(memberNative, false);
        if (member != null && mChannelListener != null) {
            RtmChannelMemberImpl channelMember= new RtmChannelMemberImpl(member);
            Logging.d(TAG, "on member " + channelMember.getUserId() + " joined " + channelMember.getChannelId());
            mChannelListener.onMemberJoined(channelMember);
        } else {
            Logging.w(TAG, "empty member or channel listener");
        }
    }

    @CalledByNative
    public void onMemberLeft(long memberNative) {
        // This mirrors onMemberJoined, except that it calls onMemberLeft on the listener.
        IChannelMember member = new IChannelMember(memberNative, false);
        if (member != null && mChannelListener != null) {
            RtmChannelMemberImpl channelMember= new RtmChannelMemberImpl(member);
            Logging.i(TAG, "on member " + channelMember.getUserId() + " left " + channelMember.getChannelId());
            mChannelListener.onMemberLeft(channelMember);
        } else {
            Logging.w(TAG, "empty member or channel listener");
        }
    }

    @CalledByNative
    public void onGetMembers(long[] membersNative, int errorNative) {
        // The request must have come from getMembers, which stored mGetMembersCallback. A code
        // with no enum match leaves that callback stored.
        GET_MEMBERS_ERR err = GET_MEMBERS_ERR.swigToEnum(errorNative);
        Logging.i(TAG, "onGetMembers size: " + (membersNative != null ? membersNative.length : 0)
                + " errorCode: " + err);
        if (err != null) {
            ResultCallback<List<RtmChannelMember>> callback = null;
            synchronized (mChannelCallbackLock) {
                if (mGetMembersCallback != null) {
                    callback = mGetMembersCallback;
                    mGetMembersCallback = null;
                }
            }

            if (callback != null) {
                if (err != GET_MEMBERS_ERR.GET_MEMBERS_ERR_OK) {
                    callback.onFailure(
                            new ErrorInfo(err.swigValue(), err.toString()));

                } else {
                    // An OK result with a null array fails with ErrorInfo(1). An empty array
                    // succeeds with an empty list.
                    if (membersNative == null) {
                        callback.onFailure(
                                new ErrorInfo(1));

                    } else {
                        List<RtmChannelMember> rtmChannelMembers =
                                new ArrayList<RtmChannelMember>();
                        for (long member : membersNative) {
                            // Each native handle is copied into a member right away, as in
                            // onMemberJoined.
                            rtmChannelMembers.add(new RtmChannelMemberImpl(new IChannelMember(member, false)));
                        }
                        callback.onSuccess(rtmChannelMembers);
                    }
                }
            }
        }
    }

    @CalledByNative
    public void onAttributesUpdated(long[] attributesNative) {
        Logging.i(TAG, "onAttributesUpdated size: " + (attributesNative != null ? attributesNative.length : 0));
        // A null array or a missing listener only logs a warning. Otherwise the key, value, last
        // update user id and timestamp of each attribute are copied into a new list.
        if (attributesNative != null && mChannelListener != null) {
            List<RtmChannelAttribute> rtmChannelAttributes =
                    new ArrayList<RtmChannelAttribute>();
            for (long attribute : attributesNative) {
                IRtmChannelAttribute iAttribute =
                        new IRtmChannelAttribute(attribute, false);
                rtmChannelAttributes.add(new RtmChannelAttribute(iAttribute.getKey(),
                        iAttribute.getValue(), iAttribute.getLastUpdateUserId(),
                        iAttribute.getLastUpdateTs()));
            }
            mChannelListener.onAttributesUpdated(rtmChannelAttributes);
        } else {
            Logging.w(TAG, "empty attribute or channel listener");
        }
    }

    @CalledByNative
    public void onMemberCountUpdated(int memberCount)
    {
        // The count is passed straight to the listener when one is set; no state is kept here.
        Logging.i(TAG, "onMemberCountUpdated membercount: " + memberCount);
        if (this.mChannelListener != null) {
            this.mChannelListener.onMemberCountUpdated(memberCount);
        }
    }
}
