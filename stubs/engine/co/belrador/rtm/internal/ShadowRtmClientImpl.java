/*
 * Answers the native calls of RtmClientImpl from the in-memory server held in RtmStandIn, so that
 * clients can log in, send peer messages, move media and read or write attributes without a native
 * library. Most calls look up the registered Client by its handle, check and change the shared
 * maps under RtmStandIn.LOCK, and return an error code at once, while results and events reach the
 * client's RtmClientImpl target through callbacks queued with post. Many requests first write a
 * fresh id from newId into outRequestId. Media transfers advance in 64 KiB chunks, each step
 * queuing the next until all data is moved or the transfer is canceled; a finished upload is then
 * stored under a random media id, and a download goes to memory or to a file. Objects passed
 * across as long handles (messages, attributes, statuses, member counts) are registered with
 * RtmStandIn, and result arrays are built by temporaries and handed to post along with their
 * callback.
 */
package co.belrador.rtm.internal;

import static co.belrador.rtm.internal.RtmStandIn.LOCK;
import static co.belrador.rtm.internal.RtmStandIn.get;
import static co.belrador.rtm.internal.RtmStandIn.newId;
import static co.belrador.rtm.internal.RtmStandIn.post;
import static co.belrador.rtm.internal.RtmStandIn.register;
import static co.belrador.rtm.internal.RtmStandIn.temporaries;
import static co.belrador.rtm.internal.RtmStandIn.users;

import co.belrador.rtc.utils.MetaUtils;
import co.belrador.rtm.RtmClient;
import co.belrador.rtm.internal.RtmStandIn.Attr;
import co.belrador.rtm.internal.RtmStandIn.Channel;
import co.belrador.rtm.internal.RtmStandIn.Client;
import co.belrador.rtm.internal.RtmStandIn.Msg;
import co.belrador.rtm.internal.RtmStandIn.Session;
import co.belrador.rtm.internal.RtmStandIn.Transfer;
import co.belrador.rtm.jni.ATTRIBUTE_OPERATION_ERR;
import co.belrador.rtm.jni.CANCEL_MEDIA_ERR_CODE;
import co.belrador.rtm.jni.DOWNLOAD_MEDIA_ERR_CODE;
import co.belrador.rtm.jni.GET_CHANNEL_MEMBER_COUNT_ERR;
import co.belrador.rtm.jni.IRtmCallEventHandler;
import co.belrador.rtm.jni.LOGIN_ERR_CODE;
import co.belrador.rtm.jni.LOGOUT_ERR_CODE;
import co.belrador.rtm.jni.MESSAGE_TYPE;
import co.belrador.rtm.jni.PEER_MESSAGE_ERR_CODE;
import co.belrador.rtm.jni.PEER_SUBSCRIPTION_STATUS_ERR;
import co.belrador.rtm.jni.QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR;
import co.belrador.rtm.jni.QUERY_PEERS_ONLINE_STATUS_ERR;
import co.belrador.rtm.jni.RENEW_TOKEN_ERR_CODE;
import co.belrador.rtm.jni.UPLOAD_MEDIA_ERR_CODE;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native side of RtmClientImpl (meta_rtc_engine is not here): the client's
 * calls to the in-memory server of RtmStandIn.
 */
@Implements(RtmClientImpl.class)
public class ShadowRtmClientImpl {
    /** Connection states and reasons reported to the listener. */
    static final int STATE_DISCONNECTED = 1, STATE_CONNECTED = 3, REASON_LOGIN_SUCCESS = 2, REASON_LOGOUT = 8;
    /** Channels one client may hold at a time. */
    static final int MAX_CHANNELS = 20;
    /** Bytes moved between two progress events. */
    static final int CHUNK = 64 * 1024;

    @RealObject
    RtmClientImpl real;

    interface Result {
        void on(RtmClientImpl target, long requestId, int err);
    }

    /** Hands a request id out and completes the request with OK later. */
    private static int accept(Client client, long[] outRequestId, Result result) {
        long requestId = newId();
        outRequestId[0] = requestId;
        post(() -> result.on(client.target, requestId, 0));
        return 0;
    }

    @Implementation
    protected long nativeCreateRtmService(String appId, String deviceId, String deviceInfo, String systemInfo,
                                          String configDir, String dataDir, String pluginDir) {
        Client client = new Client();
        client.target = real;
        return register(client);
    }

