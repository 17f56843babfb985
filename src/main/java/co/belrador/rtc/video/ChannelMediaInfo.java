package co.belrador.rtc.video;

/**
 * Plain holder for the three values given to the constructor; nothing is checked or copied.
 */
public class ChannelMediaInfo {

    public String channelName = null;
    public String token = null;
    public int uid = 0;

    /** ChannelMediaInfo constructor.
     * @param channelName channel name string;
     * @param token channel token;
     * @param uid user id;
     */
    public ChannelMediaInfo(String channelName, String token, int uid) {
        this.channelName = channelName;
        this.token = token;
        this.uid = uid;
    }
}
