/*
 * Robolectric shadow for the native methods of MetaRtmServiceJNI, backed by the objects that
 * RtmStandIn keeps under a long pointer. Field getters and setters fetch that object with get and
 * the expected class (Session, Member, Options, Msg, Attr, Status or Invitation). Join, leave,
 * send, member listing and invitation calls go to RtmStandIn's own methods. The new_ methods hand
 * out pointers from RtmStandIn.register. The delete_ methods and every release except
 * IChannel_release pass the pointer to RtmStandIn.free, while IChannel_release goes to
 * RtmStandIn.release. The Java-side self argument is not read by any method here.
 */
package co.belrador.rtm.jni;

import static co.belrador.rtm.internal.RtmStandIn.get;

import co.belrador.rtm.internal.RtmStandIn;
import co.belrador.rtm.internal.RtmStandIn.Attr;
import co.belrador.rtm.internal.RtmStandIn.Invitation;
import co.belrador.rtm.internal.RtmStandIn.Member;
import co.belrador.rtm.internal.RtmStandIn.Msg;
import co.belrador.rtm.internal.RtmStandIn.Options;
import co.belrador.rtm.internal.RtmStandIn.Session;
import co.belrador.rtm.internal.RtmStandIn.Status;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of the SWIG wrappers (meta_rtc_engine is not here): the native
 * objects are those of RtmStandIn, found by their pointer. A file or image message is its own
 * base message, so the upcast keeps the pointer.
 */
@Implements(MetaRtmServiceJNI.class)
public class ShadowMetaRtmServiceJNI {
  // ---- channel ----
  @Implementation
  protected static int IChannel_join(long cPtr, IChannel self) {
    return RtmStandIn.join(cPtr);
  }

  @Implementation
  protected static int IChannel_leave(long cPtr, IChannel self) {
    return RtmStandIn.leave(cPtr);
  }

  @Implementation
  protected static int IChannel_sendMessage__SWIG_0(long cPtr, IChannel self, long messagePtr, IMessage message) {
    return RtmStandIn.sendToChannel(cPtr, messagePtr);
  }

  @Implementation
  protected static int IChannel_sendMessage__SWIG_1(long cPtr, IChannel self, long messagePtr, IMessage message, long optionsPtr, ISendMessageOptions options) {
    return RtmStandIn.sendToChannel(cPtr, messagePtr);
  }

  @Implementation
  protected static String IChannel_getId(long cPtr, IChannel self) {
    return get(cPtr, Session.class).channelId;
  }

  @Implementation
  protected static int IChannel_getMembers(long cPtr, IChannel self) {
    return RtmStandIn.getMembers(cPtr);
  }

  @Implementation
  protected static void IChannel_release(long cPtr, IChannel self) {
    RtmStandIn.release(cPtr);
  }

  @Implementation
  protected static String IChannelMember_getUserId(long cPtr, IChannelMember self) {
    return get(cPtr, Member.class).userId;
  }

  @Implementation
  protected static String IChannelMember_getChannelId(long cPtr, IChannelMember self) {
    return get(cPtr, Member.class).channelId;
  }

  @Implementation
  protected static String IRtmChannelMemberCount_channelId_get(long cPtr, IRtmChannelMemberCount self) {
    return get(cPtr, Member.class).channelId;
  }

  @Implementation
  protected static int IRtmChannelMemberCount_count_get(long cPtr, IRtmChannelMemberCount self) {
    return get(cPtr, Member.class).count;
  }

  // ---- options ----
  @Implementation
  protected static long new_ISendMessageOptions() {
    return RtmStandIn.register(new Options());
  }

  @Implementation
  protected static void delete_ISendMessageOptions(long cPtr) {
    RtmStandIn.free(cPtr);
  }

  @Implementation
  protected static void ISendMessageOptions_enableOfflineMessaging_set(long cPtr, ISendMessageOptions self, boolean value) {
    get(cPtr, Options.class).offline = value;
  }

  @Implementation
  protected static void ISendMessageOptions_enableHistoricalMessaging_set(long cPtr, ISendMessageOptions self, boolean value) {
    get(cPtr, Options.class).historical = value;
  }

