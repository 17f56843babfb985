/*
 * Drives the engine's video paths under Robolectric: capture at the encoder size, permission
 * checks, on-screen renderers, remote stream muting and stream types, app sources and pushed
 * frames, sinks, frame observers, watermarks, textures and camera recovery. Most tests pair the
 * singleton with one or two engines built by the constructor, join them into one channel and wait
 * on their Recorder events. Renderer and sink results are read on the test thread, so until runs
 * the main looper's posted work between checks. Sink and Source record their lifecycle calls and
 * the last frame they get. i420 and push build and send frames of known size. tearDown destroys
 * the singleton and each extra engine that was made.
 */
package co.belrador.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Rect;
import android.view.View;

import co.belrador.rtc.internal.RtcEngineImp;
import co.belrador.rtc.mediaio.IVideoFrameConsumer;
import co.belrador.rtc.mediaio.IVideoSink;
import co.belrador.rtc.mediaio.IVideoSource;
import co.belrador.rtc.models.ChannelMediaOptions;
import co.belrador.rtc.video.BeautyOptions;
import co.belrador.rtc.video.CameraCapturerConfiguration;
import co.belrador.rtc.video.MetaVideoFrame;
import co.belrador.rtc.video.VideoCanvas;
import co.belrador.rtc.video.VideoEncoderConfiguration;
import co.belrador.rtc.video.WatermarkOptions;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.webrtc.FakeCamera;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.TextureViewRenderer;

@RunWith(RobolectricTestRunner.class)
public class RtcEngineVideoTest {
    private static final String APP_ID = "app";
    /**
     * Typed as Application so Robolectric's shadowOf can grant and deny permissions on it.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * A second engine in the process, the other side of a call.
     */
    private RtcEngineImp other;
    /**
     * A third engine, for the test that needs two senders.
     */
    private RtcEngineImp third;

    /**
     * Records the video events too.
     */
    static class Recorder extends RtcEngineTest.Recorder {
        @Override
        public void onLocalVideoStateChanged(int localVideoState, int error) {
            events.add("local " + localVideoState + " " + error);
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            events.add("first local " + width + "x" + height);
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            events.add("mute " + uid + " " + muted);
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            events.add("remote " + uid + " " + state + " " + reason);
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            events.add("first remote " + uid + " " + width + "x" + height);
        }

        @Override
        public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
            events.add("size " + uid + " " + width + "x" + height);
        }

        @Override
        public void onCameraFocusAreaChanged(Rect rect) {
            events.add("focus " + rect.toShortString());
        }

