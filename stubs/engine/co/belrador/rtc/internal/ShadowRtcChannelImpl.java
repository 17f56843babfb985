package co.belrador.rtc.internal;

import co.belrador.rtc.models.ChannelMediaOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of an RtcChannel (meta_rtc_engine), as a Robolectric shadow of
 * RtcChannelImpl: the channel joins and leaves the stand-in engine's process-wide channels
 * (ShadowRtcEngineImplNative), and its events reach the channel's handler. A handle is the one
 * nativeCreateRtcChannel gave, or the engine's own for its default channel.
 */
@Implements(RtcChannelImpl.class)
public class ShadowRtcChannelImpl {

    @Implementation
    protected String nativeRtcChannelChannelId(long nativeChannelHandle) {
        synchronized (ShadowRtcEngineImplNative.lock) {
            ShadowRtcEngineImplNative.Participant channel = ShadowRtcEngineImplNative.participant(nativeChannelHandle);
            if (channel == null || channel.channelId == null && channel.session == null) {
                return null;
            }
            return channel.channelId != null ? channel.channelId : channel.session.channel;
        }
    }

    @Implementation
    protected int nativeRtcChannelJoinChannel(long nativeChannelHandle, String token, String info, int uid,
                                              ChannelMediaOptions options) {
        synchronized (ShadowRtcEngineImplNative.lock) {
            ShadowRtcEngineImplNative.Participant channel = ShadowRtcEngineImplNative.participant(nativeChannelHandle);
            if (channel == null) {
                return -7;
            }
            return ShadowRtcEngineImplNative.join(channel, nativeRtcChannelChannelId(nativeChannelHandle), uid, null);
        }
    }

    @Implementation
    protected int nativeRtcChannelLeaveChannel(long nativeChannelHandle) {
        synchronized (ShadowRtcEngineImplNative.lock) {
            ShadowRtcEngineImplNative.Participant channel = ShadowRtcEngineImplNative.participant(nativeChannelHandle);
            if (channel == null) {
                return -7;
            }
            ShadowRtcEngineImplNative.leave(channel);
            return 0;
        }
    }
}
