// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: the texture-to-YUV
// converter, plain.
package org.webrtc;

public class YuvConverter {
}
