/*
 * Bridges an external IVideoSource to native code. Native code sets the source and calls
 * onInitialize, onStart, onStop and onDispose, which are forwarded to it; onInitialize passes this
 * object, and the source then hands frames back through the IVideoFrameConsumer methods. Every
 * frame is stamped with a fresh, strictly increasing millisecond timestamp in place of the
 * caller's, and is sent with the handle given at construction to a native method. Texture frames
 * are also wrapped in a VideoFrame built on the current EGL context, and that VideoFrame is
 * released once the native call returns.
 */
package co.belrador.rtc.video;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLException;
import android.os.Handler;
import android.os.Looper;

import co.belrador.rtc.internal.Logging;
import co.belrador.rtc.mediaio.IVideoFrameConsumer;
import co.belrador.rtc.mediaio.IVideoSource;

import java.nio.ByteBuffer;

import org.webrtc.CalledByNative;
import org.webrtc.EglBase14Impl;
import org.webrtc.HardwareVideoEncoder;
import org.webrtc.RendererCommon;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;
import org.webrtc.YuvConverter;

public class ExternalVideoSourceNative implements IVideoFrameConsumer{
    private static final String TAG= "ExternalVideoSourceNative_camera";

    /**
     * Handle set once in the constructor and passed unchanged to every native consume call;
     * volatile, so frame threads read the written value.
     */
    private volatile long nativeHandle;

    //需要外部程序添加标识符@CalledByNative,确保编译后方法不会被优化
    @CalledByNative
    public void setVideoSource(IVideoSource videoSource) {
        this.videoSource = videoSource;
    }

    //当前明确使用外部采集视频源，所以该参数需要
    private IVideoSource videoSource;

    /**
     * One converter shared by every texture buffer this object creates, used when a buffer is
     * converted to YUV.
     */
    private YuvConverter yuvConverter = new YuvConverter();

    /**
     * Handler given to every texture buffer; created by the first texture frame.
     */
    private Handler handler;

    public ExternalVideoSourceNative(long sourceNativeHandle) {
        nativeHandle=sourceNativeHandle;
    }

    @CalledByNative
    boolean onInitialize() {
        Logging.v(TAG,"onInitialize");
        // Without a source, initialization and start return false, which reports failure to the
        // native caller.
        if(videoSource != null) {
           return videoSource.onInitialize(this);
        }
        return false;
    }

    @CalledByNative
    boolean onStart() {
        if(videoSource != null) {
            Logging.v(TAG,"onStart");
            return videoSource.onStart();
        }
        return false;
    }

    @CalledByNative
    void onStop() {
        if(videoSource != null) {
            // Only stop is guarded: an exception from the source is logged and not passed back to
            // native code.
            try{
                videoSource.onStop();
            }catch (Exception e) {
                Logging.e(TAG,"source error",e);
            }
        }
    }

    @CalledByNative
    void onDispose() {
        if(videoSource != null) {
            Logging.v(TAG,"onDispose");
            videoSource.onDispose();
        }
    }

    /**
     * -1 signals that no source is set.
     */
    int getBufferType() {
        if(videoSource != null) {
            return videoSource.getBufferType();
        }
        return -1;
    }

    /**
     * Long.MIN_VALUE means no timestamp has been handed out yet, so any clock reading is larger.
     */
    long last_timestamp_ = Long.MIN_VALUE;
    /**
     * Returns wall-clock milliseconds but never the same or a smaller value twice: if the clock
     * has not advanced or went back, it returns the last value plus one, so two calls within
     * millisecond 1000 give 1000, then 1001.
     */
    long getInternalTimestampMs() {
        long ts = System.currentTimeMillis();
        if (ts <= last_timestamp_) {
            ts = last_timestamp_ + 1;
        }
        last_timestamp_ = ts;
        return ts;
    }

