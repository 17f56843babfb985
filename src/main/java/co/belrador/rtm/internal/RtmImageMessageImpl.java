/*
 * An image message held wholly in Java fields: the app sets the text, size, media ID, file name
 * and image and thumbnail sizes, and internal code sets the server timestamp and offline flag. The
 * raw-content setters do nothing and getRawMessage returns null. Every field starts as zero,
 * false, an empty string or an empty array rather than null.
 */
package co.belrador.rtm.internal;

import co.belrador.rtm.RtmImageMessage;
import co.belrador.rtm.RtmMessageType;

/**
 * Image message. Like a file message, with the image and thumbnail sizes; the message type is
 * always 4.
 */
class RtmImageMessageImpl extends RtmImageMessage {
    private String text = "";
    /**
     * Stays 0 unless setServerReceivedTs is called.
     */
    private long serverReceivedTs = 0;
    private boolean isOfflineMessage = false;

    private long size = 0;
    private String mediaId = "";
    /**
     * Stored and returned as the same array without copying, so later changes to it by either side
     * show through.
     */
    private byte[] thumbnail = new byte[0];
    private String fileName = "";
    private int width = 0;
    private int height = 0;
    private int thumbnailWidth = 0;
    private int thumbnailHeight = 0;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    // raw content is not supported for image messages
    public void setRawMessage(byte[] msg) {
    }

    public void setRawMessage(byte[] msg, String description) {
    }

    public byte[] getRawMessage() {
        // Returns null rather than an empty array, so callers must check before reading it.
        return null;
    }

    public int getMessageType() {
        // Fixed, whatever content has been set.
        return RtmMessageType.IMAGE;
    }

    public long getServerReceivedTs() {
        return serverReceivedTs;
    }

    public boolean isOfflineMessage() {
        return isOfflineMessage;
    }

    // === image specific ===
    public void setSize(long size) {
        this.size = size;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public long getSize() {
        return size;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setThumbnail(byte[] thumbnail) {
        // Keeps the caller's array itself, not a copy.
        this.thumbnail = thumbnail;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    // === non public APIs ===
    public void setServerReceivedTs(long serverReceivedTs) {
        // Only written through this setter, which sits outside the image fields the app fills.
        this.serverReceivedTs = serverReceivedTs;
    }

    public void setIsOfflineMessage(boolean isOfflineMessage) {
        this.isOfflineMessage = isOfflineMessage;
    }
}
