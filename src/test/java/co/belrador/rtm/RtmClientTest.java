/*
 * Runs each messaging job through the client: login and tokens, peer messages, online status, user
 * and channel attributes, channels, media upload and download, call invitations and settings. Each
 * async call gets a Result, whose latch lets the test block until onSuccess or onFailure and then
 * assert on the value or the error code. Listener events become text lines in an Events queue, and
 * tests wait for a line by prefix, so the text built in each callback is what the assertions
 * compare. Where a job has two sides, two clients log in as two users, each with its own Events.
 */
package co.belrador.rtm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import co.belrador.rtm.jni.ATTRIBUTE_OPERATION_ERR;
import co.belrador.rtm.jni.CANCEL_MEDIA_ERR_CODE;
import co.belrador.rtm.jni.CHANNEL_MESSAGE_ERR_CODE;
import co.belrador.rtm.jni.DOWNLOAD_MEDIA_ERR_CODE;
import co.belrador.rtm.jni.INVITATION_API_CALL_ERR_CODE;
import co.belrador.rtm.jni.JOIN_CHANNEL_ERR;
import co.belrador.rtm.jni.LOCAL_INVITATION_STATE;
import co.belrador.rtm.jni.LOGIN_ERR_CODE;
import co.belrador.rtm.jni.PEER_MESSAGE_ERR_CODE;
import co.belrador.rtm.jni.UPLOAD_MEDIA_ERR_CODE;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every messaging job as an app calls it, two clients in one process where a job has two sides. */
@RunWith(RobolectricTestRunner.class)
public class RtmClientTest {
    /**
     * JUnit makes a new instance per test method, so each test gets fresh names; alice, bob and
     * room share one number because only the first initializer increments.
     */
    private static final AtomicInteger run = new AtomicInteger();
    /** The server outlives a test: each test has its own user and channel names. */
    private final String alice = "alice" + run.incrementAndGet(), bob = "bob" + run.get(), room = "room" + run.get();

    /** A callback that waits for its result. */
    static class Result<T> implements ResultCallback<T> {
        /**
         * value and error are written on the callback thread and read after await; countDown and
         * await on the latch make the writes visible, so the fields need not be volatile.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T value;
        ErrorInfo error;

        public void onSuccess(T response) {
            value = response;
            done.countDown();
        }

        public void onFailure(ErrorInfo errorInfo) {
            error = errorInfo;
            done.countDown();
        }

        /**
         * Fails if no callback comes within 5 seconds or if onFailure ran, printing the error;
         * otherwise returns the success value, which is null for Void calls.
         */
        T get() throws InterruptedException {
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertNull(String.valueOf(error), error);
            return value;
        }

        /**
         * For calls expected to fail: waits like get, then returns the error code; if onSuccess
         * ran instead, error stays null and reading its code throws, failing the test.
         */
        int error() throws InterruptedException {
            assertTrue(done.await(5, TimeUnit.SECONDS));
            return error.getErrorCode();
        }
    }

    /** Records every event as text, with the last object that came with one. */
    static class Events implements RtmClientListener, RtmChannelListener, RtmCallEventListener {
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        volatile Object last;

        /**
         * last is written before the event is queued, so once await returns an event, last holds
         * that event's object or one from a later event.
         */
        void add(String event, Object object) {
            last = object;
            queue.add(event);
        }

        /** Waits for the next event starting with the prefix, skipping others. */
        String await(String prefix) throws InterruptedException {
            // Skipped events are consumed for good, and each poll waits up to 5 seconds anew, so a
            // steady flow of other events can stretch the total wait.
            for (String event; (event = queue.poll(5, TimeUnit.SECONDS)) != null; ) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
            throw new AssertionError("no event " + prefix);
        }

