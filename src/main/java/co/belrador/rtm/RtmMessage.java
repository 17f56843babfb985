package co.belrador.rtm;

/**
 * The <b>RtmMessage</b> class describes the payload of RTM messages.
 */

public abstract class RtmMessage {
    /** Sets the content of the message to text.
     *
     * @param text The content of the message.
     */
    public abstract void setText(String text);

    /** Gets the content of the message in the text type.
     *
     * @return Text content of the message.
     */
    public abstract String getText();

    /** Sets the content of the message to raw data.
     *
     * @param rawMessage Byte content of the message.
     */
    public abstract void setRawMessage(byte[] rawMessage);

    /** Sets the content and the description of the message to raw data.
     *
     * @param rawMessage The byte content of the message.
     * @param description The description of the message.
     */
    public abstract void setRawMessage(byte[] rawMessage, String description);

    /** Gets the content of the message in the raw data format.
     *
     * @return The byte content of the message.
     *
     */
    public abstract byte[] getRawMessage();

    /** Gets the type of the message.
     *
     * @return The type of the message. See {@link RtmMessageType}.
     */
    public abstract int getMessageType();

    /** The timestamp at which the server received the message. */
    public abstract long getServerReceivedTs();

    /** Checks whether the message is an offline message.
     *
     *
     * @return
     * - true: The message is an offline message.
     * - false: The message is not an offline message.
     */
    public abstract boolean isOfflineMessage();
}
