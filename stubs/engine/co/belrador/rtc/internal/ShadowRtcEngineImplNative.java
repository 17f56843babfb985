package co.belrador.rtc.internal;

import android.content.Context;

import co.belrador.rtc.mediaio.IVideoSink;
import co.belrador.rtc.models.UserInfo;
import co.belrador.rtc.video.ExternalVideoSourceNative;

import java.lang.reflect.Method;
import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.EglBase;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;

/**
 * Stand-in for the native voice/video engine (meta_rtc_engine) and its media server, as a
 * Robolectric shadow of RtcEngineImplNative; ShadowRtcChannelImpl is its RtcChannel side. One
 * in-memory, process-wide set of channels holds every engine and every RtcChannel that joined, so
 * two of them in one process see and hear each other join and leave. Each call keeps what
 * it sets and answers from it. Events go back as RtcEngineMessage bytes through
 * dataEventFromNative / dataChannelEventFromNative, from the stand-in's own thread, never inside
 * the call. Its own values: connection state 1 disconnected, 2 connecting, 3 connected, with
 * reason 0 connecting, 1 joined, 5 left; offline reason 0 (quit); a uid of 0 becomes the smallest
 * positive uid that no participant or user account holds. Its extras (EngineExtras): data stream
 * ids from 1 per engine; CDN streaming state 1 publishing, 0 idle; fallback options 0 to 2; user
 * priority 0 normal, 1 high; network quality 1 (excellent) for everyone; stats every 2 s while
 * in a channel; refusals -2 for an argument, -5 when not in a channel; what an engine keeps
 * (parameters, settings, profile under "profile") is answered by getParameter(s) by key.
 * Audio (EngineAudio): what an engine records is the 16-bit PCM the app pushes through the
 * external source; its default participant sends it to the others in its channel (an RtcChannel
 * only listens), and each listening participant's engine plays it back, after its mutes and
 * volumes, mixed, through its external sink. Local audio state (14042) 1 recording, 0 stopped,
 * error 0; remote audio state (14040) 1 playing, 0 stopped, reason 1 sender muted, 2 unmuted;
 * speaker volumes (14001) 0-255 from the mean square of what each sent since the last report, vad
 * 1 while one is heard; mixing state (1104) 1 playing, 2 paused, 3 stopped, 4 failed, reason 0 a
 * call, 1 file unreadable, 2 played to the end, a cycle below 1 plays until stopped; an effect's
 * loopCount below 1 plays once; the recording file is mono WAV at the given rate; the observer gets
 * each frame as it comes, in the rate and channels set (the frame's own where none is set), and as
 * the mixed frame what the engine records with what it played back since, or, while it records
 * nothing, what it plays.
 * Refused with -2: recording and playback volume outside 0-400; user playback, in-ear, mixing
 * and effect volumes outside 0-100; pitch outside 0.5-2.0; equalization band outside 0-9 or gain
 * outside -15-15; reverb key outside 0-4 or value outside -20-200; a negative voice changer or
 * reverb preset; pan outside -1-1; a file that is no WAV. Refused with -5: a push without the
 * external source, a pull without the sink, a second recording, a mixing step from a state it
 * cannot leave. Video (EngineVideo): an engine starts with a 640x480 encoder at 15 fps and the
 * front camera (1; rear 0); the local video state and error are the camera's (1 opening, 2 first
 * frame, 0 closed, 3 with error 4 failed); a receiver's remote video state is 2 decoding (reason 0
 * first, 4 unmuted here, 6 unmuted by the sender) or 0 stopped (reason 3 muted here, 5 muted by the
 * sender); stream type 1 (low) is half the width and height while the sender has dual stream on; a
 * focus or exposure area is 100 x 100 centred on the point; sinks take buffer type 1 byte buffer, 2
 * byte array or 3 texture, in pixel format 1 I420 or 4 RGBA; pushed and source frames carry their
 * pixels in format 1 I420 or 3 NV21, other formats keep only their size (grey); -2 refuses a frame,
 * sink or watermark.
 */
@Implements(RtcEngineImplNative.class)
public class ShadowRtcEngineImplNative {
    static final int STATE_DISCONNECTED = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_CONNECTED = 3;

    /**
     * An engine (its default channel) or one of its RtcChannels: what can be in one channel once.
     */
    static class Participant {
        final long handle;
        final Engine engine;
        /**
         * The id channel events carry; null for the engine, whose events are engine events.
         */
        final String channelId;
        Session session;
        final EngineExtras extras = new EngineExtras();

        Participant(long handle, Engine engine, String channelId) {
            this.handle = handle;
            this.engine = engine == null ? (Engine) this : engine;
            this.channelId = channelId;
        }
    }

    static class Engine extends Participant {
        final Object peer;
        final String appId;
        /**
         * An engine starts as audience (2), the SDK's own default role.
         */
        int clientRole = 2;
        int channelProfile;
        String token;
        final EngineAudio audio = new EngineAudio();
        EngineVideo video;

        Engine(long handle, Object peer, String appId) {
            super(handle, null, null);
            this.peer = peer;
            this.appId = appId;
        }
    }

    /**
     * One stay of a participant in a channel, from the join call to the leave.
     */
    static class Session {
        final Participant owner;
        final String channel;
        final int uid;
        final String account;
        final long joinCalledMs = now();
        long joinedMs;
        boolean connected;

        Session(Participant owner, String channel, int uid, String account) {
            this.owner = owner;
            this.channel = channel;
            this.uid = uid;
            this.account = account;
        }
    }

    static final Object lock = new Object();
    /**
     * Timed work (audio timing, volume indication, the periodic stats): each task is handed on to
     * the stand-in's thread at once, so that no part delays another's period.
     */
    static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(
            daemon("RtcEngineStandInClock"));
    private static final ExecutorService thread = Executors.newSingleThreadExecutor(daemon("RtcEngineStandIn"));
    private static long nextHandle = 1;
    private static final Map<Long, Participant> participants = new HashMap<>();
    static final Map<String, List<Session>> channels = new HashMap<>();
    /**
     * User accounts by app id, then account name, to uid.
     */
    private static final Map<String, Map<String, Integer>> accounts = new HashMap<>();

