package co.belrador.rtc.live;

import java.util.ArrayList;

/**
 * The layout of a CDN live stream: the size of the output picture and where each user's video
 * sits in it. The engine receives it as JSON (RtcEngineMessage.PLiveTranscoding).
 */
public class LiveTranscoding {

    /**
     * One user's video in the output picture.
     */
    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
    }

    public int width;
    public int height;

    private final ArrayList<TranscodingUser> transcodingUsers = new ArrayList<>();

    /**
     * The users in the output picture; add to this list to place a user.
     */
    public ArrayList<TranscodingUser> getUsers() {
        return transcodingUsers;
    }
}
