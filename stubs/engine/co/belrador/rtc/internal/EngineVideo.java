package co.belrador.rtc.internal;

import android.content.Context;
import android.graphics.Matrix;

import co.belrador.rtc.mediaio.IVideoSink;
import co.belrador.rtc.video.ExternalVideoSourceNative;
import co.belrador.rtc.video.RtcVideoViewNative;
import co.belrador.rtc.video.VideoBridge;
import co.belrador.rtc.video.VideoCaptureFactoryNative;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;
import org.webrtc.NativeCapturerObserver;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;

/**
 * Stand-in for the video part of the native engine (meta_rtc_engine), for one engine of
 * ShadowRtcEngineImplNative, which delegates its video natives here. It drives the SDK's own video
 * plumbing through its @CalledByNative members: the camera through VideoCaptureFactoryNative (the
 * org.webrtc stand-in's fake camera), the views through RtcVideoViewNative, the app's source
 * through ExternalVideoSourceNative and the app's sinks through ExternalVideoSinkNative. Every
 * local frame (camera, source, pushed frame or texture) reaches the local view and sink, and,
 * unless muted, the views, sinks and video observer of the others in the engine's channel; a
 * texture sink gets only the texture frames, the other sinks and the observer only pixel frames.
 */
public class EngineVideo {
    static final int FRONT = 1;
    static final int BUFFER_BYTE_BUFFER = 1;
    static final int BUFFER_BYTE_ARRAY = 2;
    static final int BUFFER_TEXTURE = 3;
    static final int FORMAT_I420 = 1;
    static final int FORMAT_NV21 = 3;
    static final int FORMAT_RGBA = 4;
    static final int STREAM_LOW = 1;
    static final int AREA_SIZE = 100;

    /**
     * A view of the app's, with how it shows the frames.
     */
    static class View {
        final RtcVideoViewNative view;
        final String channelId;
        int renderMode;
        int mirrorMode;

        View(RtcVideoViewNative view, String channelId, int renderMode, int mirrorMode) {
            this.view = view;
            this.channelId = channelId;
            this.renderMode = renderMode;
            this.mirrorMode = mirrorMode;
        }
    }

    /**
     * An app's sink, wrapped as the engine wraps it, with the form it asked for.
     */
    static class Sink {
        final Object wrapped;
        final int bufferType;
        final int pixelFormat;

        Sink(Object wrapped, int[] form) {
            this.wrapped = wrapped;
            this.bufferType = form[0];
            this.pixelFormat = form[1];
        }

        void take(VideoFrame frame) {
            VideoFrame.Buffer buffer = frame.getBuffer();
            long timestampMs = frame.getTimestampNs() / 1000000;
            if (bufferType == BUFFER_TEXTURE) {
                if (buffer instanceof VideoFrame.TextureBuffer) {
                    VideoBridge.consume(wrapped, null, null, frame, 0, 0, 0, 0, timestampMs);
                }
                return;
            }
            if (!(buffer instanceof VideoFrame.I420Buffer)) {
                return;
            }
            byte[] data = bytes((VideoFrame.I420Buffer) buffer, pixelFormat);
            ByteBuffer direct = null;
            if (bufferType == BUFFER_BYTE_BUFFER) {
                direct = ByteBuffer.allocateDirect(data.length);
                direct.put(data).rewind();
            }
            VideoBridge.consume(wrapped, direct, data, null, pixelFormat, buffer.getWidth(), buffer.getHeight(),
                    frame.getRotation(), timestampMs);
        }
    }

    /**
     * What a receiver knows of one sender's video.
     */
    static class Remote {
        boolean decoding;
        boolean firstFrameSeen;
        int resumeReason;
        int width;
        int height;
    }

