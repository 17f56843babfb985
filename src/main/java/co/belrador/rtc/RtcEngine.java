/*
 * Fronts the engine for the App: the static methods manage one process-wide RtcEngineImp held in
 * sInstance and return it typed as RtcEngine, and every other method is abstract, left to
 * subclasses. create builds the engine or reinitialises the existing one, then registers the
 * activity lifecycle listener with the context's Application; the config overload runs that create
 * and then applies the log settings. All four static methods are synchronized on the class, so
 * create, destroy and setParameters never interleave on sInstance.
 */
package co.belrador.rtc;

import android.app.Application;
import android.content.Context;

import co.belrador.rtc.internal.LastmileProbeConfig;
import co.belrador.rtc.internal.RtcEngineImp;
import co.belrador.rtc.live.LiveTranscoding;
import co.belrador.rtc.mediaio.IVideoSink;
import co.belrador.rtc.mediaio.IVideoSource;
import co.belrador.rtc.models.RtcEngineConfig;
import co.belrador.rtc.models.UserInfo;
import co.belrador.rtc.utils.ActivityLifecycleListener;
import co.belrador.rtc.video.BeautyOptions;
import co.belrador.rtc.video.CameraCapturerConfiguration;
import co.belrador.rtc.video.MetaVideoFrame;
import co.belrador.rtc.video.VideoCanvas;
import co.belrador.rtc.video.VideoEncoderConfiguration;
import co.belrador.rtc.video.WatermarkOptions;

/**
 * The voice/video engine an app drives. create makes the one engine of the process (a second
 * create re-initialises it while it works), destroy releases it; the static setParameters
 * reaches the live engine, or is queued for the next one while there is none.
 */
public abstract class RtcEngine {
    /**
     * Null before the first create and after destroy; it is read and written only inside
     * synchronized static methods, which keeps two threads from making two engines.
     */
    private static RtcEngineImp sInstance;
    /**
     * The application whose activities report foreground and background to the engine.
     */
    private static Application sLifecycleApplication;

    /**
     * Returns the same object on every call between destroys: a later call passes the new context,
     * appId and handler to reinitialize instead of building an engine, so references the App kept
     * stay valid. If the RtcEngineImp constructor throws, sInstance stays null.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        // destroy takes the same class lock that create already holds; Java locks are reentrant,
        // so the call does not block, and afterwards sInstance is null so the branch below builds
        // a fresh engine.
        if (sInstance != null && sInstance.getNativeHandle() == 0) {
            // A create that failed left an engine with no native side: it is released, not reused.
            destroy();
        }
        if (sInstance == null) {
            sInstance = new RtcEngineImp(context, appId, handler);
        } else {
            sInstance.reinitialize(context, appId, handler);
        }
        // A null context gives a null application, and instanceof is false for null, so no
        // listener is injected in that case.
        Context application = context == null ? null : context.getApplicationContext();
        // Injects only when the application differs from the last one, so repeated creates with
        // the same app register the listener once; destroy does not clear sLifecycleApplication,
        // so a create after destroy with the same app skips injection as well.
        if (application instanceof Application && application != sLifecycleApplication) {
            sLifecycleApplication = (Application) application;
            ActivityLifecycleListener.getInstance().inject(sLifecycleApplication);
        }
        return sInstance;
    }

    /**
     * The area code has no use in this engine; the log settings are applied after creation.
     */
    public static synchronized RtcEngine create(RtcEngineConfig config) throws Exception {
        // Calls the three-argument create while already holding the class lock; the log settings
        // then go to whatever engine it returned, new or reinitialised.
        RtcEngine engine = create(config.mContext, config.mAppId, config.mEventHandler);
        // The file path is set before its size and the filter; the int results of all three are
        // dropped, so create(config) returns the engine whatever they report.
        engine.setLogFile(config.mLogConfig.filePath);
        engine.setLogFileSize(config.mLogConfig.fileSize);
        engine.setLogFilter(config.mLogConfig.level);
        return engine;
    }

    /**
     * The destroyed engine cannot be used again; the next create makes a new one.
     */
    public static synchronized void destroy() {
        // A second destroy, or one before any create, finds null and does nothing.
        if (sInstance != null) {
            // doDestroy runs before the field is cleared; if it throws an unchecked exception,
            // sInstance keeps the engine and the exception reaches the caller.
            sInstance.doDestroy();
            sInstance = null;
        }
    }

    /**
     * sInstance may be null here, before the first create or after destroy, and
     * RtcEngineImp.setParameters receives it as it is; the class lock keeps it consistent with a
     * concurrent create or destroy.
     */
    public static synchronized int setParameters(String parameters) {
        return RtcEngineImp.setParameters(parameters, sInstance);
    }