    @Implementation
    protected long nativeObjectInit(RtcEngineImplNative rtcEngine, Context appContext, EglBase rootEglBase,
                                    String appId, VideoEncoderFactory encoderFactory,
                                    VideoEncoderFactory encoderSwFactory, VideoDecoderFactory decoderFactory,
                                    String moduleFilePath, String extraInfo, String chatExtraInfo,
                                    String chnlExtraInfo, String customCapturerName, String chatEngineName,
                                    List<String> defaultParameters) {
        if (appId == null || appId.isEmpty()) {
            return 0;
        }
        synchronized (lock) {
            Engine engine = new Engine(nextHandle++, rtcEngine, appId);
            participants.put(engine.handle, engine);
            engine.video = new EngineVideo(engine, appContext, rootEglBase);
            defaultParameters.forEach(parameters -> EngineExtras.setParameters(engine, parameters));
            send(engine, 1002, null);
            return engine.handle;
        }
    }

    /**
     * The engine and its RtcChannels leave their channels; the others see them go offline.
     */
    @Implementation
    protected int nativeDestroy(long nativeHandle) {
        return call(nativeHandle, engine -> {
            engine.audio.destroy();
            engine.video.destroy();
            for (Participant p : new ArrayList<>(participants.values())) {
                if (p.engine == engine) {
                    participants.remove(p.handle);
                    leave(p);
                }
            }
            return 0;
        });
    }

    @Implementation
    protected static String nativeGetSdkVersion() {
        return "stand-in";
    }

    /**
     * The meaning of each code the SDK itself returns.
     */
    @Implementation
    protected static String nativeGetErrorDescription(int error) {
        switch (error) {
            case 0:
                return "no error";
            case -2:
                return "invalid argument";
            case -5:
                return "request refused";
            case -7:
                return "engine not initialized";
            case -9:
                return "permission not granted";
            case -102:
                return "invalid channel id";
            default:
                return "error " + error;
        }
    }

    @Implementation
    protected int nativeSetChannelProfile(long nativeHandle, int profile) {
        return call(nativeHandle, engine -> {
            engine.channelProfile = profile;
            return 0;
        });
    }

    @Implementation
    protected int nativeSetClientRole(long nativeHandle, int role) {
        return call(nativeHandle, engine -> {
            RtcEngineMessage.PClientRoleChanged changed = new RtcEngineMessage.PClientRoleChanged();
            changed.oldRole = engine.clientRole;
            changed.newRole = role;
            engine.clientRole = role;
            if (changed.oldRole != role) {
                send(engine, 1109, changed);
            }
            return 0;
        });
    }

    @Implementation
    protected int nativeJoinChannel(long nativeHandle, byte[] accessToken, String token, String channelId,
                                    String info, int uid) {
        return call(nativeHandle, engine -> {
            engine.token = token;
            return join(engine, channelId, uid, null);
        });
    }

    @Implementation
    protected int nativeJoinChannelWithUserAccount(long nativeHandle, String token, String channelId,
                                                   String userAccount) {
        return call(nativeHandle, engine -> {
            if (userAccount == null || userAccount.isEmpty()) {
                return -2;
            }
            if (engine.session != null) {
                return -5;
            }
            engine.token = token;
            return join(engine, channelId, register(engine, engine.appId, userAccount), userAccount);
        });
    }

    /**
     * The engine's own default channel: its handle is the engine's.
     */
    @Implementation
    protected long nativeGetDefaultRtcChannel(long nativeHandle) {
        synchronized (lock) {
            return engine(nativeHandle) == null ? 0 : nativeHandle;
        }
    }

    /**
     * Leaves the current channel (13006 with its stats) and joins the other one with the same uid.
     */
    @Implementation
    protected int nativeSwitchChannel(long nativeHandle, String token, String channelId) {
        return call(nativeHandle, engine -> {
            Session current = engine.session;
            if (current == null || channelId == null || channelId.isEmpty()) {
                return current == null ? -5 : -2;
            }
            engine.token = token;
            leave(engine);
            return join(engine, channelId, current.uid, current.account);
        });
    }

    @Implementation
    protected int nativeLeaveChannel(long nativeHandle) {
        return call(nativeHandle, engine -> {
            leave(engine);
            return 0;
        });
    }

    @Implementation
    protected int nativeRenewToken(long nativeHandle, String token) {
        return call(nativeHandle, engine -> {
            engine.token = token;
            return 0;
        });
    }

    @Implementation
    protected int nativeRegisterLocalUserAccount(long nativeHandle, String appId, String userAccount) {
        return call(nativeHandle, engine -> {
            if (userAccount == null || userAccount.isEmpty()) {
                return -2;
            }
            register(engine, appId, userAccount);
            return 0;
        });
    }

    @Implementation
    protected int nativeGetUserInfoByUserAccount(long nativeHandle, String userAccount, Object userInfo) {
        return call(nativeHandle, engine -> {
            Integer uid = accounts.getOrDefault(engine.appId, new HashMap<>()).get(userAccount);
            if (uid == null) {
                return -2;
            }
            ((UserInfo) userInfo).uid = uid;
            ((UserInfo) userInfo).userAccount = userAccount;
            return 0;
        });
    }

    @Implementation
    protected int nativeGetUserInfoByUid(long nativeHandle, int uid, Object userInfo) {
        return call(nativeHandle, engine -> {
            for (Map.Entry<String, Integer> entry : accounts.getOrDefault(engine.appId, new HashMap<>()).entrySet()) {
                if (entry.getValue() == uid) {
                    ((UserInfo) userInfo).uid = uid;
                    ((UserInfo) userInfo).userAccount = entry.getKey();
                    return 0;
                }
            }
            return -2;
        });
    }

    @Implementation
    protected int nativeGetConncetionState(long nativeHandle) {
        synchronized (lock) {
            Engine engine = engine(nativeHandle);
            if (engine == null || engine.session == null) {
                return STATE_DISCONNECTED;
            }
            return engine.session.connected ? STATE_CONNECTED : STATE_CONNECTING;
        }
    }

