package co.belrador.rtm.internal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native channel event handler of RtmChannelImpl (meta_rtc_engine is not here):
 * the handler is the channel object itself, which RtmStandIn's channel events are delivered to
 * until the handler is released.
 */
@Implements(RtmChannelImpl.class)
public class ShadowRtmChannelImpl {
    @RealObject
    RtmChannelImpl real;

    @Implementation
    protected long nativeCreateChannelEventHandlerNative() {
        return RtmStandIn.register(real);
    }

    @Implementation
    protected int nativeReleaseChannelEventHandlerNative(long channelEventHandlerNative) {
        RtmStandIn.free(channelEventHandlerNative);
        return 0;
    }
}
