package co.belrador.rtc.internal;

import co.belrador.rtc.IRtcChannelEventHandler;
import co.belrador.rtc.RtcChannel;
import co.belrador.rtc.models.ChannelMediaOptions;

/**
 * Java side of one native channel. RtcEngineImp creates it, binds it to the native channel with
 * initialize and routes the channel's events to its handler.
 */
public class RtcChannelImpl extends RtcChannel {
    private RtcEngineImp mRtcEngineImpl;
    /**
     * 0 until initialize; the channel counts as initialized from then on.
     */
    private long mNativeHandle = 0;
    private String mChannelId;
    private boolean mJoined = false;
    private IRtcChannelEventHandler mEventHandler;

    /**
     * The channel id is read from the native channel once, here.
     */
    public void initialize(RtcEngineImp rtcEngineImpl, long nativeChannelHandle) {
        mRtcEngineImpl = rtcEngineImpl;
        mNativeHandle = nativeChannelHandle;
        mChannelId = nativeRtcChannelChannelId(nativeChannelHandle);
    }

    public boolean isInitialized() {
        return mNativeHandle != 0;
    }

    public boolean hasJoined() {
        return mJoined;
    }

    public long getNativeHandle() {
        return mNativeHandle;
    }

    public IRtcChannelEventHandler getEventHandler() {
        return mEventHandler;
    }

    @Override
    public String channelId() {
        return mChannelId;
    }

    @Override
    public void setRtcChannelEventHandler(IRtcChannelEventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * The engine checks permissions while no channel has joined yet, so it is told before this
     * channel counts as joined; a missing permission returns -9. The channel has joined when the
     * native join returns 0.
     */
    @Override
    public int joinChannel(String token, String optionalInfo, int optionalUid, ChannelMediaOptions options) {
        if (mRtcEngineImpl.onRtcChannelJoinChannel() != 0) {
            return -9;
        }
        int ret = nativeRtcChannelJoinChannel(mNativeHandle, token, optionalInfo, optionalUid, options);
        mJoined = ret == 0;
        return ret;
    }

    @Override
    public int leaveChannel() {
        mJoined = false;
        mRtcEngineImpl.onRtcChannelLeaveChannel();
        return nativeRtcChannelLeaveChannel(mNativeHandle);
    }

    @Override
    public int destroy() {
        return mRtcEngineImpl.destroyRtcChannel(mChannelId);
    }

    native String nativeRtcChannelChannelId(long nativeChannelHandle);

    native int nativeRtcChannelJoinChannel(long nativeChannelHandle, String token, String info, int uid,
                                           ChannelMediaOptions options);

    native int nativeRtcChannelLeaveChannel(long nativeChannelHandle);
}
