/*
 * One mutable class carries either a text or a raw-bytes message, and msgType records which.
 * Constructors taking a String set TEXT; those taking a byte array set RAW and, when given one,
 * store the description in text. The variants with a timestamp and offline flag fill in those
 * received-message values; the others leave them at 0 and false. setRawMessage switches the type
 * to RAW, but setText never changes it.
 */
package co.belrador.rtm.internal;

import co.belrador.rtm.RtmMessage;
import co.belrador.rtm.RtmMessageType;

class RtmMessageImpl extends RtmMessage {
    private String text = "";
    private byte[] rawData = new byte[0];
    private long serverReceivedTs = 0;
    private boolean isOfflineMessage = false;

    // 1 = text, 2 = raw
    private int msgType = RtmMessageType.UNDEFINED;

    RtmMessageImpl(String text) {
        this.text = text;
        this.msgType = RtmMessageType.TEXT;
    }

    RtmMessageImpl(String text, long serverReceivedTs, boolean isOfflineMessage) {
        this.text = text;
        this.msgType = RtmMessageType.TEXT;
        this.serverReceivedTs = serverReceivedTs;
        this.isOfflineMessage = isOfflineMessage;
    }

    RtmMessageImpl(byte[] rawData) {
        this.rawData = rawData;
        this.msgType = RtmMessageType.RAW;
    }

    RtmMessageImpl(byte[] rawData, String description) {
        this.rawData = rawData;
        this.text = description;
        this.msgType = RtmMessageType.RAW;
    }

    RtmMessageImpl(byte[] rawData, long serverReceivedTs, boolean isOfflineMessage) {
        this.rawData = rawData;
        this.msgType = RtmMessageType.RAW;
        this.serverReceivedTs = serverReceivedTs;
        this.isOfflineMessage = isOfflineMessage;
    }

    RtmMessageImpl(byte[] rawData, String description, long serverReceivedTs, boolean isOfflineMessage) {
        this.rawData = rawData;
        this.text = description;
        this.msgType = RtmMessageType.RAW;
        this.serverReceivedTs = serverReceivedTs;
        this.isOfflineMessage = isOfflineMessage;
    }

    // === text specific ===
    public void setText(String msg) {
        // Leaves msgType as it is, so on a RAW message the text acts as its description.
        text = msg;
    }

    public String getText() {
        return text;
    }

    // === raw message specific ===
    // text can also be set as a description
    public void setRawMessage(byte[] msg) {
        this.rawData = msg;
        msgType = RtmMessageType.RAW;
    }

    public void setRawMessage(byte[] rawData, String description) {
        // Delegating first forces the type to RAW, then the description replaces text; for
        // example, a TEXT message "hi" given (bytes, "img") becomes RAW with text "img".
        setRawMessage(rawData);
        text = description;
    }

    public byte[] getRawMessage() {
        return rawData;
    }

    // === common ===
    public int getMessageType() {
        return msgType;
    }

    public long getServerReceivedTs() {
        return serverReceivedTs;
    }

    public boolean isOfflineMessage() {
        return isOfflineMessage;
    }
}
