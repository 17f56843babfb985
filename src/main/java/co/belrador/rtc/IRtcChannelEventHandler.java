/*
 * Gives the App one object per RtcChannel for that channel's events: the App subclasses this
 * abstract class, overrides the callbacks it needs and installs the instance with
 * RtcChannel.setRtcChannelEventHandler. Each callback has a counterpart of the same name in
 * IRtcEngineEventHandler, except error and warning, which are onChannelError and onChannelWarning
 * here. The RtcChannel argument comes first and replaces the String channel name where the engine
 * form has one. Statistics reuse the engine handler's nested stats classes.
 */
package co.belrador.rtc;

/**
 * Channel event handler class.
 * The SDK reports the events of one RtcChannel to the App through this class. Every callback
 * receives the channel first and does nothing until the App overrides it.
 */
public abstract class IRtcChannelEventHandler {

    public void onChannelError(RtcChannel rtcChannel, int err) {
    }

    public void onChannelWarning(RtcChannel rtcChannel, int warn) {
    }

    public void onRequestToken(RtcChannel rtcChannel) {
    }

    public void onClientRoleChanged(RtcChannel rtcChannel, int oldRole, int newRole) {
    }

    public void onTranscodingUpdated(RtcChannel rtcChannel) {
    }

    public void onStreamInjectedStatus(RtcChannel rtcChannel, String url, int uid, int status) {
    }

    public void onTokenPrivilegeWillExpire(RtcChannel rtcChannel, String token) {
    }

    public void onRtmpStreamingStateChanged(RtcChannel rtcChannel, String url, int state, int errCode) {
    }

    /**
     * Differs from the engine handler's form only in taking the RtcChannel instead of a channel
     * name String, so the App can act on that channel directly, for example to leave it.
     */
    public void onJoinChannelSuccess(RtcChannel rtcChannel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(RtcChannel rtcChannel, int uid, int elapsed) {
    }

    /**
     * The stats object is the engine handler's RtcStats type, so code that reads engine statistics
     * reads channel statistics too.
     */
    public void onLeaveChannel(RtcChannel rtcChannel, IRtcEngineEventHandler.RtcStats stats) {
    }

    public void onNetworkQuality(RtcChannel rtcChannel, int uid, int txQuality, int rxQuality) {
    }

    public void onUserOffline(RtcChannel rtcChannel, int uid, int reason) {
    }

    public void onRtcStats(RtcChannel rtcChannel, IRtcEngineEventHandler.RtcStats stats) {
    }

    public void onUserJoined(RtcChannel rtcChannel, int uid, int elapsed) {
    }

    public void onRemoteVideoStats(RtcChannel rtcChannel, IRtcEngineEventHandler.RemoteVideoStats stats) {
    }

    public void onConnectionLost(RtcChannel rtcChannel) {
    }

    public void onStreamMessage(RtcChannel rtcChannel, int uid, int streamId, byte[] data) {
    }

    public void onStreamMessageError(RtcChannel rtcChannel, int uid, int streamId, int error, int missed, int cached) {
    }

    public void onVideoSizeChanged(RtcChannel rtcChannel, int uid, int width, int height, int rotation) {
    }

    public void onActiveSpeaker(RtcChannel rtcChannel, int uid) {
    }

    public void onLocalPublishFallbackToAudioOnly(RtcChannel rtcChannel, boolean isFallbackOrRecover) {
    }

    public void onRemoteSubscribeFallbackToAudioOnly(RtcChannel rtcChannel, int uid, boolean isFallbackOrRecover) {
    }

    public void onConnectionStateChanged(RtcChannel rtcChannel, int state, int reason) {
    }

    public void onRemoteAudioStats(RtcChannel rtcChannel, IRtcEngineEventHandler.RemoteAudioStats stats) {
    }

    public void onRemoteVideoStateChanged(RtcChannel rtcChannel, int uid, int state, int reason, int elapsed) {
    }

    public void onChannelMediaRelayStateChanged(RtcChannel rtcChannel, int state, int code) {
    }

    public void onChannelMediaRelayEvent(RtcChannel rtcChannel, int code) {
    }

    public void onRemoteAudioStateChanged(RtcChannel rtcChannel, int uid, int state, int reason, int elapsed) {
    }
}