    @Implementation
    protected long nativeCreateRtcChannel(long nativeHandle, String channelId) {
        synchronized (lock) {
            Engine engine = engine(nativeHandle);
            if (engine == null || channelId == null || channelId.isEmpty()) {
                return 0;
            }
            Participant channel = new Participant(nextHandle++, engine, channelId);
            participants.put(channel.handle, channel);
            return channel.handle;
        }
    }

    @Implementation
    protected int nativeRtcChannelRelease(long nativeHandle) {
        synchronized (lock) {
            Participant channel = participants.get(nativeHandle);
            if (channel == null || channel instanceof Engine) {
                return -2;
            }
            participants.remove(nativeHandle);
            leave(channel);
            return 0;
        }
    }

    // Extras: data streams, metadata, CDN push, settings, feedback, parameters (EngineExtras)

    @Implementation
    protected int nativeCreateDataStream(long nativeHandle, boolean enableReliable, boolean enableOrdered) {
        return call(nativeHandle, EngineExtras::createDataStream);
    }

    @Implementation
    protected int nativeSendStreamMessage(long nativeHandle, int streamId, byte[] message) {
        return call(nativeHandle, engine -> EngineExtras.sendStreamMessage(engine, streamId, message));
    }

    @Implementation
    protected int nativeRegisterMediaMetadataObserver(long nativeHandle, Object mediaMetadataObserver, int type) {
        return call(nativeHandle, engine -> EngineExtras.keep(engine, "metadata_type", type));
    }

    @Implementation
    protected int nativeSendMetadata(long nativeHandle, byte[] metadata, int uid, long original_time_ms) {
        return call(nativeHandle, engine -> EngineExtras.sendMetadata(engine, original_time_ms));
    }

    @Implementation
    protected int nativeAddPublishStreamUrl(long nativeHandle, String url, boolean transcodingEnabled) {
        return call(nativeHandle, engine -> EngineExtras.addPublishStreamUrl(engine, url, transcodingEnabled));
    }

    @Implementation
    protected int nativeRemovePublishStreamUrl(long nativeHandle, String url) {
        return call(nativeHandle, engine -> EngineExtras.removePublishStreamUrl(engine, url));
    }

    @Implementation
    protected int nativeSetLiveTranscoding(long nativeHandle, String transcoding) {
        return call(nativeHandle, engine -> EngineExtras.setLiveTranscoding(engine, transcoding));
    }

    @Implementation
    protected int nativeSetLocalPublishFallbackOption(long nativeHandle, int option) {
        return call(nativeHandle, engine -> EngineExtras.setFallbackOption(engine, "local_publish_fallback", option));
    }

    @Implementation
    protected int nativeSetRemoteSubscribeFallbackOption(long nativeHandle, int option) {
        return call(nativeHandle, engine -> EngineExtras.setFallbackOption(engine, "remote_subscribe_fallback", option));
    }

    @Implementation
    protected int nativeSetRemoteUserPriority(long nativeHandle, int uid, int priority) {
        return call(nativeHandle, engine -> EngineExtras.setRemoteUserPriority(engine, uid, priority));
    }

    @Implementation
    protected int nativeSetEncryptionSecret(long nativeHandle, String secret) {
        return call(nativeHandle, engine -> EngineExtras.keep(engine, "encryption_secret", secret));
    }

    @Implementation
    protected int nativeSetEncryptionMode(long nativeHandle, String encryptionMode) {
        return call(nativeHandle, engine -> EngineExtras.keep(engine, "encryption_mode", encryptionMode));
    }

    @Implementation
    protected int nativeSetLogFile(long nativeHandle, String filePath) {
        return call(nativeHandle, engine -> EngineExtras.keep(engine, "log_file", filePath));
    }

    @Implementation
    protected int nativeSetLogFilter(long nativeHandle, int filter) {
        return call(nativeHandle, engine -> EngineExtras.keep(engine, "log_filter", filter));
    }

    @Implementation
    protected int nativeSetLogFileSize(long nativeHandle, int sizeInKBytes) {
        return call(nativeHandle, engine -> EngineExtras.keep(engine, "log_file_size", sizeInKBytes));
    }

    @Implementation
    protected int nativeStartDumpVideoReceiveTrack(long nativeHandle, int uid, String filePath) {
        return call(nativeHandle, engine -> EngineExtras.startDumpVideoReceiveTrack(engine, uid, filePath));
    }

    @Implementation
    protected int nativeStopDumpVideoReceiveTrack(long nativeHandle) {
        return call(nativeHandle, EngineExtras::stopDumpVideoReceiveTrack);
    }

    @Implementation
    protected String nativeGetCallId(long nativeHandle) {
        return answer(nativeHandle, null, engine -> engine.extras.callId);
    }

    @Implementation
    protected int nativeRate(long nativeHandle, String callId, int score, String desc) {
        return call(nativeHandle, engine -> EngineExtras.feedback(engine, callId, "rate " + score + " " + desc));
    }

    @Implementation
    protected int nativeComplain(long nativeHandle, String callId, String desc) {
        return call(nativeHandle, engine -> EngineExtras.feedback(engine, callId, "complain " + desc));
    }

    @Implementation
    protected int nativeSetParameters(long nativeHandle, String parameters) {
        return call(nativeHandle, engine -> EngineExtras.setParameters(engine, parameters));
    }

    @Implementation
    protected String nativeGetParameter(long nativeHandle, String key, String value) {
        return answer(nativeHandle, null, engine -> EngineExtras.getParameter(engine, key));
    }

    @Implementation
    protected String nativeGetParameters(long nativeHandle, String args) {
        return answer(nativeHandle, null, engine -> EngineExtras.getParameters(engine, args));
    }

    @Implementation
    protected int nativeSetProfile(long nativeHandle, String profile, boolean merge) {
        return call(nativeHandle, engine -> EngineExtras.setProfile(engine, profile, merge));
    }

    @Implementation
    protected int nativeSetAppType(long nativeHandle, int appType) {
        return call(nativeHandle, engine -> EngineExtras.keep(engine, "app_type", appType));
    }

