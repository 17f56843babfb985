// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: the RTP settings;
// only the degradation preference the SDK names.
package org.webrtc;

public class RtpParameters {
    public enum DegradationPreference {
        DISABLED
    }
}
