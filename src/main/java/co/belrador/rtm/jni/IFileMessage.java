/*
 * Extends the message wrapper for file messages. It keeps its own native pointer and passes an
 * upcast pointer to the parent, so inherited calls use the base view and file calls use this one.
 */
package co.belrador.rtm.jni;

public class IFileMessage extends IMessage {
  private transient long swigCPtr;

  public IFileMessage(long cPtr, boolean cMemoryOwn) {
    super(MetaRtmServiceJNI.IFileMessage_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(IFileMessage obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs this class's delete, so garbage collection frees an owned native file message.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Clearing ownership before super.delete means the parent sees no ownership and only zeroes its
   * pointer instead of throwing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MetaRtmServiceJNI.delete_IFileMessage(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public long getSize() {
    return MetaRtmServiceJNI.IFileMessage_getSize(swigCPtr, this);
  }

  public String getMediaId() {
    return MetaRtmServiceJNI.IFileMessage_getMediaId(swigCPtr, this);
  }

  public void setThumbnail(byte[] thumbnail, int length) {
    MetaRtmServiceJNI.IFileMessage_setThumbnail(swigCPtr, this, thumbnail, length);
  }

  public long getThumbnailLength() {
    return MetaRtmServiceJNI.IFileMessage_getThumbnailLength(swigCPtr, this);
  }

  public void setFileName(String fileName) {
    MetaRtmServiceJNI.IFileMessage_setFileName(swigCPtr, this, fileName);
  }

  public String getFileName() {
    return MetaRtmServiceJNI.IFileMessage_getFileName(swigCPtr, this);
  }

}