    @Implementation
    protected int nativeLogin(long nativeHandle, String token, String userId) {
        Client client = get(nativeHandle, Client.class);
        synchronized (LOCK) {
            if (client.userId != null) {
                return LOGIN_ERR_CODE.LOGIN_ERR_ALREADY_LOGIN.swigValue();
            }
            if (users.containsKey(userId)) {
                post(() -> client.target.onLoginFailure(LOGIN_ERR_CODE.LOGIN_ERR_REJECTED.swigValue()));
                return LOGIN_ERR_CODE.LOGIN_ERR_OK.swigValue();
            }
            client.userId = userId;
            users.put(userId, client);
            post(() -> client.target.onLoginSuccess());
            post(() -> client.target.onConnectionStateChanged(STATE_CONNECTED, REASON_LOGIN_SUCCESS));
            RtmStandIn.notifyWatchers(userId);
            List<Msg> kept = RtmStandIn.offlineMessages.remove(userId);
            for (Msg message : kept == null ? new ArrayList<Msg>() : kept) {
                RtmStandIn.deliverToPeer(client, message);
            }
        }
        return LOGIN_ERR_CODE.LOGIN_ERR_OK.swigValue();
    }

    @Implementation
    protected int nativeLogout(long nativeHandle) {
        Client client = get(nativeHandle, Client.class);
        synchronized (LOCK) {
            if (client.userId == null) {
                return LOGOUT_ERR_CODE.LOGOUT_ERR_USER_NOT_LOGGED_IN.swigValue();
            }
            String userId = client.userId;
            client.userId = null;
            users.remove(userId);
            RtmStandIn.userAttributes.remove(userId);
            client.subscriptions.clear();
            for (Session session : new ArrayList<>(client.sessions)) {
                RtmStandIn.removeMember(session);
            }
            RtmStandIn.notifyWatchers(userId);
            post(() -> client.target.onLogout(LOGOUT_ERR_CODE.LOGOUT_ERR_OK.swigValue()));
            post(() -> client.target.onConnectionStateChanged(STATE_DISCONNECTED, REASON_LOGOUT));
        }
        return LOGOUT_ERR_CODE.LOGOUT_ERR_OK.swigValue();
    }

    @Implementation
    protected int nativeRenewToken(long nativeHandle, String token) {
        Client client = get(nativeHandle, Client.class);
        if (client.userId == null) {
            return RENEW_TOKEN_ERR_CODE.RENEW_TOKEN_ERR_NOT_LOGGED_IN.swigValue();
        }
        if (token == null || token.isEmpty()) {
            return RENEW_TOKEN_ERR_CODE.RENEW_TOKEN_ERR_INVALID_ARGUMENT.swigValue();
        }
        post(() -> client.target.onRenewTokenResult(token, RENEW_TOKEN_ERR_CODE.RENEW_TOKEN_ERR_OK.swigValue()));
        return RENEW_TOKEN_ERR_CODE.RENEW_TOKEN_ERR_OK.swigValue();
    }

    // ---- messages ----

    private static long message(int type, String text, byte[] raw, int length) {
        Msg message = new Msg();
        message.type = type;
        message.text = text == null ? "" : text;
        message.raw = raw == null ? new byte[0] : Arrays.copyOf(raw, length);
        return register(message);
    }

    @Implementation
    protected long nativeCreateTextMessage(long nativeHandle, String text) {
        return message(MESSAGE_TYPE.MESSAGE_TYPE_TEXT.swigValue(), text, null, 0);
    }

    @Implementation
    protected long nativeCreateRawMessage(long nativeHandle, byte[] rawMessage, int length) {
        return message(MESSAGE_TYPE.MESSAGE_TYPE_RAW.swigValue(), "", rawMessage, length);
    }

    @Implementation
    protected long nativeCreateRawMessage2(long nativeHandle, byte[] rawMessage, int length, String description) {
        return message(MESSAGE_TYPE.MESSAGE_TYPE_RAW.swigValue(), description, rawMessage, length);
    }

    /** A file or image message for a stored media item, or 0 when the media id is unknown. */
    private static long mediaMessage(String mediaId, MESSAGE_TYPE type) {
        Msg stored;
        synchronized (LOCK) {
            stored = RtmStandIn.media.get(mediaId);
        }
        if (stored == null) {
            return 0;
        }
        Msg message = new Msg();
        message.type = type.swigValue();
        message.mediaId = mediaId;
        message.fileName = stored.fileName;
        message.size = stored.size;
        return register(message);
    }

