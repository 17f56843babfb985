/*
 * Holds a channel id and a member count in a native struct, each field read or written through
 * MetaRtmServiceJNI using the wrapper's pointer. A wrapper made with the no-argument constructor
 * owns the struct and passes it to the native delete once, via delete or finalize.
 */
package co.belrador.rtm.jni;

public class IRtmChannelMemberCount {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public IRtmChannelMemberCount(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IRtmChannelMemberCount obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MetaRtmServiceJNI.delete_IRtmChannelMemberCount(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setChannelId(String value) {
    MetaRtmServiceJNI.IRtmChannelMemberCount_channelId_set(swigCPtr, this, value);
  }

  public String getChannelId() {
    return MetaRtmServiceJNI.IRtmChannelMemberCount_channelId_get(swigCPtr, this);
  }

  /**
   * The int is passed straight through, with no range check on the count in Java.
   */
  public void setCount(int value) {
    MetaRtmServiceJNI.IRtmChannelMemberCount_count_set(swigCPtr, this, value);
  }

  public int getCount() {
    return MetaRtmServiceJNI.IRtmChannelMemberCount_count_get(swigCPtr, this);
  }

  public IRtmChannelMemberCount() {
    this(MetaRtmServiceJNI.new_IRtmChannelMemberCount(), true);
  }

}
