/*
 * Wraps a native channel handle held as a raw pointer, forwarding join, leave, send, id and member
 * calls to native methods with that pointer and the wrapper itself.
 */
package co.belrador.rtm.jni;

public class IChannel {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public IChannel(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IChannel obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * A wrapper that owns its native object cannot free it here: ownership is dropped first and then
   * the call throws, so a repeat call only clears the pointer.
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

  public int join() {
    return MetaRtmServiceJNI.IChannel_join(swigCPtr, this);
  }

  public int leave() {
    return MetaRtmServiceJNI.IChannel_leave(swigCPtr, this);
  }

  /**
   * A null message reaches native code as pointer 0 through getCPtr.
   */
  public int sendMessage(IMessage message) {
    return MetaRtmServiceJNI.IChannel_sendMessage__SWIG_0(swigCPtr, this, IMessage.getCPtr(message), message);
  }

  public int sendMessage(IMessage message, ISendMessageOptions options) {
    return MetaRtmServiceJNI.IChannel_sendMessage__SWIG_1(swigCPtr, this, IMessage.getCPtr(message), message, ISendMessageOptions.getCPtr(options), options);
  }

  public String getId() {
    return MetaRtmServiceJNI.IChannel_getId(swigCPtr, this);
  }

  public int getMembers() {
    return MetaRtmServiceJNI.IChannel_getMembers(swigCPtr, this);
  }

  public void release() {
    MetaRtmServiceJNI.IChannel_release(swigCPtr, this);
  }

}
