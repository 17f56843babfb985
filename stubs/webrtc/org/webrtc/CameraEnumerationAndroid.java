// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: the capture formats
// of a camera.
package org.webrtc;

public class CameraEnumerationAndroid {
    public static class CaptureFormat {
        public static class FramerateRange {
            public int min;
            public int max;

            public FramerateRange(int min, int max) {
                this.min = min;
                this.max = max;
            }
        }

        public final int width;
        public final int height;
        public final FramerateRange framerate;
        public final int imageFormat;

        public CaptureFormat(int width, int height, FramerateRange framerate, int imageFormat) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            this.imageFormat = imageFormat;
        }
    }
}
