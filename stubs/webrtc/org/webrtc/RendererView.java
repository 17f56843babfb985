// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: what both renderer views
// do, on the RenderState each keeps.
package org.webrtc;

interface RendererView {
    RenderState renderState();

    default void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        renderState().init(rendererEvents);
    }

    default void release() {
        renderState().release();
    }

    default void clearImage() {
    }

    default void setEnableHardwareScaler(boolean enabled) {
    }

    default void setMirror(boolean mirror) {
        renderState().mirror = mirror;
    }

    default void setScalingType(RendererCommon.ScalingType scalingType) {
        renderState().scalingType = scalingType;
    }

    /**
     * Frames per second over the last whole second.
     */
    default int getRenderFrameRate() {
        return renderState().renderFrameRate;
    }

    default void appendResourceName(String name) {
        renderState().resourceName += name;
    }

    default void setRenderViewChangeEvent(RenderViewChangeEvent renderViewChangeEvent) {
        renderState().renderViewChangeEvent = renderViewChangeEvent;
    }
}