        public void onConnectionStateChanged(int state, int reason) { add("state " + state, null); }
        public void onMessageReceived(RtmMessage message, String peerId) {
            // A text message has an empty raw part, so "hi" gives "hi  false" with two spaces; a
            // raw message shows its description as text and its bytes after it, as in "d xy
            // false".
            add("peer " + peerId + " " + message.getText() + " " + new String(message.getRawMessage()) + " " + message.isOfflineMessage(), message);
        }
        public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) { add("file " + peerId + " " + message.getFileName(), message); }
        public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) { add("image " + peerId + " " + message.getWidth(), message); }
        /**
         * The request id is kept as last, so a test can match progress to the id of its upload.
         */
        public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) { add("up " + progress.currentSize + "/" + progress.totalSize, requestId); }
        public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) { add("down " + progress.currentSize + "/" + progress.totalSize, requestId); }
        public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) { add("status " + peersStatus, null); }
        public void onMemberCountUpdated(int memberCount) { add("count " + memberCount, null); }
        public void onAttributesUpdated(List<RtmChannelAttribute> attributes) { add("attributes " + attributes.size(), attributes); }
        public void onMessageReceived(RtmMessage message, RtmChannelMember from) { add("channel " + from.getUserId() + " " + message.getText(), message); }
        public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember from) { add("channel image " + message.getMediaId(), message); }
        public void onMemberJoined(RtmChannelMember member) { add("joined " + member.getUserId(), member); }
        public void onMemberLeft(RtmChannelMember member) { add("left " + member.getUserId(), member); }
        public void onLocalInvitationReceivedByPeer(LocalInvitation invitation) { add("received by peer", invitation); }
        public void onLocalInvitationAccepted(LocalInvitation invitation, String response) { add("accepted " + response, invitation); }
        public void onLocalInvitationRefused(LocalInvitation invitation, String response) { add("refused " + response, invitation); }
        public void onLocalInvitationCanceled(LocalInvitation invitation) { add("canceled", invitation); }
        public void onLocalInvitationFailure(LocalInvitation invitation, int errorCode) { add("failure " + errorCode, invitation); }
        public void onRemoteInvitationReceived(RemoteInvitation invitation) { add("invited by " + invitation.getCallerId() + " " + invitation.getContent(), invitation); }
        public void onRemoteInvitationAccepted(RemoteInvitation invitation) { add("remote accepted", invitation); }
        public void onRemoteInvitationRefused(RemoteInvitation invitation) { add("remote refused", invitation); }
        public void onRemoteInvitationCanceled(RemoteInvitation invitation) { add("remote canceled", invitation); }
        public void onRemoteInvitationFailure(RemoteInvitation invitation, int errorCode) { add("remote failure " + errorCode, invitation); }
    }

    final Events aliceEvents = new Events(), bobEvents = new Events();

    /**
     * Creates a client with app id "app" that is not logged in; several tests use one to check the
     * not-logged-in errors.
     */
    RtmClient client(Events events) throws Exception {
        return RtmClient.createInstance(RuntimeEnvironment.getApplication(), "app", events);
    }

    RtmClient login(Events events, String userId) throws Exception {
        RtmClient client = client(events);
        Result<Void> done = new Result<>();
        client.login("token", userId, done);
        done.get();
        return client;
    }

    @Test
    public void createAndRelease() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> RtmClient.createInstance(RuntimeEnvironment.getApplication(), "", null));
        assertThrows(IllegalArgumentException.class, () -> RtmClient.createInstance(RuntimeEnvironment.getApplication(), null, null));
        RtmClient client = login(aliceEvents, alice);
        // The channel object stays in hand after release, but joining it then is rejected.
        RtmChannel channel = client.createChannel(room, null);
        client.release();
        Result<Void> join = new Result<>();
        channel.join(join);
        assertEquals(JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_REJECTED.swigValue(), join.error());
    }

    @Test
    public void loginRenewLogout() throws Exception {
        RtmClient client = login(aliceEvents, alice);
        // Login leads the listener to report state 3, and logout below leads to state 1.
        aliceEvents.await("state 3");
        Result<Void> again = new Result<>(), renew = new Result<>(), logout = new Result<>();
        client.login("token", alice, again);
        assertEquals(LOGIN_ERR_CODE.LOGIN_ERR_ALREADY_LOGIN.swigValue(), again.error());
        client.renewToken("token2", renew);
        renew.get();
        client.logout(logout);
        logout.get();
        aliceEvents.await("state 1");
        Result<Void> taken = new Result<>(), illegal = new Result<>();
        login(bobEvents, bob);
        // With bob already logged in on another client, this client cannot log in as bob; a user
        // id with a slash is an invalid argument.
        client.login("token", bob, taken);
        assertEquals(LOGIN_ERR_CODE.LOGIN_ERR_REJECTED.swigValue(), taken.error());
        client.login("token", "a/b", illegal);
        assertEquals(LOGIN_ERR_CODE.LOGIN_ERR_INVALID_ARGUMENT.swigValue(), illegal.error());
    }

    @Test
    public void peerMessages() throws Exception {
        RtmClient a = login(aliceEvents, alice), b = login(bobEvents, bob);
        Result<Void> text = new Result<>(), raw = new Result<>();
        a.sendMessageToPeer(bob, a.createMessage("hi"), text);
        text.get();
        assertEquals("peer " + alice + " hi  false", bobEvents.await("peer"));
        a.sendMessageToPeer(bob, a.createMessage(new byte[]{'x', 'y'}, "d"), new SendMessageOptions(), raw);
        raw.get();
        assertEquals("peer " + alice + " d xy false", bobEvents.await("peer"));
    }

    @Test
    public void peerMessageRules() throws Exception {
        RtmClient a = login(aliceEvents, alice);
        Result<Void> empty = new Result<>(), emptyPeer = new Result<>(), unknown = new Result<>(), kept = new Result<>();
        // An empty message is invalid, an empty peer id is a general failure, and a peer not
        // logged in is unreachable.
        a.sendMessageToPeer(bob, a.createMessage(), empty);
        assertEquals(PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_INVALID_MESSAGE.swigValue(), empty.error());
        a.sendMessageToPeer("", a.createMessage("hi"), emptyPeer);
        assertEquals(PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_FAILURE.swigValue(), emptyPeer.error());
        a.sendMessageToPeer(bob, a.createMessage("lost"), unknown);
        assertEquals(PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_PEER_UNREACHABLE.swigValue(), unknown.error());
        // With offline messaging on, the send reports through onFailure with the cached-by-server
        // code, and the message is delivered once bob logs in, flagged as offline.
        SendMessageOptions offline = new SendMessageOptions();
        offline.enableOfflineMessaging = true;
        a.sendMessageToPeer(bob, a.createMessage("later"), offline, kept);
        assertEquals(PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_CACHED_BY_SERVER.swigValue(), kept.error());
        login(bobEvents, bob);
        assertEquals("peer " + alice + " later  true", bobEvents.await("peer"));
        Result<Void> loggedOut = new Result<>();
        // A fresh client that never logged in cannot send, whichever client built the message.
        client(aliceEvents).sendMessageToPeer(bob, a.createMessage("hi"), loggedOut);
        assertEquals(PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN.swigValue(), loggedOut.error());
    }

    @Test
    public void onlineStatus() throws Exception {
        RtmClient a = login(aliceEvents, alice);
        Result<Map<String, Boolean>> query = new Result<>();
        a.queryPeersOnlineStatus(new HashSet<>(Arrays.asList(alice, bob)), query);
        // Only alice is logged in at this point, so she is online and bob is not; query.value is
        // read directly because get has already waited.
        assertEquals(true, query.get().get(alice));
        assertEquals(false, query.value.get(bob));
        Result<Void> subscribe = new Result<>(), unsubscribe = new Result<>(), logout = new Result<>();
        a.subscribePeersOnlineStatus(Collections.singleton(bob), subscribe);
        subscribe.get();
        RtmClient b = login(bobEvents, bob);
        // Subscribing to bob makes his later login and logout arrive as status events on alice's
        // listener.
        assertEquals("status {" + bob + "=" + PeerOnlineState.ONLINE + "}", aliceEvents.await("status"));
        b.logout(logout);
        assertEquals("status {" + bob + "=" + PeerOnlineState.OFFLINE + "}", aliceEvents.await("status"));
        Result<Set<String>> subscribed = new Result<>(), other = new Result<>(), after = new Result<>();
        // Option 0 lists bob as subscribed; option 1 fails, and error() here only checks that the
        // call completed with a failure.
        a.queryPeersBySubscriptionOption(0, subscribed);
        assertEquals(Collections.singleton(bob), subscribed.get());
        a.queryPeersBySubscriptionOption(1, other);
        other.error();
        a.unsubscribePeersOnlineStatus(Collections.singleton(bob), unsubscribe);
        unsubscribe.get();
        a.queryPeersBySubscriptionOption(0, after);
        assertTrue(after.get().isEmpty());
    }

    @Test
    public void userAttributes() throws Exception {
        RtmClient a = login(aliceEvents, alice), b = login(bobEvents, bob);
        Result<Void> set = new Result<>(), add = new Result<>(), delete = new Result<>(), clear = new Result<>();
        a.setLocalUserAttributes(Arrays.asList(new RtmAttribute("k1", "v1"), new RtmAttribute("k2", "v2")), set);
        set.get();
        a.addOrUpdateLocalUserAttributes(Collections.singletonList(new RtmAttribute("k1", "v3")), add);
        add.get();
        Result<List<RtmAttribute>> all = new Result<>(), byKeys = new Result<>(), cleared = new Result<>();
        b.getUserAttributes(alice, all);
        // The add replaced k1's value and kept k2, so there are still two attributes, with k1
        // first.
        assertEquals("v3", all.get().get(0).getValue());
        assertEquals(2, all.value.size());
        a.deleteLocalUserAttributesByKeys(Collections.singletonList("k1"), delete);
        delete.get();
        // Asking for a deleted key together with a kept one returns just the kept one.
        b.getUserAttributesByKeys(alice, Arrays.asList("k1", "k2"), byKeys);
        assertEquals("k2", byKeys.get().get(0).getKey());
        assertEquals(1, byKeys.value.size());
        a.clearLocalUserAttributes(clear);
        clear.get();
        b.getUserAttributes(alice, cleared);
        assertTrue(cleared.get().isEmpty());
    }

    @Test
    public void attributeRules() throws Exception {
        RtmClient a = login(aliceEvents, alice);
        Result<Void> none = new Result<>(), emptyKey = new Result<>(), loggedOut = new Result<>(), noKeys = new Result<>();
        // Each call here fails with its own code: an empty list, an empty key and a null key list
        // are invalid arguments, a client not logged in is refused, and bob is not found because
        // he never logs in during this test.
        a.setLocalUserAttributes(new ArrayList<>(), none);
        assertEquals(ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT.swigValue(), none.error());
        a.addOrUpdateChannelAttributes(room, Collections.singletonList(new RtmChannelAttribute("", "v")), new ChannelAttributeOptions(), emptyKey);
        assertEquals(ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT.swigValue(), emptyKey.error());
        a.deleteChannelAttributesByKeys(room, null, new ChannelAttributeOptions(), noKeys);
        assertEquals(ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT.swigValue(), noKeys.error());
        client(bobEvents).clearLocalUserAttributes(loggedOut);
        assertEquals(ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN.swigValue(), loggedOut.error());
        Result<List<RtmAttribute>> unknown = new Result<>();
        a.getUserAttributes(bob, unknown);
        assertEquals(ATTRIBUTE_OPERATION_ERR.ATTRIBUTE_OPERATION_ERR_USER_NOT_FOUND.swigValue(), unknown.error());
    }

    @Test
    public void channelAttributesAndMemberCounts() throws Exception {
        RtmClient a = login(aliceEvents, alice), b = login(bobEvents, bob);
        Result<Void> joined = new Result<>(), set = new Result<>(), add = new Result<>(), delete = new Result<>(), clear = new Result<>();
        b.createChannel(room, bobEvents).join(joined);
        joined.get();
        // Options built with true lead to an attributes event for channel members; bob has joined,
        // so he receives one after each call that uses them.
        ChannelAttributeOptions notify = new ChannelAttributeOptions(true);
        a.setChannelAttributes(room, Arrays.asList(new RtmChannelAttribute("k1", "v1"), new RtmChannelAttribute("k2", "v2")), notify, set);
        set.get();
        assertEquals("attributes 2", bobEvents.await("attributes"));
        // This update uses default options, and the next attributes event bob sees reports 1,
        // after the delete, so this update produced no event of its own.
        a.addOrUpdateChannelAttributes(room, Collections.singletonList(new RtmChannelAttribute("k1", "v3")), new ChannelAttributeOptions(), add);
        add.get();
        Result<List<RtmChannelAttribute>> all = new Result<>(), byKeys = new Result<>(), cleared = new Result<>();
        b.getChannelAttributes(room, all);
        assertEquals("v3", all.get().get(0).getValue());
        assertEquals(alice, all.value.get(0).getLastUpdateUserId());
        a.deleteChannelAttributesByKeys(room, Collections.singletonList("k1"), notify, delete);
        delete.get();
        assertEquals("attributes 1", bobEvents.await("attributes"));
        b.getChannelAttributesByKeys(room, Arrays.asList("k1", "k2"), byKeys);
        assertEquals(1, byKeys.get().size());
        a.clearChannelAttributes(room, notify, clear);
        clear.get();
        assertEquals("attributes 0", bobEvents.await("attributes"));
        b.getChannelAttributes(room, cleared);
        assertTrue(cleared.get().isEmpty());
        Result<List<RtmChannelMemberCount>> counts = new Result<>();
        // Only bob has joined room and nobody joined the second name, giving counts 1 and 0 in
        // request order.
        a.getChannelMemberCount(Arrays.asList(room, "empty" + room), counts);
        assertEquals(1, counts.get().get(0).getMemberCount());
        assertEquals(0, counts.value.get(1).getMemberCount());
    }

    @Test
    public void channels() throws Exception {
        RtmClient a = login(aliceEvents, alice), b = login(bobEvents, bob);
        RtmChannel channelA = a.createChannel(room, aliceEvents), channelB = b.createChannel(room, bobEvents);
        // Creating a channel with an id the client already holds returns the same channel, even
        // with a null listener.
        assertEquals(channelA, a.createChannel(room, null));
        Result<Void> joinA = new Result<>(), joinB = new Result<>(), send = new Result<>(), leave = new Result<>();
        channelA.join(joinA);
        joinA.get();
        channelB.join(joinB);
        joinB.get();
        assertEquals("joined " + bob, aliceEvents.await("joined"));
        // Alice's listener gets bob's join and then a member count of 2; leaving gives the
        // matching left event and count 1.
        assertEquals("count 2", aliceEvents.await("count"));
        channelA.sendMessage(a.createMessage("hello"), send);
        send.get();
        assertEquals("channel " + alice + " hello", bobEvents.await("channel"));
        Result<List<RtmChannelMember>> members = new Result<>();
        channelB.getMembers(members);
        assertEquals(2, members.get().size());
        assertEquals(room, members.value.get(0).getChannelId());
        channelB.leave(leave);
        leave.get();
        assertEquals("left " + bob, aliceEvents.await("left"));
        assertEquals("count 1", aliceEvents.await("count"));
        channelA.release();
        // Once released, the id can be created again and gives a new channel.
        assertNotEquals(channelA, a.createChannel(room, null));
    }

    @Test
    public void channelRules() throws Exception {
        RtmClient a = client(aliceEvents);
        // A name with a slash or of 65 characters makes createChannel return null; creating needs
        // no login, but joining does.
        assertNull(a.createChannel("a/b", null));
        assertNull(a.createChannel(new String(new char[65]).replace('\0', 'x'), null));
        Result<Void> loggedOut = new Result<>(), notJoined = new Result<>();
        RtmChannel channel = a.createChannel(room, null);
        channel.join(loggedOut);
        assertEquals(JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN.swigValue(), loggedOut.error());
        RtmClient b = login(bobEvents, bob);
        b.createChannel(room, null).sendMessage(b.createMessage("hi"), notJoined);
        assertEquals(CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_FAILURE.swigValue(), notJoined.error());
        // With the channel created just above, bob now holds 20 channels; the 21st creation
        // throws.
        for (int i = 0; i < 19; i++) {
            b.createChannel(room + "x" + i, null);
        }
        assertThrows(RuntimeException.class, () -> b.createChannel(room + "full", null));
    }

    @Test
    public void fileAndImageMessages() throws Exception {
        RtmClient a = login(aliceEvents, alice), b = login(bobEvents, bob);
        File file = File.createTempFile("photo", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        Result<RtmImageMessage> upload = new Result<>();
        // The upload call fills in this request id, and the progress event carries the same id.
        RtmRequestId uploadId = new RtmRequestId();
        a.createImageMessageByUploading(file.getPath(), uploadId, upload);
        assertEquals("up 3/3", aliceEvents.await("up"));
        assertEquals(uploadId.getRequestId(), aliceEvents.last);
        RtmImageMessage image = upload.get();
        assertEquals(3, image.getSize());
        // The width set by the sender arrives on bob's side with the message.
        image.setWidth(640);
        Result<Void> send = new Result<>(), toFile = new Result<>();
        a.sendMessageToPeer(bob, image, send);
        send.get();
        assertEquals("image " + alice + " 640", bobEvents.await("image"));
        // bob's last event is the image, so its media id can be taken for the downloads below.
        String mediaId = ((RtmImageMessage) bobEvents.last).getMediaId();
        // A file message built from the media id has the uploaded file's name; an unknown media id
        // gives null.
        assertEquals(file.getName(), b.createFileMessageByMediaId(mediaId).getFileName());
        assertNull(b.createImageMessageByMediaId("unknown"));
        Result<byte[]> memory = new Result<>();
        b.downloadMediaToMemory(mediaId, new RtmRequestId(), memory);
        assertArrayEquals(new byte[]{1, 2, 3}, memory.get());
        File target = new File(file.getPath() + ".copy");
        b.downloadMediaToFile(mediaId, target.getPath(), new RtmRequestId(), toFile);
        toFile.get();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(target.toPath()));
    }

    /**
     * Wraps a raw request id from a progress callback so it can be passed to the cancel calls.
     */
    static RtmRequestId id(long requestId) {
        RtmRequestId id = new RtmRequestId();
        id.setRequestId(requestId);
        return id;
    }

    @Test
    public void cancelTransfers() throws Exception {
        File file = File.createTempFile("doc", ".txt");
        Files.write(file.toPath(), new byte[]{4, 5});
        Result<Void> cancelUpload = new Result<>(), cancelDownload = new Result<>();
        // A one-element array lets the listener reach the client that login returns; progress only
        // comes after an upload starts, by which time a[0] is set.
        RtmClient[] a = new RtmClient[1];
        a[0] = login(new Events() {
            // Cancels the transfer from its own progress event, so the cancel lands while it is
            // running.
            @Override
            public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) {
                a[0].cancelMediaUpload(id(requestId), cancelUpload);
            }

            @Override
            public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) {
                a[0].cancelMediaDownload(id(requestId), cancelDownload);
            }
        }, alice);
        Result<RtmFileMessage> upload = new Result<>(), stored = new Result<>(), missing = new Result<>();
        a[0].createFileMessageByUploading(file.getPath(), new RtmRequestId(), upload);
        cancelUpload.get();
        assertEquals(UPLOAD_MEDIA_ERR_CODE.UPLOAD_MEDIA_ERR_CANCELED.swigValue(), upload.error());
        // Bob uploads the file so there is stored media for alice to download and cancel.
        login(bobEvents, bob).createFileMessageByUploading(file.getPath(), new RtmRequestId(), stored);
        Result<byte[]> download = new Result<>();
        a[0].downloadMediaToMemory(stored.get().getMediaId(), new RtmRequestId(), download);
        cancelDownload.get();
        assertEquals(DOWNLOAD_MEDIA_ERR_CODE.DOWNLOAD_MEDIA_ERR_CANCELED.swigValue(), download.error());
        Result<Void> unknown = new Result<>();
        // A request id that no transfer has is reported as not existing, and uploading a missing
        // file is an invalid argument.
        a[0].cancelMediaDownload(id(12345678), unknown);
        assertEquals(CANCEL_MEDIA_ERR_CODE.CANCEL_MEDIA_ERR_NOT_EXIST.swigValue(), unknown.error());
        a[0].createFileMessageByUploading(file.getPath() + ".missing", new RtmRequestId(), missing);
        assertEquals(UPLOAD_MEDIA_ERR_CODE.UPLOAD_MEDIA_ERR_INVALID_ARGUMENT.swigValue(), missing.error());
    }

    @Test
    public void callInvitations() throws Exception {
        RtmClient a = login(aliceEvents, alice), b = login(bobEvents, bob);
        RtmCallManager caller = a.getRtmCallManager(), callee = b.getRtmCallManager();
        caller.setEventListener(aliceEvents);
        callee.setEventListener(bobEvents);
        // Sending succeeds once the server takes the invitation; bob then gets it with alice as
        // caller and the content set here.
        LocalInvitation invitation = caller.createLocalInvitation(bob);
        invitation.setContent("call me");
        Result<Void> send = new Result<>(), accept = new Result<>(), again = new Result<>();
        caller.sendLocalInvitation(invitation, send);
        send.get();
        assertEquals("invited by " + alice + " call me", bobEvents.await("invited"));
        aliceEvents.await("received by peer");
        // Alice's receipt event carries the very invitation object she sent.
        assertEquals(invitation, aliceEvents.last);
        // Relies on no bob event arriving after the invitation, as last holds only the latest
        // object.
        RemoteInvitation received = (RemoteInvitation) bobEvents.last;
        received.setResponse("ok");
        callee.acceptRemoteInvitation(received, accept);
        accept.get();
        bobEvents.await("remote accepted");
        assertEquals("accepted ok", aliceEvents.await("accepted"));
        // After acceptance the local invitation's state is accepted by remote, and refusing the
        // same remote invitation fails as already accepted.
        assertEquals(LOCAL_INVITATION_STATE.LOCAL_INVITATION_STATE_ACCEPTED_BY_REMOTE.swigValue(), invitation.getState());
        callee.refuseRemoteInvitation(received, again);
        assertEquals(INVITATION_API_CALL_ERR_CODE.INVITATION_API_CALL_ERR_ALREADY_ACCEPT.swigValue(), again.error());

        LocalInvitation second = caller.createLocalInvitation(bob);
        Result<Void> send2 = new Result<>(), cancel = new Result<>(), refuse = new Result<>();
        caller.sendLocalInvitation(second, send2);
        send2.get();
        bobEvents.await("invited");
        caller.cancelLocalInvitation(second, cancel);
        cancel.get();
        // Cancelling is reported on both sides, and refusing afterwards fails as already ended.
        aliceEvents.await("canceled");
        bobEvents.await("remote canceled");
        callee.refuseRemoteInvitation((RemoteInvitation) bobEvents.last, refuse);
        assertEquals(INVITATION_API_CALL_ERR_CODE.INVITATION_API_CALL_ERR_ALREADY_END.swigValue(), refuse.error());

        LocalInvitation third = caller.createLocalInvitation(bob);
        Result<Void> send3 = new Result<>(), refused = new Result<>();
        caller.sendLocalInvitation(third, send3);
        bobEvents.await("invited");
        callee.refuseRemoteInvitation((RemoteInvitation) bobEvents.last, refused);
        refused.get();
        // No response was set, so the refusal text is empty and the event reads "refused " with a
        // trailing space.
        assertEquals("refused ", aliceEvents.await("refused"));

        Result<Void> offline = new Result<>();
        // Inviting a user who never logs in still sends successfully, but the invitation then
        // fails through the failure event.
        caller.sendLocalInvitation(caller.createLocalInvitation("nobody" + room), offline);
        offline.get();
        aliceEvents.await("failure");
    }

    @Test
    public void settings() throws Exception {
        RtmClient a = client(aliceEvents);
        // These settings work on a client that is not logged in: each valid value returns 0, while
        // bad JSON, a log path in a missing directory, filter value 3 or a log size of 0 returns
        // -2.
        assertEquals(0, a.setParameters("{\"rtm.log_level\": 1}"));
        assertEquals(-2, a.setParameters("not json"));
        assertEquals(0, a.setLogFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "rtm.log").getPath()));
        assertEquals(-2, a.setLogFile("/no/such/dir/rtm.log"));
        assertEquals(0, a.setLogFilter(RtmClient.LOG_FILTER_WARNING));
        assertEquals(-2, a.setLogFilter(3));
        assertEquals(0, a.setLogFileSize(512));
        assertEquals(-2, a.setLogFileSize(0));
    }
}
