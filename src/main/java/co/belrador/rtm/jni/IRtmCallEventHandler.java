/*
 * Java face of a native call-invitation event handler. Each callback forwards five kinds of
 * argument to MetaRtmServiceJNI: the handler's own pointer, the handler object, the invitation's
 * pointer and the invitation object, plus an integer error code or a response string when the
 * event has one. Only instances built with the no-argument constructor own their native handler,
 * and for those, delete or finalize passes the pointer to the native delete exactly once.
 */
package co.belrador.rtm.jni;

public class IRtmCallEventHandler {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public IRtmCallEventHandler(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IRtmCallEventHandler obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The method is synchronized and checks for a zero pointer, so an explicit delete racing the
   * finalizer cannot reach the native delete twice. A non-owning wrapper only has its pointer
   * zeroed.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MetaRtmServiceJNI.delete_IRtmCallEventHandler(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * A null invitation reaches the native side as pointer 0, because getCPtr maps null to 0.
   */
  public void onLocalInvitationReceivedByPeer(ILocalCallInvitation localInvitation) {
    MetaRtmServiceJNI.IRtmCallEventHandler_onLocalInvitationReceivedByPeer(swigCPtr, this, ILocalCallInvitation.getCPtr(localInvitation), localInvitation);
  }

  public void onLocalInvitationCanceled(ILocalCallInvitation localInvitation) {
    MetaRtmServiceJNI.IRtmCallEventHandler_onLocalInvitationCanceled(swigCPtr, this, ILocalCallInvitation.getCPtr(localInvitation), localInvitation);
  }

  /**
   * The enum is turned into its integer with swigValue(), so a null errorCode throws
   * NullPointerException before anything reaches the native layer.
   */
  public void onLocalInvitationFailure(ILocalCallInvitation localInvitation, LOCAL_INVITATION_ERR_CODE errorCode) {
    MetaRtmServiceJNI.IRtmCallEventHandler_onLocalInvitationFailure(swigCPtr, this, ILocalCallInvitation.getCPtr(localInvitation), localInvitation, errorCode.swigValue());
  }

  public void onLocalInvitationAccepted(ILocalCallInvitation localInvitation, String response) {
    MetaRtmServiceJNI.IRtmCallEventHandler_onLocalInvitationAccepted(swigCPtr, this, ILocalCallInvitation.getCPtr(localInvitation), localInvitation, response);
  }

  public void onLocalInvitationRefused(ILocalCallInvitation localInvitation, String response) {
    MetaRtmServiceJNI.IRtmCallEventHandler_onLocalInvitationRefused(swigCPtr, this, ILocalCallInvitation.getCPtr(localInvitation), localInvitation, response);
  }

  public void onRemoteInvitationRefused(IRemoteCallInvitation remoteInvitation) {
    MetaRtmServiceJNI.IRtmCallEventHandler_onRemoteInvitationRefused(swigCPtr, this, IRemoteCallInvitation.getCPtr(remoteInvitation), remoteInvitation);
  }

  public void onRemoteInvitationAccepted(IRemoteCallInvitation remoteInvitation) {
    MetaRtmServiceJNI.IRtmCallEventHandler_onRemoteInvitationAccepted(swigCPtr, this, IRemoteCallInvitation.getCPtr(remoteInvitation), remoteInvitation);
  }

  public void onRemoteInvitationReceived(IRemoteCallInvitation remoteInvitation) {
    MetaRtmServiceJNI.IRtmCallEventHandler_onRemoteInvitationReceived(swigCPtr, this, IRemoteCallInvitation.getCPtr(remoteInvitation), remoteInvitation);
  }

  /**
   * Uses the same conversion as the local failure callback, passing the remote error code's
   * integer value.
   */
  public void onRemoteInvitationFailure(IRemoteCallInvitation remoteInvitation, REMOTE_INVITATION_ERR_CODE errorCode) {
    MetaRtmServiceJNI.IRtmCallEventHandler_onRemoteInvitationFailure(swigCPtr, this, IRemoteCallInvitation.getCPtr(remoteInvitation), remoteInvitation, errorCode.swigValue());
  }

  public void onRemoteInvitationCanceled(IRemoteCallInvitation remoteInvitation) {
    MetaRtmServiceJNI.IRtmCallEventHandler_onRemoteInvitationCanceled(swigCPtr, this, IRemoteCallInvitation.getCPtr(remoteInvitation), remoteInvitation);
  }

  /**
   * Allocates a fresh native handler and takes ownership of it, which is what lets delete pass it
   * to the native delete.
   */
  public IRtmCallEventHandler() {
    this(MetaRtmServiceJNI.new_IRtmCallEventHandler(), true);
  }

}