    // Channel, role, user accounts
    public abstract int setChannelProfile(int profile);
    public abstract int setClientRole(int role);
    public abstract int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);
    public abstract int switchChannel(String token, String channelName);
    public abstract int leaveChannel();
    public abstract int renewToken(String token);
    public abstract int registerLocalUserAccount(String appId, String userAccount);
    public abstract int joinChannelWithUserAccount(String token, String channelName, String userAccount);
    /**
     * The caller supplies the UserInfo object and gets an int back, as with getUserInfoByUid;
     * onUserInfoUpdated delivers the same model type.
     */
    public abstract int getUserInfoByUserAccount(String userAccount, UserInfo userInfo);
    public abstract int getUserInfoByUid(int uid, UserInfo userInfo);
    public abstract int getConnectionState();

    // Audio
    public abstract int enableAudio();
    public abstract int disableAudio();
    public abstract int setAudioProfile(int profile, int scenario);
    public abstract int adjustRecordingSignalVolume(int volume);
    public abstract int adjustPlaybackSignalVolume(int volume);
    /**
     * The shorter overload below takes the same interval and smooth but no report_vad flag.
     */
    public abstract int enableAudioVolumeIndication(int interval, int smooth, boolean report_vad);
    public abstract int enableAudioVolumeIndication(int interval, int smooth);
    public abstract int enableLocalAudio(boolean enabled);
    public abstract int muteLocalAudioStream(boolean mute);
    public abstract int muteRemoteAudioStream(int uid, boolean mute);
    public abstract int adjustUserPlaybackSignalVolume(int uid, int volume);
    public abstract int muteAllRemoteAudioStreams(boolean mute);
    public abstract int setDefaultMuteAllRemoteAudioStreams(boolean mute);

    // Video and render views
    public abstract int enableVideo();
    public abstract int disableVideo();
    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration);
    public abstract int setCameraCapturerConfiguration(CameraCapturerConfiguration configuration);
    public abstract int setupLocalVideo(VideoCanvas local);
    public abstract int setupRemoteVideo(VideoCanvas remote);
    public abstract int setLocalRenderMode(int renderMode);
    public abstract int setLocalVideoMirrorMode(int mirrorMode);
    /**
     * Sets render and mirror mode in one call, where the two methods above set them one at a time;
     * setRemoteRenderMode has the same pair of overloads per uid.
     */
    public abstract int setLocalRenderMode(int renderMode, int mirrorMode);
    public abstract int setRemoteRenderMode(int uid, int mode);
    public abstract int setRemoteRenderMode(int uid, int mode, int mirrorMode);
    public abstract int startPreview();
    public abstract int stopPreview();
    public abstract int enableLocalVideo(boolean enabled);
    public abstract int muteLocalVideoStream(boolean mute);
    public abstract int muteRemoteVideoStream(int uid, boolean mute);
    public abstract int muteAllRemoteVideoStreams(boolean mute);
    public abstract int setDefaultMuteAllRemoteVideoStreams(boolean mute);
    public abstract int setBeautyEffectOptions(boolean enabled, BeautyOptions options);

    // Audio route
    public abstract int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker);
    public abstract int setEnableSpeakerphone(boolean enabled);
    public abstract boolean isSpeakerphoneEnabled();

    // Voice effects and in-ear monitoring
    public abstract int enableInEarMonitoring(boolean enabled);
    public abstract int setInEarMonitoringVolume(int volume);
    public abstract int setLocalVoicePitch(double pitch);
    public abstract int setLocalVoiceEqualization(int bandFrequency, int bandGain);
    public abstract int setLocalVoiceReverb(int reverbKey, int value);
    public abstract int setLocalVoiceChanger(int voiceChanger);
    public abstract int setLocalVoiceReverbPreset(int preset);
    public abstract int enableSoundPositionIndication(boolean enabled);
    public abstract int setRemoteVoicePosition(int uid, double pan, double gain);

    // Audio mixing, sound effects, recording and tests
    public abstract int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle);
    public abstract int stopAudioMixing();
    public abstract int pauseAudioMixing();
    public abstract int resumeAudioMixing();
    public abstract int adjustAudioMixingVolume(int volume);
    public abstract int adjustAudioMixingPlayoutVolume(int volume);
    public abstract int adjustAudioMixingPublishVolume(int volume);
    public abstract int getAudioMixingPlayoutVolume();
    public abstract int getAudioMixingPublishVolume();
    public abstract int getAudioMixingDuration();
    public abstract int getAudioMixingCurrentPosition();
    public abstract int setAudioMixingPosition(int pos);
    /**
     * Unlike the other audio calls, returns an IAudioEffectManager object rather than an int.
     */
    public abstract IAudioEffectManager getAudioEffectManager();
    public abstract int startAudioRecording(String filePath, int sampleRate, int quality);
    public abstract int stopAudioRecording();
    public abstract int startEchoTest(int intervalInSeconds);
    public abstract int stopEchoTest();
    public abstract int enableLastmileTest();
    public abstract int disableLastmileTest();
    public abstract int startLastmileProbeTest(LastmileProbeConfig config);
    public abstract int stopLastmileProbeTest();

    // External sources and sinks, raw frame observers
    public abstract int setVideoSource(IVideoSource source);
    public abstract int setLocalVideoRenderer(IVideoSink render);
    public abstract int setRemoteVideoRenderer(int uid, IVideoSink render);
    public abstract int setExternalAudioSink(boolean enabled, int sampleRate, int channels);
    public abstract int pullPlaybackAudioFrame(byte[] data, int length);
    public abstract int setExternalAudioSource(boolean enabled, int sampleRate, int channels);
    public abstract int pushExternalAudioFrame(byte[] data, long timestamp);
    /**
     * Returns nothing, and pushExternalVideoFrame returns a boolean, unlike the int results of the
     * calls around them.
     */
    public abstract void setExternalVideoSource(boolean enable, boolean useTexture, boolean push);
    public abstract boolean pushExternalVideoFrame(MetaVideoFrame frame);
    public abstract boolean isTextureEncodeSupported();
    public abstract int registerAudioFrameObserver(IAudioFrameObserver observer);
    public abstract int registerVideoFrameObserver(IVideoFrameObserver observer);
    public abstract int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall);
    public abstract int setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall);
    /**
     * Takes only a sample rate and samples per call; the recording and playback forms above also
     * take channel and mode.
     */
    public abstract int setMixedAudioFrameParameters(int sampleRate, int samplesPerCall);

    // Watermark, stream fallback, dual stream, encryption, CDN push
    public abstract int addVideoWatermark(String watermarkUrl, WatermarkOptions options);
    public abstract int clearVideoWatermarks();
    public abstract int setRemoteUserPriority(int uid, int userPriority);
    public abstract int setLocalPublishFallbackOption(int option);
    public abstract int setRemoteSubscribeFallbackOption(int option);
    public abstract int enableDualStreamMode(boolean enabled);
    public abstract int setRemoteVideoStreamType(int uid, int streamType);
    public abstract int setRemoteDefaultVideoStreamType(int streamType);
    public abstract int setEncryptionSecret(String secret);
    public abstract int setEncryptionMode(String encryptionMode);
    public abstract int addPublishStreamUrl(String url, boolean transcodingEnabled);
    public abstract int removePublishStreamUrl(String url);
    public abstract int setLiveTranscoding(LiveTranscoding transcoding);

    // Data streams and metadata
    public abstract int createDataStream(boolean reliable, boolean ordered);
    /**
     * streamId is an int, the type createDataStream returns.
     */
    public abstract int sendStreamMessage(int streamId, byte[] data);
    public abstract int sendMetadata(byte[] metadata, int uid, long timeStampMs);

    // Camera
    public abstract int switchCamera();
    public abstract boolean isCameraZoomSupported();
    public abstract boolean isCameraTorchSupported();
    public abstract boolean isCameraFocusSupported();
    public abstract boolean isCameraExposurePositionSupported();
    public abstract boolean isCameraAutoFocusFaceModeSupported();
    public abstract int enableFaceDetection(boolean enabled);
    public abstract int setCameraZoomFactor(float factor);
    public abstract float getCameraMaxZoomFactor();
    public abstract int setCameraFocusPositionInPreview(float positionX, float positionY);
    public abstract int setCameraExposurePosition(float positionXinView, float positionYinView);
    public abstract int setCameraTorchOn(boolean isOn);
    public abstract int setCameraAutoFocusFaceModeEnabled(boolean enabled);

    // Call feedback, SDK log file
    public abstract String getCallId();
    public abstract int rate(String callId, int rating, String description);
    public abstract int complain(String callId, String description);
    /**
     * create(RtcEngineConfig) calls these three in the order setLogFile, setLogFileSize,
     * setLogFilter and ignores their results.
     */
    public abstract int setLogFile(String filePath);
    public abstract int setLogFilter(int filter);
    public abstract int setLogFileSize(int size);

    // Handlers, parameters, receive-track dump, multi-channel
    public abstract long getNativeHandle();
    /**
     * Takes the same IRtcEngineEventHandler type that create receives.
     */
    public abstract void addHandler(IRtcEngineEventHandler handler);
    public abstract void removeHandler(IRtcEngineEventHandler handler);
    /**
     * An instance method, unlike the static setParameters, so it needs a created engine to be
     * called on.
     */
    public abstract String getParameter(String parameter, String parameters);
    public abstract int registerMediaMetadataObserver(IMetadataObserver observer, int type);
    public abstract int startDumpVideoReceiveTrack(int uid, String dumpFileName);
    public abstract int stopDumpVideoReceiveTrack();
    /**
     * The returned RtcChannel has its own joinChannel, leaveChannel and destroy, separate from the
     * engine's joinChannel and leaveChannel above.
     */
    public abstract RtcChannel createRtcChannel(String channelId);
}
