package co.belrador.rtm.jni;

/**
 * Online status of one peer, as the native side reports it. The wrapper never frees the native
 * object.
 */
public class PeerOnlineStatus {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public PeerOnlineStatus(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public String getPeerId() {
    return MetaRtmServiceJNI.PeerOnlineStatus_peerId_get(swigCPtr, this);
  }

  public boolean getIsOnline() {
    return MetaRtmServiceJNI.PeerOnlineStatus_isOnline_get(swigCPtr, this);
  }

  public PEER_ONLINE_STATE getOnlineState() {
    return PEER_ONLINE_STATE.swigToEnum(MetaRtmServiceJNI.PeerOnlineStatus_onlineState_get(swigCPtr, this));
  }

}