    @Implementation
    protected int nativeSetApiCallMode(long nativeHandle, int mode) {
        return call(nativeHandle, engine -> EngineExtras.keep(engine, "api_call_mode", mode));
    }

    // ------------ audio (EngineAudio) ------------

    @Implementation
    protected int nativeEnableAudio(long nativeHandle) {
        return call(nativeHandle, e -> e.audio.local(e, () -> e.audio.audioEnabled = true));
    }

    @Implementation
    protected int nativeDisableAudio(long nativeHandle) {
        return call(nativeHandle, e -> e.audio.local(e, () -> e.audio.audioEnabled = false));
    }

    @Implementation
    protected int nativeEnableLocalAudio(long nativeHandle, boolean enabled) {
        return call(nativeHandle, e -> e.audio.local(e, () -> e.audio.localEnabled = enabled));
    }

    @Implementation
    protected int nativeMuteLocalAudioStream(long nativeHandle, boolean mute) {
        return call(nativeHandle, e -> e.audio.local(e, () -> e.audio.localMuted = mute));
    }

    @Implementation
    protected int nativeAdjustRecordingSignalVolume(long nativeHandle, int volume) {
        return call(nativeHandle, e -> e.audio.set("recording", volume,
                volume >= 0 && volume <= 400));
    }

    @Implementation
    protected int nativeAdjustPlaybackSignalVolume(long nativeHandle, int volume) {
        return call(nativeHandle, e -> e.audio.set("playback", volume,
                volume >= 0 && volume <= 400));
    }

    @Implementation
    protected int nativeMuteRemoteAudioStream(long nativeHandle, int uid, boolean mute) {
        return call(nativeHandle, e -> {
            e.audio.remoteMuted.put(uid, mute);
            return 0;
        });
    }

    @Implementation
    protected int nativeMuteAllRemoteAudioStreams(long nativeHandle, boolean mute) {
        return call(nativeHandle, e -> {
            e.audio.allRemoteMuted = mute;
            return 0;
        });
    }

    @Implementation
    protected int nativeSetDefaultMuteAllRemoteAudioStreams(long nativeHandle, boolean mute) {
        return call(nativeHandle, e -> {
            e.audio.defaultRemoteMuted = mute;
            return 0;
        });
    }

    @Implementation
    protected int nativeAdjustUserPlaybackSignalVolume(long nativeHandle, int uid, int volume) {
        return call(nativeHandle, e -> e.audio.set("user" + uid, volume, volume >= 0 && volume <= 100));
    }

    /**
     * Kept; the route is the SDK's own (MetaRTCAudioManager).
     */
    @Implementation
    protected int nativeSetAudioProfile(long nativeHandle, int profile, int scenario) {
        return call(nativeHandle, e -> e.audio.set("profile", new int[]{profile, scenario}, true));
    }

    @Implementation
    protected int nativeEnableAudioVolumeIndication(long nativeHandle, int interval, int smooth, boolean reportVad) {
        return call(nativeHandle, e -> e.audio.volumeIndication(e, interval, reportVad));
    }

    @Implementation
    protected int nativeSetLocalVoicePitch(long nativeHandle, double pitch) {
        return call(nativeHandle, e -> e.audio.set("pitch", pitch, pitch >= 0.5 && pitch <= 2.0));
    }

    @Implementation
    protected int nativeSetLocalVoiceEqualization(long nativeHandle, int bandFrequency, int bandGain) {
        return call(nativeHandle, e -> e.audio.set("equalization" + bandFrequency, bandGain,
                bandFrequency >= 0 && bandFrequency <= 9 && bandGain >= -15 && bandGain <= 15));
    }

    @Implementation
    protected int nativeSetLocalVoiceReverb(long nativeHandle, int reverbKey, int value) {
        return call(nativeHandle, e -> e.audio.set("reverb" + reverbKey, value,
                reverbKey >= 0 && reverbKey <= 4 && value >= -20 && value <= 200));
    }

    @Implementation
    protected int nativeSetLocalVoiceChanger(long nativeHandle, int voiceChanger) {
        return call(nativeHandle, e -> e.audio.set("changer", voiceChanger, voiceChanger >= 0));
    }

    @Implementation
    protected int nativeSetLocalVoiceReverbPreset(long nativeHandle, int reverbPreset) {
        return call(nativeHandle, e -> e.audio.set("reverbPreset", reverbPreset, reverbPreset >= 0));
    }

    @Implementation
    protected int nativeEnableInEarMonitoring(long nativeHandle, boolean enabled) {
        return call(nativeHandle, e -> e.audio.set("inEar", enabled, true));
    }

    @Implementation
    protected int nativeSetInEarMonitoringVolume(long nativeHandle, int volume) {
        return call(nativeHandle, e -> e.audio.set("inEarVolume", volume, volume >= 0 && volume <= 100));
    }

    @Implementation
    protected int nativeEnableSoundPositionIndication(long nativeHandle, boolean enabled) {
        return call(nativeHandle, e -> e.audio.set("soundPosition", enabled, true));
    }

    @Implementation
    protected int nativeSetRemoteVoicePosition(long nativeHandle, int uid, double pan, double gain) {
        return call(nativeHandle, e -> e.audio.set("position" + uid, new double[]{pan, gain},
                pan >= -1 && pan <= 1 && gain >= 0 && gain <= 100));
    }

    @Implementation
    protected int nativeStartAudioMixing(long nativeHandle, String filePath, boolean loopback, boolean replace,
                                         int cycle) {
        return call(nativeHandle, e -> e.audio.startMixing(e, filePath, cycle));
    }

    @Implementation
    protected int nativeStopAudioMixing(long nativeHandle) {
        return call(nativeHandle, e -> e.audio.mixing(e, EngineAudio.MIXING_STOPPED));
    }

    @Implementation
    protected int nativePauseAudioMixing(long nativeHandle) {
        return call(nativeHandle, e -> e.audio.mixing(e, EngineAudio.MIXING_PAUSED));
    }

    @Implementation
    protected int nativeResumeAudioMixing(long nativeHandle) {
        return call(nativeHandle, e -> e.audio.mixing(e, EngineAudio.MIXING_PLAYING));
    }