    final ShadowRtcEngineImplNative.Engine engine;
    final Context context;
    final EglBase rootEglBase;
    boolean videoEnabled;
    boolean localEnabled = true;
    boolean localMuted;
    boolean previewing;
    int width = 640;
    int height = 480;
    int frameRate = 15;
    int direction = FRONT;
    int capturePreference;
    boolean beauty;
    VideoCaptureFactoryNative factory;
    boolean capturing;
    boolean faceDetection;
    long startMs;
    boolean firstLocalFrame;
    View localView;
    final Map<Integer, View> remoteViews = new HashMap<>();
    Sink localSink;
    final Map<Integer, Sink> remoteSinks = new HashMap<>();
    ExternalVideoSourceNative source;
    boolean sourceStarted;
    boolean pushing;
    Object sharedContext;
    Object observer;
    boolean dualStream;
    int defaultStreamType;
    final Map<Integer, Integer> streamTypes = new HashMap<>();
    boolean muteAll;
    boolean defaultMuteAll;
    final Map<Integer, Boolean> muted = new HashMap<>();
    final Map<Integer, Remote> remotes = new HashMap<>();
    final List<Object[]> watermarks = new ArrayList<>();

    EngineVideo(ShadowRtcEngineImplNative.Engine engine, Context context, EglBase rootEglBase) {
        this.engine = engine;
        this.context = context;
        this.rootEglBase = rootEglBase;
    }

    // ---- local video and the camera ----

    int enableVideo(boolean enabled) {
        videoEnabled = enabled;
        update();
        return 0;
    }

    int enableLocalVideo(boolean enabled) {
        localEnabled = enabled;
        update();
        return 0;
    }

    int preview(boolean on) {
        previewing = on;
        update();
        return 0;
    }

    /**
     * The others in the channel see the user mute or unmute (13015); a muted stream stops there.
     */
    int muteLocalVideoStream(boolean mute) {
        if (localMuted == mute) {
            return 0;
        }
        localMuted = mute;
        ShadowRtcEngineImplNative.Session session = engine.session;
        for (ShadowRtcEngineImplNative.Session other : ShadowRtcEngineImplNative.others(session)) {
            RtcEngineMessage.PMediaResUserState state = new RtcEngineMessage.PMediaResUserState();
            state.uid = session.uid;
            state.state = mute;
            ShadowRtcEngineImplNative.send(other.owner, 13015, state);
            if (mute) {
                other.owner.engine.video.stop(other.owner, session.uid, 5, 6);
            }
        }
        return 0;
    }

    int setEncoderConfiguration(int width, int height, int frameRate) {
        if (width <= 0 || height <= 0 || frameRate <= 0) {
            return -2;
        }
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        if (capturing) {
            VideoBridge.changeCaptureFormat(factory, width, height, frameRate);
        }
        return 0;
    }

    int setCameraCapturerConfiguration(int direction, int preference) {
        capturePreference = preference;
        if (direction != this.direction && factory != null) {
            return switchCamera();
        }
        this.direction = direction;
        return 0;
    }

    int setBeautyEffectOptions(boolean enabled) {
        beauty = enabled;
        return 0;
    }

    /**
     * Starts or stops the app's source and the camera as the settings now ask: the source runs
     * while video is on; the camera while video is on, no source replaces it, and it previews or
     * is in a channel.
     */
    void update() {
        boolean sourceOn = source != null && videoEnabled && localEnabled;
        if (sourceOn != sourceStarted) {
            if (sourceOn) {
                restart();
                sourceStarted = VideoBridge.start(source);
            } else {
                VideoBridge.stop(source);
                sourceStarted = false;
            }
        }
        boolean cameraOn = videoEnabled && localEnabled && source == null && !pushing
                && (previewing || engine.session != null);
        if (cameraOn == capturing) {
            return;
        }
        capturing = cameraOn;
        if (!cameraOn) {
            factory.stopCapture();
            return;
        }
        if (factory == null) {
            factory = new VideoCaptureFactoryNative(context, rootEglBase);
            factory.setNativeVideoCaptureFactory(engine.handle);
            factory.setCapturerObserver(new NativeCapturerObserver(new CapturerObserver() {
                @Override
                public void onCapturerStarted(boolean success) {
                }

                @Override
                public void onCapturerStopped() {
                }

                @Override
                public void onFrameCaptured(VideoFrame frame) {
                    synchronized (ShadowRtcEngineImplNative.lock) {
                        if (capturing && alive()) {
                            localFrame(frame);
                        }
                    }
                }
            }));
            factory.createVideoCapturer(direction);
            factory.initialize();
        }
        restart();
        factory.startCapture(width, height, width, height, width * height, frameRate, frameRate);
    }

    private void restart() {
        startMs = ShadowRtcEngineImplNative.now();
        firstLocalFrame = false;
    }

