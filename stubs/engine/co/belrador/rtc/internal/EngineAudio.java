package co.belrador.rtc.internal;

import static co.belrador.rtc.internal.ShadowRtcEngineImplNative.clock;
import static co.belrador.rtc.internal.ShadowRtcEngineImplNative.now;
import static co.belrador.rtc.internal.ShadowRtcEngineImplNative.send;

import co.belrador.rtc.internal.ShadowRtcEngineImplNative.Engine;
import co.belrador.rtc.internal.ShadowRtcEngineImplNative.Participant;
import co.belrador.rtc.internal.ShadowRtcEngineImplNative.Session;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The audio part of the engine stand-in (ShadowRtcEngineImplNative): one per engine, called under
 * the stand-in's lock. Audio is 16-bit PCM, as the app pushes it through the external source; an
 * engine's default participant publishes it to the others in its channel (its RtcChannels only
 * listen), and each listening participant's engine plays it back, through its external sink.
 * Timed work (volume indication, mixing, effects) runs on a clock thread that hands each task to
 * the stand-in's thread. Its own values are named in ShadowRtcEngineImplNative's top comment.
 */
class EngineAudio {
    static final int MIXING_PLAYING = 1;
    static final int MIXING_PAUSED = 2;
    static final int MIXING_STOPPED = 3;
    static final int MIXING_FAILED = 4;
    static final int RECORD = 0;
    static final int PLAYBACK = 1;
    static final int MIXED = 2;
    private static final int BEFORE_MIXING = 3;

    /**
     * Interleaved samples at a rate, with a channel count.
     */
    static class Frame {
        final short[] pcm;
        final int rate;
        final int channels;

        Frame(short[] pcm, int rate, int channels) {
            this.pcm = pcm;
            this.rate = rate;
            this.channels = channels;
        }

        Frame(byte[] bytes, int rate, int channels) {
            this(new short[bytes.length / 2], rate, channels);
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        }

        byte[] bytes() {
            ByteBuffer out = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            out.asShortBuffer().put(pcm);
            return out.array();
        }

        /**
         * Nearest-sample rate change; stereo to mono averages, mono to stereo copies.
         */
        Frame convert(int toRate, int toChannels) {
            int frames = (int) ((long) pcm.length / channels * toRate / rate);
            short[] out = new short[frames * toChannels];
            for (int f = 0; f < frames; f++) {
                int from = (int) ((long) f * rate / toRate) * channels;
                int sum = 0;
                for (int c = 0; c < channels; c++) {
                    sum += pcm[from + c];
                }
                for (int c = 0; c < toChannels; c++) {
                    out[f * toChannels + c] = toChannels == channels ? pcm[from + c] : (short) (sum / channels);
                }
            }
            return new Frame(out, toRate, toChannels);
        }

        Frame gain(double factor) {
            short[] out = new short[pcm.length];
            for (int i = 0; i < pcm.length; i++) {
                out[i] = clip(pcm[i] * factor);
            }
            return new Frame(out, rate, channels);
        }
    }

    static class Effect {
        String path;
        double volume;
        boolean preloaded;
        boolean playing;
        boolean paused;
        long remainingMs;
        long fromMs;
        int generation;
    }

    boolean audioEnabled = true;
    boolean localEnabled = true;
    boolean localMuted;
    final Map<Integer, Boolean> remoteMuted = new HashMap<>();
    boolean allRemoteMuted;
    boolean defaultRemoteMuted;
    /**
     * The voice, in-ear, position and volume settings by name.
     */
    final Map<String, Object> settings = new HashMap<>();

    private ScheduledFuture<?> indication;
    private boolean reportVad;
    /**
     * Per uid heard since the last indication: the sum of the squared samples and their count.
     */
    private final Map<Integer, double[]> levels = new HashMap<>();

    private int mixingState = MIXING_STOPPED;
    private int mixingDurationMs;
    private int mixingBaseMs;
    private long mixingFromMs;
    private int mixingCyclesLeft;
    private int mixingGeneration;

    double effectsVolume = 100;
    private final Map<Integer, Effect> effects = new HashMap<>();

