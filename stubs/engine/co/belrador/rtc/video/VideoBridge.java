package co.belrador.rtc.video;

import co.belrador.rtc.mediaio.IVideoSink;

/**
 * Stand-in for the native engine's calls into the SDK's video plumbing (meta_rtc_engine): the
 * package-private members of VideoCaptureFactoryNative, ExternalVideoSourceNative and
 * ExternalVideoSinkNative that the engine calls, for the engine stand-in's video part
 * (co.belrador.rtc.internal.EngineVideo).
 */
public class VideoBridge {
    /**
     * The engine's wrapper of an app's sink, as the engine makes it.
     */
    public static Object wrap(IVideoSink sink) {
        return new ExternalVideoSinkNative(sink);
    }

    /**
     * Starts a wrapped sink: initialize, ask its form, then start. Returns {buffer type, pixel
     * format}, or null when it refuses or has no form (the wrapper's IllegalArgumentException).
     */
    public static int[] start(Object wrapped) {
        ExternalVideoSinkNative sink = (ExternalVideoSinkNative) wrapped;
        if (!sink.onInitialize()) {
            return null;
        }
        try {
            int[] form = {sink.getBufferType(), sink.getPixelFormat()};
            sink.getEGLContextHandle();
            return sink.onStart() ? form : null;
        } catch (IllegalArgumentException e) {
            sink.onDispose();
            return null;
        }
    }

    public static void stop(Object wrapped) {
        ((ExternalVideoSinkNative) wrapped).onStop();
        ((ExternalVideoSinkNative) wrapped).onDispose();
    }

    public static void consume(Object wrapped, java.nio.ByteBuffer buffer, byte[] data, org.webrtc.VideoFrame texture,
                               int format, int width, int height, int rotation, long timestampMs) {
        ExternalVideoSinkNative sink = (ExternalVideoSinkNative) wrapped;
        if (texture != null) {
            sink.consumeTextureFrame(texture);
        } else if (buffer != null) {
            sink.consumeByteBufferFrame(buffer, format, width, height, rotation, timestampMs);
        } else {
            sink.consumeByteArrayFrame(data, format, width, height, rotation, timestampMs);
        }
    }

    /**
     * Initializes a source; its buffer type, or -1 when it refuses.
     */
    public static int initialize(ExternalVideoSourceNative source) {
        return source.onInitialize() ? source.getBufferType() : -1;
    }

    public static boolean start(ExternalVideoSourceNative source) {
        return source.onStart();
    }

    public static void stop(ExternalVideoSourceNative source) {
        source.onStop();
    }

    public static void dispose(ExternalVideoSourceNative source) {
        source.onDispose();
    }

    public static void changeCaptureFormat(VideoCaptureFactoryNative factory, int width, int height, int frameRate) {
        factory.changeCaptureFormat(width, height, width, height, width * height, frameRate, frameRate);
    }
}
