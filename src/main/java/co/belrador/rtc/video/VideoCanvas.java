package co.belrador.rtc.video;

import android.view.View;

/**
 * Where one user's video is shown: a SurfaceViewRenderer or TextureViewRenderer, how the frame
 * fills it (1 hidden, 2 fit, 4 fill), its mirror mode, and for a remote user the uid and the
 * channel.
 */
public class VideoCanvas {

    public View view;
    public int renderMode = 1;
    public int mirrorMode = 0;
    public int uid = 0;
    public String channelId;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
