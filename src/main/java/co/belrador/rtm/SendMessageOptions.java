package co.belrador.rtm;

/** Options for sending a message. */
public class SendMessageOptions {
    /** Whether the server keeps a peer message for a peer that is offline and delivers it at the peer's next login. */
    public boolean enableOfflineMessaging;

    /** Whether the message is kept in the message history. */
    public boolean enableHistoricalMessaging;

    @Override
    public String toString() {
        return "sendMessageOptions {enableOfflineMessaging: " + enableOfflineMessaging
                + ", enableHistoricalMessaging: " + enableHistoricalMessaging + "}";
    }
}
