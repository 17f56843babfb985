/*
 * Holds an option object in native memory that this wrapper can create, own and free, exposing one
 * boolean flag through native getter and setter calls.
 */
package co.belrador.rtm.jni;

public class IChannelAttributeOptions {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public IChannelAttributeOptions(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IChannelAttributeOptions obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees native memory only while owning it, then zeroes the pointer, so later calls, including
   * the one from finalize, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MetaRtmServiceJNI.delete_IChannelAttributeOptions(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setEnableNotificationToChannelMembers(boolean value) {
    MetaRtmServiceJNI.IChannelAttributeOptions_enableNotificationToChannelMembers_set(swigCPtr, this, value);
  }

  public boolean getEnableNotificationToChannelMembers() {
    return MetaRtmServiceJNI.IChannelAttributeOptions_enableNotificationToChannelMembers_get(swigCPtr, this);
  }

  /**
   * Allocates a fresh native object and marks it as owned.
   */
  public IChannelAttributeOptions() {
    this(MetaRtmServiceJNI.new_IChannelAttributeOptions(), true);
  }

}
