/*
 * Holds a channel member as two plain strings, a user id and a channel id. They are copied from a
 * native member wrapper at construction or given directly, then returned unchanged.
 */
package co.belrador.rtm.internal;

import co.belrador.rtm.RtmChannelMember;
import co.belrador.rtm.jni.IChannelMember;

class RtmChannelMemberImpl extends RtmChannelMember {

    String mUserId;
    String mChannelId;

    RtmChannelMemberImpl(IChannelMember member) {
        mUserId = member.getUserId();
        mChannelId = member.getChannelId();
    }

    RtmChannelMemberImpl(String userId, String channelId) {
        mUserId = userId;
        mChannelId = channelId;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public String getChannelId() {
        return mChannelId;
    }
}