    @Implementation
    protected int nativeAdjustAudioMixingVolume(long nativeHandle, int volume) {
        return Math.min(nativeAdjustAudioMixingPlayoutVolume(nativeHandle, volume),
                nativeAdjustAudioMixingPublishVolume(nativeHandle, volume));
    }

    @Implementation
    protected int nativeAdjustAudioMixingPlayoutVolume(long nativeHandle, int volume) {
        return call(nativeHandle, e -> e.audio.set("mixingPlayout", volume,
                volume >= 0 && volume <= 100));
    }

    @Implementation
    protected int nativeAdjustAudioMixingPublishVolume(long nativeHandle, int volume) {
        return call(nativeHandle, e -> e.audio.set("mixingPublish", volume,
                volume >= 0 && volume <= 100));
    }

    @Implementation
    protected int nativeGetAudioMixingPlayoutVolume(long nativeHandle) {
        return call(nativeHandle, e -> e.audio.level("mixingPlayout"));
    }

    @Implementation
    protected int nativeGetAudioMixingPublishVolume(long nativeHandle) {
        return call(nativeHandle, e -> e.audio.level("mixingPublish"));
    }

    @Implementation
    protected int nativeGetAudioMixingDuration(long nativeHandle) {
        return call(nativeHandle, e -> e.audio.mixingDuration());
    }

    @Implementation
    protected int nativeGetAudioMixingCurrentPosition(long nativeHandle) {
        return call(nativeHandle, e -> e.audio.mixingPosition());
    }

    @Implementation
    protected int nativeSetAudioMixingPosition(long nativeHandle, int pos) {
        return call(nativeHandle, e -> e.audio.setMixingPosition(e, pos));
    }

    @Implementation
    protected double nativeGetEffectsVolume(long nativeHandle) {
        return answer(nativeHandle, -7.0, engine -> engine.audio.effectsVolume);
    }

    @Implementation
    protected int nativeSetEffectsVolume(long nativeHandle, double volume) {
        return call(nativeHandle, e -> e.audio.setEffectsVolume(volume));
    }

    @Implementation
    protected int nativeSetVolumeOfEffect(long nativeHandle, int soundId, double volume) {
        return call(nativeHandle, e -> e.audio.setVolumeOfEffect(soundId, volume));
    }

    @Implementation
    protected int nativePlayEffect(long nativeHandle, int soundId, String filePath, int loopCount, double pitch,
                                   double pan, double volume, boolean sendLocal) {
        return call(nativeHandle, e -> e.audio.playEffect(e, soundId, filePath, loopCount, pitch, pan, volume));
    }

    @Implementation
    protected int nativeStopEffect(long nativeHandle, int soundId) {
        return call(nativeHandle, e -> e.audio.effect(e, soundId, EngineAudio.MIXING_STOPPED));
    }

    @Implementation
    protected int nativeStopAllEffects(long nativeHandle) {
        return call(nativeHandle, e -> e.audio.effect(e, null, EngineAudio.MIXING_STOPPED));
    }

    @Implementation
    protected int nativePreloadEffect(long nativeHandle, int soundId, String filePath) {
        return call(nativeHandle, e -> e.audio.preloadEffect(soundId, filePath));
    }

    @Implementation
    protected int nativeUnloadEffect(long nativeHandle, int soundId) {
        return call(nativeHandle, e -> e.audio.unloadEffect(soundId));
    }

    @Implementation
    protected int nativePauseEffect(long nativeHandle, int soundId) {
        return call(nativeHandle, e -> e.audio.effect(e, soundId, EngineAudio.MIXING_PAUSED));
    }

    @Implementation
    protected int nativePauseAllEffects(long nativeHandle) {
        return call(nativeHandle, e -> e.audio.effect(e, null, EngineAudio.MIXING_PAUSED));
    }

    @Implementation
    protected int nativeResumeEffect(long nativeHandle, int soundId) {
        return call(nativeHandle, e -> e.audio.effect(e, soundId, EngineAudio.MIXING_PLAYING));
    }

    @Implementation
    protected int nativeResumeAllEffects(long nativeHandle) {
        return call(nativeHandle, e -> e.audio.effect(e, null, EngineAudio.MIXING_PLAYING));
    }

    @Implementation
    protected int nativeStartAudioRecording(long nativeHandle, String filePath, int sampleRate, int quality) {
        return call(nativeHandle, e -> e.audio.startRecording(filePath, sampleRate));
    }

    @Implementation
    protected int nativeStopAudioRecording(long nativeHandle) {
        return call(nativeHandle, e -> e.audio.stopRecording());
    }

    @Implementation
    protected int nativeRegisterAudioFrameObserver(long nativeHandle, Object audioFrameObserver) {
        return call(nativeHandle, e -> e.audio.observe(audioFrameObserver));
    }

    @Implementation
    protected int nativeSetRecordingAudioFrameParameters(long nativeHandle, int sampleRate, int channels, int mode,
                                                         int samplesPerCall) {
        return call(nativeHandle, e -> e.audio.frameParameters(EngineAudio.RECORD, sampleRate, channels));
    }

    @Implementation
    protected int nativeSetPlaybackAudioFrameParameters(long nativeHandle, int sampleRate, int channels, int mode,
                                                        int samplesPerCall) {
        return call(nativeHandle, e -> e.audio.frameParameters(EngineAudio.PLAYBACK, sampleRate, channels));
    }

    @Implementation
    protected int nativeSetMixedAudioFrameParameters(long nativeHandle, int sampleRate, int samplesPerCall) {
        return call(nativeHandle, e -> e.audio.frameParameters(EngineAudio.MIXED, sampleRate, 0));
    }

    @Implementation
    protected int nativeSetExternalAudioSource(long nativeHandle, boolean enabled, int sampleRate, int channels) {
        return call(nativeHandle, e -> e.audio.setSource(enabled));
    }

    @Implementation
    protected int nativePushExternalAudioFrameRawData(long nativeHandle, byte[] data, long timestamp, int sampleRate,
                                                      int channels) {
        return call(nativeHandle, e -> e.audio.push(e, data, sampleRate, channels));
    }

