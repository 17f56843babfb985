/*
 * Entry points resolve each pointer through get, so a freed or unknown pointer yields a blank
 * object whose null client makes the call return its not-logged-in or invalid-argument code
 * instead of throwing. Each call updates the shared maps under LOCK, queues its callbacks and
 * returns its code at once; the callbacks run afterwards, one at a time, in the order they were
 * queued on the single daemon thread. Pointers registered only for one callback are freed once it
 * has run. postTo and toHandler drop a callback if the channel handler or the call manager is no
 * longer registered by then. An invitation's local and remote states start at idle and
 * invitation-received; sending moves it to received-by-remote or failure, and an answer or a
 * cancel then ends it.
 */
package co.belrador.rtm.internal;

import co.belrador.rtm.jni.CHANNEL_MESSAGE_ERR_CODE;
import co.belrador.rtm.jni.GET_MEMBERS_ERR;
import co.belrador.rtm.jni.ILocalCallInvitation;
import co.belrador.rtm.jni.INVITATION_API_CALL_ERR_CODE;
import co.belrador.rtm.jni.IRemoteCallInvitation;
import co.belrador.rtm.jni.IRtmCallEventHandler;
import co.belrador.rtm.jni.JOIN_CHANNEL_ERR;
import co.belrador.rtm.jni.LEAVE_CHANNEL_ERR;
import co.belrador.rtm.jni.LOCAL_INVITATION_ERR_CODE;
import co.belrador.rtm.jni.LOCAL_INVITATION_STATE;
import co.belrador.rtm.jni.MESSAGE_TYPE;
import co.belrador.rtm.jni.PEER_ONLINE_STATE;
import co.belrador.rtm.jni.REMOTE_INVITATION_ERR_CODE;
import co.belrador.rtm.jni.REMOTE_INVITATION_STATE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Stand-in for the native messaging service of meta_rtc_engine and the messaging server behind it,
 * which are not here. One in-memory server serves every client of this process: users and their
 * login, peer messages (kept for an offline peer when the sender asks), online status and
 * subscriptions, user and channel attributes, channels and their members, a media store, call
 * invitations. Native objects are Java objects kept under a pointer of their own. Each call
 * changes the server's state at once under LOCK and returns its code; results and events reach
 * the project's @CalledByNative methods later, from the stand-in's own thread, without LOCK held.
 */
