/*
 * Wraps a native remote call invitation whose caller, content, channel id and state can be read
 * and whose response can be set before the handle is given back with release.
 */
package co.belrador.rtm.jni;

public class IRemoteCallInvitation {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public IRemoteCallInvitation(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IRemoteCallInvitation obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws after clearing ownership if the wrapper owns the native object, since it cannot be
   * freed from here. A non-owning wrapper just drops the pointer.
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

  public String getCallerId() {
    return MetaRtmServiceJNI.IRemoteCallInvitation_getCallerId(swigCPtr, this);
  }

  public String getContent() {
    return MetaRtmServiceJNI.IRemoteCallInvitation_getContent(swigCPtr, this);
  }

  public void setResponse(String response) {
    MetaRtmServiceJNI.IRemoteCallInvitation_setResponse(swigCPtr, this, response);
  }

  public String getResponse() {
    return MetaRtmServiceJNI.IRemoteCallInvitation_getResponse(swigCPtr, this);
  }

  public String getChannelId() {
    return MetaRtmServiceJNI.IRemoteCallInvitation_getChannelId(swigCPtr, this);
  }

  /**
   * The native state code goes through REMOTE_INVITATION_STATE.swigToEnum, which throws
   * IllegalArgumentException for an unknown value.
   */
  public REMOTE_INVITATION_STATE getState() {
    return REMOTE_INVITATION_STATE.swigToEnum(MetaRtmServiceJNI.IRemoteCallInvitation_getState(swigCPtr, this));
  }

  public void release() {
    MetaRtmServiceJNI.IRemoteCallInvitation_release(swigCPtr, this);
  }

}