    @Implementation
    protected long nativeCreateFileMessageByMediaId(long nativeHandle, String mediaId) {
        return mediaMessage(mediaId, MESSAGE_TYPE.MESSAGE_TYPE_FILE);
    }

    @Implementation
    protected long nativeCreateImageMessageByMediaId(long nativeHandle, String mediaId) {
        return mediaMessage(mediaId, MESSAGE_TYPE.MESSAGE_TYPE_IMAGE);
    }

    @Implementation
    protected static byte[] nativeGetIMessageRawData(long iMessageHandle) {
        return get(iMessageHandle, Msg.class).raw;
    }

    @Implementation
    protected static byte[] nativeGetIImageMessageThumbnailData(long iImageMessageHandle) {
        return get(iImageMessageHandle, Msg.class).thumbnail;
    }

    @Implementation
    protected static byte[] nativeGetFileMessageThumbnailData(long iFileMessageHandle) {
        return get(iFileMessageHandle, Msg.class).thumbnail;
    }

    @Implementation
    protected int nativeSendMessageToPeer2(long nativeHandle, String peerId, long iMessageHandle, long optionsHandle) {
        Client client = get(nativeHandle, Client.class);
        Msg message = get(iMessageHandle, Msg.class).copy();
        boolean keepOffline = get(optionsHandle, RtmStandIn.Options.class).offline;
        synchronized (LOCK) {
            if (client.userId == null) {
                return PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN.swigValue();
            }
            if (message.isEmpty()) {
                return PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_INVALID_MESSAGE.swigValue();
            }
            message.sender = client.userId;
            message.ts = System.currentTimeMillis();
            Client peer = users.get(peerId);
            PEER_MESSAGE_ERR_CODE result = PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_OK;
            if (peer != null) {
                RtmStandIn.deliverToPeer(peer, message);
            } else if (keepOffline) {
                message.offline = true;
                RtmStandIn.offlineMessages.computeIfAbsent(peerId, id -> new ArrayList<>()).add(message);
                result = PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_CACHED_BY_SERVER;
            } else {
                result = PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_PEER_UNREACHABLE;
            }
            int err = result.swigValue();
            post(() -> client.target.onSendMessageResult(message.id, err));
        }
        return PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_OK.swigValue();
    }

    // ---- media ----

    private static int upload(Client client, String filePath, long[] outRequestId, boolean image) {
        outRequestId[0] = newId();
        if (client.userId == null) {
            return UPLOAD_MEDIA_ERR_CODE.UPLOAD_MEDIA_ERR_NOT_LOGGED_IN.swigValue();
        }
        File file = new File(filePath == null ? "" : filePath);
        Transfer transfer = new Transfer();
        transfer.id = outRequestId[0];
        transfer.upload = true;
        transfer.media = new Msg();
        transfer.media.type = (image ? MESSAGE_TYPE.MESSAGE_TYPE_IMAGE : MESSAGE_TYPE.MESSAGE_TYPE_FILE).swigValue();
        transfer.media.fileName = file.getName();
        try {
            transfer.media.data = Files.readAllBytes(file.toPath());
        } catch (IOException | RuntimeException e) {
            return UPLOAD_MEDIA_ERR_CODE.UPLOAD_MEDIA_ERR_INVALID_ARGUMENT.swigValue();
        }
        transfer.media.size = transfer.media.data.length;
        synchronized (LOCK) {
            client.transfers.put(transfer.id, transfer);
        }
        post(() -> step(client, transfer, 0));
        return UPLOAD_MEDIA_ERR_CODE.UPLOAD_MEDIA_ERR_OK.swigValue();
    }

    /**
     * Moves one chunk of a transfer and reports the progress. Once all is moved, or the transfer
     * was canceled, the next step ends it: stores the upload or hands the download out.
     */
    private static void step(Client client, Transfer transfer, long done) {
        byte[] data = transfer.media.data;
        boolean canceled;
        synchronized (LOCK) {
            canceled = transfer.canceled;
            if (canceled || done == data.length) {
                client.transfers.remove(transfer.id);
                if (!canceled && transfer.upload) {
                    transfer.media.mediaId = UUID.randomUUID().toString();
                    RtmStandIn.media.put(transfer.media.mediaId, transfer.media);
                }
            }
        }
        if (canceled || done == data.length) {
            finish(client, transfer, !canceled);
            return;
        }
        long current = Math.min(data.length, done + CHUNK);
        post(() -> step(client, transfer, current));
        if (transfer.upload) {
            client.target.onMediaUploadingProgress(data.length, current, transfer.id);
        } else {
            client.target.onMediaDownloadingProgress(data.length, current, transfer.id);
        }
    }

