// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: makes video decoders;
// plain.
package org.webrtc;

public interface VideoDecoderFactory {
}