    @Implementation
    protected int nativeSetExternalAudioSink(long nativeHandle, boolean enabled, int sampleRate, int channels) {
        return call(nativeHandle, e -> e.audio.setSink(enabled, sampleRate, channels));
    }

    @Implementation
    protected int nativePullAudioFrame(long nativeHandle, byte[] data, int lengthInByte) {
        return call(nativeHandle, e -> e.audio.pull(data, lengthInByte));
    }

    // ---- video: each native hands on to the engine's EngineVideo ----

    @Implementation
    protected int nativeEnableVideo(long nativeHandle) {
        return call(nativeHandle, engine -> engine.video.enableVideo(true));
    }

    @Implementation
    protected int nativeDisableVideo(long nativeHandle) {
        return call(nativeHandle, engine -> engine.video.enableVideo(false));
    }

    @Implementation
    protected int nativeEnableLocalVideo(long nativeHandle, boolean enabled) {
        return call(nativeHandle, engine -> engine.video.enableLocalVideo(enabled));
    }

    @Implementation
    protected int nativeMuteLocalVideoStream(long nativeHandle, boolean mute) {
        return call(nativeHandle, engine -> engine.video.muteLocalVideoStream(mute));
    }

    @Implementation
    protected int nativeStartPreview(long nativeHandle) {
        return call(nativeHandle, engine -> engine.video.preview(true));
    }

    @Implementation
    protected int nativeStopPreview(long nativeHandle) {
        return call(nativeHandle, engine -> engine.video.preview(false));
    }

    @Implementation
    protected int nativeSetVideoEncoderConfiguration(long nativeHandle, int width, int height, int frameRate,
                                                     int minFrameRate, int bitrate, int minBitrate,
                                                     int orientationMode, int degradationPreference, int mirrorMode) {
        return call(nativeHandle, engine -> engine.video.setEncoderConfiguration(width, height, frameRate));
    }

    @Implementation
    protected int nativeSetCameraCapturerConfiguration(long nativeHandle, int type, int captureOutputPreference) {
        return call(nativeHandle, engine -> engine.video.setCameraCapturerConfiguration(type, captureOutputPreference));
    }

    @Implementation
    protected int nativeSetBeautyEffectOptions(long nativeHandle, boolean enabled, int contrastLevel,
                                               float lighteningLevel, float smoothnessLevel, float rednessLevel) {
        return call(nativeHandle, engine -> engine.video.setBeautyEffectOptions(enabled));
    }

    @Implementation
    protected int nativeSetupVideoLocal(long nativeHandle, Object view, int renderMode, int mirrorMode) {
        return call(nativeHandle, engine -> engine.video.setupLocal(view, renderMode, mirrorMode));
    }

    @Implementation
    protected int nativeSetupVideoRemote(long nativeHandle, Object view, int renderMode, String channelId, int uid,
                                         int mirrorMode) {
        return call(nativeHandle, engine -> engine.video.setupRemote(view, renderMode, channelId, uid, mirrorMode));
    }

    @Implementation
    protected int nativeSetLocalRenderMode(long nativeHandle, int renderMode, int mirrorMode) {
        return call(nativeHandle, engine -> engine.video.setRenderMode(engine.video.localView, true, renderMode, mirrorMode));
    }

    @Implementation
    protected int nativeSetRemoteRenderModeWithMirrorMode(long nativeHandle, int uid, int renderMode, int mirrorMode) {
        return call(nativeHandle, engine -> engine.video.setRenderMode(engine.video.remoteViews.get(uid), false,
                renderMode, mirrorMode));
    }

    @Implementation
    protected int nativeMuteRemoteVideoStream(long nativeHandle, int uid, boolean mute) {
        return call(nativeHandle, engine -> engine.video.muteRemote(uid, mute));
    }

    @Implementation
    protected int nativeMuteAllRemoteVideoStreams(long nativeHandle, boolean mute) {
        return call(nativeHandle, engine -> engine.video.muteAllRemote(mute));
    }

    @Implementation
    protected int nativeSetDefaultMuteAllRemoteVideoStreams(long nativeHandle, boolean mute) {
        return call(nativeHandle, engine -> {
            engine.video.defaultMuteAll = mute;
            return 0;
        });
    }

    @Implementation
    protected int nativeEnableDualStreamMode(long nativeHandle, boolean enabled) {
        return call(nativeHandle, engine -> {
            engine.video.dualStream = enabled;
            return 0;
        });
    }

    @Implementation
    protected int nativeSetRemoteVideoStreamType(long nativeHandle, int uid, int streamType) {
        return call(nativeHandle, engine -> {
            engine.video.streamTypes.put(uid, streamType);
            return 0;
        });
    }

    @Implementation
    protected int nativeSetRemoteDefaultVideoStreamType(long nativeHandle, int streamType) {
        return call(nativeHandle, engine -> {
            engine.video.defaultStreamType = streamType;
            return 0;
        });
    }

    @Implementation
    protected int nativeSwitchCamera(long nativeHandle) {
        return call(nativeHandle, engine -> engine.video.switchCamera());
    }

    @Implementation
    protected boolean nativeIsCameraZoomSupported(long nativeHandle) {
        return call(nativeHandle, engine -> engine.video.isCameraSupported("zoom") ? 1 : 0) == 1;
    }

    @Implementation
    protected boolean nativeIsCameraTorchSupported(long nativeHandle) {
        return call(nativeHandle, engine -> engine.video.isCameraSupported("torch") ? 1 : 0) == 1;
    }

    @Implementation
    protected boolean nativeIsCameraFocusSupported(long nativeHandle) {
        return call(nativeHandle, engine -> engine.video.isCameraSupported("focus") ? 1 : 0) == 1;
    }

    @Implementation
    protected boolean nativeIsCameraExposurePositionSupported(long nativeHandle) {
        return call(nativeHandle, engine -> engine.video.isCameraSupported("exposure") ? 1 : 0) == 1;
    }

    @Implementation
    protected boolean nativeIsCameraAutoFocusFaceModeSupported(long nativeHandle) {
        return call(nativeHandle, engine -> engine.video.isCameraSupported("face") ? 1 : 0) == 1;
    }

