package co.belrador.rtm;

/**
 * The <b>RtmImageMessage</b> class describes the payload of RTM image messages.
 */

public abstract class RtmImageMessage extends RtmMessage {

    /** Gets the size of the image in bytes.
     *
     * @return The size of the image in bytes.
     */
    public abstract long getSize();

    /** Return imageMessage mediaId. */
    public abstract String getMediaId();

    /** Sets the thumbnailData of the image.
     *
     * @param thumbnailData The thumbnailData of the image.
     */
    public abstract void setThumbnail(byte[] thumbnailData);

    /** Gets the thumbnailData of the image.
     *
     * @return The thumbnailData of the image in the binary type.
     */
    public abstract byte[] getThumbnail();

    /** Sets the file name.

     @param fileName The file name to set.
     */
    public abstract void setFileName(String fileName);

    /** Gets the name of the file in a message. */
    public abstract String getFileName();

    /**
     * Sets the value of width attribute.
     */
    public abstract void setWidth(int width);

    /**
     * Gets the value of width attribute.
     */
    public abstract int getWidth();

    /**
     * Sets the value of height attribute.
     */
    public abstract void setHeight(int height);

    /**
     * Gets the value of height attribute.
     */
    public abstract int getHeight();

    /**
     * Sets the value of thumbnail width attribute.
     */
    public abstract void setThumbnailWidth(int thumbnailWidth);

    /**
     * Gets the value of thumbnail width attribute.
     */
    public abstract int getThumbnailWidth();

    /**
     * Sets the value of thumbnail height attribute.
     */
    public abstract void setThumbnailHeight(int thumbnailHeight);

    /**
     * Gets the value of thumbnail height attribute.
     */
    public abstract int getThumbnailHeight();
}
