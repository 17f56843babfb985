// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: the hardware encoder,
// plain: only the shared EGL context the SDK sets for it.
package org.webrtc;

public class HardwareVideoEncoder {
    public static EglBase.Context kExternalSharedContext;
}
