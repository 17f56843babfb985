/*
 * Lets the App receive engine-wide events by subclassing and overriding any of the empty
 * callbacks; the nested classes are plain data holders that some callbacks receive. The holders
 * have public mutable fields and no constructors, so every number starts at zero and every String
 * at null until set. RtcStats and the remote audio and video stats classes are also passed to
 * IRtcChannelEventHandler, while the local stats classes carry no fields.
 */
package co.belrador.rtc;

import android.graphics.Rect;

import co.belrador.rtc.models.UserInfo;

/**
 * Event handler class.
 * The SDK reports engine events to the App through this class. Every callback does nothing until
 * the App overrides it.
 */
public abstract class IRtcEngineEventHandler {

    /**
     * Statistics of the call, refreshed by each leave and stats event.
     */
    public static class RtcStats {
        /**
         * Each counter is a Java int, so a count such as txBytes wraps to a negative value once it
         * passes Integer.MAX_VALUE (2147483647).
         */
        public int duration;
        public int txBytes;
        public int rxBytes;
        public int txAudioBytes;
        public int txVideoBytes;
        public int rxAudioBytes;
        public int rxVideoBytes;
        public int txKBitRate;
        public int rxKBitRate;
        public int txAudioKBitRate;
        public int rxAudioKBitRate;
        public int txVideoKBitRate;
        public int rxVideoKBitRate;
        public int lastmileDelay;
        public int txPacketLossRate;
        public int rxPacketLossRate;
        public int users;
        public int channelUserCount;
        public double cpuTotalUsage;
        public double cpuAppUsage;
        public int gatewayRtt;
        public double memoryAppUsageRatio;
        public double memoryTotalUsageRatio;
        public int memoryAppUsageInKbytes;
    }

    /**
     * Statistics of the local audio stream.
     */
    public static class LocalAudioStats {
    }

    /**
     * Statistics of the local video stream.
     */
    public static class LocalVideoStats {
    }

    /**
     * Statistics of a remote audio stream.
     */
    public static class RemoteAudioStats {
        /**
         * The ID of the remote user
         */
        public int uid;
    }

    /**
     * Statistics of a remote video stream.
     */
    public static class RemoteVideoStats {
        /**
         * The ID of the remote user
         */
        public int uid;
    }

    /**
     * The volume of one speaker.
     */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
        public int vad;
        /**
         * The only reference field of AudioVolumeInfo, so it is the one that can be null; uid,
         * volume and vad default to 0.
         */
        public String channelId;
    }

    /**
     * The result of the last-mile probe test.
     */
    public static class LastmileProbeResult {
        /**
         * The quality of one direction of the last mile.
         */
        public static class LastmileProbeOneWayResult {
            public int packetLossRate;
            public int jitter;
            public int availableBandwidth;
        }

        public int state;
        public int rtt;
        /**
         * Both reports are made along with the result, so on a fresh LastmileProbeResult neither
         * is null and their fields read 0; being public and non-final, they can still be replaced
         * or set to null.
         */
        public LastmileProbeOneWayResult uplinkReport = new LastmileProbeOneWayResult();
        public LastmileProbeOneWayResult downlinkReport = new LastmileProbeOneWayResult();
    }

    public void onError(int err) {
    }

    public void onWarning(int warn) {
    }

    public void onMediaEngineLoadSuccess() {
    }

    public void onMediaEngineStartCallSuccess() {
    }

    /**
     * delay and lost are short, so a caller holding ints must cast them, and anything outside
     * -32768 to 32767 wraps, for example 40000 becomes -25536.
     */
    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onAudioMixingStateChanged(int state, int reason) {
    }

    public void onApiCallExecuted(int error, String api, String result) {
    }

    public void onRequestToken() {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }

    public void onTranscodingUpdated() {
    }

    public void onStreamInjectedStatus(String url, int uid, int status) {
    }

    public void onTokenPrivilegeWillExpire(String token) {
    }

    public void onLocalVideoStateChanged(int localVideoState, int error) {
    }

    public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
    }

    /**
     * Takes the channel as a String name, where the channel handler's form takes the RtcChannel
     * object.
     */
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /**
     * Receives the same RtcStats type as onRtcStats.
     */
    public void onLeaveChannel(RtcStats stats) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserEnableVideo(int uid, boolean enabled) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onAudioEffectFinished(int soundId) {
    }

    public void onUserEnableLocalVideo(int uid, boolean enabled) {
    }

    public void onLastmileProbeResult(LastmileProbeResult result) {
    }

    /**
     * speakers holds one AudioVolumeInfo per speaker, each with its own uid and channelId, while
     * totalVolume is a single int for the whole callback.
     */
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onConnectionLost() {
    }

    /**
     * The payload is raw bytes; RtcEngine.sendStreamMessage takes the same byte[] form on the
     * sending side.
     */
    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }

    public void onConnectionInterrupted() {
    }

    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
    }

    public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
    }

    public void onFirstLocalAudioFrame(int elapsed) {
    }

    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
    }

    public void onActiveSpeaker(int uid) {
    }

    public void onConnectionBanned() {
    }

    /**
     * The area comes as an android.graphics.Rect; onCameraExposureAreaChanged uses the same type.
     */
    public void onCameraFocusAreaChanged(Rect rect) {
    }

    public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover) {
    }

    public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
    }

    /**
     * Uses the same short parameters as onAudioQuality, so rxKBitRate is limited to 32767 as well;
     * onRemoteVideoTransportStats has the same form.
     */
    public void onRemoteAudioTransportStats(int uid, short delay, short lost, short rxKBitRate) {
    }

    public void onRemoteVideoTransportStats(int uid, short delay, short lost, short rxKBitRate) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onCameraExposureAreaChanged(Rect rect) {
    }

    public void onRemoteAudioStats(RemoteAudioStats stats) {
    }

    public void onNetworkTypeChanged(int type) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onFirstRemoteAudioDecoded(int uid, int elapsed) {
    }

    public void onLocalUserRegistered(int uid, String userAccount) {
    }

    /**
     * userInfo is the UserInfo model that RtcEngine.getUserInfoByUid and getUserInfoByUserAccount
     * also take.
     */
    public void onUserInfoUpdated(int uid, UserInfo userInfo) {
    }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onChannelMediaRelayStateChanged(int state, int code) {
    }

    public void onChannelMediaRelayEvent(int code) {
    }

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onLocalAudioStats(LocalAudioStats stats) {
    }

    public void onLocalAudioStateChanged(int state, int error) {
    }

    public void onParametersResponse(int command, String response) {
    }
}
