/*
 * Wraps a native message handle and serves as the base for the file and image message wrappers,
 * giving access to id, type, text, server receive time and offline flag.
 */
package co.belrador.rtm.jni;

public class IMessage {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public IMessage(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IMessage obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Subclasses clear swigCMemOwn before calling this, so from them it only zeroes the base
   * pointer. A directly owned IMessage throws instead.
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

  public long getMessageId() {
    return MetaRtmServiceJNI.IMessage_getMessageId(swigCPtr, this);
  }

  /**
   * The native type code is turned into a MESSAGE_TYPE constant, and an unknown code throws
   * IllegalArgumentException.
   */
  public MESSAGE_TYPE getMessageType() {
    return MESSAGE_TYPE.swigToEnum(MetaRtmServiceJNI.IMessage_getMessageType(swigCPtr, this));
  }

  public void setText(String text) {
    MetaRtmServiceJNI.IMessage_setText(swigCPtr, this, text);
  }

  public String getText() {
    return MetaRtmServiceJNI.IMessage_getText(swigCPtr, this);
  }

  public long getServerReceivedTs() {
    return MetaRtmServiceJNI.IMessage_getServerReceivedTs(swigCPtr, this);
  }

  public boolean isOfflineMessage() {
    return MetaRtmServiceJNI.IMessage_isOfflineMessage(swigCPtr, this);
  }

  public void release() {
    MetaRtmServiceJNI.IMessage_release(swigCPtr, this);
  }

}
