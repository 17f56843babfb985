/*
 * Mutable settings holders for the engine and its channels. Channel settings either start from
 * field defaults or take the engine's default remote-mute choices as subscription flags. The two
 * static collections at the end are shared across the whole process.
 */
package co.belrador.rtc.internal;

import co.belrador.rtc.IAudioFrameObserver;
import co.belrador.rtc.IMetadataObserver;
import co.belrador.rtc.IVideoFrameObserver;
import co.belrador.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.webrtc.RtpParameters;

public class MetaRtcConfig {

    /**
     * Engine-wide settings, which by default have audio on and video off.
     */
    public static class RtcEngineParameters{
        public String appId;
        public String token;
        public String optionalInfo;
        public boolean defaultMuteAllRemoteAudioStreams = false;
        public boolean defaultMuteAllRemoteVideoStreams = false;
        public int channelProfile = 0;
        public int clientRole = 2;
        public int audioProfile = 0;
        public int audioScenario = 0;
        public boolean enableVideo = false;
        public boolean enableAudio = true;
        public IAudioFrameObserver audioFrameObserver;
        public IVideoFrameObserver videoFrameObserver;
        public IMetadataObserver metadataObserver;
        /**
         * Each engine parameter object gets its own encoder configuration instance.
         */
        public VideoEncoderConfiguration videoEncoderConfiguration = new VideoEncoderConfiguration();
    }

    /**
     * Per-channel settings, which by default publish and subscribe audio, video and data.
     */
    public static class RtcChannelParameters{
        public int appId = 0;
        public String token = "";
        public boolean enableDataChannel = true;

        public boolean mutedLocalAudioStream = false;
        public boolean mutedLocalVideoStream = false;
        public boolean enablePublishVideo = true;
        public boolean enablePublishAudio = true;
        public boolean enablePublishData = true;
        public boolean enableSubscriberVideo = true;
        public boolean enableSubscriberAudio = true;
        public boolean enableSubscriberData = true;
        /**
         * Default media is VP8 video at 640x480 and 20 fps with videoMaxkbps 1000, and Opus audio
         * at 16000 Hz on two channels.
         */
        public String videoCodec = "vp8";
        public String audioCodec = "opus";
        public int audioFrequency = 16000;
        public int audioChannel = 2;
        public int videoWidth = 640;
        public int videoHeight = 480;
        public int videoFps = 20;
        public int videoMaxkbps = 1000;
        /**
         * DISABLED tells WebRTC not to lower resolution or frame rate when bandwidth or CPU is
         * constrained.
         */
        public RtpParameters.DegradationPreference degradationPrefer = RtpParameters.DegradationPreference.DISABLED;
        public boolean isAutoPublish = true;
        public boolean isAutoSubScribe = true;

        /**
         * Each call returns a fresh instance, so a caller can change it without affecting others.
         */
        public static RtcChannelParameters getDefaultSettings() {
            return new RtcChannelParameters();
        }

        /**
         * Only the two subscriber flags come from the engine settings. For example, with
         * defaultMuteAllRemoteVideoStreams true and the audio flag false, video subscription is
         * off and audio stays on, while every other field keeps its default.
         */
        public static RtcChannelParameters getDefaultSettings(RtcEngineParameters parameters){
            RtcChannelParameters channelParameters = new RtcChannelParameters();
            // Subscribing is enabled unless remote streams are muted by default
            channelParameters.enableSubscriberVideo = !parameters.defaultMuteAllRemoteVideoStreams;
            channelParameters.enableSubscriberAudio = !parameters.defaultMuteAllRemoteAudioStreams;
            return channelParameters;
        }
    }

    /**
     * for general option define
     * */
    public static List<String> defaultParameters = new ArrayList<>();
    /**
     * Static, so one map with untyped values is shared by every caller in the process.
     */
    public static HashMap<String, Object> androidParameters = new HashMap<>();
}
