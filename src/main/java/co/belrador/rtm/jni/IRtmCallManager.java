/*
 * Forwards call-invitation operations (send, accept, refuse, cancel, create) to a native call
 * manager through its pointer and returns the native integer results unchanged. The wrapper never
 * frees the native object itself: it has no finalizer, and delete refuses an owned pointer, so the
 * native side is reached for cleanup only through release().
 */
package co.belrador.rtm.jni;

public class IRtmCallManager {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public IRtmCallManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IRtmCallManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * If the wrapper owns its pointer, the first call clears ownership and throws without zeroing
   * the pointer. A second call then finds ownership false and only zeroes the pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public int sendLocalInvitation(ILocalCallInvitation invitation) {
    return MetaRtmServiceJNI.IRtmCallManager_sendLocalInvitation(swigCPtr, this, ILocalCallInvitation.getCPtr(invitation), invitation);
  }

  public int acceptRemoteInvitation(IRemoteCallInvitation invitation) {
    return MetaRtmServiceJNI.IRtmCallManager_acceptRemoteInvitation(swigCPtr, this, IRemoteCallInvitation.getCPtr(invitation), invitation);
  }

  public int refuseRemoteInvitation(IRemoteCallInvitation invitation) {
    return MetaRtmServiceJNI.IRtmCallManager_refuseRemoteInvitation(swigCPtr, this, IRemoteCallInvitation.getCPtr(invitation), invitation);
  }

  public int cancelLocalInvitation(ILocalCallInvitation invitation) {
    return MetaRtmServiceJNI.IRtmCallManager_cancelLocalInvitation(swigCPtr, this, ILocalCallInvitation.getCPtr(invitation), invitation);
  }

  public ILocalCallInvitation createLocalCallInvitation(String calleeId) {
    long cPtr = MetaRtmServiceJNI.IRtmCallManager_createLocalCallInvitation(swigCPtr, this, calleeId);
    // A zero result becomes null. Otherwise the invitation is wrapped without ownership, so
    // calling delete on that wrapper only forgets the pointer.
    return (cPtr == 0) ? null : new ILocalCallInvitation(cPtr, false);
  }

  public void release() {
    MetaRtmServiceJNI.IRtmCallManager_release(swigCPtr, this);
  }

}