    @Implementation
    protected int nativeSetCameraZoomFactor(long nativeHandle, float factor) {
        return call(nativeHandle, engine -> engine.video.setCameraZoomFactor(factor));
    }

    @Implementation
    protected float nativeGetCameraMaxZoomFactor(long nativeHandle) {
        return answer(nativeHandle, 0f, engine -> engine.video.getCameraMaxZoomFactor());
    }

    @Implementation
    protected int nativeSetCameraFocusPositionInPreview(long nativeHandle, float x, float y) {
        return call(nativeHandle, engine -> engine.video.setCameraArea(true, x, y));
    }

    @Implementation
    protected int nativeSetCameraExposurePosition(long nativeHandle, float x, float y) {
        return call(nativeHandle, engine -> engine.video.setCameraArea(false, x, y));
    }

    @Implementation
    protected int nativeSetCameraTorchOn(long nativeHandle, boolean isOn) {
        return call(nativeHandle, engine -> engine.video.setCameraTorchOn(isOn));
    }

    @Implementation
    protected int nativeSetCameraAutoFocusFaceModeEnabled(long nativeHandle, boolean enabled) {
        return call(nativeHandle, engine -> engine.video.setCameraAutoFocusFaceModeEnabled(enabled));
    }

    @Implementation
    protected int nativeEnableFaceDetection(long nativeHandle, boolean enabled) {
        return call(nativeHandle, engine -> engine.video.enableFaceDetection(enabled));
    }

    @Implementation
    protected int nativeSetExtVideoSource(long nativeHandle, ExternalVideoSourceNative videoSource, boolean useTexture,
                                          boolean encodedFrameOnly, boolean optionalOnRecvFrameCallback) {
        return call(nativeHandle, engine -> engine.video.setSource(videoSource));
    }

    @Implementation
    protected int nativeEnableVideoSource(long nativeHandle, boolean enable, boolean useTexture, boolean push) {
        return call(nativeHandle, engine -> engine.video.enablePush(enable));
    }

    @Implementation
    protected int deliverFrame(long nativeHandle, byte[] buffer, int stride, int height, int cropLeft, int cropTop,
                               int cropRight, int cropBottom, int rotation, long timestamp, int format) {
        return call(nativeHandle, engine -> engine.video.push(buffer, stride, height, cropLeft, cropTop, cropRight,
                cropBottom, rotation, timestamp, format));
    }

    @Implementation
    protected int nativeSetEGL10Context(long nativeHandle, javax.microedition.khronos.egl.EGLContext eglContext) {
        return call(nativeHandle, engine -> {
            engine.video.sharedContext = eglContext;
            return 0;
        });
    }

    @Implementation
    protected int nativeSetEGL14Context(long nativeHandle, android.opengl.EGLContext eglContext) {
        return call(nativeHandle, engine -> {
            engine.video.sharedContext = eglContext;
            return 0;
        });
    }

    @Implementation
    protected int nativeSetEGL10TextureId(long nativeHandle, int textureId, javax.microedition.khronos.egl.EGLContext eglContext,
                                          int width, int height, int rotation, long timeStampMs, float[] matrix) {
        return call(nativeHandle, engine -> engine.video.pushTexture(textureId, eglContext, width, height, rotation,
                timeStampMs));
    }

    @Implementation
    protected int nativeSetEGL14TextureId(long nativeHandle, int textureId, android.opengl.EGLContext eglContext,
                                          int width, int height, int rotation, long timeStampMs, float[] matrix) {
        return call(nativeHandle, engine -> engine.video.pushTexture(textureId, eglContext, width, height, rotation,
                timeStampMs));
    }

    @Implementation
    protected int nativeAddLocalVideoRender(long nativeHandle, IVideoSink videoViewFactory, int type) {
        return call(nativeHandle, engine -> engine.video.setSink(null, videoViewFactory));
    }

    @Implementation
    protected int nativeAddRemoteVideoRender(long nativeHandle, int uid, IVideoSink videoViewFactory, int type) {
        return call(nativeHandle, engine -> engine.video.setSink(uid, videoViewFactory));
    }

    @Implementation
    protected int nativeRegisterVideoFrameObserver(long nativeHandle, Object videoFrameObserver) {
        return call(nativeHandle, engine -> {
            engine.video.observer = videoFrameObserver;
            return 0;
        });
    }

    @Implementation
    protected int nativeAddVideoWatermark(long nativeHandle, String watermarkUrl, boolean watermarkVisible,
                                          int landscapeX, int landscapeY, int landscapeWidth, int landscapeHeight,
                                          int portraitX, int portraitY, int portraitWidth, int portraitHeight) {
        return call(nativeHandle, engine -> engine.video.addWatermark(watermarkUrl, watermarkVisible,
                new int[] {landscapeX, landscapeY, landscapeWidth, landscapeHeight},
                new int[] {portraitX, portraitY, portraitWidth, portraitHeight}));
    }

    @Implementation
    protected int nativeClearVideoWatermarks(long nativeHandle) {
        return call(nativeHandle, engine -> engine.video.clearWatermarks());
    }

    /**
     * Runs body under the lock with the engine of the handle; -7 when there is none.
     */
    static int call(long handle, ToIntFunction<Engine> body) {
        return answer(handle, -7, body::applyAsInt);
    }

    /**
     * Runs body under the lock with the engine of the handle; none when there is no engine.
     */
    static <T> T answer(long handle, T none, Function<Engine, T> body) {
        synchronized (lock) {
            Engine engine = engine(handle);
            return engine == null ? none : body.apply(engine);
        }
    }

    static ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    /**
     * The wall clock: Robolectric answers System.currentTimeMillis in this package with its own
     * paused clock.
     */
    static long now() {
        return Clock.systemUTC().millis();
    }

    /**
     * The others in the session's channel; none without a session.
     */
    static List<Session> others(Session session) {
        List<Session> others = new ArrayList<>();
        if (session != null) {
            others.addAll(channels.getOrDefault(session.channel, List.of()));
            others.remove(session);
        }
        return others;
    }

