// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: makes video encoders;
// plain.
package org.webrtc;

public interface VideoEncoderFactory {
}
