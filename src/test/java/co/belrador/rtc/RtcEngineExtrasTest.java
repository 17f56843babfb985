/*
 * Exercises the engine's less central features end to end under Robolectric: data streams, media
 * metadata, the engine's default RtcChannel, a create after a failed create, CDN publishing and
 * transcoding, stored settings and parameters, and the periodic statistics. Each test builds the
 * singleton through RtcEngine.create. Some tests add a far side, either a second engine made with
 * the public constructor or an RtcChannel of the engine. Callbacks are turned into short strings
 * in blocking queues by Recorder and ChannelRecorder and matched by prefix with
 * RtcEngineTest.await, which drops every event it skips. tearDown destroys the singleton and, when
 * one was made, the second engine.
 */
package co.belrador.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import co.belrador.rtc.internal.DeviceUtils;
import co.belrador.rtc.internal.RtcEngineImp;
import co.belrador.rtc.live.LiveTranscoding;
import co.belrador.rtc.models.ChannelMediaOptions;
import co.belrador.rtc.models.RtcEngineConfig;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's extras through RtcEngine.create: data streams, metadata, multi-channel with the
 * default channel, the factory after a failed create, CDN push, settings, parameters and the
 * periodic events.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcEngineExtrasTest {
    private static final String APP_ID = "app";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A second engine, made through the public constructor: the other side where an RtcChannel
     * of the engine cannot be, as for metadata, whose observer is the engine's own.
     */
    private RtcEngineImp other;

    /**
     * Adds the data-stream, CDN, transcoding and periodic callbacks to the base recorder, writing
     * each into the same queue so one await sees them in the order they came.
     */
    static class Recorder extends RtcEngineTest.Recorder {
        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            // The payload is turned back into text with the platform charset, so a test compares a
            // plain string such as "stream 4 <id> hello".
            events.add("stream " + uid + " " + streamId + " " + new String(data));
        }

        @Override
        public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
            events.add("rtmp " + url + " " + state);
        }

        @Override
        public void onTranscodingUpdated() {
            events.add("transcoding");
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            // Six space-separated fields follow the word, so split(" ") puts the duration at index
            // 4, app memory at 5 and CPU usage at 6, as periodicEventsWhileInAChannel reads them.
            events.add("stats " + stats.users + " " + stats.txBytes + " " + stats.rxBytes + " " + stats.duration
                    + " " + stats.memoryAppUsageInKbytes + " " + stats.cpuTotalUsage);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            events.add("quality " + uid + " " + txQuality + " " + rxQuality);
        }

        @Override
        public void onNetworkTypeChanged(int type) {
            events.add("network " + type);
        }
    }

    /**
     * Records what an RtcChannel of the engine reports through the SDK's channel callbacks.
     */
    static class ChannelRecorder extends IRtcChannelEventHandler {
        /**
         * Filled on the engine's event thread and read by the test thread, hence a thread-safe
         * queue.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        String await(String prefix) throws InterruptedException {
            return RtcEngineTest.await(events, prefix);
        }

        @Override
        public void onJoinChannelSuccess(RtcChannel rtcChannel, int uid, int elapsed) {
            events.add("join " + rtcChannel.channelId() + " " + uid);
        }

        @Override
        public void onStreamMessage(RtcChannel rtcChannel, int uid, int streamId, byte[] data) {
            events.add("stream " + uid + " " + streamId + " " + new String(data));
        }

        @Override
        public void onRtcStats(RtcChannel rtcChannel, IRtcEngineEventHandler.RtcStats stats) {
            // The trailing space closes the byte count, so the prefix "stats 2 0 5 " matches
            // exactly 5 received bytes and not 50 or 512.
            events.add("stats " + stats.users + " " + stats.txBytes + " " + stats.rxBytes + " ");
        }
    }

    /**
     * Hands over the bytes given, and records what it receives.
     */
    static class Metadata implements IMetadataObserver {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        final int max;
        final byte[] given;

        Metadata(int max, String given) {
            this.max = max;
            // Converted once; the same array is handed over on every send.
            this.given = given.getBytes();
        }

        @Override
        public int getMaxMetadataSize() {
            // The sender's cap: the receiver gets only this many bytes of what
            // onReadyToSendMetadata gives, so 3 cuts "cue-7" to "cue".
            return max;
        }

        @Override
        public byte[] onReadyToSendMetadata(long timeStampMs) {
            return given;
        }

        @Override
        public void onMetadataReceived(byte[] buffer, int uid, long timeStampMs) {
            // Keeps payload, sender uid and the timestamp given to sendMetadata, e.g. "cue from 4
            // at 1234".
            received.add(new String(buffer) + " from " + uid + " at " + timeStampMs);
        }
    }

    @Before
    public void grant() {
        RtcEngineTest.grantVoice();
    }

    @After
    public void tearDown() {
        // destroy covers only the singleton made by create; the engine built with new needs its
        // own doDestroy.
        RtcEngine.destroy();
        if (other != null) {
            other.doDestroy();
        }
    }

    /**
     * The second participant, an RtcChannel of the engine, joins room as uid 8, then the engine
     * as uid 4 (once the engine is in room, createRtcChannel("room") gives back its own channel).
     */
    private void joinWithChannel(RtcEngine engine, Recorder handler, ChannelRecorder channelEvents)
            throws Exception {
        RtcChannel channel = engine.createRtcChannel("room");
        channel.setRtcChannelEventHandler(channelEvents);
        channel.joinChannel(null, null, 8, new ChannelMediaOptions());
        channelEvents.await("join room 8");
        // From here room holds the engine as 4 and its separate channel as 8, the two users that
        // the stream and stats checks count.
        engine.joinChannel(null, "room", null, 4);
        handler.await("join room 4");
    }

    /**
     * The engine joins room as uid 4, then the other engine.
     */
    private RtcEngine joinBoth(Recorder handler, Recorder otherEvents) throws Exception {
        RtcEngine engine = RtcEngine.create(context, APP_ID, handler);
        // Built with the constructor, so it is a second engine beside the singleton and not the
        // object create would hand back.
        other = new RtcEngineImp(context, APP_ID, otherEvents);
        engine.joinChannel(null, "room", null, 4);
        handler.await("join room 4");
        // uid 0 lets the engine pick one, so the await below matches on the channel alone.
        other.joinChannel(null, "room", null, 0);
        otherEvents.await("join room");
        return engine;
    }

    @Test
    public void streamMessageReachesTheOtherParticipant() throws Exception {
        Recorder handler = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, handler);
        // Streams can be made before joining, and ids are handed out one after another: the next
        // one is stream + 1.
        int stream = engine.createDataStream(true, true);
        assertEquals(stream + 1, engine.createDataStream(false, false));
        // Sending is refused with -5 while not in a channel, even on a stream that exists.
        assertEquals(-5, engine.sendStreamMessage(stream, "early".getBytes()));
        other = new RtcEngineImp(context, APP_ID, new Recorder());
        // Another engine gets -2 for the same id: a stream id is valid only on the engine that
        // created it.
        assertEquals(-2, other.sendStreamMessage(stream, "not its own".getBytes()));

        ChannelRecorder channelEvents = new ChannelRecorder();
        joinWithChannel(engine, handler, channelEvents);
        // stream + 2 was never created, so it is refused with -2 even inside the channel.
        assertEquals(-2, engine.sendStreamMessage(stream + 2, "lost".getBytes()));
        assertEquals(0, engine.sendStreamMessage(stream, "hello".getBytes()));
        // The channel receives the text as from uid 4 on the sender's stream id.
        assertEquals("stream 4 " + stream + " hello", channelEvents.await("stream"));
    }

    @Test
    public void metadataGoesFromTheSendersObserverToTheOthers() throws Exception {
        Recorder otherEvents = new Recorder();
        RtcEngine engine = joinBoth(new Recorder(), otherEvents);
        Metadata sender = new Metadata(3, "cue-7");
        // The receiver's cap and payload are never used, since only the engine sends.
        Metadata receiver = new Metadata(-1, "");
        assertEquals(0, engine.registerMediaMetadataObserver(sender, 0));
        assertEquals(0, other.registerMediaMetadataObserver(receiver, 0));
        // The bytes passed here are empty; what goes out comes from the sender observer's
        // onReadyToSendMetadata, cut to its cap of 3.
        assertEquals(0, engine.sendMetadata(new byte[0], 0, 1234L));
        assertEquals("cue from 4 at 1234", receiver.received.poll(5, TimeUnit.SECONDS));
        // The sender's own observer receives nothing of what it sent.
        assertTrue(sender.received.isEmpty());
    }

    @Test
    public void createRtcChannelGivesTheEngineItsOwnChannel() throws Exception {
        RtcEngineTest.Recorder handler = new RtcEngineTest.Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, handler);
        engine.joinChannel(null, "hall", null, 3);
        handler.await("join hall 3");
        RtcChannel hall = engine.createRtcChannel("hall");
        assertEquals("hall", hall.channelId());
        // Asking again for the joined channel returns the same object, not a new one.
        assertSame(hall, engine.createRtcChannel("hall"));

        engine.switchChannel(null, "annex");
        handler.await("join annex 3");
        // After switchChannel the default channel object moves with the engine: asking for annex
        // returns it, with its id now annex.
        assertSame(hall, engine.createRtcChannel("annex"));
        assertEquals("annex", hall.channelId());
        // hall is no longer the engine's channel, so a separate RtcChannel is made for it.
        RtcChannel old = engine.createRtcChannel("hall");
        assertNotSame(hall, old);
        assertEquals("hall", old.channelId());
        // The base recorder logs other users as "joined"; none here shows that the default channel
        // never appears as a second user.
        assertTrue(handler.events.stream().noneMatch(e -> e.startsWith("joined")));
    }

    @Test
    public void destroyRtcChannelRefusesTheDefaultChannelOnly() throws Exception {
        RtcEngineTest.Recorder handler = new RtcEngineTest.Recorder();
        RtcEngineImp engine = (RtcEngineImp) RtcEngine.create(context, APP_ID, handler);
        engine.joinChannel(null, "hall", null, 0);
        // -5 for the channel the engine is in.
        assertEquals(-5, engine.destroyRtcChannel("hall"));
        engine.switchChannel(null, "annex");
        assertEquals(-5, engine.destroyRtcChannel("annex"));
        // After the switch hall is an ordinary channel and can be destroyed; only the current one,
        // annex, is refused.
        assertEquals(0, engine.destroyRtcChannel("hall"));
        engine.leaveChannel();
        // Once the engine has left there is no default channel, so annex is destroyed too.
        assertEquals(0, engine.destroyRtcChannel("annex"));
    }

    @Test
    public void createAfterAFailedCreateGivesAWorkingEngine() throws Exception {
        RtcEngine dead = RtcEngine.create(context, "", new RtcEngineTest.Recorder());
        // An empty app id leaves an engine with no native handle, and its calls answer -7 instead
        // of throwing.
        assertEquals(0, dead.getNativeHandle());
        assertEquals(-7, dead.setClientRole(1));

        RtcEngineTest.Recorder handler = new RtcEngineTest.Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, handler);
        // The failed engine is not kept: the next create builds a new engine with a handle, and
        // that engine reports its role change.
        assertNotSame(dead, engine);
        assertNotEquals(0, engine.getNativeHandle());
        assertEquals(0, engine.setClientRole(1));
        handler.await("role");
    }

    @Test
    public void publishStreamUrlAndTranscoding() throws Exception {
        Recorder handler = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, handler);
        assertEquals(0, engine.addPublishStreamUrl("rtmp://cdn/live", true));
        // State 1 once the URL is added and 0 once it is removed; a second remove of the same URL
        // gives -2 because it is no longer published.
        assertEquals("rtmp rtmp://cdn/live 1", handler.await("rtmp"));
        assertEquals(0, engine.removePublishStreamUrl("rtmp://cdn/live"));
        assertEquals("rtmp rtmp://cdn/live 0", handler.await("rtmp"));
        assertEquals(-2, engine.removePublishStreamUrl("rtmp://cdn/live"));

        LiveTranscoding transcoding = new LiveTranscoding();
        transcoding.width = 640;
        LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
        user.uid = 4;
        user.width = 320;
        user.height = 180;
        transcoding.getUsers().add(user);
        assertEquals(0, engine.setLiveTranscoding(transcoding));
        handler.await("transcoding");
        // The transcoding is kept as JSON under live_transcoding, with the users under
        // transcodingUsers; here width 640 and the first user's height 180.
        JSONObject kept = new JSONObject(engine.getParameter("live_transcoding", null));
        assertEquals(640, kept.getInt("width"));
        assertEquals(180, kept.getJSONArray("transcodingUsers").getJSONObject(0).getInt("height"));
    }

    @Test
    public void transcodingChecks() throws Exception {
        RtcEngine engine = RtcEngine.create(context, APP_ID, new Recorder());
        // A null transcoding is answered with -2.
        assertEquals(-2, engine.setLiveTranscoding(null));
        LiveTranscoding transcoding = new LiveTranscoding();
        transcoding.getUsers().add(new LiveTranscoding.TranscodingUser());
        // A user left at its defaults makes the call throw rather than return a code.
        assertThrows(IllegalArgumentException.class, () -> engine.setLiveTranscoding(transcoding));
    }

    @Test
    public void fallbackOptionsAndUserPriority() throws Exception {
        RtcEngine engine = RtcEngine.create(context, APP_ID, new Recorder());
        // Only some values pass, and the refused ones give -2: publish fallback 2 but not 3,
        // subscribe fallback 1 but not -1, user priority 1 but not 50.
        assertEquals(0, engine.setLocalPublishFallbackOption(2));
        assertEquals(-2, engine.setLocalPublishFallbackOption(3));
        assertEquals(0, engine.setRemoteSubscribeFallbackOption(1));
        assertEquals(-2, engine.setRemoteSubscribeFallbackOption(-1));
        assertEquals(0, engine.setRemoteUserPriority(9, 1));
        assertEquals(-2, engine.setRemoteUserPriority(9, 50));
        // Accepted values are kept as parameters; the priority key ends in the uid, here
        // remote_user_priority.9.
        assertEquals("2", engine.getParameter("local_publish_fallback", null));
        assertEquals("1", engine.getParameter("remote_subscribe_fallback", null));
        assertEquals("1", engine.getParameter("remote_user_priority.9", null));
    }

    @Test
    public void settingsAndCallFeedback() throws Exception {
        Recorder handler = new Recorder();
        RtcEngineConfig config = new RtcEngineConfig();
        config.mContext = context;
        config.mAppId = APP_ID;
        config.mEventHandler = handler;
        config.mLogConfig.filePath = "/tmp/sdk.log";
        RtcEngine engine = RtcEngine.create(config);
        // The log path from the config reads back as log_file; log_file_size, never set in the
        // config, reads 1024.
        assertEquals("/tmp/sdk.log", engine.getParameter("log_file", null));
        assertEquals("1024", engine.getParameter("log_file_size", null));
        assertEquals(0, engine.setLogFilter(15));
        assertEquals("15", engine.getParameter("log_filter", null));
        // The secret and the mode are kept as given and read back through getParameter.
        assertEquals(0, engine.setEncryptionSecret("s3cret"));
        assertEquals(0, engine.setEncryptionMode("aes-128-xts"));
        assertEquals("s3cret", engine.getParameter("encryption_secret", null));
        assertEquals("aes-128-xts", engine.getParameter("encryption_mode", null));
        assertEquals(0, engine.startDumpVideoReceiveTrack(9, "/tmp/track"));
        // The dump setting is JSON holding the path under file; stopping removes the parameter, so
        // it then reads null.
        assertEquals("/tmp/track", new JSONObject(engine.getParameter("dump_receive_track", null)).getString("file"));
        assertEquals(0, engine.stopDumpVideoReceiveTrack());
        assertNull(engine.getParameter("dump_receive_track", null));

        // A call id exists only after a join, and each new join makes a new one.
        assertNull(engine.getCallId());
        engine.joinChannel(null, "desk", null, 0);
        String first = engine.getCallId();
        assertNotNull(first);
        engine.leaveChannel();
        engine.joinChannel(null, "desk", null, 0);
        assertNotEquals(first, engine.getCallId());
        // Feedback may name an earlier call id as well as the current one; an id the engine never
        // issued gives -2.
        assertEquals(0, engine.rate(first, 5, "clear"));
        assertEquals(0, engine.complain(engine.getCallId(), "echo"));
        assertEquals(-2, engine.rate("unknown", 1, "?"));
        assertEquals(-2, engine.complain("unknown", "?"));
    }

    @Test
    public void parametersAreKeptAndAnswered() throws Exception {
        RtcEngine engine = RtcEngine.create(context, APP_ID, new Recorder());
        // setParameters is static and takes a JSON object; a JSON array is refused with -2.
        assertEquals(0, RtcEngine.setParameters("{\"che.video.fps\": 24, \"rtc.mode\": \"live\"}"));
        assertEquals(-2, RtcEngine.setParameters("[24]"));
        // Values come back as strings, numbers included, and a key that was never set reads null.
        assertEquals("24", engine.getParameter("che.video.fps", null));
        assertEquals("live", engine.getParameter("rtc.mode", null));
        assertNull(engine.getParameter("che.audio.aec", null));
        // Stopping an activity puts the app in the background, which the engine records as
        // android_in_background.
        Robolectric.buildActivity(Activity.class).setup().stop();
        assertEquals("true", engine.getParameter("android_in_background", null));
    }

    @Test
    public void parametersSetWithNoEngineAreAppliedAtCreate() throws Exception {
        // Set while no engine exists, the parameter is held and applied when create builds one.
        assertEquals(0, RtcEngine.setParameters("{\"che.audio.level\": 3}"));
        RtcEngine engine = RtcEngine.create(context, APP_ID, new Recorder());
        assertEquals("3", engine.getParameter("che.audio.level", null));
        RtcEngine.destroy();
        // After destroy the next engine does not get it again: the held parameters are used up by
        // the first create.
        assertNull(RtcEngine.create(context, APP_ID, new Recorder()).getParameter("che.audio.level", null));
    }

    @Test
    public void rtcEngineExProfileAppTypeAndApiCallMode() throws Exception {
        RtcEngineEx engine = (RtcEngineEx) RtcEngine.create(context, APP_ID, new Recorder());
        assertEquals(0, engine.setProfile("{\"audio\": {\"aec\": true}, \"video\": 1}", false));
        // With true the profile is merged: video becomes 2 and audio is kept.
        assertEquals(0, engine.setProfile("{\"video\": 2}", true));
        assertEquals(0, engine.setAppType(4));
        assertEquals(0, engine.setApiCallMode(500));
        // getParameters takes a JSON array of keys and answers an object holding only the keys
        // that are set, in the order asked; unset is left out.
        assertEquals("{\"profile\":{\"audio\":{\"aec\":true},\"video\":2},\"app_type\":4,\"api_call_mode\":500}",
                engine.getParameters("[\"profile\", \"app_type\", \"api_call_mode\", \"unset\"]"));
        // With false the whole profile is replaced, so audio is gone.
        assertEquals(0, engine.setProfile("{\"video\": 3}", false));
        assertEquals("{\"video\":3}", engine.getParameter("profile", null));
        // A profile that is not JSON is refused with -2.
        assertEquals(-2, engine.setProfile("video", true));
    }

    @Test
    public void periodicEventsWhileInAChannel() throws Exception {
        Recorder handler = new Recorder();
        ChannelRecorder channelEvents = new ChannelRecorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, handler);
        joinWithChannel(engine, handler, channelEvents);
        // The reported network type equals the state that DeviceUtils.getNetworkState gives for
        // the context.
        assertEquals("network " + DeviceUtils.getNetworkState(context), handler.await("network"));
        // Five bytes go out on a new stream, so the sender's stats show txBytes 5 and the
        // channel's stats show rxBytes 5.
        engine.sendStreamMessage(engine.createDataStream(true, true), "12345".getBytes());
        channelEvents.await("stream");

        // Users, bytes sent and received, then the duration of the stay and the device figures.
        String[] stats = handler.await("stats 2 5 0 ").split(" ");
        // Index 4 of the split is the duration, at least 2; index 5 is app memory in kilobytes,
        // above 0; index 6 is CPU usage, parsed as a decimal.
        assertTrue(Integer.parseInt(stats[4]) >= 2);
        assertTrue(Integer.parseInt(stats[5]) > 0);
        assertTrue(Double.parseDouble(stats[6]) >= 0);
        // Quality is reported for the engine's own uid 4, at 1 for sending and for receiving.
        assertEquals("quality 4 1 1", handler.await("quality 4 "));
        // The channel gets its own stats: two users, nothing sent, the five bytes received.
        channelEvents.await("stats 2 0 5 ");

        // One period and the time of the probes after the leave: nothing more comes.
        engine.leaveChannel();
        // await has removed every event up to the leave, so the queue now holds only what came
        // after it.
        handler.await("leave");
        Thread.sleep(2600);
        assertTrue(handler.events.stream().noneMatch(e -> e.startsWith("stats") || e.startsWith("quality")));
    }
}