    static Participant participant(long handle) {
        return participants.get(handle);
    }

    static Engine engine(long handle) {
        Participant p = participants.get(handle);
        return p instanceof Engine ? (Engine) p : null;
    }

    /**
     * The uid of an account stays the one it got first, for every engine of the app id.
     */
    private static int register(Engine engine, String appId, String userAccount) {
        int uid = accounts.computeIfAbsent(appId, k -> new HashMap<>())
                .computeIfAbsent(userAccount, k -> freeUid());
        RtcEngineMessage.PUserAccountInfo info = new RtcEngineMessage.PUserAccountInfo();
        info.uid = uid;
        info.userAccount = userAccount;
        send(engine, 14034, info);
        return uid;
    }

    private static int freeUid() {
        List<Integer> taken = new ArrayList<>();
        for (Participant p : participants.values()) {
            if (p.session != null) {
                taken.add(p.session.uid);
            }
        }
        for (List<Session> sessions : channels.values()) {
            for (Session s : sessions) {
                taken.add(s.uid);
            }
        }
        for (Map<String, Integer> registered : accounts.values()) {
            taken.addAll(registered.values());
        }
        int uid = 1;
        while (taken.contains(uid)) {
            uid++;
        }
        return uid;
    }

    /**
     * The participant joins on the stand-in's thread: it then sees who is in the channel, and they
     * see it, with the user accounts known for them; where an engine mutes new users' audio or
     * video by default, it starts muted there.
     */
    static int join(Participant p, String channel, int uid, String account) {
        if (p.session != null) {
            return -5;
        }
        if (channel == null || channel.isEmpty() || uid < 0) {
            return -2;
        }
        Session session = new Session(p, channel, uid == 0 ? freeUid() : uid, account);
        p.session = session;
        p.engine.video.update();
        later(() -> {
            RtcEngineMessage.PConnectionState connecting = new RtcEngineMessage.PConnectionState();
            connecting.state = STATE_CONNECTING;
            deliver(p, 14028, connecting);
            List<Session> others = channels.computeIfAbsent(channel, k -> new ArrayList<>());
            session.connected = true;
            session.joinedMs = now();
            RtcEngineMessage.PMediaResJoinMedia joined = new RtcEngineMessage.PMediaResJoinMedia();
            joined.channel = channel;
            joined.uid = session.uid;
            joined.elapsed = (int) (session.joinedMs - session.joinCalledMs);
            joined.firstSuccess = true;
            deliver(p, 13001, joined);
            RtcEngineMessage.PConnectionState connected = new RtcEngineMessage.PConnectionState();
            connected.state = STATE_CONNECTED;
            connected.reason = 1;
            deliver(p, 14028, connected);
            for (Session other : others) {
                announce(other, session);
                announce(session, other);
                Engine engine = other.owner.engine;
                if (engine.audio.defaultRemoteMuted) {
                    engine.audio.remoteMuted.putIfAbsent(session.uid, true);
                }
                if (engine.video.defaultMuteAll) {
                    engine.video.muted.putIfAbsent(session.uid, true);
                }
            }
            others.add(session);
        });
        EngineExtras.joined(session);
        return 0;
    }

    /**
     * Tells to's owner that who is in the channel.
     */
    private static void announce(Session to, Session who) {
        RtcEngineMessage.PMediaResUserJoinedEvent joined = new RtcEngineMessage.PMediaResUserJoinedEvent();
        joined.uid = who.uid;
        joined.elapsed = (int) (now() - to.joinCalledMs);
        deliver(to.owner, 13013, joined);
        if (who.account != null) {
            RtcEngineMessage.PUserAccountInfo info = new RtcEngineMessage.PUserAccountInfo();
            info.uid = who.uid;
            info.userAccount = who.account;
            deliver(to.owner, 14035, info);
        }
    }

    /**
     * On the stand-in's thread the others see the participant go offline, and it gets the stats of
     * its stay (13006) and the state disconnected.
     */
    static void leave(Participant p) {
        Session session = p.session;
        if (session == null) {
            return;
        }
        p.session = null;
        p.engine.video.update();
        later(() -> {
            List<Session> others = channels.get(session.channel);
            if (others == null || !others.remove(session)) {
                return;
            }
            RtcEngineMessage.PMediaResUserOfflineEvent offline = new RtcEngineMessage.PMediaResUserOfflineEvent();
            offline.uid = session.uid;
            for (Session other : others) {
                deliver(other.owner, 13008, offline);
            }
            RtcEngineMessage.PMediaResRtcStats stats = new RtcEngineMessage.PMediaResRtcStats();
            stats.totalDuration = (int) ((now() - session.joinedMs) / 1000);
            stats.users = others.size() + 1;
            stats.channelUserCount = stats.users;
            if (others.isEmpty()) {
                channels.remove(session.channel);
            }
            deliver(p, 13006, stats);
            RtcEngineMessage.PConnectionState left = new RtcEngineMessage.PConnectionState();
            left.state = STATE_DISCONNECTED;
            left.reason = 5;
            deliver(p, 14028, left);
        });
    }

    static void later(Runnable task) {
        thread.execute(() -> {
            synchronized (lock) {
                task.run();
            }
        });
    }

    /**
     * Delivers the event on the stand-in's thread.
     */
    static void send(Participant to, int what, RtcEngineMessage.Marshallable message) {
        later(() -> deliver(to, what, message));
    }

    static void deliver(Participant to, int what, RtcEngineMessage.Marshallable message) {
        byte[] data = message == null ? null : message.marshall();
        int length = data == null ? 0 : data.length;
        try {
            if (to.channelId == null) {
                Method event = RtcEngineImplNative.class.getDeclaredMethod("dataEventFromNative",
                        Object.class, int.class, byte[].class, int.class);
                event.setAccessible(true);
                event.invoke(null, to.engine.peer, what, data, length);
            } else {
                Method event = RtcEngineImplNative.class.getDeclaredMethod("dataChannelEventFromNative",
                        Object.class, int.class, String.class, byte[].class, int.class);
                event.setAccessible(true);
                event.invoke(null, to.engine.peer, what, to.channelId, data, length);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
