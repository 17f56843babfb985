package co.belrador.rtm;

/** The peer's online state. */
public class PeerOnlineState {
    /** 0: the peer is online. */
    public static final int ONLINE = 0;
    /** 1: the peer is unreachable.
     * An accurate online status cannot be obtained for the peer.
     */
    public static final int UNREACHABLE = 1;
    /** 2: the peer is offline. */
    public static final int OFFLINE = 2;
}