    private static void finish(Client client, Transfer transfer, boolean done) {
        RtmClientImpl target = client.target;
        if (transfer.upload) {
            int err = (done ? UPLOAD_MEDIA_ERR_CODE.UPLOAD_MEDIA_ERR_OK : UPLOAD_MEDIA_ERR_CODE.UPLOAD_MEDIA_ERR_CANCELED).swigValue();
            long pointer = done ? register(transfer.media.copy()) : 0;
            if (transfer.media.type == MESSAGE_TYPE.MESSAGE_TYPE_IMAGE.swigValue()) {
                target.onImageMediaUploadResult(transfer.id, pointer, err);
            } else {
                target.onFileMediaUploadResult(transfer.id, pointer, err);
            }
            RtmStandIn.free(pointer);
            return;
        }
        DOWNLOAD_MEDIA_ERR_CODE err = done ? DOWNLOAD_MEDIA_ERR_CODE.DOWNLOAD_MEDIA_ERR_OK : DOWNLOAD_MEDIA_ERR_CODE.DOWNLOAD_MEDIA_ERR_CANCELED;
        byte[] data = transfer.media.data;
        if (transfer.toMemory) {
            target.onMediaDownloadToMemoryResult(transfer.id, done ? data : null, done ? data.length : 0, err.swigValue());
            return;
        }
        try {
            if (done) {
                Files.write(new File(transfer.path).toPath(), data);
            }
        } catch (IOException | RuntimeException e) {
            err = DOWNLOAD_MEDIA_ERR_CODE.DOWNLOAD_MEDIA_ERR_FAILURE;
        }
        target.onMediaDownloadToFileResult(transfer.id, err.swigValue());
    }

    private static int download(Client client, String mediaId, String filePath, long[] outRequestId) {
        outRequestId[0] = newId();
        synchronized (LOCK) {
            if (client.userId == null) {
                return DOWNLOAD_MEDIA_ERR_CODE.DOWNLOAD_MEDIA_ERR_NOT_LOGGED_IN.swigValue();
            }
            Transfer transfer = new Transfer();
            transfer.id = outRequestId[0];
            transfer.toMemory = filePath == null;
            transfer.path = filePath;
            transfer.media = RtmStandIn.media.get(mediaId);
            if (transfer.media == null) {
                return DOWNLOAD_MEDIA_ERR_CODE.DOWNLOAD_MEDIA_ERR_NOT_EXIST.swigValue();
            }
            client.transfers.put(transfer.id, transfer);
            post(() -> step(client, transfer, 0));
        }
        return DOWNLOAD_MEDIA_ERR_CODE.DOWNLOAD_MEDIA_ERR_OK.swigValue();
    }

    private static int cancel(Client client, long requestId, boolean upload) {
        synchronized (LOCK) {
            Transfer transfer = client.transfers.get(requestId);
            if (transfer == null || transfer.upload != upload) {
                return CANCEL_MEDIA_ERR_CODE.CANCEL_MEDIA_ERR_NOT_EXIST.swigValue();
            }
            transfer.canceled = true;
            post(() -> client.target.onMediaCancelResult(requestId, CANCEL_MEDIA_ERR_CODE.CANCEL_MEDIA_ERR_OK.swigValue()));
        }
        return CANCEL_MEDIA_ERR_CODE.CANCEL_MEDIA_ERR_OK.swigValue();
    }

    @Implementation
    protected int nativecreateFileMessageByUploading(long nativeHandle, String filePath, long[] outRequestId) {
        return upload(get(nativeHandle, Client.class), filePath, outRequestId, false);
    }

    @Implementation
    protected int nativecreateImageMessageByUploading(long nativeHandle, String filePath, long[] outRequestId) {
        return upload(get(nativeHandle, Client.class), filePath, outRequestId, true);
    }

    @Implementation
    protected int nativeDownloadMediaToMemory(long nativeHandle, String mediaId, long[] outRequestId) {
        return download(get(nativeHandle, Client.class), mediaId, null, outRequestId);
    }

