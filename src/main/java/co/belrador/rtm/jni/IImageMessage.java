/*
 * Extends the message wrapper for images, adding native-backed size, media id, file name,
 * thumbnail bytes and pixel dimensions for both the image and its thumbnail. Like the file
 * message, it stores its own native pointer while the parent holds an upcast one, and each
 * accessor forwards to a native call with this pointer.
 */
package co.belrador.rtm.jni;

public class IImageMessage extends IMessage {
  private transient long swigCPtr;

  public IImageMessage(long cPtr, boolean cMemoryOwn) {
    super(MetaRtmServiceJNI.IImageMessage_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(IImageMessage obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets garbage collection run this delete for an owned native image.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Frees the image object only when owned, then calls super.delete. By then the parent sees
   * ownership cleared and just zeroes the base pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MetaRtmServiceJNI.delete_IImageMessage(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public long getSize() {
    return MetaRtmServiceJNI.IImageMessage_getSize(swigCPtr, this);
  }

  public String getMediaId() {
    return MetaRtmServiceJNI.IImageMessage_getMediaId(swigCPtr, this);
  }

  /**
   * The byte array and its length go to native code as given, and the stored length can be read
   * back with getThumbnailLength.
   */
  public void setThumbnail(byte[] thumbnail, long length) {
    MetaRtmServiceJNI.IImageMessage_setThumbnail(swigCPtr, this, thumbnail, length);
  }

  public long getThumbnailLength() {
    return MetaRtmServiceJNI.IImageMessage_getThumbnailLength(swigCPtr, this);
  }

  public void setFileName(String fileName) {
    MetaRtmServiceJNI.IImageMessage_setFileName(swigCPtr, this, fileName);
  }

  public String getFileName() {
    return MetaRtmServiceJNI.IImageMessage_getFileName(swigCPtr, this);
  }

  public void setWidth(int width) {
    MetaRtmServiceJNI.IImageMessage_setWidth(swigCPtr, this, width);
  }

  public int getWidth() {
    return MetaRtmServiceJNI.IImageMessage_getWidth(swigCPtr, this);
  }

  public void setHeight(int height) {
    MetaRtmServiceJNI.IImageMessage_setHeight(swigCPtr, this, height);
  }

  public int getHeight() {
    return MetaRtmServiceJNI.IImageMessage_getHeight(swigCPtr, this);
  }

  public void setThumbnailWidth(int width) {
    MetaRtmServiceJNI.IImageMessage_setThumbnailWidth(swigCPtr, this, width);
  }

  public int getThumbnailWidth() {
    return MetaRtmServiceJNI.IImageMessage_getThumbnailWidth(swigCPtr, this);
  }

  public void setThumbnailHeight(int height) {
    MetaRtmServiceJNI.IImageMessage_setThumbnailHeight(swigCPtr, this, height);
  }

  public int getThumbnailHeight() {
    return MetaRtmServiceJNI.IImageMessage_getThumbnailHeight(swigCPtr, this);
  }

}
