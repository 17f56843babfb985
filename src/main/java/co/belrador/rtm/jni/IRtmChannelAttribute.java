/*
 * Reads and writes a native channel attribute's key and value, and reads who last updated it and
 * when, all through its pointer. There is no finalizer, and delete throws for an owned pointer, so
 * the native side is reached for cleanup only through release().
 */
package co.belrador.rtm.jni;

public class IRtmChannelAttribute {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public IRtmChannelAttribute(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IRtmChannelAttribute obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * With ownership set, the first call clears the flag and throws without zeroing the pointer. A
   * repeat call finds ownership false and just zeroes it.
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

  public void setKey(String key) {
    MetaRtmServiceJNI.IRtmChannelAttribute_setKey(swigCPtr, this, key);
  }

  public String getKey() {
    return MetaRtmServiceJNI.IRtmChannelAttribute_getKey(swigCPtr, this);
  }

  public void setValue(String value) {
    MetaRtmServiceJNI.IRtmChannelAttribute_setValue(swigCPtr, this, value);
  }

  public String getValue() {
    return MetaRtmServiceJNI.IRtmChannelAttribute_getValue(swigCPtr, this);
  }

  public String getLastUpdateUserId() {
    return MetaRtmServiceJNI.IRtmChannelAttribute_getLastUpdateUserId(swigCPtr, this);
  }

  public long getLastUpdateTs() {
    return MetaRtmServiceJNI.IRtmChannelAttribute_getLastUpdateTs(swigCPtr, this);
  }

  public void release() {
    MetaRtmServiceJNI.IRtmChannelAttribute_release(swigCPtr, this);
  }

}