    @Implementation
    protected int nativeDownloadMediaToFile(long nativeHandle, String mediaId, String targetFilePath, long[] outRequestId) {
        return download(get(nativeHandle, Client.class), mediaId, targetFilePath, outRequestId);
    }

    @Implementation
    protected int nativeCancelMediaUpload(long nativeHandle, long requestId) {
        return cancel(get(nativeHandle, Client.class), requestId, true);
    }

    @Implementation
    protected int nativeCancelMediaDownload(long nativeHandle, long requestId) {
        return cancel(get(nativeHandle, Client.class), requestId, false);
    }

    // ---- channels and call manager ----

    @Implementation
    protected long nativeCreateChannel(long nativeHandle, String channelName, long channelEventListenerNativeHandle) {
        Client client = get(nativeHandle, Client.class);
        synchronized (LOCK) {
            if (client.target == null || client.sessions.size() >= MAX_CHANNELS) {
                return 0;
            }
            Session session = new Session();
            session.client = client;
            session.channelId = channelName;
            session.handler = channelEventListenerNativeHandle;
            client.sessions.add(session);
            return register(session);
        }
    }

    @Implementation
    protected long nativeGetRtmCallManager(long nativeHandle, long callManagerNativeHandle) {
        Client client = get(nativeHandle, Client.class);
        Object manager = ReflectionHelpers.getField(real, "rtmCallManager");
        client.callHandler = ReflectionHelpers.<IRtmCallEventHandler>getField(manager, "mEventHandler");
        RtmStandIn.CallManager callManager = new RtmStandIn.CallManager();
        callManager.client = client;
        client.callManager = register(callManager);
        return client.callManager;
    }

    // ---- online status ----

    @Implementation
    protected int nativequeryPeersOnlineStatus(long nativeHandle, String[] peerIds, int count, long[] outRequestId) {
        Client client = get(nativeHandle, Client.class);
        synchronized (LOCK) {
            if (client.userId == null) {
                return QUERY_PEERS_ONLINE_STATUS_ERR.QUERY_PEERS_ONLINE_STATUS_ERR_USER_NOT_LOGGED_IN.swigValue();
            }
            if (count == 0) {
                return QUERY_PEERS_ONLINE_STATUS_ERR.QUERY_PEERS_ONLINE_STATUS_ERR_INVALID_ARGUMENT.swigValue();
            }
            List<RtmStandIn.Status> statuses = new ArrayList<>();
            for (String peerId : peerIds) {
                statuses.add(RtmStandIn.status(peerId));
            }
            long[] pointers = temporaries(statuses);
            long requestId = newId();
            outRequestId[0] = requestId;
            post(() -> client.target.onQueryPeersOnlineStatusResult(requestId, pointers, count, 0), pointers);
        }
        return QUERY_PEERS_ONLINE_STATUS_ERR.QUERY_PEERS_ONLINE_STATUS_ERR_OK.swigValue();
    }

    private static int subscription(Client client, String[] peerIds, long[] outRequestId, boolean subscribe) {
        synchronized (LOCK) {
            if (client.userId == null) {
                return PEER_SUBSCRIPTION_STATUS_ERR.PEER_SUBSCRIPTION_STATUS_ERR_USER_NOT_LOGGED_IN.swigValue();
            }
            if (peerIds.length == 0) {
                return PEER_SUBSCRIPTION_STATUS_ERR.PEER_SUBSCRIPTION_STATUS_ERR_INVALID_ARGUMENT.swigValue();
            }
            for (String peerId : peerIds) {
                if (subscribe) {
                    client.subscriptions.add(peerId);
                } else {
                    client.subscriptions.remove(peerId);
                }
            }
            return accept(client, outRequestId, RtmClientImpl::onSubscriptionRequestResult);
        }
    }

    @Implementation
    protected int nativesubscribePeersOnlineStatus(long nativeHandle, String[] peerIds, int count, long[] outRequestId) {
        return subscription(get(nativeHandle, Client.class), peerIds, outRequestId, true);
    }

    @Implementation
    protected int nativeunsubscribePeersOnlineStatus(long nativeHandle, String[] peerIds, int count, long[] outRequestId) {
        return subscription(get(nativeHandle, Client.class), peerIds, outRequestId, false);
    }

