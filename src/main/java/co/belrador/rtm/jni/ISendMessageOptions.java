/*
 * Carries two boolean sending flags, offline and historical, in a native struct accessed through
 * its pointer. The no-argument constructor allocates and owns the struct, and delete or finalize
 * passes it to the native delete a single time.
 */
package co.belrador.rtm.jni;

public class ISendMessageOptions {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ISendMessageOptions(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ISendMessageOptions obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is dropped before the native delete and the pointer is zeroed after, so later calls,
   * including the finalizer, skip the native delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MetaRtmServiceJNI.delete_ISendMessageOptions(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setEnableOfflineMessaging(boolean value) {
    MetaRtmServiceJNI.ISendMessageOptions_enableOfflineMessaging_set(swigCPtr, this, value);
  }

  public boolean getEnableOfflineMessaging() {
    return MetaRtmServiceJNI.ISendMessageOptions_enableOfflineMessaging_get(swigCPtr, this);
  }

  public void setEnableHistoricalMessaging(boolean value) {
    MetaRtmServiceJNI.ISendMessageOptions_enableHistoricalMessaging_set(swigCPtr, this, value);
  }

  public boolean getEnableHistoricalMessaging() {
    return MetaRtmServiceJNI.ISendMessageOptions_enableHistoricalMessaging_get(swigCPtr, this);
  }

  public ISendMessageOptions() {
    this(MetaRtmServiceJNI.new_ISendMessageOptions(), true);
  }

}