    @Override
    public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp) {
        // The caller's timestamp is ignored and replaced by the internal one.
        timestamp = getInternalTimestampMs();
        nativeConsumeByteBufferFrame(nativeHandle, buffer, format, width, height, rotation, timestamp);
    }

    @Override
    public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
        timestamp = getInternalTimestampMs();
        nativeConsumeByteArrayFrame(nativeHandle, data, format, width, height, rotation, timestamp);
    }

    /**
     * Marks the first texture frame; the logged fps is averaged over all frames since then, not
     * over the last second.
     */
    private long start_consume_ms = Long.MIN_VALUE;
    private long frame_count = 0;
    private long mLastLogTimes = Long.MIN_VALUE;

    @Override
    public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix) {

        //观察fps变化
        long now_ms = System.currentTimeMillis();
        frame_count += 1;
        if(start_consume_ms == Long.MIN_VALUE){
            start_consume_ms = now_ms;
            mLastLogTimes = now_ms;
        }
        else if(now_ms - mLastLogTimes >= 1000){
            // Counts the current frame too, so 90 frames over 3000 ms give 90 / 3000 * 1000 = 30
            // fps; it is logged at most once per second.
            float avg_fps = frame_count * 1.0f / (now_ms - start_consume_ms) * 1000.0f;
            mLastLogTimes = now_ms;
            Logging.v(TAG, "consumeTextureFrame avg_fps: " + avg_fps);
        }

        timestamp = getInternalTimestampMs();
        // Takes the EGL context current on the calling thread; it goes to native code and, on the
        // first frame, to the encoder.
        EGLContext sharedContext = EGL14.eglGetCurrentContext();
        int eglError;
        // A pending EGL error aborts the frame with a GLException before any buffer or frame is
        // created.
        if((eglError = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new GLException(eglError, "eglError: " + eglError);
        }

        // Created once, so all later frames use the Looper of the first calling thread, or the
        // main Looper when that thread has none.
        if(handler == null){
            //handler 绑定当前线程的 Looper
            handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        }

        // Only the first context seen is stored in the encoder's static field; contexts of later
        // frames do not replace it.
        if (HardwareVideoEncoder.kExternalSharedContext == null) {
            HardwareVideoEncoder.kExternalSharedContext = new EglBase14Impl.Context(sharedContext);
        }

        //格式 11 为 OES 纹理，其余按 RGB 纹理处理
        VideoFrame.TextureBuffer.Type type;
        if(format == 11){
            type = VideoFrame.TextureBuffer.Type.OES;
        }
        else{
            type = VideoFrame.TextureBuffer.Type.RGB;
        }

        // No release callback is passed, so nothing here deletes the texture when the buffer is
        // released.
        VideoFrame.TextureBuffer buffer = new TextureBufferImpl(width, height, type, textureId,
                RendererCommon.convertMatrixToAndroidGraphicsMatrix(matrix), handler, yuvConverter, null);

        //native 侧消费完成后在此释放帧
        VideoFrame frame = new VideoFrame(buffer, rotation, timestamp * 1000 * 1000);

        // The VideoFrame was given the timestamp in nanoseconds (1001 ms becomes 1001000000 ns),
        // while this call receives the millisecond value.
        nativeConsumeTextureFrame(nativeHandle, sharedContext, textureId, format, width, height, rotation, timestamp, matrix, frame);

        // Drops this method's reference after the native call returns; native code that keeps the
        // frame must hold its own reference.
        frame.release();
    }

    native void nativeConsumeByteBufferFrame(long nativeHandle, ByteBuffer buffer, int format,
             int width, int height, int rotation, long timestamp);

    native void nativeConsumeByteArrayFrame(long nativeHandle, byte[] buffer, int format,
            int width, int height, int rotation, long timestamp);

    /**
     * The texture variant also receives the EGL context, the matrix and the wrapping VideoFrame,
     * in addition to the handle and frame data.
     */
    native void nativeConsumeTextureFrame(long nativeHandle, Object sharedContext, int textureId,
            int format, int width, int height, int rotation, long timestamp, float[] matrix, VideoFrame frame);

}
