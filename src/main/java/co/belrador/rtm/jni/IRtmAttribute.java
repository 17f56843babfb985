/*
 * Wraps a native key/value attribute held as a raw pointer, and every accessor passes that pointer
 * to MetaRtmServiceJNI. Wrappers built by the no-argument constructor own the native object, so
 * delete, called directly or from finalize, hands the pointer to the native delete once.
 */
package co.belrador.rtm.jni;

public class IRtmAttribute {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public IRtmAttribute(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IRtmAttribute obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native delete and the pointer is zeroed after it, so a repeat
   * call does nothing, for example the finalizer running after an explicit delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MetaRtmServiceJNI.delete_IRtmAttribute(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setKey(String value) {
    MetaRtmServiceJNI.IRtmAttribute_key_set(swigCPtr, this, value);
  }

  public String getKey() {
    return MetaRtmServiceJNI.IRtmAttribute_key_get(swigCPtr, this);
  }

  public void setValue(String value) {
    MetaRtmServiceJNI.IRtmAttribute_value_set(swigCPtr, this, value);
  }

  public String getValue() {
    return MetaRtmServiceJNI.IRtmAttribute_value_get(swigCPtr, this);
  }

  public IRtmAttribute() {
    this(MetaRtmServiceJNI.new_IRtmAttribute(), true);
  }

}
