// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: holds the aspect
// ratio of an output format.
package org.webrtc;

public class VideoSource {
    public static class AspectRatio {
        public final int width;
        public final int height;

        public AspectRatio(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