    private boolean alive() {
        return ShadowRtcEngineImplNative.participant(engine.handle) == engine;
    }

    private static RtcEngineMessage.PMediaResLocalVideoStateChanged localVideoState(int state, int error) {
        RtcEngineMessage.PMediaResLocalVideoStateChanged changed = new RtcEngineMessage.PMediaResLocalVideoStateChanged();
        changed.localVideoState = state;
        changed.error = error;
        return changed;
    }

    /**
     * A camera state the capture factory reports: its state and error are the local video's.
     */
    public static void captureState(long factoryId, int state, int error) {
        ShadowRtcEngineImplNative.later(() -> {
            ShadowRtcEngineImplNative.Participant p = ShadowRtcEngineImplNative.participant(factoryId);
            if (p instanceof ShadowRtcEngineImplNative.Engine) {
                ShadowRtcEngineImplNative.deliver(p, 1118, localVideoState(state, error));
            }
        });
    }

    // ---- camera control ----

    /**
     * The other fake camera: the factory switches to the other direction.
     */
    int switchCamera() {
        if (factory == null) {
            return -1;
        }
        int other = direction == FRONT ? 0 : FRONT;
        int result = factory.switchCamera(other);
        if (result == 0) {
            direction = other;
            if (localView != null) {
                apply(localView, true);
            }
        }
        return result;
    }

    boolean isCameraSupported(String what) {
        if (factory == null) {
            return false;
        }
        switch (what) {
            case "zoom":
                return factory.isCameraZoomSupported();
            case "torch":
                return factory.isCameraTorchSupported();
            case "focus":
                return factory.isCameraFocusSupported();
            case "exposure":
                return factory.isCameraExposurePositionSupported();
            default:
                return factory.isCameraAutoFocusFaceModeSupported();
        }
    }

    int setCameraZoomFactor(float factor) {
        return factory == null ? -1 : factory.setCameraZoomFactor(factor);
    }

    float getCameraMaxZoomFactor() {
        return factory == null ? 0 : factory.getCameraMaxZoomFactor();
    }

    /**
     * A point the camera took gets its area: AREA_SIZE wide and high, centred on the point (14020
     * focus, 14029 exposure).
     */
    int setCameraArea(boolean focus, float x, float y) {
        if (factory == null) {
            return -1;
        }
        int result = focus ? factory.setCameraFocusPositionInPreview(x, y) : factory.setCameraExposurePosition(x, y);
        if (result == 0) {
            RtcEngineMessage.PCameraFocusAreaChanged area = focus ? new RtcEngineMessage.PCameraFocusAreaChanged()
                    : new RtcEngineMessage.PCameraExposureAreaChanged();
            area.x = Math.round(x) - AREA_SIZE / 2;
            area.y = Math.round(y) - AREA_SIZE / 2;
            area.width = AREA_SIZE;
            area.height = AREA_SIZE;
            ShadowRtcEngineImplNative.send(engine, focus ? 14020 : 14029, area);
        }
        return result;
    }

    int setCameraTorchOn(boolean on) {
        return factory == null ? -1 : factory.setCameraTorchOn(on);
    }

