/*
 * Wraps a native channel member handle, reading its user and channel ids from native code and
 * handing it back through release.
 */
package co.belrador.rtm.jni;

public class IChannelMember {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public IChannelMember(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IChannelMember obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws while the wrapper owns the native object, after clearing ownership. Without ownership
   * it just zeroes the pointer.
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

  public String getUserId() {
    return MetaRtmServiceJNI.IChannelMember_getUserId(swigCPtr, this);
  }

  public String getChannelId() {
    return MetaRtmServiceJNI.IChannelMember_getChannelId(swigCPtr, this);
  }

  public void release() {
    MetaRtmServiceJNI.IChannelMember_release(swigCPtr, this);
  }

}