    @Implementation
    protected int nativequeryPeersBySubscriptionOption(long nativeHandle, int option, long[] outRequestId) {
        Client client = get(nativeHandle, Client.class);
        synchronized (LOCK) {
            if (client.userId == null) {
                return QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR.QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR_USER_NOT_LOGGED_IN.swigValue();
            }
            String[] peers = client.subscriptions.toArray(new String[0]);
            long requestId = newId();
            outRequestId[0] = requestId;
            post(() -> client.target.onQueryPeersBySubscriptionOptionResult(requestId, peers, peers.length, 0));
        }
        return QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR.QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR_OK.swigValue();
    }

    // ---- attributes ----

    /** Checks login and keys; returns an ATTRIBUTE_OPERATION_ERR value, OK to go on. Caller holds LOCK. */
    private static int checkAttributes(Client client, String channelId, List<String> keys) {
        if (client.userId == null) {
            return ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN.swigValue();
        }
        if ((channelId != null && MetaUtils.containsIllegals(channelId)) || keys.contains(null) || keys.contains("")) {
            return ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT.swigValue();
        }
        return ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_OK.swigValue();
    }

    private static List<String> keys(long[] attributes) {
        List<String> keys = new ArrayList<>();
        for (long attribute : attributes) {
            keys.add(get(attribute, Attr.class).key);
        }
        return keys;
    }

    /** Sets (after clearing when replace is set), deletes or clears the local user's attributes. */
    private static int writeUserAttributes(Client client, long[] attributes, String[] deleteKeys, boolean replace,
                                           long[] outRequestId, Result result) {
        List<String> keys = deleteKeys != null ? Arrays.asList(deleteKeys) : keys(attributes);
        synchronized (LOCK) {
            int err = checkAttributes(client, null, keys);
            if (err != 0) {
                return err;
            }
            Map<String, String> stored = RtmStandIn.userAttributes.computeIfAbsent(client.userId, id -> new LinkedHashMap<>());
            if (replace) {
                stored.clear();
            }
            stored.keySet().removeAll(deleteKeys != null ? keys : new ArrayList<String>());
            for (long attribute : attributes) {
                stored.put(get(attribute, Attr.class).key, get(attribute, Attr.class).value);
            }
            return accept(client, outRequestId, result);
        }
    }

    @Implementation
    protected int nativesetLocalUserAttributes(long nativeHandle, long[] rtmAttributeNativeHandleArray, int count, long[] outRequestId) {
        return writeUserAttributes(get(nativeHandle, Client.class), rtmAttributeNativeHandleArray, null, true, outRequestId, RtmClientImpl::onSetLocalUserAttributesResult);
    }

    @Implementation
    protected int nativeaddOrUpdateLocalUserAttributes(long nativeHandle, long[] rtmAttributeNativeHandleArray, int count, long[] outRequestId) {
        return writeUserAttributes(get(nativeHandle, Client.class), rtmAttributeNativeHandleArray, null, false, outRequestId, RtmClientImpl::onAddOrUpdateLocalUserAttributesResult);
    }

    @Implementation
    protected int nativedeleteLocalUserAttributesByKeys(long nativeHandle, String[] attributeKeys, int count, long[] outRequestId) {
        return writeUserAttributes(get(nativeHandle, Client.class), new long[0], attributeKeys, false, outRequestId, RtmClientImpl::onDeleteLocalUserAttributesResult);
    }

    @Implementation
    protected int nativeclearLocalUserAttributes(long nativeHandle, long[] outRequestId) {
        return writeUserAttributes(get(nativeHandle, Client.class), new long[0], null, true, outRequestId, RtmClientImpl::onClearLocalUserAttributesResult);
    }

    /** Answers with the attributes of an online user, all or those of the given keys. */
    private static int readUserAttributes(Client client, String userId, String[] keys, long[] outRequestId) {
        synchronized (LOCK) {
            int err = checkAttributes(client, null, keys == null ? new ArrayList<String>() : Arrays.asList(keys));
            if (err != 0) {
                return err;
            }
            long requestId = newId();
            outRequestId[0] = requestId;
            if (!users.containsKey(userId)) {
                int notFound = ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_USER_NOT_FOUND.swigValue();
                post(() -> client.target.onGetUserAttributesResult(requestId, userId, null, 0, notFound));
                return 0;
            }
            List<Attr> found = new ArrayList<>();
            for (Map.Entry<String, String> entry : RtmStandIn.userAttributes.getOrDefault(userId, new LinkedHashMap<>()).entrySet()) {
                if (keys == null || Arrays.asList(keys).contains(entry.getKey())) {
                    found.add(new Attr(entry.getKey(), entry.getValue(), userId));
                }
            }
            long[] pointers = temporaries(found);
            post(() -> client.target.onGetUserAttributesResult(requestId, userId, pointers, pointers.length, 0), pointers);
        }
        return 0;
    }

