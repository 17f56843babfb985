/*
 * Wraps a native local call invitation whose content and channel id can be set and whose callee,
 * response and state can be read. Calling release hands the handle back to native code.
 */
package co.belrador.rtm.jni;

public class ILocalCallInvitation {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ILocalCallInvitation(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ILocalCallInvitation obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Refuses to free an owned native object by throwing after clearing ownership. Otherwise it only
   * zeroes the pointer.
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

  public String getCalleeId() {
    return MetaRtmServiceJNI.ILocalCallInvitation_getCalleeId(swigCPtr, this);
  }

  public void setContent(String content) {
    MetaRtmServiceJNI.ILocalCallInvitation_setContent(swigCPtr, this, content);
  }

  public String getContent() {
    return MetaRtmServiceJNI.ILocalCallInvitation_getContent(swigCPtr, this);
  }

  public void setChannelId(String channelId) {
    MetaRtmServiceJNI.ILocalCallInvitation_setChannelId(swigCPtr, this, channelId);
  }

  public String getChannelId() {
    return MetaRtmServiceJNI.ILocalCallInvitation_getChannelId(swigCPtr, this);
  }

  public String getResponse() {
    return MetaRtmServiceJNI.ILocalCallInvitation_getResponse(swigCPtr, this);
  }

  /**
   * Maps the native int state through LOCAL_INVITATION_STATE.swigToEnum, which throws
   * IllegalArgumentException for a code with no matching constant.
   */
  public LOCAL_INVITATION_STATE getState() {
    return LOCAL_INVITATION_STATE.swigToEnum(MetaRtmServiceJNI.ILocalCallInvitation_getState(swigCPtr, this));
  }

  public void release() {
    MetaRtmServiceJNI.ILocalCallInvitation_release(swigCPtr, this);
  }

}
