// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: the software decoder
// factory, plain.
package org.webrtc;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
}