        @Override
        public void onCameraExposureAreaChanged(Rect rect) {
            events.add("exposure " + rect.toShortString());
        }
    }

    @Before
    public void grant() {
        // CAMERA and audio settings are granted as well, since a join with video on needs the
        // camera; one test denies it again to see the refusal.
        shadowOf(context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        RtcEngine.destroy();
        if (other != null) {
            other.doDestroy();
        }
        if (third != null) {
            third.doDestroy();
        }
    }

    /**
     * Only size and 30 fps are set; the camera and the frame sizes checked in these tests follow
     * this size.
     */
    static VideoEncoderConfiguration encoder(int width, int height) {
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration();
        configuration.dimensions = new VideoEncoderConfiguration.VideoDimensions(width, height);
        configuration.frameRate = 30;
        return configuration;
    }

    /**
     * Runs the main thread's posted work until condition holds; fails after 5 s.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the looper runs, so one that already holds returns
        // without idling.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what was posted to the main thread, where the views apply their changes, then
            // sleeps 10 ms so the engine's own threads can move on.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * What a renderer keeps of how it shows frames.
     */
    static Object shown(Object renderer, String what) throws Exception {
        // getDeclaredField looks only at the renderer's own class, so state must be declared there
        // and not in a superclass.
        Field state = renderer.getClass().getDeclaredField("state");
        state.setAccessible(true);
        Field field = state.getType().getDeclaredField(what);
        field.setAccessible(true);
        // Returns the value as an Object, so booleans come back boxed and are compared with
        // assertEquals.
        return field.get(state.get(renderer));
    }

    @Test
    public void localVideoRunsTheCameraAtTheEncoderSize() throws Exception {
        Recorder handler = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, handler);
        // The encoder size is set before video is enabled, so the first frame already comes at
        // 16x12.
        assertEquals(0, engine.setVideoEncoderConfiguration(encoder(16, 12)));
        assertEquals(0, engine.setCameraCapturerConfiguration(new CameraCapturerConfiguration()));
        assertEquals(0, engine.setBeautyEffectOptions(true, new BeautyOptions()));
        assertEquals(0, engine.enableVideo());
        assertEquals(0, engine.startPreview());
        // Preview reports state 1, then state 2, both without error, then the first frame at the
        // encoder size.
        assertEquals("local 1 0", handler.await("local"));
        assertEquals("local 2 0", handler.await("local"));
        assertEquals("first local 16x12", handler.await("first local"));

        assertEquals(0, engine.enableLocalVideo(false));
        // Turning local video off reports state 0; turning it on again gives a new first frame at
        // the same size.
        assertEquals("local 0 0", handler.await("local"));
        assertEquals(0, engine.enableLocalVideo(true));
        assertEquals("first local 16x12", handler.await("first local"));
        assertEquals(0, engine.stopPreview());
        // The prefix "local 0" skips any other local states reported before the stop.
        assertEquals("local 0 0", handler.await("local 0"));
        assertEquals(0, engine.startPreview());
        assertEquals("local 1 0", handler.await("local"));
        assertEquals(0, engine.disableVideo());
        assertEquals("local 0 0", handler.await("local 0"));
    }

    @Test
    public void withVideoEnabledAJoinNeedsTheCameraAndUsesTheSpeaker() throws Exception {
        shadowOf(context).denyPermissions(Manifest.permission.CAMERA);
        RtcEngine engine = RtcEngine.create(context, APP_ID, new Recorder());
        // With audio only, a join needs no camera and leaves the speakerphone off.
        assertEquals(0, engine.joinChannel(null, "camera", null, 1));
        ShadowLooper.idleMainLooper();
        assertFalse(engine.isSpeakerphoneEnabled());
        assertEquals(0, engine.leaveChannel());
        assertEquals(0, engine.enableVideo());
        // With video enabled and CAMERA denied, the join is refused with -9.
        assertEquals(-9, engine.joinChannel(null, "camera", null, 1));
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(0, engine.joinChannel(null, "camera", null, 1));
        ShadowLooper.idleMainLooper();
        // With video on, the speakerphone is on once the main looper has run.
        assertTrue(engine.isSpeakerphoneEnabled());
        assertEquals(0, engine.leaveChannel());
        assertEquals(0, engine.disableVideo());
        shadowOf(context).denyPermissions(Manifest.permission.CAMERA);
        // After disableVideo the camera is not needed for a join again.
        assertEquals(0, engine.joinChannel(null, "camera", null, 1));
    }

    @Test
    public void viewsShowTheLocalAndTheRemoteFrames() throws Exception {
        RtcEngine engine = RtcEngine.create(context, APP_ID, new Recorder());
        engine.setVideoEncoderConfiguration(encoder(16, 12));
        engine.enableVideo();
        SurfaceViewRenderer local = new SurfaceViewRenderer(context);
        TextureViewRenderer remote = new TextureViewRenderer(context);
        // VideoCanvas takes view, render mode and uid: the local view in mode 2 shows aspect fit
        // and mirrored, the remote view for uid 7 in mode 4 shows aspect fill, not mirrored.
        assertEquals(0, engine.setupLocalVideo(new VideoCanvas(local, 2, 0)));
        VideoCanvas canvas = new VideoCanvas(remote, 4, 7);
        // The remote view is bound to uid 7 in room, where the engine sends as 7.
        canvas.channelId = "room";
        assertEquals(0, engine.setupRemoteVideo(canvas));
        // The engine sends as 7; its RtcChannel in the same channel receives.
        RtcChannel channel = engine.createRtcChannel("room");
        engine.joinChannel(null, "room", null, 7);
        channel.joinChannel(null, null, 8, new ChannelMediaOptions());
        // Both views reach 16x12, the local one from capture and the remote one from what the
        // channel receives.
        until(() -> local.rotatedFrameWidth == 16 && remote.rotatedFrameWidth == 16);
        assertEquals(12, remote.rotatedFrameHeight);
        assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_FIT, shown(local, "scalingType"));
        assertEquals(true, shown(local, "mirror"));
        assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_FILL, shown(remote, "scalingType"));
        assertEquals(false, shown(remote, "mirror"));

        // -1 keeps the other value.
        assertEquals(0, engine.setLocalRenderMode(1));
        assertEquals(0, engine.setLocalVideoMirrorMode(2));
        assertEquals(0, engine.setRemoteRenderMode(7, 2, 1));
        // The views apply the new modes on the main thread, so it is run before their state is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_HIDDEN, shown(local, "scalingType"));
        assertEquals(false, shown(local, "mirror"));
        assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_FIT, shown(remote, "scalingType"));
        assertEquals(true, shown(remote, "mirror"));

        // A new encoder size changes the capture format.
        engine.setVideoEncoderConfiguration(encoder(8, 6));
        // until keeps running the looper while the capture format changes, until both views show
        // 8-wide frames.
        until(() -> local.rotatedFrameWidth == 8 && remote.rotatedFrameWidth == 8);

        assertEquals(0, engine.setupLocalVideo(null));
        ShadowLooper.idleMainLooper();
        // Removing the local canvas releases only the local renderer; the remote one stays until
        // the engine is destroyed.
        assertEquals(false, shown(local, "initialized"));
        assertEquals(true, shown(remote, "initialized"));
        RtcEngine.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(false, shown(remote, "initialized"));
    }

    @Test
    public void remoteVideoFollowsMutesAndStreamType() throws Exception {
        Recorder receiver = new Recorder();
        Recorder sender = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, receiver);
        other = new RtcEngineImp(context, APP_ID, sender);
        other.setVideoEncoderConfiguration(encoder(16, 12));
        other.enableVideo();
        // Dual stream makes the sender publish a low stream as well, which
        // setRemoteVideoStreamType picks below.
        assertEquals(0, other.enableDualStreamMode(true));
        TextureViewRenderer view = new TextureViewRenderer(context);
        engine.setupRemoteVideo(new VideoCanvas(view, 1, 7));
        engine.joinChannel(null, "room", null, 5);
        other.joinChannel(null, "room", null, 7);
        // Remote state 2 with reason 0 comes first, then the first frame and the size, both at
        // 16x12.
        assertEquals("remote 7 2 0", receiver.await("remote 7"));
        assertEquals("first remote 7 16x12", receiver.await("first remote"));
        assertEquals("size 7 16x12", receiver.await("size 7"));

        // The low stream is half as wide and high.
        assertEquals(0, engine.setRemoteVideoStreamType(7, 1));
        // Stream type 1 moves uid 7 to the low stream, reported as a size change.
        assertEquals("size 7 8x6", receiver.await("size 7"));
        until(() -> view.rotatedFrameWidth == 8);

        // Muted here: no frame reaches the view until unmuted.
        assertEquals(0, engine.muteRemoteVideoStream(7, true));
        // Muting here reports state 0 with reason 3; unmuting reports state 2 with reason 4.
        assertEquals("remote 7 0 3", receiver.await("remote 7"));
        assertEquals(0, engine.setRemoteDefaultVideoStreamType(0));
        assertEquals(0, engine.setRemoteVideoStreamType(7, 0));
        Thread.sleep(300);
        // Both stream types now ask for the high stream, yet the view stays 8 wide, since no frame
        // comes through while muted.
        assertEquals(8, view.rotatedFrameWidth);
        assertEquals(0, engine.muteRemoteVideoStream(7, false));
        assertEquals("remote 7 2 4", receiver.await("remote 7"));
        // After the unmute the high stream's 16-wide frames reach the view.
        until(() -> view.rotatedFrameWidth == 16);

        // Muted by the sender: the receiver is told.
        assertEquals(0, other.muteLocalVideoStream(true));
        assertEquals("mute 7 true", receiver.await("mute"));
        // The sender's mute gives reason 5 and its unmute reason 6.
        assertEquals("remote 7 0 5", receiver.await("remote 7"));
        other.muteLocalVideoStream(false);
        assertEquals("mute 7 false", receiver.await("mute"));
        assertEquals("remote 7 2 6", receiver.await("remote 7"));

        assertEquals(0, engine.muteAllRemoteVideoStreams(true));
        // Muting all remote streams reports uid 7 with the same reason 3 as muting it alone.
        assertEquals("remote 7 0 3", receiver.await("remote 7"));
        // The default for users who join later is a separate setting, accepted here with 0.
        assertEquals(0, engine.setDefaultMuteAllRemoteVideoStreams(false));
    }

    /**
     * The sender pushes an I420 frame of the size; true when it is taken.
     */
    private static boolean push(RtcEngine sender, int width, int height) {
        MetaVideoFrame frame = new MetaVideoFrame();
        // Format 1 is I420; stride equals width because the buffer has no padding.
        frame.format = 1;
        frame.buf = i420(width, height, 60);
        frame.stride = width;
        frame.height = height;
        // Returns the engine's answer, false when the frame is refused.
        return sender.pushExternalVideoFrame(frame);
    }

    @Test
    public void defaultMuteAppliesToUsersWhoJoinLater() throws Exception {
        Recorder receiver = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, receiver);
        other = new RtcEngineImp(context, APP_ID, new Recorder());
        third = new RtcEngineImp(context, APP_ID, new Recorder());
        for (RtcEngine sender : new RtcEngine[] {other, third}) {
            sender.enableVideo();
            // Both senders push their own frames instead of running the camera.
            sender.setExternalVideoSource(true, false, true);
        }
        engine.joinChannel(null, "default", null, 7);
        other.joinChannel(null, "default", null, 8);
        receiver.await("joined 8");
        assertTrue(push(other, 4, 2));
        // Each push of a new size shows at the receiver as a size event for the sender's uid.
        assertEquals("size 8 4x2", receiver.await("size"));

        // The user already there stays seen; the one who joins after is muted, and its frame,
        // pushed first, is not seen.
        assertEquals(0, engine.setDefaultMuteAllRemoteVideoStreams(true));
        third.joinChannel(null, "default", null, 9);
        receiver.await("joined 9");
        assertTrue(push(third, 4, 2));
        assertTrue(push(other, 6, 4));
        // await("size") would return a size event for 9 if one came first, so getting 8's 6x4
        // shows that 9's frame was not seen.
        assertEquals("size 8 6x4", receiver.await("size"));
        assertEquals(0, engine.muteRemoteVideoStream(9, false));
        assertTrue(push(third, 4, 2));
        // Once 9 is unmuted, its next frame starts its remote video: state 2, reason 0.
        assertEquals("remote 9 2 0", receiver.await("remote"));
    }

    @Test
    public void cameraControlsAnswerFromTheRunningCamera() throws Exception {
        Recorder handler = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, handler);
        engine.setVideoEncoderConfiguration(encoder(16, 12));
        engine.enableVideo();
        // Before preview no camera is open, so zoom is unsupported and its maximum reads 0.
        assertEquals(false, engine.isCameraZoomSupported());
        assertEquals(0f, engine.getCameraMaxZoomFactor(), 0);

        engine.startPreview();
        // The front camera zooms and exposes, but has no torch or focus on a point.
        assertEquals(true, engine.isCameraZoomSupported());
        assertEquals(true, engine.isCameraExposurePositionSupported());
        assertEquals(true, engine.isCameraAutoFocusFaceModeSupported());
        assertEquals(false, engine.isCameraTorchSupported());
        assertEquals(false, engine.isCameraFocusSupported());
        assertEquals(4f, engine.getCameraMaxZoomFactor(), 0);
        assertEquals(0, engine.setCameraZoomFactor(2f));
        // Zoom above the maximum of 4 is refused with -1, as is the torch the front camera lacks.
        assertEquals(-1, engine.setCameraZoomFactor(5f));
        assertEquals(-1, engine.setCameraTorchOn(true));
        assertEquals(0, engine.setCameraExposurePosition(100, 200));
        // The area is a 100x100 square centred on the point: 100,200 gives left 50, top 150, right
        // 150, bottom 250.
        assertEquals("exposure [50,150][150,250]", handler.await("exposure"));
        assertEquals(0, engine.setCameraAutoFocusFaceModeEnabled(true));
        assertEquals(0, engine.enableFaceDetection(true));

        assertEquals(0, engine.switchCamera());
        // After switchCamera the other camera has a torch, so it can be turned on; switching back
        // loses it.
        assertEquals(true, engine.isCameraTorchSupported());
        assertEquals(0, engine.setCameraTorchOn(true));
        assertEquals(0, engine.setCameraFocusPositionInPreview(60, 70));
        // Focus uses the same square: 60,70 gives left 10, top 20, right 110, bottom 120.
        assertEquals("focus [10,20][110,120]", handler.await("focus"));
        assertEquals(0, engine.switchCamera());
        assertEquals(false, engine.isCameraTorchSupported());
    }

    /**
     * The engine joins "room" as 7 and the other engine as 8; returns once each sees the other.
     */
    private void meet(RtcEngine engine, Recorder engineEvents, Recorder otherEvents) throws InterruptedException {
        engine.joinChannel(null, "room", null, 7);
        other.joinChannel(null, "room", null, 8);
        // Each side waits for the other's joined event, so both are in the channel before any
        // frame is checked.
        engineEvents.await("joined 8");
        otherEvents.await("joined 7");
    }

    /**
     * An I420 frame of one luma value and neutral chroma.
     */
    static byte[] i420(int width, int height, int luma) {
        // A Y plane of w*h plus U and V planes of w/2*h/2 each: 16x12 gives 192 + 48 + 48 = 288
        // bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // Every byte starts at 128, the neutral chroma, and the luma plane is then overwritten.
        java.util.Arrays.fill(data, (byte) 128);
        java.util.Arrays.fill(data, 0, width * height, (byte) luma);
        return data;
    }

    /**
     * Records a sink's lifecycle and the last frame it got.
     */
    static class Sink implements IVideoSink {
        /**
         * Lifecycle calls arrive on engine threads while the test reads the list, hence
         * copy-on-write.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        final int bufferType;
        final int pixelFormat;
        /**
         * volatile so the test thread sees counts and descriptions written on the engine's frame
         * thread.
         */
        volatile int frames;
        volatile String last;

        Sink(int bufferType, int pixelFormat) {
            this.bufferType = bufferType;
            this.pixelFormat = pixelFormat;
        }

        @Override
        public boolean onInitialize() {
            // Returns add's result, which is true for this list, so initialize and start report
            // success.
            return calls.add("initialize");
        }

        @Override
        public boolean onStart() {
            return calls.add("start");
        }

        @Override
        public void onStop() {
            calls.add("stop");
        }

        @Override
        public void onDispose() {
            calls.add("dispose");
        }

        @Override
        public long getEGLContextHandle() {
            // 0: no EGL context is shared with the engine.
            return 0;
        }

        @Override
        public int getBufferType() {
            return bufferType;
        }

        @Override
        public int getPixelFormat() {
            return pixelFormat;
        }

        @Override
        public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation,
                                           long timestamp) {
            // Records the remaining bytes, e.g. 768 for a 16x12 RGBA frame at four bytes a pixel.
            last = "buffer " + format + " " + width + "x" + height + " " + buffer.remaining();
            frames++;
        }

        @Override
        public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation,
                                          long timestamp) {
            last = "array " + format + " " + width + "x" + height + " " + data.length;
            frames++;
        }

        @Override
        public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation,
                                        long timestamp, float[] matrix) {
            // Keeps two diagonal entries of the 4x4 matrix, [10] and [15], enough to show an
            // identity matrix as "1.0,1.0".
            last = "texture " + textureId + " " + format + " " + width + "x" + height + " " + timestamp + " "
                    + matrix[10] + "," + matrix[15];
            frames++;
        }
    }

    /**
     * Records a source's lifecycle, as a sink's, and keeps the consumer it is handed.
     */
    static class Source extends Sink implements IVideoSource {
        volatile IVideoFrameConsumer consumer;

        Source(int bufferType) {
            // Pixel format 0: a source asks for none.
            super(bufferType, 0);
        }

        @Override
        public boolean onInitialize(IVideoFrameConsumer frameConsumer) {
            // The consumer is kept so a test can hand frames in through it; the inherited
            // onInitialize records the call.
            consumer = frameConsumer;
            return onInitialize();
        }
    }

    @Test
    public void appSourceAndPushedFramesReachTheViewsAndTheOthers() throws Exception {
        Recorder sender = new Recorder();
        Recorder receiver = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, sender);
        other = new RtcEngineImp(context, APP_ID, receiver);
        Source source = new Source(2);
        // setVideoSource initializes the source at once, and enableVideo then starts it.
        assertEquals(0, engine.setVideoSource(source));
        assertEquals("[initialize]", source.calls.toString());
        engine.enableVideo();
        assertEquals("[initialize, start]", source.calls.toString());
        SurfaceViewRenderer local = new SurfaceViewRenderer(context);
        TextureViewRenderer remote = new TextureViewRenderer(context);
        engine.setupLocalVideo(new VideoCanvas(local, 1, 0));
        other.setupRemoteVideo(new VideoCanvas(remote, 1, 7));
        meet(engine, sender, receiver);
        ShadowLooper.idleMainLooper();

        // A 6x4 I420 frame with timestamp 1000 goes in through the consumer and shows as the first
        // local frame and as the receiver's first remote frame of that size.
        source.consumer.consumeByteArrayFrame(i420(6, 4, 30), 1, 6, 4, 0, 1000);
        assertEquals("first local 6x4", sender.await("first local"));
        assertEquals("first remote 7 6x4", receiver.await("first remote"));
        assertEquals("size 7 6x4", receiver.await("size 7"));
        assertEquals(6, local.rotatedFrameWidth);
        assertEquals(4, remote.rotatedFrameHeight);

        // Pushed frames take the place of the source.
        assertEquals(0, engine.setVideoSource(null));
        // Removing the source stops and disposes it.
        assertEquals("[initialize, start, stop, dispose]", source.calls.toString());
        engine.setExternalVideoSource(true, false, true);
        assertTrue(push(engine, 4, 2));
        receiver.await("size 7 4x2");
        assertEquals(4, local.rotatedFrameWidth);
        // The pushed 4x2 frame reaches both views.
        assertEquals(4, remote.rotatedFrameWidth);
    }

    @Test
    public void sinksGetTheFramesInTheFormTheyAsk() throws Exception {
        Recorder sender = new Recorder();
        Recorder receiver = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, sender);
        other = new RtcEngineImp(context, APP_ID, receiver);
        engine.setVideoEncoderConfiguration(encoder(16, 12));
        engine.enableVideo();
        // Buffer type 2 with pixel format 1, and buffer type 1 with pixel format 4, are the pairs
        // behind the array and buffer frames checked below.
        Sink local = new Sink(2, 1);
        Sink remote = new Sink(1, 4);
        assertEquals(0, engine.setLocalVideoRenderer(local));
        assertEquals(0, other.setRemoteVideoRenderer(7, remote));
        // Setting a renderer initializes and starts it at once, before any join.
        assertEquals("[initialize, start]", local.calls.toString());
        meet(engine, sender, receiver);
        // Waits for several frames on each side so the checks see frames from the running call.
        until(() -> local.frames > 2 && remote.frames > 2);
        // I420 in an array: 16 x 12 luma and two 8 x 6 chroma planes; RGBA in a buffer.
        assertEquals("array 1 16x12 288", local.last);
        // 768 = 16 * 12 * 4 bytes.
        assertEquals("buffer 4 16x12 768", remote.last);

        assertEquals(0, engine.setLocalVideoRenderer(null));
        assertEquals("[initialize, start, stop, dispose]", local.calls.toString());
        int frames = local.frames;
        Thread.sleep(200);
        // No frame arrives in the 200 ms after removal.
        assertEquals(frames, local.frames);
    }

    @Test
    public void observerGetsEachRemoteFrameInItsFormat() throws Exception {
        Recorder sender = new Recorder();
        Recorder receiver = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, sender);
        other = new RtcEngineImp(context, APP_ID, receiver);
        engine.setVideoEncoderConfiguration(encoder(16, 12));
        engine.enableVideo();
        BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        IVideoFrameObserver.VideoFrameType[] preference = {IVideoFrameObserver.VideoFrameType.FRAME_TYPE_YUV420};
        assertEquals(0, other.registerVideoFrameObserver(new IVideoFrameObserver() {
            @Override
            public boolean onRenderVideoFrame(int uid, VideoFrame videoFrame) {
                return frames.add(uid + " " + videoFrame.type + " " + videoFrame.width + "x" + videoFrame.height
                        + " " + videoFrame.yStride + " " + videoFrame.uStride + " " + videoFrame.yBuffer.remaining());
            }

            @Override
            public VideoFrameType getVideoFormatPreference() {
                // Read through the array so the test can change the preference while frames flow;
                // each frame follows the value current at that moment.
                return preference[0];
            }

            @Override
            public boolean getSmoothRenderingEnabled() {
                return false;
            }
        }));
        meet(engine, sender, receiver);
        // Type 0 is YUV420: luma stride 16, chroma stride 8, and a luma buffer of 16 * 12 = 192
        // bytes.
        assertEquals("7 0 16x12 16 8 192", RtcEngineTest.await(frames, "7"));
        preference[0] = IVideoFrameObserver.VideoFrameType.FRAME_TYPE_RGBA;
        // Type 2 is RGBA: stride 16 * 4 = 64, chroma stride 0, 768 bytes; the prefix skips YUV
        // frames still queued.
        assertEquals("7 2 16x12 64 0 768", RtcEngineTest.await(frames, "7 2"));

        assertEquals(0, other.registerVideoFrameObserver(null));
        frames.clear();
        Thread.sleep(200);
        // After unregistering with null, no frame reaches the observer.
        assertTrue(frames.isEmpty());
    }

    @Test
    public void watermarkNeedsAReadableImage() throws Exception {
        RtcEngine engine = RtcEngine.create(context, APP_ID, new Recorder());
        File image = new File(context.getCacheDir(), "mark.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        WatermarkOptions options = new WatermarkOptions();
        options.positionInLandscapeMode.width = 40;
        options.positionInPortraitMode.height = 40;
        // The file holds three bytes that are not an image, yet it is accepted; a missing file
        // gives -2.
        assertEquals(0, engine.addVideoWatermark(image.getPath(), options));
        assertEquals(-2, engine.addVideoWatermark(new File(context.getCacheDir(), "none.png").getPath(), options));
        // An asset the app does not have is copied nowhere.
        assertEquals(-2, engine.addVideoWatermark("/assets/none.png", options));
        assertEquals(0, engine.clearVideoWatermarks());
    }

    @Test
    public void texturesReachATextureSinkInMillisecondsWithTheirGlMatrix() throws Exception {
        RtcEngine engine = RtcEngine.create(context, APP_ID, new Recorder());
        RtcEngineEx ex = (RtcEngineEx) engine;
        engine.enableVideo();
        // Buffer type 3 asks for textures, with pixel format 10.
        Sink sink = new Sink(3, 10);
        engine.setLocalVideoRenderer(sink);
        // Without an external source a texture is refused.
        assertEquals(-2, ex.setTextureId(5, (android.opengl.EGLContext) null, 8, 6, 3000000000L));
        engine.setExternalVideoSource(true, true, true);
        assertEquals(0, ex.updateSharedContext((android.opengl.EGLContext) null));
        // The timestamp goes in as nanoseconds and reaches the sink as milliseconds: 3000000000
        // becomes 3000.
        assertEquals(0, ex.setTextureId(5, (android.opengl.EGLContext) null, 8, 6, 3000000000L));
        assertEquals("texture 5 10 8x6 3000 1.0,1.0", sink.last);

        // An app's source may hand textures from a thread with no looper.
        engine.setExternalVideoSource(false, true, true);
        Source source = new Source(3);
        engine.setVideoSource(source);
        float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        // The plain thread has no looper; the frame still reaches the sink before join returns.
        Thread thread = new Thread(() -> source.consumer.consumeTextureFrame(9, 11, 4, 2, 0, 10, identity));
        thread.start();
        thread.join();
        // Only the prefix is fixed; the timestamp and matrix are not compared here.
        assertTrue(sink.last, sink.last.startsWith("texture 9 11 4x2 "));
    }

    @Test
    public void setupRefusesNoCanvasOrAnotherView() throws Exception {
        RtcEngine engine = RtcEngine.create(context, APP_ID, new Recorder());
        View plain = new View(context);
        // Local setup takes null, or a canvas with no view, as a removal; a View that is not a
        // renderer gets -1.
        assertEquals(0, engine.setupLocalVideo(null));
        assertEquals(0, engine.setupLocalVideo(new VideoCanvas(null, 1, 0)));
        assertEquals(-1, engine.setupLocalVideo(new VideoCanvas(plain, 1, 0)));
        // Remote setup needs a canvas: null gives -1, unlike local setup.
        assertEquals(-1, engine.setupRemoteVideo(null));
        assertEquals(-1, engine.setupRemoteVideo(new VideoCanvas(plain, 1, 7)));
        // No view detaches the uid's view; the engine's answer comes back.
        assertEquals(0, engine.setupRemoteVideo(new VideoCanvas(null, 1, 7)));
        // Render settings of a uid without a view are refused.
        assertEquals(-2, engine.setRemoteRenderMode(7, 2));
    }

    @Test
    public void pushedFramesNeedAListedFormatAnExternalSourceAndTheirBytes() throws Exception {
        RtcEngine engine = RtcEngine.create(context, APP_ID, new Recorder());
        engine.enableVideo();
        SurfaceViewRenderer local = new SurfaceViewRenderer(context);
        engine.setupLocalVideo(new VideoCanvas(local, 1, 0));
        ShadowLooper.idleMainLooper();
        MetaVideoFrame frame = new MetaVideoFrame();
        frame.format = 1;
        frame.buf = i420(8, 4, 90);
        frame.stride = 8;
        frame.height = 4;
        // Refused before setExternalVideoSource, even though the frame is valid.
        assertEquals(false, engine.pushExternalVideoFrame(frame));
        engine.setExternalVideoSource(true, false, true);
        frame.format = 0;
        // Formats 0 and 8 are refused.
        assertEquals(false, engine.pushExternalVideoFrame(frame));
        frame.format = 8;
        assertEquals(false, engine.pushExternalVideoFrame(frame));
        frame.format = 1;
        frame.height = 6;
        // Height 6 needs 8 * 6 * 3 / 2 = 72 bytes but the buffer holds 48, so the frame is
        // refused.
        assertEquals(false, engine.pushExternalVideoFrame(frame));
        // The crops cut the frame.
        frame.height = 4;
        frame.cropLeft = 2;
        frame.cropBottom = 2;
        assertTrue(engine.pushExternalVideoFrame(frame));
        assertEquals(6, local.rotatedFrameWidth);
        // Cropping 2 from the left and 2 from the bottom turns 8x4 into 6x2.
        assertEquals(2, local.rotatedFrameHeight);
    }

    @Test
    public void cameraReopensAfterAFreezeAndAfterAnotherSessionsError() throws Exception {
        Recorder handler = new Recorder();
        RtcEngine engine = RtcEngine.create(context, APP_ID, handler);
        engine.setVideoEncoderConfiguration(encoder(16, 12));
        engine.enableVideo();
        engine.startPreview();
        // The camera must be running, state 2, before the failures are set off.
        assertEquals("local 2 0", handler.await("local 2"));

        // No error given: the camera freezes, and is reopened at once.
        FakeCamera.failAll(null);
        // State 3 with reason 4, then state 2 again, with no call from the test in between.
        assertEquals("local 3 4", handler.await("local 3"));
        assertEquals("local 2 0", handler.await("local 2"));

        // Another error is reported and the camera stays shut; another session's use of the
        // camera is retried after 3 s.
        FakeCamera.failAll("Camera disconnected");
        assertEquals("local 3 4", handler.await("local"));
        FakeCamera.failAll("xdf99999999-2");
        // After this failure the states go 0, then 1, then back to 2 as the camera opens again.
        assertEquals("local 0 0", handler.await("local"));
        assertEquals("local 1 0", handler.await("local"));
        assertEquals("local 2 0", handler.await("local"));
    }
}
