/*
 * Robolectric tests of the engine's audio handling. Up to three participants join one channel in
 * the same process: the engine as uid 1, an RtcChannel of the engine as uid 2, and a separate
 * RtcEngineImp as uid 3. Each Events recorder turns callbacks into strings that the tests await in
 * order. Audio goes in through pushExternalAudioFrame and comes out through
 * pullPlaybackAudioFrame, an IAudioFrameObserver or a recorded WAV file, so exact sample values
 * can be checked. tearDown destroys both engines after every test.
 */
package co.belrador.rtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.belrador.rtc.internal.RtcEngineImp;
import co.belrador.rtc.models.ChannelMediaOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RtcEngineAudioTest {
    /**
     * The external source and sink run at 8000 Hz mono, so 80 samples are 10 ms.
     */
    private static final int RATE = 8000;
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private final Events handler = new Events();
    /**
     * Collects events for the uid 2 channel participant, kept apart from the engine's own handler.
     */
    private final Events heard = new Events();
    private RtcEngine engine;
    /**
     * A second engine in the process, made through the public constructor.
     */
    private RtcEngineImp other;

    /**
     * What the engine's handler, or the second participant's, reports, in order.
     */
    static class Events extends RtcEngineTest.Recorder {
        /**
         * Adds channel callbacks to the same events as the engine-level overrides, so one await
         * sees both kinds.
         */
        final IRtcChannelEventHandler channel = new IRtcChannelEventHandler() {
            @Override
            public void onJoinChannelSuccess(RtcChannel rtcChannel, int uid, int elapsed) {
                events.add("join " + uid);
            }

            @Override
            public void onRemoteAudioStateChanged(RtcChannel rtcChannel, int uid, int state, int reason, int elapsed) {
                events.add("remote " + uid + " " + state + " " + reason);
            }
        };

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            events.add("muted " + uid + " " + muted);
        }

        @Override
        public void onLocalAudioStateChanged(int state, int error) {
            events.add("local " + state + " " + error);
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            events.add("route " + routing);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            StringBuilder text = new StringBuilder("volume");
            for (AudioVolumeInfo speaker : speakers) {
                // Each speaker becomes uid:volume:vad, so a report reads like "volume 2:0:0 1:63:1
                // mix 63".
                text.append(" ").append(speaker.uid).append(":").append(speaker.volume).append(":").append(speaker.vad);
            }
            events.add(text + " mix " + totalVolume);
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            events.add("stats " + stats.duration);
        }

        @Override
        public void onAudioMixingStateChanged(int state, int reason) {
            events.add("mixing " + state + " " + reason);
        }

        @Override
        public void onAudioEffectFinished(int soundId) {
            events.add("effect " + soundId);
        }
    }

    @Before
    public void grant() {
        RtcEngineTest.grantVoice();
    }

    @After
    public void tearDown() {
        // Destroys the engine made by RtcEngine.create. The second engine comes from the public
        // constructor and is destroyed on its own.
        RtcEngine.destroy();
        if (other != null) {
            other.doDestroy();
        }
    }

    /**
     * Builds 16-bit little-endian samples that all hold value; pcm(4, 1000) is 8 bytes.
     */
    private static byte[] pcm(int samples, int value) {
        ByteBuffer out = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            out.putShort((short) value);
        }
        return out.array();
    }

    private byte[] pull(int bytes) {
        byte[] data = new byte[bytes];
        // Requires the pull to succeed, then returns whatever the sink filled in.
        assertEquals(0, engine.pullPlaybackAudioFrame(data, bytes));
        return data;
    }

    /**
     * A mono 16-bit WAV file of ms milliseconds at 1000 Hz.
     */
    private String wav(int ms) throws IOException {
        // At 1000 Hz mono, ms samples last ms milliseconds, so wav(100) holds 100 samples in 200
        // data bytes.
        byte[] data = pcm(ms, 100);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // A standard 44-byte RIFF header: the RIFF size is 36 plus the data length, then PCM
        // format 1, 1 channel, 1000 Hz, a byte rate of 2000 (1000 samples of 2 bytes), block align
        // 2, 16 bits, and the data length.
        header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(1000).putInt(2000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(data.length);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(data);
        }
        return file.getPath();
    }

    private void create() throws Exception {
        engine = RtcEngine.create(context, "app", handler);
    }

    /**
     * A second participant, an RtcChannel of the engine, joins the channel as uid 2 (made before
     * the engine joins, so that it is not the engine's default channel).
     */
    private void joinSecond(String channel) throws Exception {
        create();
        // Made before the engine joins anything, as the method comment requires.
        RtcChannel second = engine.createRtcChannel(channel);
        second.setRtcChannelEventHandler(heard.channel);
        assertEquals(0, second.joinChannel(null, null, 2, new ChannelMediaOptions()));
        // Waits until the channel reports its own join, so the engine joins into a channel that
        // already has uid 2.
        heard.await("join 2");
    }

    /**
     * The engine joins as uid 1 where its second participant is.
     */
    private void joinBoth(String channel) throws Exception {
        joinSecond(channel);
        assertEquals(0, engine.joinChannel(null, channel, null, 1));
        // The engine's handler must see uid 2 before the test goes on, so remote audio for uid 2
        // is already set up.
        handler.await("joined 2");
    }

    /**
     * The engine sends mono RATE audio, and plays back mono RATE audio.
     */
    private void sourceAndSink() {
        // Both are needed for the tests that push a frame and pull it back through the sink.
        assertEquals(0, engine.setExternalAudioSource(true, RATE, 1));
        assertEquals(0, engine.setExternalAudioSink(true, RATE, 1));
    }

    @Test
    public void localAudioChangesReachBothSides() throws Exception {
        joinBoth("local");
        Events third = new Events();
        // A separate engine joins as uid 3 so the mute can be seen from outside the engine as
        // well.
        other = new RtcEngineImp(context, "app", third);
        other.joinChannel(null, "local", null, 3);
        third.await("joined 1");
        assertEquals(0, engine.muteLocalAudioStream(true));
        // Muting is expected to show up as a remote state event for uid 1 on the channel and as a
        // mute event on the other engine.
        assertEquals("remote 1 0 1", heard.await("remote"));
        assertEquals("muted 1 true", third.await("muted"));
        assertEquals(0, engine.muteLocalAudioStream(false));
        assertEquals("remote 1 1 2", heard.await("remote"));
        assertEquals(0, engine.enableLocalAudio(false));
        // Disabling local audio reports a local state change to the engine's own handler and a
        // remote change to the channel.
        assertEquals("local 0 0", handler.await("local"));
        assertEquals("remote 1 0 1", heard.await("remote"));
        assertEquals(0, engine.enableLocalAudio(true));
        assertEquals("local 1 0", handler.await("local"));
        assertEquals(0, engine.disableAudio());
        assertEquals("local 0 0", handler.await("local"));
        // 401 is refused for recording, while 400 is accepted for playback.
        assertEquals(-2, engine.adjustRecordingSignalVolume(401));
        assertEquals(0, engine.adjustPlaybackSignalVolume(400));
    }

    @Test
    public void remoteAudioIsMutedAndScaledPerUid() throws Exception {
        joinBoth("remote");
        sourceAndSink();
        engine.pushExternalAudioFrame(pcm(4, 1000), 0);
        // The engine's own pushed audio comes back through the sink as uid 1's stream, so per-uid
        // controls on uid 1 can be checked here.
        assertArrayEquals(pcm(4, 1000), pull(8));
        assertEquals(0, engine.muteRemoteAudioStream(1, true));
        engine.pushExternalAudioFrame(pcm(4, 1000), 0);
        assertArrayEquals(pcm(4, 0), pull(8));
        assertEquals(0, engine.muteRemoteAudioStream(1, false));
        assertEquals(0, engine.adjustUserPlaybackSignalVolume(1, 50));
        engine.pushExternalAudioFrame(pcm(4, 1000), 0);
        // A volume of 50 for uid 1 halves each sample: 1000 becomes 500.
        assertArrayEquals(pcm(4, 500), pull(8));
        assertEquals(0, engine.muteAllRemoteAudioStreams(true));
        engine.pushExternalAudioFrame(pcm(4, 1000), 0);
        // Muting all remote streams silences uid 1 even though its own mute was lifted.
        assertArrayEquals(pcm(4, 0), pull(8));
    }

    @Test
    public void theRouteComesFromTheAudioManager() throws Exception {
        create();
        // Runs the main looper's pending work, where route changes are handled.
        ShadowLooper.idleMainLooper();
        assertEquals(0, engine.setAudioProfile(0, 5));
        assertEquals(0, engine.setDefaultAudioRoutetoSpeakerphone(true));
        // The default route to the speakerphone does not take effect until the engine joins.
        assertFalse(engine.isSpeakerphoneEnabled());
        engine.joinChannel(null, "route", null, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(engine.isSpeakerphoneEnabled());
        assertEquals(0, engine.setEnableSpeakerphone(false));
        ShadowLooper.idleMainLooper();
        assertFalse(engine.isSpeakerphoneEnabled());
        List<String> routes = new ArrayList<>();
        handler.events.stream().filter(e -> e.startsWith("route")).forEach(routes::add);
        // The route events are filtered out in order: one on creation, one on joining, one after
        // turning the speakerphone off.
        assertEquals(List.of("route 1", "route 3", "route 1"), routes);
    }

    @Test
    public void speakerphoneRefusals() throws Exception {
        create();
        engine.setAudioProfile(0, 3);
        // Under scenario 3 the speakerphone is refused even before any role is set.
        assertEquals(-1, engine.setEnableSpeakerphone(true));
        engine.setChannelProfile(1);
        engine.setClientRole(2);
        // With channel profile 1 and role 2, scenarios 0, 2 and 4 refuse the speakerphone, and
        // scenario 1 accepts it.
        for (int scenario : new int[]{0, 2, 4}) {
            engine.setAudioProfile(0, scenario);
            assertEquals(-1, engine.setEnableSpeakerphone(true));
        }
        engine.setAudioProfile(0, 1);
        assertEquals(0, engine.setEnableSpeakerphone(true));
        engine.setAudioProfile(0, 0);
        engine.setClientRole(1);
        // Scenario 0 refused it under role 2 but accepts it under role 1.
        assertEquals(0, engine.setEnableSpeakerphone(true));
    }

    /**
     * The engine sends 10 ms of a steady tone every 10 ms until its first periodic stats have come,
     * while the channel's two participants run theirs.
     */
    @Test
    public void volumeIndicationHearsASteadySpeakerInEveryReport() throws Exception {
        joinBoth("volume");
        assertEquals(0, engine.setExternalAudioSource(true, RATE, 1));
        // Reports are asked for every 200 ms, so about a second passes before the second stats
        // report arrives.
        assertEquals(0, engine.enableAudioVolumeIndication(200, 3, true));
        List<String> events = new ArrayList<>();
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        // Stops on "stats 2" or after 5 seconds, whichever comes first. drainTo moves the events
        // out so the next pass sees only new ones.
        while (!events.contains("stats 2") && System.nanoTime() < end) {
            // 80 samples at RATE is 10 ms of tone, matching the 10 ms sleep.
            engine.pushExternalAudioFrame(pcm(80, 8192), 0);
            Thread.sleep(10);
            handler.events.drainTo(events);
        }
        assertTrue(events.toString(), events.contains("stats 2"));
        List<String> reports = new ArrayList<>();
        events.stream().filter(e -> e.startsWith("volume")).forEach(reports::add);
        assertTrue(reports.size() >= 8);
        // Every report has silent uid 2 first and speaking uid 1 at volume 63, and the mix equals
        // uid 1's volume.
        assertEquals(Collections.nCopies(reports.size(), "volume 2:0:0 1:63:1 mix 63"), reports);
        // An interval of -1 turns the reports off.
        assertEquals(0, engine.enableAudioVolumeIndication(-1, 3));
        // a report already on its way to the handler comes before this event
        assertEquals(0, engine.enableLocalAudio(false));
        handler.await("local");
        Thread.sleep(300);
        // 300 ms is longer than the 200 ms interval, so any report still running would have
        // arrived by now.
        assertFalse(handler.events.stream().anyMatch(e -> e.startsWith("volume")));
    }

    @Test
    public void voiceSettingsRefuseOutOfRange() throws Exception {
        create();
        // Each setting gets an accepted value followed by a refused one, and the refused one
        // returns -2.
        assertEquals(0, engine.setLocalVoicePitch(2.0));
        assertEquals(-2, engine.setLocalVoicePitch(0.4));
        assertEquals(0, engine.setLocalVoiceEqualization(9, -15));
        assertEquals(-2, engine.setLocalVoiceEqualization(10, 0));
        assertEquals(0, engine.setLocalVoiceReverb(4, 200));
        assertEquals(-2, engine.setLocalVoiceReverb(5, 0));
        assertEquals(0, engine.setLocalVoiceChanger(1));
        assertEquals(-2, engine.setLocalVoiceReverbPreset(-1));
        assertEquals(0, engine.enableInEarMonitoring(true));
        assertEquals(-2, engine.setInEarMonitoringVolume(101));
        assertEquals(0, engine.enableSoundPositionIndication(true));
        assertEquals(0, engine.setRemoteVoicePosition(2, -1, 100));
        assertEquals(-2, engine.setRemoteVoicePosition(2, 1.5, 50));
    }

    @Test
    public void mixingPlaysForTheFilesLength() throws Exception {
        create();
        // A 3-second file; the start call returns 0, and the state change arrives later through
        // the handler.
        assertEquals(0, engine.startAudioMixing(wav(3000), false, false, 1));
        assertEquals("mixing 1 0", handler.await("mixing"));
        assertEquals(3000, engine.getAudioMixingDuration());
        Thread.sleep(100);
        assertEquals(0, engine.pauseAudioMixing());
        assertEquals("mixing 2 0", handler.await("mixing"));
        int paused = engine.getAudioMixingCurrentPosition();
        assertTrue(paused >= 100 && paused < 3000);
        Thread.sleep(50);
        // While paused, the position does not move.
        assertEquals(paused, engine.getAudioMixingCurrentPosition());
        assertEquals(0, engine.setAudioMixingPosition(2900));
        assertEquals(2900, engine.getAudioMixingCurrentPosition());
        long resumed = System.currentTimeMillis();
        assertEquals(0, engine.resumeAudioMixing());
        assertEquals("mixing 1 0", handler.await("mixing"));
        // Resuming at 2900 leaves 100 ms of the file, so the finish event comes at least about 95
        // ms after resuming.
        assertEquals("mixing 3 2", handler.await("mixing"));
        assertTrue(System.currentTimeMillis() - resumed >= 95);
        // The position is 0 once the file has finished.
        assertEquals(0, engine.getAudioMixingCurrentPosition());
        assertEquals(0, engine.adjustAudioMixingVolume(50));
        assertEquals(0, engine.adjustAudioMixingPublishVolume(30));
        assertEquals(50, engine.getAudioMixingPlayoutVolume());
        assertEquals(30, engine.getAudioMixingPublishVolume());
        // -5 because the mixing already ended by itself.
        assertEquals(-5, engine.stopAudioMixing());
    }

    @Test
    public void mixingAFileThatCannotBeRead() throws Exception {
        create();
        // The start still returns 0; the read failure arrives only as a mixing event.
        assertEquals(0, engine.startAudioMixing(new File(folder.getRoot(), "none.wav").getPath(), false, false, 1));
        assertEquals("mixing 4 1", handler.await("mixing"));
        assertEquals(0, engine.getAudioMixingDuration());
        // Nothing is mixing, so pause returns -5.
        assertEquals(-5, engine.pauseAudioMixing());
    }

    @Test
    public void effectsFinishAfterTheirLoops() throws Exception {
        create();
        IAudioEffectManager effects = engine.getAudioEffectManager();
        // The file is 100 ms long.
        assertEquals(0, effects.preloadEffect(7, wav(100)));
        assertEquals(0, effects.setEffectsVolume(40));
        assertEquals(40, effects.getEffectsVolume(), 0);
        assertEquals(0, effects.setVolumeOfEffect(7, 20));
        long started = System.currentTimeMillis();
        assertEquals(0, effects.playEffect(7, null, 3, 1.0, 0, 50, false));
        Thread.sleep(50);
        assertEquals(0, effects.pauseEffect(7));
        Thread.sleep(200);
        assertEquals(0, effects.resumeAllEffects());
        assertEquals("effect 7", handler.await("effect"));
        // Finishing takes longer than the 200 ms pause, which shows the pause held the effect and
        // resumeAllEffects restarted it.
        assertTrue(System.currentTimeMillis() - started >= 480);
        assertEquals(0, effects.unloadEffect(7));
        // Once unloaded, id 7 cannot be played without a file path.
        assertEquals(-2, effects.playEffect(7, null, 1, 1.0, 0, 50, false));
        // A new id with a file is still refused when one of the other arguments is out of range.
        assertEquals(-2, effects.playEffect(8, wav(100), 1, 2.5, 0, 50, false));
    }

    @Test
    public void recordingWritesWhatTheEngineRecords() throws Exception {
        create();
        assertEquals(0, engine.setExternalAudioSource(true, RATE, 1));
        File file = folder.newFile();
        // Records at RATE mono, the same format the source pushes.
        assertEquals(0, engine.startAudioRecording(file.getPath(), RATE, 1));
        assertEquals(0, engine.adjustRecordingSignalVolume(50));
        // Two 80-sample frames, 160 samples in all, are recorded at volume 50, so each sample of
        // 1000 is written as 500.
        engine.pushExternalAudioFrame(pcm(80, 1000), 0);
        engine.pushExternalAudioFrame(pcm(80, 1000), 0);
        assertEquals(0, engine.stopAudioRecording());
        ByteBuffer written = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // 160 samples of 2 bytes give 320 data bytes after the 44-byte header.
        assertEquals(44 + 320, written.capacity());
        // Offset 22 holds the channel count, 24 the sample rate and 40 the data length.
        assertEquals(1, written.getShort(22));
        assertEquals(RATE, written.getInt(24));
        assertEquals(320, written.getInt(40));
        assertArrayEquals(pcm(160, 500), Arrays.copyOfRange(written.array(), 44, 364));
        // The path lies under a regular file, so it cannot be created, and the start returns -2.
        assertEquals(-2, engine.startAudioRecording(new File(file, "x.wav").getPath(), RATE, 1));
    }

    /**
     * Records each call as "hook samples channels rate", and writes value into recorded frames.
     */
    static class Observer implements IAudioFrameObserver {
        final List<String> calls = new ArrayList<>();
        /**
         * Decides whether the engine keeps the change that onRecordFrame makes to a record frame.
         */
        boolean write;

        @Override
        public boolean onRecordFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels,
                                     int samplesPerSec) {
            calls.add("record " + numOfSamples + " " + channels + " " + samplesPerSec);
            // Always overwrites the first sample with 2000. Only the return value decides whether
            // that change is kept.
            ByteBuffer.wrap(samples).order(ByteOrder.LITTLE_ENDIAN).putShort(0, (short) 2000);
            return write;
        }

        @Override
        public boolean onPlaybackFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels,
                                       int samplesPerSec) {
            calls.add("playback " + numOfSamples + " " + channels + " " + samplesPerSec);
            return false;
        }

        @Override
        public boolean onMixedAudioFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels,
                                         int samplesPerSec) {
            // Reads the mixed frame's first sample, which shows whose audio made it in.
            short first = ByteBuffer.wrap(samples).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
            calls.add("mixed " + numOfSamples + " " + channels + " " + samplesPerSec + " " + first);
            return false;
        }

        @Override
        public boolean onPlaybackAudioFrameBeforeMixing(int uid, byte[] samples, int numOfSamples,
                                                        int bytesPerSample, int channels, int samplesPerSec) {
            calls.add("before " + uid + " " + numOfSamples + " " + channels + " " + samplesPerSec);
            return false;
        }
    }

    @Test
    public void observerSeesEachFrameInTheSetFormat() throws Exception {
        joinBoth("observer");
        sourceAndSink();
        Observer observer = new Observer();
        assertEquals(0, engine.registerAudioFrameObserver(observer));
        // Recording is asked for at 16000 Hz in 160-sample frames, so the 80 samples pushed at
        // 8000 Hz are expected as one 160-sample frame.
        assertEquals(0, engine.setRecordingAudioFrameParameters(16000, 1, 2, 160));
        assertEquals(0, engine.setPlaybackAudioFrameParameters(RATE, 2, 2, 80));
        assertEquals(0, engine.setMixedAudioFrameParameters(RATE, 80));
        engine.pushExternalAudioFrame(pcm(80, 1000), 0);
        // Each push is expected in this order: record, mixed, the per-uid frame for uid 1, then
        // playback, each in its own set format.
        assertEquals(List.of("record 160 1 16000", "mixed 80 1 8000 1000", "before 1 80 2 8000", "playback 80 2 8000"),
                observer.calls);
        assertEquals(0, engine.registerAudioFrameObserver(null));
        engine.pushExternalAudioFrame(pcm(80, 1000), 0);
        // With the observer removed, the second push adds no calls.
        assertEquals(4, observer.calls.size());
    }

    @Test
    public void mixedFrameIsWhatTheEngineRecordsWithWhatItPlays() throws Exception {
        create();
        Events third = new Events();
        other = new RtcEngineImp(context, "app", third);
        engine.joinChannel(null, "mixed", null, 1);
        other.joinChannel(null, "mixed", null, 3);
        handler.await("joined 3");
        third.await("joined 1");
        assertEquals(0, other.setExternalAudioSource(true, RATE, 1));
        Observer observer = new Observer();
        assertEquals(0, engine.registerAudioFrameObserver(observer));
        // write stays false, so the 2000 that onRecordFrame writes is not kept in any mixed frame.
        assertEquals(0, engine.setMixedAudioFrameParameters(RATE, 80));
        // Recording nothing, the engine's mixed frame is what it plays.
        other.pushExternalAudioFrame(pcm(80, 1000), 0);
        // Recording, it is its own audio with what it played since, at the volume set for uid 3.
        assertEquals(0, engine.setExternalAudioSource(true, RATE, 1));
        assertEquals(0, engine.adjustUserPlaybackSignalVolume(3, 50));
        engine.pushExternalAudioFrame(pcm(80, 200), 0);
        other.pushExternalAudioFrame(pcm(80, 1000), 0);
        engine.pushExternalAudioFrame(pcm(80, 200), 0);
        List<String> mixed = new ArrayList<>();
        observer.calls.stream().filter(call -> call.startsWith("mixed")).forEach(mixed::add);
        // The first mixed frame is uid 3's 1000 alone. The second is the engine's 200 with nothing
        // played since. The third is 200 plus uid 3's 1000 at volume 50: 200 + 500 = 700.
        assertEquals(List.of("mixed 80 1 8000 1000", "mixed 80 1 8000 200", "mixed 80 1 8000 700"), mixed);
    }

    @Test
    public void observerWritesBackOnlyWhenItReturnsTrue() throws Exception {
        joinBoth("write");
        sourceAndSink();
        Observer observer = new Observer();
        engine.registerAudioFrameObserver(observer);
        engine.pushExternalAudioFrame(pcm(2, 1000), 0);
        // write is false, so the sink plays the pushed samples unchanged.
        assertArrayEquals(pcm(2, 1000), pull(4));
        observer.write = true;
        engine.pushExternalAudioFrame(pcm(2, 1000), 0);
        // With write set, the frame the sink plays carries the observer's change to its first
        // sample.
        assertArrayEquals(new byte[]{(byte) 0xd0, 0x07, (byte) 0xe8, 0x03}, pull(4));
    }

    @Test
    public void sinkPlaysWhatTheOtherParticipantPushed() throws Exception {
        joinBoth("external");
        assertEquals(0, engine.setExternalAudioSource(true, 16000, 2));
        assertEquals(0, engine.setExternalAudioSink(true, RATE, 1));
        // Before any push, the sink gives silence.
        assertArrayEquals(pcm(4, 0), pull(8));
        engine.pushExternalAudioFrame(pcm(16, 1000), 0);
        // 16 stereo samples at 16000 Hz are 8 frames, or 0.5 ms, which is 4 mono samples at 8000
        // Hz. The value 1000 survives the conversion.
        assertArrayEquals(pcm(4, 1000), pull(8));
        // The pushed audio is used up by one pull, so the next pull is silent.
        assertArrayEquals(pcm(4, 0), pull(8));
        assertEquals(0, engine.setExternalAudioSource(false, 16000, 2));
        // With the source disabled, a push is refused with -5.
        assertEquals(-5, engine.pushExternalAudioFrame(pcm(16, 1000), 0));
    }

    @Test
    public void defaultMuteAppliesToUsersWhoJoinLater() throws Exception {
        joinSecond("later");
        assertEquals(0, engine.setDefaultMuteAllRemoteAudioStreams(true));
        // Setting the same default twice still returns 0.
        assertEquals(0, engine.setDefaultMuteAllRemoteAudioStreams(true));
        engine.joinChannel(null, "later", null, 1);
        handler.await("joined 2");
        sourceAndSink();
        engine.pushExternalAudioFrame(pcm(4, 1000), 0);
        // The engine joined after the default was set, so its uid 1 stream starts muted.
        assertArrayEquals(pcm(4, 0), pull(8));
        assertEquals(0, engine.muteRemoteAudioStream(1, false));
        engine.pushExternalAudioFrame(pcm(4, 1000), 0);
        // Unmuting uid 1 explicitly overrides the default.
        assertArrayEquals(pcm(4, 1000), pull(8));
    }
}
