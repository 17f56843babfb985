/*
 * Holds the fields of a file message as plain mutable values, each starting at an empty string,
 * zero, false or an empty array, so getters return non-null until a setter is passed null. The
 * raw-content setters do nothing and getRawMessage returns null, while getMessageType always
 * reports FILE. Within this class, the server timestamp and offline flag change only through
 * setServerReceivedTs and setIsOfflineMessage.
 */
package co.belrador.rtm.internal;

import co.belrador.rtm.RtmFileMessage;
import co.belrador.rtm.RtmMessageType;

class RtmFileMessageImpl extends RtmFileMessage {
    private String text = "";
    private long serverReceivedTs = 0;
    private boolean isOfflineMessage = false;

    private long size = 0;
    private String mediaId = "";
    /**
     * setThumbnail stores the caller's array reference and getThumbnail returns that same
     * reference, so later writes to the array by either side show through.
     */
    private byte[] thumbnail = new byte[0];
    private String fileName = "";


    public void setText(String text)
    {
        this.text = text;
    }


    public String getText()
    {
        return text;
    }

    // raw content is not supported for file messages
    public void setRawMessage(byte[] msg)
    {
        return;
    }

    public void setRawMessage(byte[] msg, String description)
    {
        return;
    }

    public byte[] getRawMessage()
    {
        // Returns null rather than an empty array, so callers that read raw content from any
        // message type must check for null here.
        return null;
    }

    public int getMessageType()
    {
        return RtmMessageType.FILE;
    }


    public long getServerReceivedTs()
    {
        return serverReceivedTs;
    }

    public boolean isOfflineMessage()
    {
        return isOfflineMessage;
    }

    // === file specific ===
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
        this.thumbnail = thumbnail;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getFileName() {
        return fileName;
    }


    // === non public APIs ===
    public void setServerReceivedTs(long serverReceivedTs) {
        this.serverReceivedTs = serverReceivedTs;
    }

    public void setIsOfflineMessage(boolean isOfflineMessage) {
        this.isOfflineMessage = isOfflineMessage;
    }

}