    @Implementation
    protected int nativegetUserAttributes(long nativeHandle, String userId, long[] outRequestId) {
        return readUserAttributes(get(nativeHandle, Client.class), userId, null, outRequestId);
    }

    @Implementation
    protected int nativegetUserAttributesByKeys(long nativeHandle, String userId, String[] attributeKeys, int count, long[] outRequestId) {
        return readUserAttributes(get(nativeHandle, Client.class), userId, attributeKeys, outRequestId);
    }

    @Implementation
    protected long nativeCreateChannelAttribute(long nativeHandle) {
        return register(new Attr());
    }

    /**
     * Sets (after clearing when replace is set), deletes or clears a channel's attributes, and
     * with the notification option, sends the channel's attributes to its members.
     */
    private static int writeChannelAttributes(Client client, String channelId, long[] attributes, String[] deleteKeys,
                                              boolean replace, long optionsHandle, long[] outRequestId, Result result) {
        List<String> keys = deleteKeys != null ? Arrays.asList(deleteKeys) : keys(attributes);
        boolean notify = get(optionsHandle, RtmStandIn.Options.class).notify;
        synchronized (LOCK) {
            int err = checkAttributes(client, channelId, keys);
            if (err != 0) {
                return err;
            }
            Channel channel = RtmStandIn.channel(channelId);
            if (replace) {
                channel.attributes.clear();
            }
            channel.attributes.keySet().removeAll(deleteKeys != null ? keys : new ArrayList<String>());
            for (long attribute : attributes) {
                Attr given = get(attribute, Attr.class);
                channel.attributes.put(given.key, new Attr(given.key, given.value, client.userId));
            }
            for (Session member : notify ? channel.members : new ArrayList<Session>()) {
                long[] pointers = temporaries(new ArrayList<>(channel.attributes.values()));
                RtmStandIn.postTo(member, target -> target.onAttributesUpdated(pointers), pointers);
            }
            return accept(client, outRequestId, result);
        }
    }

    @Implementation
    protected int nativesetChannelAttributes(long nativeHandle, String channelId, long[] rtmChannelAttributeNativeHandleArray, int count,
                                             long iChannelAttributeOptionsHandle, long[] outRequestId) {
        return writeChannelAttributes(get(nativeHandle, Client.class), channelId, rtmChannelAttributeNativeHandleArray, null, true,
                iChannelAttributeOptionsHandle, outRequestId, RtmClientImpl::onSetChannelAttributesResult);
    }

    @Implementation
    protected int nativeaddOrUpdateChannelAttributes(long nativeHandle, String channelId, long[] rtmChannelAttributeNativeHandleArray, int count,
                                                     long iChannelAttributeOptionsHandle, long[] outRequestId) {
        return writeChannelAttributes(get(nativeHandle, Client.class), channelId, rtmChannelAttributeNativeHandleArray, null, false,
                iChannelAttributeOptionsHandle, outRequestId, RtmClientImpl::onAddOrUpdateChannelAttributesResult);
    }

    @Implementation
    protected int nativedeleteChannelAttributesByKeys(long nativeHandle, String channelId, String[] attributeKeys, int count,
                                                      long iChannelAttributeOptionsHandle, long[] outRequestId) {
        return writeChannelAttributes(get(nativeHandle, Client.class), channelId, new long[0], attributeKeys, false,
                iChannelAttributeOptionsHandle, outRequestId, RtmClientImpl::onDeleteChannelAttributesResult);
    }

    @Implementation
    protected int nativeclearChannelAttributes(long nativeHandle, String channelId, long iChannelAttributeOptionsHandle, long[] outRequestId) {
        return writeChannelAttributes(get(nativeHandle, Client.class), channelId, new long[0], null, true,
                iChannelAttributeOptionsHandle, outRequestId, RtmClientImpl::onClearChannelAttributesResult);
    }