  @Implementation
  protected static long new_IChannelAttributeOptions() {
    return RtmStandIn.register(new Options());
  }

  @Implementation
  protected static void delete_IChannelAttributeOptions(long cPtr) {
    RtmStandIn.free(cPtr);
  }

  @Implementation
  protected static void IChannelAttributeOptions_enableNotificationToChannelMembers_set(long cPtr, IChannelAttributeOptions self, boolean value) {
    get(cPtr, Options.class).notify = value;
  }

  // ---- messages ----
  @Implementation
  protected static long IMessage_getMessageId(long cPtr, IMessage self) {
    return get(cPtr, Msg.class).id;
  }

  @Implementation
  protected static int IMessage_getMessageType(long cPtr, IMessage self) {
    return get(cPtr, Msg.class).type;
  }

  @Implementation
  protected static void IMessage_setText(long cPtr, IMessage self, String text) {
    get(cPtr, Msg.class).text = text == null ? "" : text;
  }

  @Implementation
  protected static String IMessage_getText(long cPtr, IMessage self) {
    return get(cPtr, Msg.class).text;
  }

  @Implementation
  protected static long IMessage_getServerReceivedTs(long cPtr, IMessage self) {
    return get(cPtr, Msg.class).ts;
  }

  @Implementation
  protected static boolean IMessage_isOfflineMessage(long cPtr, IMessage self) {
    return get(cPtr, Msg.class).offline;
  }

  @Implementation
  protected static void IMessage_release(long cPtr, IMessage self) {
    RtmStandIn.free(cPtr);
  }

  @Implementation
  protected static long IFileMessage_SWIGUpcast(long cPtr) {
    return cPtr;
  }

  @Implementation
  protected static void delete_IFileMessage(long cPtr) {
    RtmStandIn.free(cPtr);
  }

  @Implementation
  protected static long IFileMessage_getSize(long cPtr, IFileMessage self) {
    return get(cPtr, Msg.class).size;
  }

  @Implementation
  protected static String IFileMessage_getMediaId(long cPtr, IFileMessage self) {
    return get(cPtr, Msg.class).mediaId;
  }

  @Implementation
  protected static void IFileMessage_setThumbnail(long cPtr, IFileMessage self, byte[] thumbnail, int length) {
    get(cPtr, Msg.class).thumbnail = Arrays.copyOf(thumbnail, length);
  }

  @Implementation
  protected static void IFileMessage_setFileName(long cPtr, IFileMessage self, String fileName) {
    get(cPtr, Msg.class).fileName = fileName;
  }

  @Implementation
  protected static String IFileMessage_getFileName(long cPtr, IFileMessage self) {
    return get(cPtr, Msg.class).fileName;
  }

  @Implementation
  protected static long IImageMessage_SWIGUpcast(long cPtr) {
    return cPtr;
  }

  @Implementation
  protected static void delete_IImageMessage(long cPtr) {
    RtmStandIn.free(cPtr);
  }

  @Implementation
  protected static long IImageMessage_getSize(long cPtr, IImageMessage self) {
    return get(cPtr, Msg.class).size;
  }

  @Implementation
  protected static String IImageMessage_getMediaId(long cPtr, IImageMessage self) {
    return get(cPtr, Msg.class).mediaId;
  }

  @Implementation
  protected static void IImageMessage_setThumbnail(long cPtr, IImageMessage self, byte[] thumbnail, long length) {
    get(cPtr, Msg.class).thumbnail = Arrays.copyOf(thumbnail, (int) length);
  }

  @Implementation
  protected static void IImageMessage_setFileName(long cPtr, IImageMessage self, String fileName) {
    get(cPtr, Msg.class).fileName = fileName;
  }

  @Implementation
  protected static String IImageMessage_getFileName(long cPtr, IImageMessage self) {
    return get(cPtr, Msg.class).fileName;
  }

  @Implementation
  protected static void IImageMessage_setWidth(long cPtr, IImageMessage self, int width) {
    get(cPtr, Msg.class).width = width;
  }

