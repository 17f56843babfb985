/*
 * Adds abstract engine calls on top of RtcEngine for subclasses to implement. The EGL calls come
 * in pairs, one taking the EGL10 javax.microedition.khronos EGLContext and one taking the EGL14
 * android.opengl.EGLContext, so an app built on either EGL API can hand over its context.
 */
package co.belrador.rtc;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Engine calls beyond RtcEngine: shared EGL contexts and textures, profiles, recap and the
 * transport-quality callbacks of IRtcEngineEventHandlerEx.
 */
public abstract class RtcEngineEx extends RtcEngine {
    public abstract String getParameters(String parameters);
    public abstract String makeQualityReportUrl(String channelName, int listenerUid, int speakerUid, int format);
    public abstract int updateSharedContext(EGLContext sharedContext);
    public abstract int updateSharedContext(android.opengl.EGLContext sharedContext);
    /**
     * The overload is chosen by which EGLContext class the caller holds; width, height and
     * timestampNs go with the texture in both.
     */
    public abstract int setTextureId(int textureId, EGLContext context, int width, int height, long timestampNs);
    public abstract int setTextureId(int textureId, android.opengl.EGLContext context, int width, int height, long timestampNs);
    public abstract int setProfile(String profile, boolean merge);
    public abstract int setAppType(int appType);
    public abstract int enableTransportQualityIndication(boolean enabled);
    public abstract int enableRecap(int interval);
    public abstract int playRecap();
    public abstract int monitorAudioRouteChange(boolean enable);
    public abstract int setApiCallMode(int sync_call_timeout);
}
