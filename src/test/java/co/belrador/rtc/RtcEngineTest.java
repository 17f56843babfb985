/*
 * Covers the engine's core lifecycle under Robolectric: creating and destroying the singleton,
 * joining and leaving, argument checks, client roles, two engines in one channel, RtcChannel
 * events, user accounts and the background flag. Tests reach the engine only through its public
 * calls and observe it through Recorder, which turns each callback into a short string in a
 * blocking queue. await takes events from that queue by prefix, and uid pulls the uid out of one.
 * await, grantVoice and Recorder are also used by the other engine test classes. Audio and
 * internet permissions are granted before each test, and tearDown destroys the singleton and any
 * second engine.
 */
package co.belrador.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import co.belrador.rtc.internal.MetaRtcConfig;
import co.belrador.rtc.internal.RtcEngineImp;
import co.belrador.rtc.models.ChannelMediaOptions;
import co.belrador.rtc.models.RtcEngineConfig;
import co.belrador.rtc.models.UserInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RtcEngineTest {
    private static final String APP_ID = "app";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A second engine in the process, made through the public constructor.
     */
    private RtcEngineImp other;

    /**
     * Waits for the next event starting with prefix, skipping the others; fails after 5 s.
     */
    static String await(BlockingQueue<String> events, String prefix) throws InterruptedException {
        // Each poll waits up to 5 s, so the wait fails only once no event at all arrives for 5 s;
        // events that do not match are taken off the queue and are lost to later awaits.
        for (String event; (event = events.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (event.startsWith(prefix)) {
                return event;
            }
        }
        throw new AssertionError("no event " + prefix);
    }

    /**
     * Reads the third word as the uid: "join lobby 12" gives 12.
     */
    static int uid(String event) {
        String[] words = event.split(" ");
        return Integer.parseInt(words[2]);
    }

    /**
     * Records what the engine reports, in order, on the engine's event thread.
     */
    static class Recorder extends IRtcEngineEventHandler {
        /**
         * Written on the engine's event thread and polled by the test thread.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        String await(String prefix) throws InterruptedException {
            return RtcEngineTest.await(events, prefix);
        }

        @Override
        public void onMediaEngineLoadSuccess() {
            events.add("loaded");
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            // Both roles are kept so a check can see the move, e.g. "role 1 2".
            events.add("role " + oldRole + " " + newRole);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            events.add("join " + channel + " " + uid);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            // Only the user count of the leave stats is kept; it includes the engine itself.
            events.add("leave users " + stats.users);
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            events.add("state " + state);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            events.add("joined " + uid);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            events.add("offline " + uid);
        }

        @Override
        public void onLocalUserRegistered(int uid, String userAccount) {
            events.add("registered " + userAccount + " " + uid);
        }

        @Override
        public void onUserInfoUpdated(int uid, UserInfo userInfo) {
            events.add("info " + userInfo.userAccount + " " + userInfo.uid);
        }
    }

    /**
     * An app holds these to join a channel; CAMERA too once video is enabled.
     */
    static void grantVoice() {
        // Granted to the application through Robolectric's shadow, so a join passes the engine's
        // permission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.RECORD_AUDIO);
    }

    @Before
    public void grant() {
        grantVoice();
    }

    @After
    public void tearDown() {
        // destroy covers only the singleton; the engine built with new is destroyed on its own.
        RtcEngine.destroy();
        if (other != null) {
            other.doDestroy();
        }
    }

    @Test
    public void createThenDestroy() throws Exception {
        Recorder handler = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, handler);
        // loaded arrives once the media engine is up; only then is the handle checked.
        handler.await("loaded");
        assertNotEquals(0, engine.getNativeHandle());
        assertNotNull(RtcEngineImp.getSdkVersion());

        // A second create re-initialises the same engine with one more handler.
        Recorder second = new Recorder();
        // create on a live engine returns the same engine with the new handler added, so both
        // handlers get the role change below.
        assertSame(engine, RtcEngine.create(context, APP_ID, second));
        engine.setClientRole(1);
        handler.await("role");
        second.await("role");

        RtcEngine.destroy();
        // destroy clears the handle on the old object, and the following create from a config
        // builds a new engine.
        assertEquals(0, engine.getNativeHandle());
        RtcEngineConfig config = new RtcEngineConfig();
        config.mContext = context;
        config.mAppId = APP_ID;
        config.mEventHandler = new Recorder();
        RtcEngine next = RtcEngine.create(config);
        assertNotSame(engine, next);
        ((Recorder) config.mEventHandler).await("loaded");
    }

    @Test
    public void joinThenLeave() throws Exception {
        Recorder handler = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, handler);
        // uid 0 asks the engine to pick one; the pick is positive and appears in the join event.
        assertEquals(0, engine.joinChannel(null, "lobby", null, 0));
        String join = handler.await("join");
        assertTrue(uid(join) > 0);
        assertEquals("join lobby " + uid(join), join);
        // Connection state 3 follows the join and matches what getConnectionState answers.
        String connected = handler.await("state 3");
        assertEquals(connected, "state " + engine.getConnectionState());

        assertEquals(0, engine.leaveChannel());
        // The leave stats count one user, the engine itself.
        assertEquals("leave users 1", handler.await("leave"));
        String disconnected = handler.await("state");
        assertEquals(disconnected, "state " + engine.getConnectionState());
    }

    @Test
    public void refusedArguments() throws Exception {
        RtcEngine engine = RtcEngine.create(context, APP_ID, new Recorder());
        // A slash in the name, a negative uid and a null account are each refused with -2.
        assertEquals(-2, engine.joinChannel(null, "a/b", null, 0));
        assertEquals(-2, engine.joinChannel(null, "lobby", null, -1));
        assertEquals(-2, engine.registerLocalUserAccount(APP_ID, null));
        // An empty channel name gives no channel, and destroying it answers -102.
        assertNull(engine.createRtcChannel(""));
        assertEquals(-102, ((RtcEngineImp) engine).destroyRtcChannel(""));
    }

    @Test
    public void clientRoleChanges() throws Exception {
        Recorder handler = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, handler);
        assertEquals(0, engine.setChannelProfile(1));
        assertEquals(0, engine.setClientRole(1));
        // The first role event is checked only for its new role, 1.
        assertTrue(handler.await("role").endsWith(" 1"));
        assertEquals(0, engine.setClientRole(2));
        assertEquals("role 1 2", handler.await("role"));
    }

    @Test
    public void twoEnginesSeeEachOtherJoinLeaveAndSwitch() throws Exception {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, first);
        other = new RtcEngineImp(context, APP_ID, second);
        engine.joinChannel(null, "room", null, 7);
        first.await("join room 7");
        other.joinChannel(null, "room", null, 0);
        // other joined with uid 0, so its picked uid is read from its own join event.
        int otherUid = uid(second.await("join room"));
        assertEquals("joined 7", second.await("joined"));
        assertEquals("joined " + otherUid, first.await("joined"));

        other.leaveChannel();
        // other's leave counts two users, itself and 7.
        assertEquals("leave users 2", second.await("leave"));
        assertEquals("offline " + otherUid, first.await("offline"));

        // Switching leaves with the stats of the stay, then joins with the same uid.
        assertEquals(0, engine.switchChannel(null, "annex"));
        assertEquals("leave users 1", first.await("leave"));
        assertEquals("join annex 7", first.await("join"));
    }

    @Test
    public void rtcChannelEventsGoToTheChannelHandler() throws Exception {
        Recorder engineEvents = new Recorder();
        Recorder otherEvents = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, engineEvents);
        other = new RtcEngineImp(context, APP_ID, otherEvents);
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        other.joinChannel(null, "hall", null, 9);
        otherEvents.await("join hall 9");

        RtcChannel channel = engine.createRtcChannel("hall");
        assertEquals("hall", channel.channelId());
        // The handler is set before joinChannel so that the join event reaches it.
        channel.setRtcChannelEventHandler(new IRtcChannelEventHandler() {
            @Override
            public void onJoinChannelSuccess(RtcChannel rtcChannel, int uid, int elapsed) {
                events.add("join " + rtcChannel.channelId() + " " + uid);
            }

            @Override
            public void onUserJoined(RtcChannel rtcChannel, int uid, int elapsed) {
                events.add("joined " + uid);
            }

            @Override
            public void onLeaveChannel(RtcChannel rtcChannel, IRtcEngineEventHandler.RtcStats stats) {
                events.add("leave users " + stats.users);
            }
        });
        // The channel supplies its own id, so none is passed; uid 0 lets the engine pick.
        assertEquals(0, channel.joinChannel(null, null, 0, new ChannelMediaOptions()));
        int uid = uid(await(events, "join hall"));
        assertEquals("joined 9", await(events, "joined"));
        assertEquals("joined " + uid, otherEvents.await("joined"));

        assertEquals(0, channel.leaveChannel());
        // Two users in the stay: the channel and 9.
        assertEquals("leave users 2", await(events, "leave"));
        assertEquals("offline " + uid, otherEvents.await("offline"));
        assertEquals(0, channel.destroy());
        // None of the channel's events reached the engine's own handler.
        assertTrue(engineEvents.events.stream().noneMatch(e -> e.startsWith("join")));
    }

    @Test
    public void userAccountRegisteredLookedUpAndSeenByOthers() throws Exception {
        Recorder handler = new Recorder();
        Recorder otherEvents = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, handler);
        other = new RtcEngineImp(context, APP_ID, otherEvents);
        // Registering before any join gives the account a uid, which the registered event reports.
        assertEquals(0, engine.registerLocalUserAccount(APP_ID, "alice"));
        int uid = uid(handler.await("registered alice"));
        UserInfo byAccount = new UserInfo();
        // Once registered, the account and the uid can each be looked up from the other.
        assertEquals(0, engine.getUserInfoByUserAccount("alice", byAccount));
        assertEquals(uid, byAccount.uid);
        UserInfo byUid = new UserInfo();
        assertEquals(0, engine.getUserInfoByUid(uid, byUid));
        assertEquals("alice", byUid.userAccount);

        other.joinChannel(null, "club", null, 0);
        otherEvents.await("join club");
        assertEquals(0, engine.joinChannelWithUserAccount(null, "club", "alice"));
        // Joining by account uses the registered uid, and the user already in club learns the
        // account through info.
        assertEquals("join club " + uid, handler.await("join"));
        assertEquals("info alice " + uid, otherEvents.await("info"));
        // The default channel joined with the account has the channel's id and cannot be destroyed.
        assertEquals(-5, ((RtcEngineImp) engine).destroyRtcChannel("club"));
    }

    @Test
    public void backgroundFlagReachesTheLiveEngine() throws Exception {
        RtcEngine.create(context, APP_ID, new Recorder());
        Robolectric.buildActivity(Activity.class).setup().stop();
        // The flag is held as a Boolean in androidParameters, not as text.
        assertEquals(true, MetaRtcConfig.androidParameters.get("android_in_background"));
        // Sent to the engine, not queued for the next one.
        assertTrue(MetaRtcConfig.defaultParameters.isEmpty());
    }
}
