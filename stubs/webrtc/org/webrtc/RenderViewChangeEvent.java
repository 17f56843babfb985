// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: tells a renderer's
// owner of changes to its view.
package org.webrtc;

public interface RenderViewChangeEvent {
    void onDetachedFromWindow();
}