    private static int readChannelAttributes(Client client, String channelId, String[] keys, long[] outRequestId) {
        synchronized (LOCK) {
            int err = checkAttributes(client, channelId, keys == null ? new ArrayList<String>() : Arrays.asList(keys));
            if (err != 0) {
                return err;
            }
            List<Attr> found = new ArrayList<>();
            for (Attr attribute : RtmStandIn.channel(channelId).attributes.values()) {
                if (keys == null || Arrays.asList(keys).contains(attribute.key)) {
                    found.add(attribute);
                }
            }
            long[] pointers = temporaries(found);
            long requestId = newId();
            outRequestId[0] = requestId;
            post(() -> client.target.onGetChannelAttributesResult(requestId, pointers, pointers.length, 0), pointers);
        }
        return 0;
    }

    @Implementation
    protected int nativegetChannelAttributes(long nativeHandle, String channelId, long[] outRequestId) {
        return readChannelAttributes(get(nativeHandle, Client.class), channelId, null, outRequestId);
    }

    @Implementation
    protected int nativegetChannelAttributesByKeys(long nativeHandle, String channelId, String[] attributeKeys, int count, long[] outRequestId) {
        return readChannelAttributes(get(nativeHandle, Client.class), channelId, attributeKeys, outRequestId);
    }

    @Implementation
    protected int nativegetChannelMemberCount(long nativeHandle, String[] channelIds, int count, long[] outRequestId) {
        Client client = get(nativeHandle, Client.class);
        synchronized (LOCK) {
            if (client.userId == null) {
                return GET_CHANNEL_MEMBER_COUNT_ERR.GET_CHANNEL_MEMBER_COUNT_ERR_USER_NOT_LOGGED_IN.swigValue();
            }
            List<RtmStandIn.Member> counts = new ArrayList<>();
            for (String channelId : channelIds) {
                if (MetaUtils.containsIllegals(channelId)) {
                    return GET_CHANNEL_MEMBER_COUNT_ERR.GET_CHANNEL_MEMBER_COUNT_ERR_INVALID_ARGUMENT.swigValue();
                }
                Channel channel = RtmStandIn.channels.get(channelId);
                counts.add(RtmStandIn.member(null, channelId, channel == null ? 0 : channel.members.size()));
            }
            long[] pointers = temporaries(counts);
            long requestId = newId();
            outRequestId[0] = requestId;
            post(() -> client.target.onGetChannelMemberCountResult(requestId, pointers, pointers.length, 0), pointers);
        }
        return GET_CHANNEL_MEMBER_COUNT_ERR.GET_CHANNEL_MEMBER_COUNT_ERR_OK.swigValue();
    }

    // ---- settings: 0 when taken, -2 for an invalid argument, -1 without a service ----

    @Implementation
    protected int nativesetParameters(long nativeHandle, String parameter) {
        Client client = get(nativeHandle, Client.class);
        try {
            new JSONObject(parameter);
        } catch (JSONException | NullPointerException e) {
            return -2;
        }
        client.parameters = parameter;
        return client.target == null ? -1 : 0;
    }

    @Implementation
    protected int nativesetLogFile(long nativeHandle, String filePath) {
        Client client = get(nativeHandle, Client.class);
        File directory = filePath == null ? null : new File(filePath).getAbsoluteFile().getParentFile();
        if (directory == null || !directory.isDirectory()) {
            return -2;
        }
        client.logFile = filePath;
        return client.target == null ? -1 : 0;
    }

    @Implementation
    protected int nativesetLogFilter(long nativeHandle, int filter) {
        Client client = get(nativeHandle, Client.class);
        if (!Arrays.asList(RtmClient.LOG_FILTER_OFF, RtmClient.LOG_FILTER_INFO, RtmClient.LOG_FILTER_WARNING,
                RtmClient.LOG_FILTER_ERROR, RtmClient.LOG_FILTER_CRITICAL).contains(filter)) {
            return -2;
        }
        client.logFilter = filter;
        return client.target == null ? -1 : 0;
    }

    @Implementation
    protected int nativesetLogFileSize(long nativeHandle, int fileSizeInKBytes) {
        Client client = get(nativeHandle, Client.class);
        if (fileSizeInKBytes <= 0) {
            return -2;
        }
        client.logFileSize = fileSizeInKBytes;
        return client.target == null ? -1 : 0;
    }
}
