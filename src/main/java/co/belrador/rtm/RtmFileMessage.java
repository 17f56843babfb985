package co.belrador.rtm;

/**
 * The <b>RtmFileMessage</b> class describes the payload of RTM common file messages.
 */

public abstract class RtmFileMessage extends RtmMessage {
    /** Gets the size of the file in bytes.
     *
     * @return The size of the file in bytes.
     */
    public abstract long getSize();


    /** Return file mediaId. */
    public abstract String getMediaId();

    /** Sets the thumbnailData of the file.
     *
     * @param thumbnailData The thumbnailData of the file.
     */
    public abstract void setThumbnail(byte[] thumbnailData);

    /** Gets the thumbnailData of the file.
     *
     * @return The thumbnailData of the file in the binary type.
     */
    public abstract byte[] getThumbnail();

    /** Sets the file name.
     *
     * @param fileName The file name to set.
     */
    public abstract void setFileName(String fileName);

    /** Gets the name of the file in a message. */
    public abstract String getFileName();
}