public final class RtmStandIn {
    static final Object LOCK = new Object();
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final AtomicLong nextPointer = new AtomicLong(0x1000);
    private static final AtomicLong nextId = new AtomicLong(1);
    private static final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RtmStandIn");
        t.setDaemon(true);
        return t;
    });

    static final Map<String, Client> users = new HashMap<>();
    static final Map<String, List<Msg>> offlineMessages = new HashMap<>();
    static final Map<String, Map<String, String>> userAttributes = new HashMap<>();
    static final Map<String, Channel> channels = new HashMap<>();
    static final Map<String, Msg> media = new HashMap<>();

    /** A native service: one client of the server. */
    public static final class Client {
        RtmClientImpl target;
        String userId;
        final Set<String> subscriptions = new LinkedHashSet<>();
        final Set<Session> sessions = new HashSet<>();
        final Map<Long, Transfer> transfers = new HashMap<>();
        IRtmCallEventHandler callHandler;
        long callManager;
        String parameters, logFile;
        int logFilter, logFileSize;
    }

    /** A native channel object of one client, and its event handler. */
    public static final class Session {
        Client client;
        public String channelId;
        long handler;
    }

    static final class Channel {
        final Set<Session> members = new LinkedHashSet<>();
        final Map<String, Attr> attributes = new LinkedHashMap<>();
    }

    /** An upload or download in progress. */
    static final class Transfer {
        long id;
        boolean upload, toMemory, canceled;
        String path;
        Msg media;
    }

    /** A message of any type; for file and image messages, also a stored media item. */
    public static final class Msg implements Cloneable {
        public long id = nextId.getAndIncrement();
        public int type;
        public String text = "", mediaId = "", fileName = "", sender;
        public byte[] raw = new byte[0], thumbnail = new byte[0], data;
        public long size, ts;
        public int width, height, thumbnailWidth, thumbnailHeight;
        public boolean offline;

        boolean isEmpty() {
            return type == MESSAGE_TYPE.MESSAGE_TYPE_TEXT.swigValue() ? text.isEmpty()
                    : type == MESSAGE_TYPE.MESSAGE_TYPE_RAW.swigValue() && raw.length == 0;
        }

        Msg copy() {
            try {
                return (Msg) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Send options and channel attribute options. */
    public static final class Options {
        public boolean offline, historical, notify;
    }

    /** A user or channel attribute. */
    public static final class Attr {
        public String key = "", value = "", userId = "";
        public long ts;

        Attr(String key, String value, String userId) {
            this.key = key;
            this.value = value;
            this.userId = userId;
            this.ts = System.currentTimeMillis();
        }

        public Attr() {
        }
    }

    public static final class Member {
        public String userId, channelId;
        public int count;
    }

    public static final class Status {
        public String peerId;
        public int state;
    }

    public static final class CallManager {
        Client client;
    }

    /** One invitation, under two pointers: the caller's local one and the callee's remote one. */
    public static final class Invitation {
        public Client caller, callee;
        public String callerId = "", calleeId, content = "", channelId = "", response = "";
        public int localState = LOCAL_INVITATION_STATE.LOCAL_INVITATION_STATE_IDLE.swigValue();
        public int remoteState = REMOTE_INVITATION_STATE.REMOTE_INVITATION_STATE_INVITATION_RECEIVED.swigValue();
        long localPointer, remotePointer;
    }

    public static long register(Object object) {
        long pointer = nextPointer.getAndIncrement();
        objects.put(pointer, object);
        return pointer;
    }

    public static void free(long pointer) {
        objects.remove(pointer);
    }

    static boolean isLive(long pointer) {
        return objects.containsKey(pointer);
    }

    /** The object under the pointer, or a blank one when the pointer is 0, freed or of another kind. */
    public static <T> T get(long pointer, Class<T> type) {
        Object object = objects.get(pointer);
        if (type.isInstance(object)) {
            return type.cast(object);
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static long newId() {
        return nextId.getAndIncrement();
    }

    /**
     * Runs a delivery on the stand-in's thread, after the current call has returned. The
     * temporary objects handed to it are freed afterwards.
     */
    static void post(Runnable delivery, long... temporaries) {
        thread.execute(() -> {
            try {
                delivery.run();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                for (long pointer : temporaries) {
                    free(pointer);
                }
            }
        });
    }

    /** Pointers to copies of the objects, freed after the delivery that gets them. */
    static long[] temporaries(List<?> items) {
        long[] pointers = new long[items.size()];
        for (int i = 0; i < pointers.length; i++) {
            pointers[i] = register(items.get(i));
        }
        return pointers;
    }

    static Member member(String userId, String channelId, int count) {
        Member member = new Member();
        member.userId = userId;
        member.channelId = channelId;
        member.count = count;
        return member;
    }

    static Status status(String peerId) {
        Status status = new Status();
        status.peerId = peerId;
        status.state = (users.containsKey(peerId) ? PEER_ONLINE_STATE.PEER_ONLINE_STATE_ONLINE : PEER_ONLINE_STATE.PEER_ONLINE_STATE_OFFLINE).swigValue();
        return status;
    }

    static Channel channel(String channelId) {
        return channels.computeIfAbsent(channelId, id -> new Channel());
    }

    /** Delivers to a channel object unless its event handler was released meanwhile. */
    static void postTo(Session session, Consumer<RtmChannelImpl> delivery, long... temporaries) {
        post(() -> {
            Object handler = objects.get(session.handler);
            if (handler instanceof RtmChannelImpl) {
                delivery.accept((RtmChannelImpl) handler);
            }
        }, temporaries);
    }

    /** Tells the clients that subscribed to a user that the user logged in or out. */
    static void notifyWatchers(String userId) {
        for (Client watcher : users.values()) {
            if (watcher.subscriptions.contains(userId)) {
                long pointer = register(status(userId));
                post(() -> watcher.target.onPeersOnlineStatusChanged(new long[]{pointer}, 1), pointer);
            }
        }
    }

    static void deliverToPeer(Client peer, Msg message) {
        long pointer = register(message);
        post(() -> {
            if (message.type == MESSAGE_TYPE.MESSAGE_TYPE_FILE.swigValue()) {
                peer.target.onFileMessageReceivedFromPeer(message.sender, pointer);
            } else if (message.type == MESSAGE_TYPE.MESSAGE_TYPE_IMAGE.swigValue()) {
                peer.target.onImageMessageReceivedFromPeer(message.sender, pointer);
            } else {
                peer.target.onMessageReceivedFromPeer(message.sender, pointer);
            }
        }, pointer);
    }

    // ---- channels ----

    public static int join(long channelPointer) {
        Session session = get(channelPointer, Session.class);
        synchronized (LOCK) {
            if (session.client == null || session.client.userId == null) {
                return JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN.swigValue();
            }
            Channel channel = channel(session.channelId);
            if (!channel.members.add(session)) {
                return JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_ALREADY_JOINED.swigValue();
            }
            postTo(session, RtmChannelImpl::onJoinSuccess);
            announce(session, channel, true);
        }
        return JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_OK.swigValue();
    }

    public static int leave(long channelPointer) {
        Session session = get(channelPointer, Session.class);
        synchronized (LOCK) {
            if (session.client == null || session.client.userId == null) {
                return LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_USER_NOT_LOGGED_IN.swigValue();
            }
            if (!removeMember(session)) {
                return LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL.swigValue();
            }
            postTo(session, channel -> channel.onLeave(LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_OK.swigValue()));
        }
        return LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_OK.swigValue();
    }

    /** Releases a native channel; a member leaves the channel with it. */
    public static void release(long channelPointer) {
        Session session = get(channelPointer, Session.class);
        synchronized (LOCK) {
            removeMember(session);
            if (session.client != null) {
                session.client.sessions.remove(session);
            }
            free(channelPointer);
        }
    }

    /** Caller holds LOCK. */
    static boolean removeMember(Session session) {
        Channel channel = channels.get(session.channelId);
        if (channel == null || !channel.members.remove(session)) {
            return false;
        }
        announce(session, channel, false);
        return true;
    }

    /** Tells the other members that one joined or left, and every member the new count. */
    private static void announce(Session session, Channel channel, boolean joined) {
        for (Session other : channel.members) {
            if (other != session) {
                long pointer = register(member(session.client.userId, session.channelId, 0));
                postTo(other, joined ? target -> target.onMemberJoined(pointer) : target -> target.onMemberLeft(pointer), pointer);
            }
            int count = channel.members.size();
            postTo(other, target -> target.onMemberCountUpdated(count));
        }
    }

    public static int getMembers(long channelPointer) {
        Session session = get(channelPointer, Session.class);
        synchronized (LOCK) {
            if (session.client == null || session.client.userId == null) {
                return GET_MEMBERS_ERR.GET_MEMBERS_ERR_USER_NOT_LOGGED_IN.swigValue();
            }
            Channel channel = channels.get(session.channelId);
            if (channel == null || !channel.members.contains(session)) {
                return GET_MEMBERS_ERR.GET_MEMBERS_ERR_NOT_IN_CHANNEL.swigValue();
            }
            List<Member> members = new ArrayList<>();
            for (Session member : channel.members) {
                members.add(member(member.client.userId, member.channelId, 0));
            }
            long[] pointers = temporaries(members);
            postTo(session, target -> target.onGetMembers(pointers, GET_MEMBERS_ERR.GET_MEMBERS_ERR_OK.swigValue()), pointers);
        }
        return GET_MEMBERS_ERR.GET_MEMBERS_ERR_OK.swigValue();
    }

    /** Returns a CHANNEL_MESSAGE_ERR_CODE value. */
    public static int sendToChannel(long channelPointer, long messagePointer) {
        Session session = get(channelPointer, Session.class);
        Msg message = get(messagePointer, Msg.class).copy();
        synchronized (LOCK) {
            if (session.client == null || session.client.userId == null) {
                return CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_USER_NOT_LOGGED_IN.swigValue();
            }
            Channel channel = channels.get(session.channelId);
            if (channel == null || !channel.members.contains(session)) {
                return CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_FAILURE.swigValue();
            }
            if (message.isEmpty()) {
                return CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_INVALID_MESSAGE.swigValue();
            }
            message.sender = session.client.userId;
            message.ts = System.currentTimeMillis();
            for (Session other : channel.members) {
                if (other == session) {
                    continue;
                }
                long pointer = register(message);
                postTo(other, target -> {
                    if (message.type == MESSAGE_TYPE.MESSAGE_TYPE_FILE.swigValue()) {
                        target.onFileMessageReceived(message.sender, pointer);
                    } else if (message.type == MESSAGE_TYPE.MESSAGE_TYPE_IMAGE.swigValue()) {
                        target.onImageMessageReceived(message.sender, pointer);
                    } else {
                        target.onMessageReceived(message.sender, pointer);
                    }
                }, pointer);
            }
            long id = message.id;
            postTo(session, target -> target.onSendMessageResult(id, CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_OK.swigValue()));
        }
        return CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_OK.swigValue();
    }

    // ---- call invitations ----

    public static long createInvitation(long callManagerPointer, String calleeId) {
        CallManager manager = get(callManagerPointer, CallManager.class);
        if (manager.client == null || calleeId == null || calleeId.isEmpty()) {
            return 0;
        }
        Invitation invitation = new Invitation();
        invitation.caller = manager.client;
        invitation.calleeId = calleeId;
        invitation.localPointer = register(invitation);
        return invitation.localPointer;
    }

    /** Delivers to the call event handler of a client unless its call manager was released. */
    private static void toHandler(Client client, Consumer<IRtmCallEventHandler> delivery) {
        post(() -> {
            if (isLive(client.callManager)) {
                delivery.accept(client.callHandler);
            }
        });
    }

    static ILocalCallInvitation local(Invitation invitation) {
        return new ILocalCallInvitation(invitation.localPointer, false);
    }

    static IRemoteCallInvitation remote(Invitation invitation) {
        return new IRemoteCallInvitation(invitation.remotePointer, false);
    }

    /** Returns an INVITATION_API_CALL_ERR_CODE value; what follows comes as events. */
    public static int sendInvitation(long callManagerPointer, long invitationPointer) {
        CallManager manager = get(callManagerPointer, CallManager.class);
        Invitation invitation = get(invitationPointer, Invitation.class);
        synchronized (LOCK) {
            if (manager.client == null || invitation.caller != manager.client) {
                return INVITATION_API_CALL_ERR_CODE.INVITATION_API_CALL_ERR_INVALID_ARGUMENT.swigValue();
            }
            if (invitation.localState != LOCAL_INVITATION_STATE.LOCAL_INVITATION_STATE_IDLE.swigValue()) {
                return INVITATION_API_CALL_ERR_CODE.INVITATION_API_CALL_ERR_ALREADY_SENT.swigValue();
            }
            Client callee = users.get(invitation.calleeId);
            if (manager.client.userId == null || callee == null) {
                LOCAL_INVITATION_ERR_CODE error = manager.client.userId == null
                        ? LOCAL_INVITATION_ERR_CODE.LOCAL_INVITATION_ERR_NOT_LOGGEDIN : LOCAL_INVITATION_ERR_CODE.LOCAL_INVITATION_ERR_PEER_OFFLINE;
                invitation.localState = LOCAL_INVITATION_STATE.LOCAL_INVITATION_STATE_FAILURE.swigValue();
                toHandler(invitation.caller, handler -> handler.onLocalInvitationFailure(local(invitation), error));
            } else {
                invitation.callee = callee;
                invitation.callerId = manager.client.userId;
                invitation.remotePointer = register(invitation);
                invitation.localState = LOCAL_INVITATION_STATE.LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE.swigValue();
                toHandler(invitation.callee, handler -> handler.onRemoteInvitationReceived(remote(invitation)));
                toHandler(invitation.caller, handler -> handler.onLocalInvitationReceivedByPeer(local(invitation)));
            }
        }
        return INVITATION_API_CALL_ERR_CODE.INVITATION_API_CALL_ERR_OK.swigValue();
    }

    /** The callee accepts or refuses. */
    public static int answerInvitation(long callManagerPointer, long invitationPointer, boolean accept) {
        CallManager manager = get(callManagerPointer, CallManager.class);
        Invitation invitation = get(invitationPointer, Invitation.class);
        synchronized (LOCK) {
            if (manager.client == null || invitation.callee != manager.client) {
                return INVITATION_API_CALL_ERR_CODE.INVITATION_API_CALL_ERR_INVALID_ARGUMENT.swigValue();
            }
            if (invitation.remoteState == REMOTE_INVITATION_STATE.REMOTE_INVITATION_STATE_ACCEPTED.swigValue()) {
                return INVITATION_API_CALL_ERR_CODE.INVITATION_API_CALL_ERR_ALREADY_ACCEPT.swigValue();
            }
            if (invitation.remoteState != REMOTE_INVITATION_STATE.REMOTE_INVITATION_STATE_INVITATION_RECEIVED.swigValue()) {
                return INVITATION_API_CALL_ERR_CODE.INVITATION_API_CALL_ERR_ALREADY_END.swigValue();
            }
            String response = invitation.response;
            if (users.get(invitation.callerId) != invitation.caller) {
                invitation.remoteState = REMOTE_INVITATION_STATE.REMOTE_INVITATION_STATE_FAILURE.swigValue();
                toHandler(invitation.callee, handler -> handler.onRemoteInvitationFailure(remote(invitation), REMOTE_INVITATION_ERR_CODE.REMOTE_INVITATION_ERR_PEER_OFFLINE));
            } else if (accept) {
                invitation.remoteState = REMOTE_INVITATION_STATE.REMOTE_INVITATION_STATE_ACCEPTED.swigValue();
                invitation.localState = LOCAL_INVITATION_STATE.LOCAL_INVITATION_STATE_ACCEPTED_BY_REMOTE.swigValue();
                toHandler(invitation.callee, handler -> handler.onRemoteInvitationAccepted(remote(invitation)));
                toHandler(invitation.caller, handler -> handler.onLocalInvitationAccepted(local(invitation), response));
            } else {
                invitation.remoteState = REMOTE_INVITATION_STATE.REMOTE_INVITATION_STATE_REFUSED.swigValue();
                invitation.localState = LOCAL_INVITATION_STATE.LOCAL_INVITATION_STATE_REFUSED_BY_REMOTE.swigValue();
                toHandler(invitation.callee, handler -> handler.onRemoteInvitationRefused(remote(invitation)));
                toHandler(invitation.caller, handler -> handler.onLocalInvitationRefused(local(invitation), response));
            }
        }
        return INVITATION_API_CALL_ERR_CODE.INVITATION_API_CALL_ERR_OK.swigValue();
    }

    public static int cancelInvitation(long callManagerPointer, long invitationPointer) {
        CallManager manager = get(callManagerPointer, CallManager.class);
        Invitation invitation = get(invitationPointer, Invitation.class);
        synchronized (LOCK) {
            if (manager.client == null || invitation.caller != manager.client) {
                return INVITATION_API_CALL_ERR_CODE.INVITATION_API_CALL_ERR_INVALID_ARGUMENT.swigValue();
            }
            if (invitation.localState == LOCAL_INVITATION_STATE.LOCAL_INVITATION_STATE_IDLE.swigValue()) {
                return INVITATION_API_CALL_ERR_CODE.INVITATION_API_CALL_ERR_NOT_STARTED.swigValue();
            }
            if (invitation.localState == LOCAL_INVITATION_STATE.LOCAL_INVITATION_STATE_ACCEPTED_BY_REMOTE.swigValue()) {
                return INVITATION_API_CALL_ERR_CODE.INVITATION_API_CALL_ERR_ALREADY_ACCEPT.swigValue();
            }
            if (invitation.localState != LOCAL_INVITATION_STATE.LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE.swigValue()) {
                return INVITATION_API_CALL_ERR_CODE.INVITATION_API_CALL_ERR_ALREADY_END.swigValue();
            }
            invitation.localState = LOCAL_INVITATION_STATE.LOCAL_INVITATION_STATE_CANCELED.swigValue();
            invitation.remoteState = REMOTE_INVITATION_STATE.REMOTE_INVITATION_STATE_CANCELED.swigValue();
            toHandler(invitation.caller, handler -> handler.onLocalInvitationCanceled(local(invitation)));
            toHandler(invitation.callee, handler -> handler.onRemoteInvitationCanceled(remote(invitation)));
        }
        return INVITATION_API_CALL_ERR_CODE.INVITATION_API_CALL_ERR_OK.swigValue();
    }

    private RtmStandIn() {
    }
}