    int setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        return factory == null ? -1 : factory.setCameraAutoFocusFaceModeEnabled(enabled);
    }

    int enableFaceDetection(boolean enabled) {
        if (!capturing) {
            return -1;
        }
        faceDetection = enabled;
        return 0;
    }

    // ---- views ----

    int setupLocal(Object view, int renderMode, int mirrorMode) {
        if (localView != null && localView.view != view) {
            localView.view.release();
        }
        localView = view == null ? null : start((RtcVideoViewNative) view, null, renderMode, mirrorMode, true);
        return 0;
    }

    int setupRemote(Object view, int renderMode, String channelId, int uid, int mirrorMode) {
        View old = remoteViews.remove(uid);
        if (old != null && old.view != view) {
            old.view.release();
        }
        if (view != null) {
            remoteViews.put(uid, start((RtcVideoViewNative) view, channelId, renderMode, mirrorMode, false));
        }
        return 0;
    }

    private View start(RtcVideoViewNative view, String channelId, int renderMode, int mirrorMode, boolean local) {
        view.setNativeRtcVideoRender(engine.handle);
        view.init();
        View shown = new View(view, channelId, renderMode, mirrorMode);
        apply(shown, local);
        return shown;
    }

    /**
     * Mirror mode 0 mirrors the local view of the front camera only, 1 always, 2 never.
     */
    private void apply(View view, boolean local) {
        view.view.updateRenderMode(view.renderMode);
        view.view.updateMirror(view.mirrorMode == 1 || local && view.mirrorMode == 0 && direction == FRONT);
    }

    int setRenderMode(View view, boolean local, int renderMode, int mirrorMode) {
        if (view == null) {
            return -2;
        }
        view.renderMode = renderMode == -1 ? view.renderMode : renderMode;
        view.mirrorMode = mirrorMode == -1 ? view.mirrorMode : mirrorMode;
        apply(view, local);
        return 0;
    }

    // ---- remote video ----

    int muteRemote(int uid, boolean mute) {
        muted.put(uid, mute);
        if (mute) {
            stop(engine, uid, 3, 4);
        }
        return 0;
    }

    int muteAllRemote(boolean mute) {
        muteAll = mute;
        muted.clear();
        if (mute) {
            for (int uid : remotes.keySet()) {
                stop(engine, uid, 3, 4);
            }
        }
        return 0;
    }

    private boolean isMuted(int uid) {
        Boolean mute = muted.get(uid);
        return mute != null ? mute : muteAll;
    }

    /**
     * The receiver's video of uid stops (14036 state 0 with the reason); when frames come again
     * their reason is resumeReason.
     */
    void stop(ShadowRtcEngineImplNative.Participant to, int uid, int reason, int resumeReason) {
        Remote remote = remotes.get(uid);
        if (remote == null || !remote.decoding) {
            return;
        }
        remote.decoding = false;
        remote.resumeReason = resumeReason;
        remoteVideoState(to, uid, 0, reason);
    }

    private void remoteVideoState(ShadowRtcEngineImplNative.Participant to, int uid, int state, int reason) {
        RtcEngineMessage.PRemoteVideoStateExt changed = new RtcEngineMessage.PRemoteVideoStateExt();
        changed.uid = uid;
        changed.state = state;
        changed.reason = reason;
        changed.elapsed = elapsed(to);
        ShadowRtcEngineImplNative.send(to, 14036, changed);
    }

    private static int elapsed(ShadowRtcEngineImplNative.Participant p) {
        return p.session == null ? 0 : (int) (ShadowRtcEngineImplNative.now() - p.session.joinedMs);
    }

    // ---- frames ----

    /**
     * A frame of this engine's own video.
     */
    void localFrame(VideoFrame frame) {
        if (!videoEnabled || !localEnabled) {
            return;
        }
        if (!firstLocalFrame) {
            firstLocalFrame = true;
            RtcEngineMessage.PFirstLocalVideoFrame first = new RtcEngineMessage.PFirstLocalVideoFrame();
            first.width = frame.getBuffer().getWidth();
            first.height = frame.getBuffer().getHeight();
            first.elapsed = (int) (ShadowRtcEngineImplNative.now() - startMs);
            ShadowRtcEngineImplNative.send(engine, 14005, first);
        }
        if (localView != null) {
            localView.view.onFrame(frame);
        }
        if (localSink != null) {
            localSink.take(frame);
        }
        ShadowRtcEngineImplNative.Session session = engine.session;
        if (localMuted || session == null || !session.connected) {
            return;
        }
        for (ShadowRtcEngineImplNative.Session other : ShadowRtcEngineImplNative.others(session)) {
            other.owner.engine.video.remoteFrame(other.owner, session.uid, frame, dualStream);
        }
    }

    /**
     * A frame uid sends to the participant to of this engine; with dual stream on at the sender, a
     * low stream is half as wide and high.
     */
    void remoteFrame(ShadowRtcEngineImplNative.Participant to, int uid, VideoFrame frame, boolean dual) {
        Remote remote = remotes.computeIfAbsent(uid, k -> new Remote());
        if (isMuted(uid)) {
            return;
        }
        boolean low = dual && streamTypes.getOrDefault(uid, defaultStreamType) == STREAM_LOW
                && frame.getBuffer() instanceof VideoFrame.I420Buffer;
        if (low) {
            frame = half(frame);
        } else {
            frame.retain();
        }
        int frameWidth = frame.getBuffer().getWidth();
        int frameHeight = frame.getBuffer().getHeight();
        if (!remote.decoding) {
            remote.decoding = true;
            remoteVideoState(to, uid, 2, remote.resumeReason);
            if (!remote.firstFrameSeen) {
                remote.firstFrameSeen = true;
                RtcEngineMessage.PFirstRemoteVideoFrame first = new RtcEngineMessage.PFirstRemoteVideoFrame();
                first.uid = uid;
                first.width = frameWidth;
                first.height = frameHeight;
                first.elapsed = elapsed(to);
                ShadowRtcEngineImplNative.send(to, 14002, first);
            }
        }
        if (frameWidth != remote.width || frameHeight != remote.height) {
            remote.width = frameWidth;
            remote.height = frameHeight;
            RtcEngineMessage.PVideoSizeChanged size = new RtcEngineMessage.PVideoSizeChanged();
            size.uid = uid;
            size.width = frameWidth;
            size.height = frameHeight;
            size.rotation = frame.getRotation();
            ShadowRtcEngineImplNative.send(to, 14013, size);
        }
        View view = remoteViews.get(uid);
        if (view != null && (view.channelId == null || view.channelId.isEmpty()
                || view.channelId.equals(to.session.channel))) {
            view.view.onFrame(frame);
        }
        Sink sink = remoteSinks.get(uid);
        if (sink != null) {
            sink.take(frame);
        }
        if (observer != null && frame.getBuffer() instanceof VideoFrame.I420Buffer) {
            observe(uid, frame);
        }
        frame.release();
    }

    /**
     * Hands the observer the frame's planes in the format it prefers: 0 YUV420, 1 YUV422 (chroma
     * rows doubled), 2 RGBA (in the Y buffer).
     */
    private void observe(int uid, VideoFrame frame) {
        RtcEngineImplNative peer = (RtcEngineImplNative) engine.peer;
        int type = peer.getVideoFormatPreference();
        VideoFrame.I420Buffer buffer = (VideoFrame.I420Buffer) frame.getBuffer();
        int w = buffer.getWidth();
        int h = buffer.getHeight();
        int cw = (w + 1) / 2;
        long renderTimeMs = frame.getTimestampNs() / 1000000;
        if (type == 2) {
            peer.onRenderVideoFrame(uid, type, w, h, w * 4, 0, 0, ByteBuffer.wrap(bytes(buffer, FORMAT_RGBA)),
                    null, null, frame.getRotation(), renderTimeMs, 0);
            return;
        }
        ByteBuffer u;
        ByteBuffer v;
        if (type == 1) {
            u = ByteBuffer.allocateDirect(cw * h);
            v = ByteBuffer.allocateDirect(cw * h);
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < cw; col++) {
                    u.put(buffer.getDataU().get(row / 2 * cw + col));
                    v.put(buffer.getDataV().get(row / 2 * cw + col));
                }
            }
            u.rewind();
            v.rewind();
        } else {
            u = copy(buffer.getDataU());
            v = copy(buffer.getDataV());
        }
        peer.onRenderVideoFrame(uid, type, w, h, w, cw, cw, copy(buffer.getDataY()), u, v, frame.getRotation(),
                renderTimeMs, 0);
    }

    private static ByteBuffer copy(ByteBuffer plane) {
        ByteBuffer copy = ByteBuffer.allocateDirect(plane.capacity());
        copy.put(plane.duplicate()).rewind();
        return copy;
    }

    /**
     * The frame's pixels in I420 (planes one after the other) or RGBA.
     */
    static byte[] bytes(VideoFrame.I420Buffer buffer, int format) {
        int w = buffer.getWidth();
        int h = buffer.getHeight();
        int cw = (w + 1) / 2;
        ByteBuffer y = buffer.getDataY().duplicate();
        ByteBuffer u = buffer.getDataU().duplicate();
        ByteBuffer v = buffer.getDataV().duplicate();
        if (format != FORMAT_RGBA) {
            byte[] data = new byte[y.capacity() + u.capacity() + v.capacity()];
            y.get(data, 0, y.capacity());
            u.get(data, y.capacity(), u.capacity());
            v.get(data, y.capacity() + u.capacity(), v.capacity());
            return data;
        }
        byte[] rgba = new byte[w * h * 4];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int luma = y.get(row * w + col) & 0xff;
                int cb = (u.get(row / 2 * cw + col / 2) & 0xff) - 128;
                int cr = (v.get(row / 2 * cw + col / 2) & 0xff) - 128;
                int i = (row * w + col) * 4;
                rgba[i] = clamp(luma + 1.402 * cr);
                rgba[i + 1] = clamp(luma - 0.344 * cb - 0.714 * cr);
                rgba[i + 2] = clamp(luma + 1.772 * cb);
                rgba[i + 3] = (byte) 255;
            }
        }
        return rgba;
    }

    private static byte clamp(double value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * The frame at half the width and height: every other pixel of every other row.
     */
    private static VideoFrame half(VideoFrame frame) {
        VideoFrame.I420Buffer in = (VideoFrame.I420Buffer) frame.getBuffer();
        int w = Math.max(1, in.getWidth() / 2);
        int h = Math.max(1, in.getHeight() / 2);
        VideoFrame.I420Buffer out = new VideoFrame.I420Buffer(w, h);
        int inCw = (in.getWidth() + 1) / 2;
        int cw = (w + 1) / 2;
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                out.getDataY().put(row * w + col, in.getDataY().get(row * 2 * in.getWidth() + col * 2));
                if (row % 2 == 0 && col % 2 == 0) {
                    int from = row * inCw + col;
                    out.getDataU().put(row / 2 * cw + col / 2, in.getDataU().get(from));
                    out.getDataV().put(row / 2 * cw + col / 2, in.getDataV().get(from));
                }
            }
        }
        return new VideoFrame(out, frame.getRotation(), frame.getTimestampNs());
    }

    /**
     * An I420 frame of width x height cut at (left, top) from data laid out in rows of stride
     * pixels: I420 (1) or NV21 (3); the other formats keep their size, with grey pixels. Null when
     * data is too short.
     */
    static VideoFrame frame(byte[] data, int format, int stride, int rows, int left, int top, int width,
                            int height, int rotation, long timestampMs) {
        int cStride = (stride + 1) / 2;
        int cRows = (rows + 1) / 2;
        boolean known = format == FORMAT_I420 || format == FORMAT_NV21;
        int needed = known ? stride * rows + 2 * cStride * cRows : 0;
        if (data == null || width <= 0 || height <= 0 || left + width > stride || top + height > rows
                || data.length < needed) {
            return null;
        }
        VideoFrame.I420Buffer buffer = new VideoFrame.I420Buffer(width, height);
        int cw = (width + 1) / 2;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                buffer.getDataY().put(row * width + col, known ? data[(top + row) * stride + left + col] : (byte) 128);
                if (row % 2 == 0 && col % 2 == 0) {
                    int c = ((top + row) / 2) * cStride + (left + col) / 2;
                    int base = stride * rows;
                    byte cb = format == FORMAT_I420 ? data[base + c] : format == FORMAT_NV21 ? data[base + 2 * c + 1] : (byte) 128;
                    byte cr = format == FORMAT_I420 ? data[base + cStride * cRows + c]
                            : format == FORMAT_NV21 ? data[base + 2 * c] : (byte) 128;
                    buffer.getDataU().put(row / 2 * cw + col / 2, cb);
                    buffer.getDataV().put(row / 2 * cw + col / 2, cr);
                }
            }
        }
        return new VideoFrame(buffer, rotation, timestampMs * 1000000);
    }

    // ---- the app's source, pushed frames and textures ----

    /**
     * The app's source replaces the one before, which stops and is disposed; a source that refuses
     * to initialize is dropped.
     */
    int setSource(ExternalVideoSourceNative next) {
        if (source != null) {
            if (sourceStarted) {
                VideoBridge.stop(source);
            }
            VideoBridge.dispose(source);
            source = null;
            sourceStarted = false;
        }
        if (next != null && VideoBridge.initialize(next) != -1) {
            source = next;
        }
        update();
        return next == null || source != null ? 0 : -1;
    }

    int enablePush(boolean enable) {
        pushing = enable;
        restart();
        update();
        return 0;
    }

    /**
     * A pushed frame of stride x height, less its crops; -2 without push or for a frame that does
     * not hold its size.
     */
    int push(byte[] buffer, int stride, int height, int cropLeft, int cropTop, int cropRight, int cropBottom,
             int rotation, long timestamp, int format) {
        if (!pushing) {
            return -2;
        }
        VideoFrame frame = frame(buffer, format, stride, height, cropLeft, cropTop, stride - cropLeft - cropRight,
                height - cropTop - cropBottom, rotation, timestamp);
        if (frame == null) {
            return -2;
        }
        localFrame(frame);
        frame.release();
        return 0;
    }

    /**
     * A texture of the app's, as a pushed frame of its size and time.
     */
    int pushTexture(int textureId, Object eglContext, int width, int height, int rotation, long timestampMs) {
        if (!pushing || width <= 0 || height <= 0) {
            return -2;
        }
        sharedContext = eglContext;
        VideoFrame frame = new VideoFrame(new TextureBufferImpl(width, height, VideoFrame.TextureBuffer.Type.RGB,
                textureId, new Matrix(), null, null, null), rotation, timestampMs * 1000000);
        localFrame(frame);
        frame.release();
        return 0;
    }

    /**
     * A frame the app's source hands its consumer, taken while that source is the engine's.
     */
    public static void consume(long handle, ExternalVideoSourceNative from, byte[] data, int format, int width,
                               int height, int rotation, long timestampMs) {
        synchronized (ShadowRtcEngineImplNative.lock) {
            EngineVideo video = of(handle, from);
            VideoFrame frame = video == null ? null
                    : frame(data, format, width, height, 0, 0, width, height, rotation, timestampMs);
            if (frame != null) {
                video.localFrame(frame);
                frame.release();
            }
        }
    }

    public static void consume(long handle, ExternalVideoSourceNative from, VideoFrame frame) {
        synchronized (ShadowRtcEngineImplNative.lock) {
            EngineVideo video = of(handle, from);
            if (video != null) {
                video.localFrame(frame);
            }
        }
    }

    private static EngineVideo of(long handle, ExternalVideoSourceNative from) {
        ShadowRtcEngineImplNative.Participant p = ShadowRtcEngineImplNative.participant(handle);
        if (p instanceof ShadowRtcEngineImplNative.Engine) {
            EngineVideo video = ((ShadowRtcEngineImplNative.Engine) p).video;
            return video.source == from && video.sourceStarted ? video : null;
        }
        return null;
    }

    // ---- the app's sinks and observer ----

    /**
     * The app's sink for local frames (uid null) or for uid's replaces the one before; -2 when it
     * refuses to start or asks a form the stand-in does not make.
     */
    int setSink(Integer uid, IVideoSink sink) {
        Sink old = uid == null ? localSink : remoteSinks.remove(uid);
        if (old != null) {
            VideoBridge.stop(old.wrapped);
        }
        if (uid == null) {
            localSink = null;
        }
        if (sink == null) {
            return 0;
        }
        Object wrapped = VideoBridge.wrap(sink);
        int[] form = VideoBridge.start(wrapped);
        if (form == null) {
            return -2;
        }
        if (form[0] < BUFFER_BYTE_BUFFER || form[0] > BUFFER_TEXTURE
                || form[0] != BUFFER_TEXTURE && form[1] != FORMAT_I420 && form[1] != FORMAT_RGBA) {
            VideoBridge.stop(wrapped);
            return -2;
        }
        if (uid == null) {
            localSink = new Sink(wrapped, form);
        } else {
            remoteSinks.put(uid, new Sink(wrapped, form));
        }
        return 0;
    }

    // ---- watermarks ----

    int addWatermark(String url, boolean visible, int[] landscape, int[] portrait) {
        if (url == null || !new File(url).canRead()) {
            return -2;
        }
        watermarks.add(new Object[] {url, visible, landscape, portrait});
        return 0;
    }

    int clearWatermarks() {
        watermarks.clear();
        return 0;
    }

    /**
     * Views are released, the source stopped and disposed, the sinks stopped and disposed, and the
     * camera released.
     */
    void destroy() {
        videoEnabled = false;
        update();
        setupLocal(null, 1, 0);
        for (int uid : new ArrayList<>(remoteViews.keySet())) {
            setupRemote(null, 1, null, uid, 0);
        }
        setSource(null);
        setSink(null, null);
        for (int uid : new ArrayList<>(remoteSinks.keySet())) {
            setSink(uid, null);
        }
        if (factory != null) {
            factory.release();
            factory = null;
        }
    }
}
