// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: the hardware-first
// decoder factory, plain.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
