package co.belrador.rtc.video;

import co.belrador.rtc.internal.EngineVideo;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.VideoFrame;

/**
 * Stand-in for the native side of an app's video source (meta_rtc_engine), as a Robolectric
 * shadow of ExternalVideoSourceNative: the frames the source hands its consumer reach the engine
 * stand-in whose handle the consumer carries, while it is that engine's source.
 */
@Implements(ExternalVideoSourceNative.class)
public class ShadowExternalVideoSourceNative {
    @RealObject
    private ExternalVideoSourceNative real;

    @Implementation
    protected void nativeConsumeByteBufferFrame(long nativeHandle, ByteBuffer buffer, int format,
                                                int width, int height, int rotation, long timestamp) {
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        EngineVideo.consume(nativeHandle, real, data, format, width, height, rotation, timestamp);
    }

    @Implementation
    protected void nativeConsumeByteArrayFrame(long nativeHandle, byte[] buffer, int format,
                                               int width, int height, int rotation, long timestamp) {
        EngineVideo.consume(nativeHandle, real, buffer, format, width, height, rotation, timestamp);
    }

    @Implementation
    protected void nativeConsumeTextureFrame(long nativeHandle, Object sharedContext, int textureId,
                                             int format, int width, int height, int rotation, long timestamp,
                                             float[] matrix, VideoFrame frame) {
        EngineVideo.consume(nativeHandle, real, frame);
    }
}
