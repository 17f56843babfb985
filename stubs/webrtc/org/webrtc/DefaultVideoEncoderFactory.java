// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: the hardware-first
// encoder factory, plain.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
