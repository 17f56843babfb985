package co.belrador.rtc.video;

import co.belrador.rtc.internal.EngineVideo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of the engine's camera capture factory (meta_rtc_engine), as a
 * Robolectric shadow of VideoCaptureFactoryNative: the camera states it reports reach the engine
 * stand-in, whose handle is the factory's id.
 */
@Implements(VideoCaptureFactoryNative.class)
public class ShadowVideoCaptureFactoryNative {
    @Implementation
    protected static void nativeCaptureState(long nativeVideoCaptureFactory, int ev, int err) {
        EngineVideo.captureState(nativeVideoCaptureFactory, ev, err);
    }
}