  @Implementation
  protected static int IImageMessage_getWidth(long cPtr, IImageMessage self) {
    return get(cPtr, Msg.class).width;
  }

  @Implementation
  protected static void IImageMessage_setHeight(long cPtr, IImageMessage self, int height) {
    get(cPtr, Msg.class).height = height;
  }

  @Implementation
  protected static int IImageMessage_getHeight(long cPtr, IImageMessage self) {
    return get(cPtr, Msg.class).height;
  }

  @Implementation
  protected static void IImageMessage_setThumbnailWidth(long cPtr, IImageMessage self, int width) {
    get(cPtr, Msg.class).thumbnailWidth = width;
  }

  @Implementation
  protected static int IImageMessage_getThumbnailWidth(long cPtr, IImageMessage self) {
    return get(cPtr, Msg.class).thumbnailWidth;
  }

  @Implementation
  protected static void IImageMessage_setThumbnailHeight(long cPtr, IImageMessage self, int height) {
    get(cPtr, Msg.class).thumbnailHeight = height;
  }

  @Implementation
  protected static int IImageMessage_getThumbnailHeight(long cPtr, IImageMessage self) {
    return get(cPtr, Msg.class).thumbnailHeight;
  }

  // ---- attributes and online status ----
  @Implementation
  protected static long new_IRtmAttribute() {
    return RtmStandIn.register(new Attr());
  }

  @Implementation
  protected static void delete_IRtmAttribute(long cPtr) {
    RtmStandIn.free(cPtr);
  }

  @Implementation
  protected static void IRtmAttribute_key_set(long cPtr, IRtmAttribute self, String value) {
    get(cPtr, Attr.class).key = value;
  }

  @Implementation
  protected static String IRtmAttribute_key_get(long cPtr, IRtmAttribute self) {
    return get(cPtr, Attr.class).key;
  }

  @Implementation
  protected static void IRtmAttribute_value_set(long cPtr, IRtmAttribute self, String value) {
    get(cPtr, Attr.class).value = value;
  }

  @Implementation
  protected static String IRtmAttribute_value_get(long cPtr, IRtmAttribute self) {
    return get(cPtr, Attr.class).value;
  }

  @Implementation
  protected static void IRtmChannelAttribute_setKey(long cPtr, IRtmChannelAttribute self, String key) {
    get(cPtr, Attr.class).key = key;
  }

  @Implementation
  protected static String IRtmChannelAttribute_getKey(long cPtr, IRtmChannelAttribute self) {
    return get(cPtr, Attr.class).key;
  }

  @Implementation
  protected static void IRtmChannelAttribute_setValue(long cPtr, IRtmChannelAttribute self, String value) {
    get(cPtr, Attr.class).value = value;
  }

  @Implementation
  protected static String IRtmChannelAttribute_getValue(long cPtr, IRtmChannelAttribute self) {
    return get(cPtr, Attr.class).value;
  }

  @Implementation
  protected static String IRtmChannelAttribute_getLastUpdateUserId(long cPtr, IRtmChannelAttribute self) {
    return get(cPtr, Attr.class).userId;
  }

  @Implementation
  protected static long IRtmChannelAttribute_getLastUpdateTs(long cPtr, IRtmChannelAttribute self) {
    return get(cPtr, Attr.class).ts;
  }

  @Implementation
  protected static void IRtmChannelAttribute_release(long cPtr, IRtmChannelAttribute self) {
    RtmStandIn.free(cPtr);
  }

  @Implementation
  protected static String PeerOnlineStatus_peerId_get(long cPtr, PeerOnlineStatus self) {
    return get(cPtr, Status.class).peerId;
  }

  @Implementation
  protected static boolean PeerOnlineStatus_isOnline_get(long cPtr, PeerOnlineStatus self) {
    return get(cPtr, Status.class).state == PEER_ONLINE_STATE.PEER_ONLINE_STATE_ONLINE.swigValue();
  }

  @Implementation
  protected static int PeerOnlineStatus_onlineState_get(long cPtr, PeerOnlineStatus self) {
    return get(cPtr, Status.class).state;
  }

