// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: the software encoder
// factory, plain.
package org.webrtc;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
}