    private RandomAccessFile recording;
    private int recordingRate;

    private boolean observed;
    private final int[] recordParams = new int[2];
    private final int[] playbackParams = new int[2];
    private final int[] mixedParams = new int[2];

    private boolean source;
    private boolean sink;
    private int sinkRate;
    private int sinkChannels;
    /**
     * What the sink has still to give, per uid heard, in the sink's format.
     */
    private final Map<Integer, ArrayDeque<Short>> played = new HashMap<>();
    /**
     * What the engine has played back since it last recorded, per uid heard, in the rate and
     * channels of its last recorded frame (0 before it records): the rest of its mixed frame.
     */
    private final Map<Integer, ArrayDeque<Short>> unmixed = new HashMap<>();
    private int mixRate;
    private int mixChannels;

    static short clip(double sample) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample)));
    }

    private static void at(long delayMs, Runnable task) {
        clock.schedule(() -> ShadowRtcEngineImplNative.later(task), Math.max(0, delayMs), TimeUnit.MILLISECONDS);
    }

    private static List<Session> channel(Session session) {
        return ShadowRtcEngineImplNative.channels.getOrDefault(session.channel, new ArrayList<>());
    }

    boolean capturing() {
        return audioEnabled && localEnabled;
    }

    boolean sending() {
        return capturing() && !localMuted;
    }

    /**
     * Applies a change of enableAudio, enableLocalAudio or mute: 14042 to the engine when its
     * capture starts or stops, 13014 and 14040 to the others in its channel when its sending does.
     */
    int local(Engine engine, Runnable change) {
        boolean wasCapturing = capturing();
        boolean wasSending = sending();
        change.run();
        if (capturing() != wasCapturing) {
            RtcEngineMessage.PMediaResLocalAudioStateChanged state = new RtcEngineMessage.PMediaResLocalAudioStateChanged();
            state.state = capturing() ? 1 : 0;
            send(engine, 14042, state);
        }
        Session session = engine.session;
        if (sending() != wasSending && session != null) {
            boolean sending = sending();
            ShadowRtcEngineImplNative.later(() -> {
                for (Session other : ShadowRtcEngineImplNative.others(session)) {
                    RtcEngineMessage.PMediaResUserState muted = new RtcEngineMessage.PMediaResUserState();
                    muted.uid = session.uid;
                    muted.state = !sending;
                    ShadowRtcEngineImplNative.deliver(other.owner, 13014, muted);
                    RtcEngineMessage.PRemoteAudioState state = new RtcEngineMessage.PRemoteAudioState();
                    state.uid = session.uid;
                    state.state = sending ? 1 : 0;
                    state.reason = sending ? 2 : 1;
                    state.elapsed = (int) (now() - other.joinedMs);
                    ShadowRtcEngineImplNative.deliver(other.owner, 14040, state);
                }
            });
        }
        return 0;
    }

    /**
     * A report comes interval ms after the one before: one the machine delays is not followed at
     * once by another that heard nothing.
     */
    int volumeIndication(Engine engine, int interval, boolean vad) {
        if (indication != null) {
            indication.cancel(false);
            indication = null;
        }
        levels.clear();
        reportVad = vad;
        if (interval > 0) {
            indication = clock.scheduleWithFixedDelay(() -> ShadowRtcEngineImplNative.later(() -> report(engine)),
                    interval, interval, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    /**
     * 14001: each user in the engine's channel with the volume (0-255) of what it sent since the
     * last report, and the volume of them all together.
     */
    private void report(Engine engine) {
        Session own = engine.session;
        if (indication == null || own == null || !own.connected) {
            levels.clear();
            return;
        }
        List<RtcEngineMessage.PMediaResSpeakersReport.Speaker> speakers = new ArrayList<>();
        double all = 0;
        for (Session s : channel(own)) {
            double[] level = levels.getOrDefault(s.uid, new double[2]);
            double meanSquare = level[1] == 0 ? 0 : level[0] / level[1];
            all += meanSquare;
            RtcEngineMessage.PMediaResSpeakersReport.Speaker speaker = new RtcEngineMessage.PMediaResSpeakersReport.Speaker();
            speaker.uid = s.uid;
            speaker.volume = volume(meanSquare);
            speaker.vad = reportVad && speaker.volume > 0 ? 1 : 0;
            speaker.channelId = s.channel;
            speakers.add(speaker);
        }
        levels.clear();
        RtcEngineMessage.PMediaResSpeakersReport report = new RtcEngineMessage.PMediaResSpeakersReport();
        report.speakers = speakers.toArray(new RtcEngineMessage.PMediaResSpeakersReport.Speaker[0]);
        report.mixVolume = volume(all);
        ShadowRtcEngineImplNative.deliver(engine, 14001, report);
    }

    private static int volume(double meanSquare) {
        return (int) Math.min(255, Math.sqrt(meanSquare) * 255 / Short.MAX_VALUE);
    }

    int setSource(boolean enabled) {
        source = enabled;
        return 0;
    }

    int setSink(boolean enabled, int rate, int channels) {
        if (enabled && (rate <= 0 || channels < 1 || channels > 2)) {
            return -2;
        }
        sink = enabled;
        sinkRate = rate;
        sinkChannels = channels;
        played.clear();
        return 0;
    }

    int observe(Object observer) {
        observed = observer != null;
        unmixed.clear();
        return 0;
    }

    int frameParameters(int kind, int rate, int channels) {
        if (rate < 0 || channels < 0 || channels > 2) {
            return -2;
        }
        int[] params = kind == RECORD ? recordParams : kind == PLAYBACK ? playbackParams : mixedParams;
        params[0] = rate;
        params[1] = channels;
        return 0;
    }

    /**
     * Hands the frame to the observer hook of kind in the format the app set (the frame's own
     * where it set none) and goes on with what the observer wrote when it returns true.
     */
    private Frame observed(Engine engine, int kind, int uid, Frame frame) {
        if (!observed) {
            return frame;
        }
        int[] params = kind == RECORD ? recordParams : kind == MIXED ? mixedParams : playbackParams;
        int channels = kind == MIXED ? recordParams[1] : params[1];
        Frame hooked = frame.convert(params[0] > 0 ? params[0] : frame.rate, channels > 0 ? channels : frame.channels);
        ByteBuffer buffer = ByteBuffer.wrap(hooked.bytes());
        int samples = hooked.pcm.length / hooked.channels;
        RtcEngineImplNative peer = (RtcEngineImplNative) engine.peer;
        long now = now();
        boolean wrote;
        switch (kind) {
            case RECORD:
                wrote = peer.onRecordFrame(buffer, samples, 2, hooked.channels, hooked.rate);
                break;
            case PLAYBACK:
                wrote = peer.onPlaybackFrame(buffer, samples, 2, hooked.channels, hooked.rate);
                break;
            case MIXED:
                wrote = peer.onMixedAudioFrame(0, samples, 2, hooked.channels, hooked.rate, buffer, now, 0);
                break;
            default:
                wrote = peer.onPlaybackAudioFrameBeforeMixing(uid, 0, samples, 2, hooked.channels, hooked.rate,
                        buffer, now, 0);
                break;
        }
        return wrote ? new Frame(buffer.array(), hooked.rate, hooked.channels) : frame;
    }

    /**
     * The engine records a pushed frame: at its recording volume, through the observer, into
     * the recording file, and to the others in its channel while it sends.
     */
    int push(Engine engine, byte[] data, int rate, int channels) {
        if (!source) {
            return -5;
        }
        if (data == null || rate <= 0 || channels < 1 || channels > 2) {
            return -2;
        }
        if (!capturing()) {
            return 0;
        }
        Frame frame = observed(engine, RECORD, 0, new Frame(data, rate, channels).gain(level("recording") / 100.0));
        observed(engine, MIXED, 0, mixed(frame));
        if (recording != null) {
            try {
                recording.write(frame.convert(recordingRate, 1).bytes());
            } catch (IOException e) {
                stopRecording();
            }
        }
        Session session = engine.session;
        if (!sending() || session == null || !session.connected) {
            return 0;
        }
        double squares = 0;
        for (short sample : frame.pcm) {
            squares += (double) sample * sample;
        }
        for (Session other : channel(session)) {
            EngineAudio audio = other.owner.engine.audio;
            if (other.owner instanceof Engine && audio.indication != null) {
                double[] level = audio.levels.computeIfAbsent(session.uid, k -> new double[2]);
                level[0] += squares;
                level[1] += frame.pcm.length;
            }
            if (other != session) {
                audio.receive(other.owner.engine, session.uid, frame);
            }
        }
        return 0;
    }

    /**
     * The engine plays back a frame from uid unless it mutes it: at the uid's and the playback
     * volume, through the observer, into its mixed frame (at once while it records nothing) and
     * to the sink.
     */
    private void receive(Engine engine, int uid, Frame frame) {
        if (!audioEnabled || allRemoteMuted || remoteMuted.getOrDefault(uid, false)) {
            return;
        }
        Frame heard = observed(engine, BEFORE_MIXING, uid, frame)
                .gain(level("user" + uid) / 100.0 * level("playback") / 100.0);
        heard = observed(engine, PLAYBACK, 0, heard);
        if (observed && source && capturing() && mixRate > 0) {
            queue(unmixed, uid, heard.convert(mixRate, mixChannels));
        } else {
            observed(engine, MIXED, 0, heard);
        }
        if (sink) {
            queue(played, uid, heard.convert(sinkRate, sinkChannels));
        }
    }

    private static void queue(Map<Integer, ArrayDeque<Short>> queues, int uid, Frame frame) {
        ArrayDeque<Short> queue = queues.computeIfAbsent(uid, k -> new ArrayDeque<>());
        for (short sample : frame.pcm) {
            queue.add(sample);
        }
    }

    /**
     * The recorded frame with what the engine played back since the frame before; what it played
     * in another format than this frame's is dropped.
     */
    private Frame mixed(Frame recorded) {
        if (recorded.rate != mixRate || recorded.channels != mixChannels) {
            unmixed.clear();
            mixRate = recorded.rate;
            mixChannels = recorded.channels;
        }
        return new Frame(mix(recorded.pcm, unmixed.values()), mixRate, mixChannels);
    }

    /**
     * The samples of start with the next ones of each queue added, as far as start goes.
     */
    private static short[] mix(short[] start, Collection<ArrayDeque<Short>> queues) {
        int[] mix = new int[start.length];
        for (int i = 0; i < mix.length; i++) {
            mix[i] = start[i];
        }
        for (ArrayDeque<Short> queue : queues) {
            for (int i = 0; i < mix.length && !queue.isEmpty(); i++) {
                mix[i] += queue.poll();
            }
        }
        short[] pcm = new short[mix.length];
        for (int i = 0; i < mix.length; i++) {
            pcm[i] = clip(mix[i]);
        }
        return pcm;
    }

    /**
     * Fills data[0..length) with the next samples of every uid heard, mixed; silence past them.
     */
    int pull(byte[] data, int length) {
        if (!sink) {
            return -5;
        }
        if (data == null || length < 0 || length > data.length) {
            return -2;
        }
        byte[] bytes = new Frame(mix(new short[length / 2], played.values()), sinkRate, sinkChannels).bytes();
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        if (length % 2 == 1) {
            data[length - 1] = 0;
        }
        return 0;
    }

    /**
     * The length in ms of a WAV file, from its header's byte rate and data size; -1 when the
     * file cannot be read as one.
     */
    static int durationMs(String path) {
        if (path == null) {
            return -1;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] riff = new byte[12];
            file.readFully(riff);
            if (!new String(riff, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                    || !new String(riff, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
                return -1;
            }
            int byteRate = 0;
            byte[] chunk = new byte[8];
            while (file.getFilePointer() + 8 <= file.length()) {
                file.readFully(chunk);
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                long next = file.getFilePointer() + size + (size & 1);
                if (id.equals("fmt ") && size >= 16) {
                    byte[] format = new byte[16];
                    file.readFully(format);
                    byteRate = ByteBuffer.wrap(format).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
                } else if (id.equals("data")) {
                    long bytes = Math.min(size, file.length() - file.getFilePointer());
                    return byteRate <= 0 ? -1 : (int) (bytes * 1000 / byteRate);
                }
                file.seek(next);
            }
        } catch (IOException e) {
            return -1;
        }
        return -1;
    }

    static byte[] wavHeader(int rate, int channels, int dataBytes) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataBytes)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataBytes);
        return header.array();
    }

    int startRecording(String path, int rate) {
        if (recording != null) {
            return -5;
        }
        if (path == null || rate <= 0) {
            return -2;
        }
        try {
            RandomAccessFile file = new RandomAccessFile(path, "rw");
            file.setLength(0);
            file.write(wavHeader(rate, 1, 0));
            recording = file;
            recordingRate = rate;
            return 0;
        } catch (IOException e) {
            return -2;
        }
    }

    int stopRecording() {
        if (recording == null) {
            return -5;
        }
        try (RandomAccessFile file = recording) {
            recording = null;
            file.seek(0);
            file.write(wavHeader(recordingRate, 1, (int) file.length() - 44));
        } catch (IOException e) {
            return -2;
        }
        return 0;
    }

    private void mixingEvent(Engine engine, int state, int reason) {
        mixingState = state;
        RtcEngineMessage.PMediaEngineEvent event = new RtcEngineMessage.PMediaEngineEvent();
        event.code = 1104;
        event.state = state;
        event.reason = reason;
        send(engine, 1104, event);
        playMixing(engine);
    }

    /**
     * While playing, the end of the file comes after what is left of it from the current position.
     */
    private void playMixing(Engine engine) {
        int generation = ++mixingGeneration;
        if (mixingState == MIXING_PLAYING) {
            mixingFromMs = now();
            at(mixingDurationMs - mixingBaseMs, () -> {
                if (generation == mixingGeneration) {
                    mixingEnded(engine);
                }
            });
        }
    }

    /**
     * The file has played once: it starts again while cycles are left (or forever for a cycle
     * below 1), else mixing stops with reason 2.
     */
    private void mixingEnded(Engine engine) {
        mixingBaseMs = 0;
        if (mixingCyclesLeft <= 0 || --mixingCyclesLeft > 0) {
            playMixing(engine);
        } else {
            mixingEvent(engine, MIXING_STOPPED, 2);
        }
    }

    int startMixing(Engine engine, String path, int cycle) {
        mixingBaseMs = 0;
        mixingCyclesLeft = cycle;
        mixingDurationMs = durationMs(path);
        if (mixingDurationMs < 0) {
            mixingDurationMs = 0;
            mixingEvent(engine, MIXING_FAILED, 1);
        } else {
            mixingEvent(engine, MIXING_PLAYING, 0);
        }
        return 0;
    }

    /**
     * Pause from playing, resume from paused, stop from either; -5 from any other state.
     */
    int mixing(Engine engine, int to) {
        boolean playing = mixingState == MIXING_PLAYING;
        if (to == MIXING_PAUSED ? !playing : to == MIXING_PLAYING ? mixingState != MIXING_PAUSED
                : !playing && mixingState != MIXING_PAUSED) {
            return -5;
        }
        mixingBaseMs = to == MIXING_STOPPED ? 0 : mixingPosition();
        mixingEvent(engine, to, 0);
        return 0;
    }

    int mixingPosition() {
        if (mixingState == MIXING_PLAYING) {
            return (int) Math.min(mixingDurationMs, mixingBaseMs + now() - mixingFromMs);
        }
        return mixingState == MIXING_PAUSED ? mixingBaseMs : 0;
    }

    int setMixingPosition(Engine engine, int positionMs) {
        if (mixingState != MIXING_PLAYING && mixingState != MIXING_PAUSED) {
            return -5;
        }
        if (positionMs < 0 || positionMs > mixingDurationMs) {
            return -2;
        }
        mixingBaseMs = positionMs;
        playMixing(engine);
        return 0;
    }

    int mixingDuration() {
        return mixingDurationMs;
    }

    int preloadEffect(int soundId, String path) {
        if (durationMs(path) < 0) {
            return -2;
        }
        Effect effect = effects.computeIfAbsent(soundId, k -> newEffect());
        effect.path = path;
        effect.preloaded = true;
        return 0;
    }

    private Effect newEffect() {
        Effect effect = new Effect();
        effect.volume = effectsVolume;
        return effect;
    }

    int unloadEffect(int soundId) {
        Effect effect = effects.get(soundId);
        if (effect == null) {
            return -2;
        }
        if (effect.playing) {
            effect.preloaded = false;
        } else {
            effects.remove(soundId);
        }
        return 0;
    }

    /**
     * 13018 once the file has played loopCount times (once for a loopCount below 1).
     */
    int playEffect(Engine engine, int soundId, String path, int loopCount, double pitch, double pan, double gain) {
        if (pitch < 0.5 || pitch > 2.0 || pan < -1 || pan > 1 || gain < 0 || gain > 100) {
            return -2;
        }
        Effect effect = effects.get(soundId);
        String file = path != null ? path : effect == null ? null : effect.path;
        int duration = durationMs(file);
        if (duration < 0) {
            return -2;
        }
        effect = effects.computeIfAbsent(soundId, k -> newEffect());
        effect.path = file;
        effect.volume = gain;
        effect.remainingMs = (long) duration * Math.max(1, loopCount);
        playEffect(engine, soundId, effect);
        return 0;
    }

    private void playEffect(Engine engine, int soundId, Effect effect) {
        effect.playing = true;
        effect.paused = false;
        effect.fromMs = now();
        int generation = ++effect.generation;
        at(effect.remainingMs, () -> {
            if (generation == effect.generation) {
                stopEffect(soundId);
                RtcEngineMessage.PMediaResAudioEffectFinished finished = new RtcEngineMessage.PMediaResAudioEffectFinished();
                finished.soundId = soundId;
                ShadowRtcEngineImplNative.deliver(engine, 13018, finished);
            }
        });
    }

    /**
     * to is MIXING_PAUSED, MIXING_PLAYING (resume) or MIXING_STOPPED; soundId null means all.
     */
    int effect(Engine engine, Integer soundId, int to) {
        if (soundId != null && !effects.containsKey(soundId)) {
            return -2;
        }
        for (Integer id : new ArrayList<>(soundId == null ? effects.keySet() : List.of(soundId))) {
            Effect effect = effects.get(id);
            if (to == MIXING_STOPPED) {
                stopEffect(id);
            } else if (to == MIXING_PAUSED && effect.playing && !effect.paused) {
                effect.paused = true;
                effect.generation++;
                effect.remainingMs -= now() - effect.fromMs;
            } else if (to == MIXING_PLAYING && effect.paused) {
                playEffect(engine, id, effect);
            }
        }
        return 0;
    }

    private void stopEffect(int soundId) {
        Effect effect = effects.get(soundId);
        effect.playing = false;
        effect.paused = false;
        effect.generation++;
        if (!effect.preloaded) {
            effects.remove(soundId);
        }
    }

    int setEffectsVolume(double volume) {
        if (volume < 0 || volume > 100) {
            return -2;
        }
        effectsVolume = volume;
        for (Effect effect : effects.values()) {
            effect.volume = volume;
        }
        return 0;
    }

    int setVolumeOfEffect(int soundId, double volume) {
        Effect effect = effects.get(soundId);
        if (effect == null || volume < 0 || volume > 100) {
            return -2;
        }
        effect.volume = volume;
        return 0;
    }

    /**
     * Keeps a setting when inRange, else refuses it with -2.
     */
    int set(String name, Object value, boolean inRange) {
        if (!inRange) {
            return -2;
        }
        settings.put(name, value);
        return 0;
    }

    /**
     * A volume setting; 100 until set.
     */
    int level(String name) {
        return (Integer) settings.getOrDefault(name, 100);
    }

    /**
     * The engine goes: its timed work ends and its recording file is completed.
     */
    void destroy() {
        if (indication != null) {
            indication.cancel(false);
            indication = null;
        }
        mixingGeneration++;
        for (Effect effect : effects.values()) {
            effect.generation++;
        }
        if (recording != null) {
            stopRecording();
        }
    }
}