  // ---- call invitations ----
  @Implementation
  protected static long new_IRtmCallEventHandler() {
    return RtmStandIn.register(new Object());
  }

  @Implementation
  protected static void delete_IRtmCallEventHandler(long cPtr) {
    RtmStandIn.free(cPtr);
  }

  @Implementation
  protected static long IRtmCallManager_createLocalCallInvitation(long cPtr, IRtmCallManager self, String calleeId) {
    return RtmStandIn.createInvitation(cPtr, calleeId);
  }

  @Implementation
  protected static int IRtmCallManager_sendLocalInvitation(long cPtr, IRtmCallManager self, long invitationPtr, ILocalCallInvitation invitation) {
    return RtmStandIn.sendInvitation(cPtr, invitationPtr);
  }

  @Implementation
  protected static int IRtmCallManager_acceptRemoteInvitation(long cPtr, IRtmCallManager self, long invitationPtr, IRemoteCallInvitation invitation) {
    return RtmStandIn.answerInvitation(cPtr, invitationPtr, true);
  }

  @Implementation
  protected static int IRtmCallManager_refuseRemoteInvitation(long cPtr, IRtmCallManager self, long invitationPtr, IRemoteCallInvitation invitation) {
    return RtmStandIn.answerInvitation(cPtr, invitationPtr, false);
  }

  @Implementation
  protected static int IRtmCallManager_cancelLocalInvitation(long cPtr, IRtmCallManager self, long invitationPtr, ILocalCallInvitation invitation) {
    return RtmStandIn.cancelInvitation(cPtr, invitationPtr);
  }

  @Implementation
  protected static void IRtmCallManager_release(long cPtr, IRtmCallManager self) {
    RtmStandIn.free(cPtr);
  }

  @Implementation
  protected static String ILocalCallInvitation_getCalleeId(long cPtr, ILocalCallInvitation self) {
    return get(cPtr, Invitation.class).calleeId;
  }

  @Implementation
  protected static void ILocalCallInvitation_setContent(long cPtr, ILocalCallInvitation self, String content) {
    get(cPtr, Invitation.class).content = content;
  }

  @Implementation
  protected static String ILocalCallInvitation_getContent(long cPtr, ILocalCallInvitation self) {
    return get(cPtr, Invitation.class).content;
  }

  @Implementation
  protected static void ILocalCallInvitation_setChannelId(long cPtr, ILocalCallInvitation self, String channelId) {
    get(cPtr, Invitation.class).channelId = channelId;
  }

  @Implementation
  protected static String ILocalCallInvitation_getChannelId(long cPtr, ILocalCallInvitation self) {
    return get(cPtr, Invitation.class).channelId;
  }

  @Implementation
  protected static String ILocalCallInvitation_getResponse(long cPtr, ILocalCallInvitation self) {
    return get(cPtr, Invitation.class).response;
  }

  @Implementation
  protected static int ILocalCallInvitation_getState(long cPtr, ILocalCallInvitation self) {
    return get(cPtr, Invitation.class).localState;
  }

  @Implementation
  protected static String IRemoteCallInvitation_getCallerId(long cPtr, IRemoteCallInvitation self) {
    return get(cPtr, Invitation.class).callerId;
  }

  @Implementation
  protected static String IRemoteCallInvitation_getContent(long cPtr, IRemoteCallInvitation self) {
    return get(cPtr, Invitation.class).content;
  }

  @Implementation
  protected static void IRemoteCallInvitation_setResponse(long cPtr, IRemoteCallInvitation self, String response) {
    get(cPtr, Invitation.class).response = response;
  }

  @Implementation
  protected static String IRemoteCallInvitation_getResponse(long cPtr, IRemoteCallInvitation self) {
    return get(cPtr, Invitation.class).response;
  }

  @Implementation
  protected static String IRemoteCallInvitation_getChannelId(long cPtr, IRemoteCallInvitation self) {
    return get(cPtr, Invitation.class).channelId;
  }

  @Implementation
  protected static int IRemoteCallInvitation_getState(long cPtr, IRemoteCallInvitation self) {
    return get(cPtr, Invitation.class).remoteState;
  }
}
