/*
 * Bridges Java and a native real-time communication engine over JNI: Java callers invoke the
 * declared native methods, and the native side calls back into the @CalledByNative methods. Setup
 * runs in a fixed order: the constructor loads the native library once per process, creates a root
 * EGL context, starts an event message loop and registers this object with native code. Then
 * initialize builds the video codec factories and returns the native handle that the caller passes
 * as the first argument to the instance natives and to destroy. Native events are copied and
 * posted to the message loop for the delegate, while audio, video and metadata callbacks run on
 * the calling thread and hand data to optional observers, writing observer changes back into the
 * native buffers. destroy tears down native state before it releases the EGL context and stops the
 * loop.
 */
package co.belrador.rtc.internal;

import android.content.Context;
import android.os.Build;

import co.belrador.rtc.IAudioFrameObserver;
import co.belrador.rtc.IMetadataObserver;
import co.belrador.rtc.IVideoFrameObserver;
import co.belrador.rtc.mediaio.IVideoSink;
import co.belrador.rtc.mediaio.IVideoSource;
import co.belrador.rtc.utils.MetaMessageLoop;
import co.belrador.rtc.video.ExternalVideoSourceNative;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

import org.webrtc.CalledByNative;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.voiceengine.WebRtcAudioUtils;

public class RtcEngineImplNative {
    private static final String TAG = "RtcEngineImplNative";
    /**
     * Static, so it is shared by every instance in the process; it is only read and written inside
     * the static synchronized initializeNativeLibs, which makes the check-then-set atomic.
     */
    private static boolean sLibLoaded = false;

    /**
     * Because the method is static synchronized, two engines built at once on different threads
     * cannot both run the initialization; the first call does the work and every later call
     * returns at once. It must run before any native method is used, which is why the constructor
     * calls it first.
     */
    public static synchronized void initializeNativeLibs(Context context) {
        if (!sLibLoaded) {
            // PeerConnectionFactory loads the library named here, and the native methods declared
            // in this class are resolved from that same library.
            PeerConnectionFactory.initialize(
                    PeerConnectionFactory.InitializationOptions.builder(context)
                            .setNativeLibraryName("meta_rtc_engine")
                            .createInitializationOptions());
            Logging.enableWebRtcLog();
            // The flag is set only after initialization and logging setup return, so if either
            // throws, the flag stays false and the next call tries again.
            sLibLoaded = true;
        }
    }

    private long nativeHandle;
    private Context appContext;
    /**
     * One loop per engine; the constructor starts it and destroy quits it. Native event callbacks
     * post onto it, so the delegate runs on the loop's thread instead of blocking the native
     * thread that raised the event.
     */
    private MetaMessageLoop messageLoop = new MetaMessageLoop("EvtHandler");
    /**
     * The four codec factories are built in initialize rather than here, after the root EGL
     * context exists, because the hardware factories need that context.
     */
    private VideoEncoderFactory encoderFactory;
    private VideoEncoderFactory encoderSwFactory;
    private VideoDecoderFactory decoderFactory;
    private VideoDecoderFactory decoderSwFactory;
    /**
     * Read by DefaultVideoEncoderFactory in initialize; it starts as false.
     */
    private boolean enableH264HighProfile = false;
    /**
     * The order of steps matters: the native library must be loaded before nativeSetup,
     * rootEglBase must exist before native code can ask for it through getRootEglBase, and the
     * delegate is set before native setup so an early event finds a target. The static channel
     * counts are read at this moment, so they must be changed before an engine is constructed to
     * take effect.
     */
    public RtcEngineImplNative(Context context, IRtcEngineImplEvent event) {
        initializeNativeLibs(context);
        appContext = context;
        // This root EGL context is shared with the hardware codec factories and handed to native
        // code; destroy releases it.
        this.rootEglBase = EglBase.create();
        this.delegate = event;
        messageLoop.run();

        WebRtcAudioUtils.logDeviceInfo(TAG);
        // Passes this object to native code so that the @CalledByNative instance methods and the
        // static event callbacks have an engine to call back into.
        nativeSetup(this);
        // With the default values both input and output use one channel, i.e. mono.
        nativeSetAndroidAdmChannel(audioDeviceInputChannel, audioDeviceOutputChannel);
        createInstance();
    }

    /**
     * Call once after the constructor; the returned handle is not stored in this method, so the
     * caller must keep it and pass it to the native methods and to destroy. The appId is passed
     * straight through to native initialization.
     */
    public long initialize(String appId) {
        // On API levels above N_MR1 (API 25) the high-profile flag is set to false before the
        // encoder factory reads it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            enableH264HighProfile = false;
        }
        // Hardware encoders share the root EGL context so that texture-backed frames can be
        // encoded; the boolean true turns on the Intel VP8 encoder in DefaultVideoEncoderFactory.
        encoderFactory = new DefaultVideoEncoderFactory(
                rootEglBase.getEglBaseContext(), true /* enableIntelVp8Encoder */, enableH264HighProfile);
        decoderFactory = new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext());

        // Software-only factories are built alongside the hardware ones; the software encoder
        // factory is handed to native code next to the default one.
        encoderSwFactory = new SoftwareVideoEncoderFactory();
        decoderSwFactory = new SoftwareVideoDecoderFactory();

        Logging.v(TAG, "appContext: " + appContext);
        // The six empty strings fill moduleFilePath, extraInfo, chatExtraInfo, chnlExtraInfo,
        // customCapturerName and chatEngineName in that order, and the argument order must keep
        // matching the nativeObjectInit declaration or values land in the wrong parameters.
        return nativeObjectInit(this, appContext, rootEglBase, appId, encoderFactory, encoderSwFactory, decoderFactory,
                "", "", "", "", "", "", MetaRtcConfig.defaultParameters
        );
    }

    /**
     * Native state is destroyed first so that native code stops using the EGL context and stops
     * posting events before those are torn down. rootEglBase is nulled after release, so a second
     * destroy skips the release and getRootEglBase then returns null.
     */
    public void destroy(long nativeHandle) {
        nativeDestroy(nativeHandle);
        if (null != rootEglBase) {
            rootEglBase.release();
            rootEglBase = null;
        }
        messageLoop.quit();
    }

    /**
     * Passing true turns on thread and timestamp tags and sends verbose output to the debug log;
     * passing false only raises the severity threshold to errors and leaves the thread and
     * timestamp settings as they were.
     */
    public void enableLog(boolean enabled) {
        if (enabled) {
            org.webrtc.Logging.enableLogThreads();
            org.webrtc.Logging.enableLogTimeStamps();
            org.webrtc.Logging.enableLogToDebugOutput(org.webrtc.Logging.Severity.LS_VERBOSE);
        } else {
            org.webrtc.Logging.enableLogToDebugOutput(org.webrtc.Logging.Severity.LS_ERROR);
        }
    }

    /**
     * Read on every native audio callback; while it is null those callbacks return false without
     * reading or changing the native buffer.
     */
    private IAudioFrameObserver audioFrameObserver;

    public void setAudioFrameObserver(IAudioFrameObserver audioFrameObserver) {
        this.audioFrameObserver = audioFrameObserver;
    }

    /**
     * Read by the render, format-preference and smooth-rendering callbacks; when null they fall
     * back to false or to YUV420.
     */
    private IVideoFrameObserver videoFrameObserver;

    public void setVideoFrameObserver(IVideoFrameObserver videoFrameObserver) {
        this.videoFrameObserver = videoFrameObserver;
    }

    /**
     * Read by the three metadata callbacks; when null they return -1 or do nothing.
     */
    private IMetadataObserver metadataObserver;

    public void setMetadataObserver(IMetadataObserver metadataObserver) {
        this.metadataObserver = metadataObserver;
    }

    /**
     * Receives every native event through the message loop. The posted lambda reads this field
     * when it runs, not when it is posted, so a delegate set after posting receives events that
     * were posted earlier.
     */
    private IRtcEngineImplEvent delegate;

    /**
     * Writes under the engine's monitor, the same lock the event callbacks hold while posting.
     */
    public void setDelegate(IRtcEngineImplEvent event) {
        synchronized (this) {
            this.delegate = event;
        }
    }

    @Override
    protected void finalize() {
    }


    /**
     * The byte size is 7680 × 2 = 15360 and is only the starting length of the four audio arrays.
     * A frame of 480 samples per channel × 2 bytes × 2 channels = 1920 bytes differs from 15360,
     * so the first such callback replaces the array, and later frames of the same size reuse it.
     */
    private static final int kMaxDataSizeSamples = 7680;
    private static final int kMaxDataSizeBytes = kMaxDataSizeSamples * 2; // 2 bytes per sample
    /**
     * Caps how many bytes onReadyToSendMetadata copies into the native buffer in one call.
     */
    private static final int kMaxMetaDataSize = 4096;
    private byte[] recordFrameBytes = new byte[kMaxDataSizeBytes];
    private byte[] playbackFrameBytes = new byte[kMaxDataSizeBytes];
    private byte[] mixedFrameBytes = new byte[kMaxDataSizeBytes];
    private byte[] playbackBeforeMixingRecordFrameBytes = new byte[kMaxDataSizeBytes];
    /**
     * While true, each audio array is kept and reused as long as the frame size stays the same, so
     * an observer that holds on to an array sees it overwritten by the next frame; when false,
     * every frame gets a new array.
     */
    private boolean isReuseBytebuffer = true;
    private EglBase rootEglBase;

    /**
     * Native code fetches the shared root EGL context here; after destroy this returns null.
     */
    @CalledByNative
    public EglBase getRootEglBase() {
        Logging.v(TAG, "getRootEglBase");
        return rootEglBase;
    }

    /**
     * Read only in the constructor, where they are passed to nativeSetAndroidAdmChannel.
     */
    public static int audioDeviceInputChannel = 1;
    public static int audioDeviceOutputChannel = 1;

    /**
     * Static because native code passes the engine as a plain Object, which is cast back here. The
     * data is copied so that native code can reuse its array once this returns; when data is null
     * or empty, eventInfo.data keeps its default value. The delegate then runs on the message
     * loop, not on this native thread.
     */
    @CalledByNative
    private static void dataEventFromNative(Object thiz, final int what, byte[] data, int datalen) {
        final RtcEngineImplNative mEngineRef = (RtcEngineImplNative) thiz;
        RtcEngineEvent.EventInfo eventInfo = new RtcEngineEvent.EventInfo();
        if (data != null && data.length > 0) {
            eventInfo.data = new byte[data.length];
            System.arraycopy(data, 0, eventInfo.data, 0, data.length);
        }

        // Posting while holding the engine's monitor orders this against setDelegate, which takes
        // the same lock.
        synchronized (mEngineRef) {
            mEngineRef.messageLoop.post(()-> {
                if (mEngineRef.delegate != null) {
                    mEngineRef.delegate.onEvent(what, eventInfo);
                }
            });
        }
    }

    /**
     * Works like dataEventFromNative but also marks the event as a channel event and records the
     * channel id, so the delegate can tell which channel raised it. The event name in the log is
     * looked up through reflection on every call.
     */
    @CalledByNative
    private static void dataChannelEventFromNative(Object thiz, final int what, final String channleId, byte[] data, int datalen) {
        final RtcEngineImplNative mEngineRef = (RtcEngineImplNative) thiz;
        Logging.d(TAG, "channel eventId: " + what + " " + getEventName(what) + " len:" + datalen);
        RtcEngineEvent.EventInfo eventInfo = new RtcEngineEvent.EventInfo();
        if (data != null && data.length > 0) {
            eventInfo.data = new byte[data.length];
            System.arraycopy(data, 0, eventInfo.data, 0, data.length);
        }

        eventInfo.isChannelEvent = true;
        eventInfo.rtcChannelName = channleId;

        synchronized (mEngineRef) {
            mEngineRef.messageLoop.post(()-> {
                if (mEngineRef.delegate != null) {
                    mEngineRef.delegate.onEvent(what, eventInfo);
                }
            });
        }
    }

    /**
     * Looks up the constant in RtcEngineEvent.EvtType whose value equals the id. An access failure
     * gives an empty string; an id with no matching constant gives null, which the log line prints
     * as "null".
     */
    private static String getEventName(int eventId) {
        String eventName = null;
        try {
            eventName = getVariableNameByValue(RtcEngineEvent.EvtType.class, eventId);
        } catch (IllegalAccessException e) {
            eventName = "";
        }
        return eventName;
    }

    /**
     * Walks the declared fields and returns the name of the first static final field whose value
     * equals the given one, or null if none does. The int event id arrives boxed as an Integer,
     * and int fields come back boxed as Integer too, so they compare equal; a field of another
     * type, such as a long, never matches because equals also compares types. If two constants
     * share a value, declaration order decides which name is returned.
     */
    private static String getVariableNameByValue(Class mClass, Object value) throws IllegalAccessException {
        for (Field field : mClass.getDeclaredFields()) {
            int PATTERN_FINAL_STATIC = Modifier.STATIC | Modifier.FINAL;
            // The test is true only when both the STATIC and FINAL bits are set. Example: public
            // static final is 0x19, and ~0x19 & 0x18 is 0, so the field is kept; static alone is
            // 0x09, and ~0x09 & 0x18 is 0x10, so the field is skipped.
            if ((~field.getModifiers() & PATTERN_FINAL_STATIC) == 0) {
                // For a static field, Field.get ignores its object argument, so passing the class
                // object works.
                if (field.get(mClass).equals(value)) {
                    return field.getName();
                }
            }
        }
        return null;
    }

    /**
     * The byte count is samples per channel × bytes per sample × channels; 441 × 2 × 1 gives 882.
     * The bytes are copied out of the native buffer and the observer may change them in place.
     * When it returns true, the changed bytes are written back into the native buffer, and the
     * observer's answer is passed on to native code; with no observer the buffer is left as it is
     * and false is returned.
     */
    @CalledByNative
    boolean onRecordFrame(ByteBuffer samples, int numOfSamples /* samplesPerChannel */,
                          int bytesPerSample, int channels, int samplesPerSec /* samples per second */) {
        if (audioFrameObserver != null) {
            int bufferSize = numOfSamples * bytesPerSample * channels;
            if (bufferSize != recordFrameBytes.length || !isReuseBytebuffer) {
                recordFrameBytes = new byte[bufferSize];
            }
            // ByteBuffer.get throws BufferUnderflowException if fewer than bufferSize bytes remain
            // after the buffer's position.
            samples.get(recordFrameBytes, 0, bufferSize);
            boolean res = audioFrameObserver.onRecordFrame(recordFrameBytes, numOfSamples, bytesPerSample,
                    channels, samplesPerSec);
            if (res) {
                // After the get, flip sets the limit to the current position and moves the
                // position back to 0, so the put that follows overwrites the same bytes that were
                // just read, as long as the read began at position 0.
                samples.flip();
                samples.put(recordFrameBytes, 0, bufferSize);
            }
            return res;
        }
        return false;
    }

    /**
     * Same copy, observe and write-back steps as onRecordFrame, using its own array so that
     * playback and record frames never overwrite each other's data.
     */
    @CalledByNative
    boolean onPlaybackFrame(ByteBuffer samples, int numOfSamples,
                            int bytesPerSample, int channels, int samplesPerSec) {
        if (audioFrameObserver != null) {
            int bufferSize = numOfSamples * bytesPerSample * channels;
            if (bufferSize != playbackFrameBytes.length || !isReuseBytebuffer) {
                playbackFrameBytes = new byte[bufferSize];
            }
            samples.get(playbackFrameBytes, 0, bufferSize);
            boolean res = audioFrameObserver.onPlaybackFrame(playbackFrameBytes, numOfSamples, bytesPerSample,
                    channels, samplesPerSec);
            if (res) {
                samples.flip();
                samples.put(playbackFrameBytes, 0, bufferSize);
            }
            return res;
        }
        return false;
    }

    /**
     * Same copy, observe and write-back steps as the record path; of the arguments, only the
     * sample layout and the bytes are passed to the observer.
     */
    @CalledByNative
    boolean onMixedAudioFrame(int type, int samplesPerChannel /* samples per channel */,
                              int bytesPerSample, int channels, int samplesPerSec /* samples per second */, ByteBuffer buffer, long renderTimeMs, int avsync_type) {
        if (audioFrameObserver != null) {
            int bufferSize = bytesPerSample * samplesPerChannel * channels;
            if (bufferSize != mixedFrameBytes.length || !isReuseBytebuffer) {
                mixedFrameBytes = new byte[bufferSize];
            }
            buffer.get(mixedFrameBytes, 0, bufferSize);
            boolean res = audioFrameObserver.onMixedAudioFrame(mixedFrameBytes, samplesPerChannel, bytesPerSample, channels, samplesPerSec);
            if (res) {
                buffer.flip();
                buffer.put(mixedFrameBytes, 0, bufferSize);
            }
            return res;
        }
        return false;
    }

    /**
     * Called with one user's audio before the streams are mixed, and the userId is passed to the
     * observer. All users share one array, so users whose frames differ in size cause the array to
     * be replaced as the callbacks alternate between them.
     */
    @CalledByNative
    boolean onPlaybackAudioFrameBeforeMixing(int userId, int type,
                                             int samplesPerChannel /* samples per channel */, int bytesPerSample, int channels,
                                             int samplesPerSec /* samples per second */, ByteBuffer buffer, long renderTimeMs, int avsync_type) {
        if (audioFrameObserver != null) {
            int bufferSize = bytesPerSample * samplesPerChannel * channels;
            if (bufferSize != playbackBeforeMixingRecordFrameBytes.length || !isReuseBytebuffer) {
                playbackBeforeMixingRecordFrameBytes = new byte[bufferSize];
            }
            buffer.get(playbackBeforeMixingRecordFrameBytes, 0, bufferSize);
            boolean res = audioFrameObserver.onPlaybackAudioFrameBeforeMixing(userId, playbackBeforeMixingRecordFrameBytes, samplesPerChannel, bytesPerSample, channels, samplesPerSec);
            if (res) {
                buffer.flip();
                buffer.put(playbackBeforeMixingRecordFrameBytes, 0, bufferSize);
            }
            return res;
        }
        return false;
    }

    /**
     * Returns -1 when no metadata observer is set; otherwise it returns whatever the observer
     * reports.
     */
    @CalledByNative
    int getMaxMetadataSize() {
        if (metadataObserver != null) {
            return metadataObserver.getMaxMetadataSize();
        }
        return -1;
    }

    /**
     * Rewinds the native buffer to position 0 and copies at most 4096 bytes, so the returned
     * position equals the number of bytes written: 5000 bytes from the observer give 4096, and 100
     * bytes give 100. A null or empty result, or a missing observer, gives -1.
     */
    @CalledByNative
    int onReadyToSendMetadata(long timeStampMs, ByteBuffer buffer) {
        if (metadataObserver != null) {
            byte[] res = metadataObserver.onReadyToSendMetadata(timeStampMs);
            if (null != res && res.length > 0) {
                buffer.rewind();
                buffer.put(res, 0, res.length < kMaxMetaDataSize ? res.length : kMaxMetaDataSize);
                return buffer.position();
            }
        }
        return -1;
    }

    /**
     * Copies the buffer's whole capacity starting from index 0, ignoring its current position, so
     * the buffer's capacity is taken as the metadata length.
     */
    @CalledByNative
    void onMetadataReceived(ByteBuffer buffer, int uid, long timeStampMs) {
        if (metadataObserver != null) {
            int size = buffer.capacity();
            byte[] buf = new byte[size];
            buffer.rewind();
            buffer.get(buf, 0, size);
            metadataObserver.onMetadataReceived(buf, uid, timeStampMs);
        }
    }

    /**
     * Capture and pre-encode frames are not passed to the video observer; both callbacks report
     * false.
     */
    @CalledByNative
    boolean onCaptureVideoFrame(int type, int widht, int height, int yStride, int uStride,
                                int vStride, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer,
                                int rotation, long renderTimeMs, int avsync_type) {
        return false;
    }

    @CalledByNative
    boolean onPreEncodeVideoFrame(int type, int widht, int height, int yStride, int uStride,
                                  int vStride, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer,
                                  int rotation, long renderTimeMs, int avsync_type) {
        return false;
    }

    /**
     * Wraps the native plane buffers in a VideoFrame without copying them in this method and
     * returns the observer's answer; with no observer it returns false.
     */
    @CalledByNative
    boolean onRenderVideoFrame(int uid, int type, int widht, int height, int yStride, int uStride,
                               int vStride, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer,
                               int rotation, long renderTimeMs, int avsync_type) {
        if (videoFrameObserver != null) {
            IVideoFrameObserver.VideoFrame videoFrame = new IVideoFrameObserver.VideoFrame(type, widht, height, yStride, uStride, vStride, yBuffer,
                    uBuffer, vBuffer, rotation, renderTimeMs, avsync_type);
            return videoFrameObserver.onRenderVideoFrame(uid, videoFrame);
        }
        return false;
    }

    /**
     * Converts the observer's preferred frame type to the int that native code expects, and falls
     * back to YUV420 when no observer is set.
     */
    @CalledByNative
    int getVideoFormatPreference() {
        if (videoFrameObserver != null) {
            return IVideoFrameObserver.VideoFrameType.getValue(videoFrameObserver.getVideoFormatPreference());
        }
        return IVideoFrameObserver.VideoFrameType.getValue(IVideoFrameObserver.VideoFrameType.FRAME_TYPE_YUV420);
    }

    /**
     * This and getMirrorApplied both report false to native code whether or not an observer is
     * set.
     */
    @CalledByNative
    boolean getRotationApplied() {
        return false;
    }

    @CalledByNative
    boolean getMirrorApplied() {
        return false;
    }

    /**
     * Passes the observer's choice through; with no observer it reports false.
     */
    @CalledByNative
    boolean getSmoothRenderingEnabled() {
        if (videoFrameObserver != null) {
            return videoFrameObserver.getSmoothRenderingEnabled();
        }
        return false;
    }

    @CalledByNative
    int getObservedFramePosition() {
        // Fixed frame position value reported to the native layer
        return IVideoFrameObserver.POSITION_PRE_RENDERER;
    }

    /**
     * Called once by the constructor with this engine, before createInstance.
     */
    private native int nativeSetup(Object object);

    private native int createInstance();

    private native int destroyInstance();

    private native static int nativeClassInit();

    /**
     * Returns the handle that initialize passes back to the caller; the parameter order here must
     * match the argument order in initialize.
     */
    private native long nativeObjectInit(RtcEngineImplNative rtcEngine,
                                         Context appContext,
                                         EglBase rootEglBase,
                                         String appId,
                                         VideoEncoderFactory encoderFactory,
                                         VideoEncoderFactory encoderSwFactory,
                                         VideoDecoderFactory decoderFactory,
                                         String moduleFilePath,
                                         String extraInfo,
                                         String chatExtraInfo,
                                         String chnlExtraInfo,
                                         String customCapturerName,
                                         String chatEngineName,
                                         List<String> defaultParameters
    );


    /**
     * Takes the handle returned by initialize; destroy calls it before it releases the EGL
     * context.
     */
    private native int nativeDestroy(long nativeHandle);

    /**
     * This and the instance natives that follow take the handle returned by initialize as their
     * first argument, and their int results go back to callers in this package unchanged.
     */
    native int nativeSetProfile(long nativeHandle, String profile, boolean merge);

    native int nativeSetEncryptionSecret(long nativeHandle, String secret);

    native int nativeSetAppType(long nativeHandle, int appType);

    native String nativeGetProfile(long nativeHandle);

    native int nativeSetParameters(long nativeHandle, String parameters);

    native String nativeGetParameters(long nativeHandle, String args);

    native String nativeGetParameter(long nativeHandle, String key, String value);

    native int nativeGetIntParameter(long nativeHandle, String key, String value);

    /**
     * Takes the access token both as raw bytes and as a String, together with the channel id,
     * extra info and uid.
     */
    native int nativeJoinChannel(long nativeHandle,
                                 byte[] accessToken,
                                 String token,
                                 String channelId,
                                 String info,
                                 int uid);

    native int nativeSwitchChannel(long nativeHandle,
                                   String token,
                                   String channelId);

    native int nativeLeaveChannel(long nativeHandle);

    native int nativeRegisterLocalUserAccount(long nativeHandle,
                                              String appId,
                                              String userAccount);

    native int nativeJoinChannelWithUserAccount(long nativeHandle,
                                                String token,
                                                String channelId,
                                                String userAccount);

    /**
     * Both user-info lookups pass a caller-supplied object to native code together with the
     * account name or uid.
     */
    native int nativeGetUserInfoByUserAccount(long nativeHandle, String userAccount, Object userInfo);

    native int nativeGetUserInfoByUid(long nativeHandle, int uid, Object userInfo);

    native int nativeStartEchoTest(long nativeHandle, byte[] configuration);

    native int nativeStartEchoTestWithInterval(long nativeHandle, byte[] configuration, int intervalInSeconds);

    native int nativeStopEchoTest(long nativeHandle);

    native int nativeSwitchCamera(long nativeHandle);

    native int nativeSetCameraCapturerConfiguration(long nativeHandle,
                                                    int type,
                                                    int captureOutputPreference);

    native int nativeSwitchCameraByDirection(long nativeHandle,
                                             int direction);

    native int nativeStartPreview(long nativeHandle);

    native int nativeStopPreview(long nativeHandle);

    native int nativeStartLastmileProbeTest(long nativeHandle, byte[] configuration, boolean enableUplink, boolean enableDownlink, int expectedUplinkBitrate, int expectedDownlinkBitrate);

    native int nativeStopLastmileProbeTest(long nativeHandle);

    native int nativeCreateDataStream(long nativeHandle, boolean enableReliable, boolean enableOrdered);

    native int nativeSendStreamMessage(long nativeHandle, int streamId, byte[] message);

    native int nativeSendMetadata(long nativeHandle, byte[] metadata, int uid, long original_time_ms);

    native int nativeAddPublishStreamUrl(long nativeHandle, String url, boolean transcodingEnabled);

    native int nativeRemovePublishStreamUrl(long nativeHandle, String url);

    native int nativeSetLiveTranscoding(long nativeHandle, String transcoding);

    native int nativeAddInjectStreamUrl(long nativeHandle, String url, byte[] config);

    native int nativeRemoveInjectStreamUrl(long nativeHandle, String url);

    native int nativeRenewChannelKey(long nativeHandle, String channelKey);

    native int nativeRenewToken(long nativeHandle, String token);

    /**
     * Static and takes no handle, so it can be called without an engine handle.
     */
    native static int nativeLog(int logLevel, String msg);

    /**
     * The view is typed as Object, so any view type is accepted at compile time; the channel id
     * lets remote video be bound per channel.
     */
    native int nativeSetupVideoRemote(long nativeHandle,
                                      Object view,
                                      int renderMode,
                                      String channelId,
                                      int uid,
                                      int mirrorMode);

    native int nativeSetupVideoLocal(long nativeHandle,
                                     Object view,
                                     int renderMode,
                                     int mirrorMode);

    native int nativeSetRemoteRenderMode(long nativeHandle, int uid, int renderMode);

    native int nativeSetRemoteRenderModeWithMirrorMode(long nativeHandle, int uid, int renderMode, int mirrorMode);

    native int nativeSetLocalVideoMirrorMode(long nativeHandle, int mirrorMode);

    native int nativeSetLocalRenderMode(long nativeHandle, int renderMode, int mirrorMode);

    /**
     * Two overloads cover the two EGL APIs: this one takes the javax.microedition.khronos context,
     * and nativeSetEGL14Context takes the android.opengl one.
     */
    native int nativeSetEGL10Context(long nativeHandle, EGLContext eglContext);

    native int nativeSetEGL14Context(long nativeHandle, android.opengl.EGLContext eglContext);

    /**
     * Each texture frame carries its EGL context, size, rotation, timestamp and texture transform
     * matrix; the EGL14 version below has the same shape.
     */
    native int nativeSetEGL10TextureId(long nativeHandle,
                                       int textureId,
                                       EGLContext eglContext,
                                       int width,
                                       int height,
                                       int rotation,
                                       long timeStampMs,
                                       float[] matrix);

    native int nativeSetEGL14TextureId(long nativeHandle,
                                       int textureId,
                                       android.opengl.EGLContext eglContext,
                                       int width,
                                       int height,
                                       int rotation,
                                       long timeStampMs,
                                       float[] matrix);

    native int nativeSetVideoProfileEx(long nativeHandle, int width, int height, int frameRate, int bitrate);

    native int nativeSetAudioProfile(long nativeHandle, int profile, int scenario);

    native int nativeSetVideoEncoderConfiguration(long nativeHandle,
                                                  int width,
                                                  int height,
                                                  int frameRate,
                                                  int minFrameRate,
                                                  int bitrate,
                                                  int minBitrate,
                                                  int orientationMode,
                                                  int degradationPreference,
                                                  int mirrorMode);

    native int nativeAddVideoWatermark(long nativeHandle,
                                       String watermarkUrl,
                                       boolean watermarkVisible,
                                       int watermarkPositionInLandscapeModeX,
                                       int watermarkPositionInLandscapeModeY,
                                       int watermarkPositionInLandscapeModeWidth,
                                       int watermarkPositionInLandscapeModeHeight,
                                       int watermarkPositionInPortraitModeX,
                                       int watermarkPositionInPortraitModeY,
                                       int watermarkPositionInPortraitModeWidth,
                                       int watermarkPositionInPortraitModeHeight);

    native int nativeClearVideoWatermarks(long nativeHandle);

    native int nativeSetBeautyEffectOptions(long nativeHandle, boolean enabled, int beautyOptionBeautySteen, float beautyOptionLighteningLevel,
                                            float beautyOptionSmoothnessLevel, float beautyOptionRednessLevel);

    native int nativeSetRemoteUserPriority(long nativeHandle, int uid, int priority);

    native int nativeStartChannelMediaRelay(long nativeHandle, byte[] configuration);

    native int nativeStopChannelMediaRelay(long nativeHandle);

    native int nativeUpdateChannelMediaRelay(long nativeHandle, byte[] configuration);

    native int nativeStartDumpVideoReceiveTrack(long nativeHandle, int uid, String filePath);

    native int nativeStopDumpVideoReceiveTrack(long nativeHandle);

    native String nativeMakeQualityReportUrl(long nativeHandle, String vendorKey, int uid, int type, int index);

    native String nativeGetCallId(long nativeHandle);

    native int nativeRate(long nativeHandle, String callId, int score, String desc);

    native int nativeComplain(long nativeHandle, String callId, String desc);

    native int nativeRegisterAudioFrameObserver(long nativeHandle, Object audioFrameObserver);

    native int nativeRegisterVideoFrameObserver(long nativeHandle, Object videoFrameObserver);

    native int nativePullAudioFrame(long nativeHandle, byte[] data, int lengthInByte);

    native int nativePushExternalAudioFrameRawData(long nativeHandle, byte[] data, long timestamp, int sampleRate, int channels);

    native int nativeSetApiCallMode(long nativeHandle, int mode);

    /**
     * These three statics take no handle and are public, so they can be called without an engine
     * handle.
     */
    public native static String nativeGetSdkVersion();

    public native static String nativeGetChatEngineVersion();

    public native static String nativeGetErrorDescription(int error);

    /**
     * Static, yet it still takes an engine handle as its first argument.
     */
    native static byte[] nativeGetOptionsByVideoProfile(long nativeHandle,
                                                        int videoProfile);

    native long nativeGetHandle(long nativeHandle);

    /**
     * Registers a Java ExternalVideoSourceNative as the video source; the three flags choose
     * texture input, encoded-only frames and the optional receive-frame callback.
     */
    native int nativeSetExtVideoSource(long nativeHandle, ExternalVideoSourceNative videoSource,
                                       boolean useTexture,
                                       boolean encodedFrameOnly,
                                       boolean optionalOnRecvFrameCallback);

    native int nativeEnableVideoSource(long nativeHandle,
                                       boolean enable, boolean useTexture, boolean push);



    /**
     * Pushes a raw frame described by stride, height, a crop rectangle, rotation, timestamp and a
     * format code.
     */
    native int deliverFrame(long nativeHandle, byte[] buffer, int stride,
                            int height, int cropLeft, int cropTop, int cropRight, int cropBottom,
                            int rotation, long timestamp, int format);


    native int nativeAddVideoCapturer(long nativeHandle, IVideoSource videoCapturerFactory, int type);

    native int nativeAddLocalVideoRender(long nativeHandle, IVideoSink videoViewFactory, int type);

    native int nativeAddRemoteVideoRender(long nativeHandle, int uid, IVideoSink videoViewFactory, int type);

    native int nativeRemoveVideoReceiveTrack(long nativeHandle, int uid);

    native int nativeGetConncetionState(long nativeHandle);

    native int nativeRegisterMediaMetadataObserver(long nativeHandle, Object mediaMetadataObserver, int type);

    native int nativeEnableVideo(long nativeHandle);

    native int nativeDisableVideo(long nativeHandle);

    native int nativeMuteLocalVideoStream(long nativeHandle, boolean mute);

    native int nativeMuteAllRemoteVideoStreams(long nativeHandle, boolean mute);

    native int nativeSetDefaultAudioRoutetoSpeakerphone(long nativeHandle, boolean defaultToSpeaker);

    native int nativeEnableLocalAudio(long nativeHandle, boolean enabled);

    native int nativeSetEnableSpeakerphone(long nativeHandle, boolean enabled);

    native boolean nativeIsSpeakerphoneEnabled(long nativeHandle);

    native int nativeSetChannelProfile(long nativeHandle, int profile);

    native int nativeSetClientRole(long nativeHandle, int role);

    /**
     * Both channel calls return a long, the same type as the engine handle.
     */
    native long nativeGetDefaultRtcChannel(long nativeHandle);

    native long nativeCreateRtcChannel(long nativeHandle, String channelId);

    native int nativeRtcChannelRelease(long nativeHandle);

    native int nativeEnableAudio(long nativeHandle);

    native int nativeDisableAudio(long nativeHandle);

    native int nativeAdjustRecordingSignalVolume(long nativeHandle, int volume);

    native int nativeAdjustPlaybackSignalVolume(long nativeHandle, int volume);

    native int nativeEnableAudioVolumeIndication(long nativeHandle, int interval, int smooth, boolean reportVad);

    native int nativeMuteLocalAudioStream(long nativeHandle, boolean mute);

    native int nativeMuteRemoteAudioStream(long nativeHandle, int uid, boolean mute);

    native int nativeAdjustUserPlaybackSignalVolume(long nativeHandle, int uid, int volume);

    native int nativeMuteAllRemoteAudioStreams(long nativeHandle, boolean mute);

    native int nativeSetDefaultMuteAllRemoteAudioStreams(long nativeHandle, boolean mute);

    native int nativeEnableLocalVideo(long nativeHandle, boolean enabled);

    native int nativeMuteRemoteVideoStream(long nativeHandle, int uid, boolean mute);

    native int nativeSetDefaultMuteAllRemoteVideoStreams(long nativeHandle, boolean mute);

    native int nativeEnableInEarMonitoring(long nativeHandle, boolean enabled);

    native int nativeSetInEarMonitoringVolume(long nativeHandle, int volume);

    native int nativeSetLocalVoicePitch(long nativeHandle, double pitch);

    native int nativeSetLocalVoiceEqualization(long nativeHandle, int bandFrequency, int bandGain);

    native int nativeSetLocalVoiceReverb(long nativeHandle, int reverbKey, int value);

    native int nativeSetLocalVoiceChanger(long nativeHandle, int voiceChanger);

    native int nativeSetLocalVoiceReverbPreset(long nativeHandle, int reverbPreset);

    native int nativeEnableSoundPositionIndication(long nativeHandle, boolean enabled);

    native int nativeSetRemoteVoicePosition(long nativeHandle, int uid, double pan, double gain);

    native int nativeStartAudioMixing(long nativeHandle, String filePath, boolean loopback, boolean replace, int cycle);

    native int nativeStopAudioMixing(long nativeHandle);

    native int nativePauseAudioMixing(long nativeHandle);

    native int nativeResumeAudioMixing(long nativeHandle);

    native int nativeAdjustAudioMixingVolume(long nativeHandle, int volume);

    native int nativeAdjustAudioMixingPlayoutVolume(long nativeHandle, int volume);

    native int nativeAdjustAudioMixingPublishVolume(long nativeHandle, int volume);

    native int nativeGetAudioMixingPlayoutVolume(long nativeHandle);

    native int nativeGetAudioMixingPublishVolume(long nativeHandle);

    native int nativeGetAudioMixingDuration(long nativeHandle);

    native int nativeGetAudioMixingCurrentPosition(long nativeHandle);

    native int nativeSetAudioMixingPosition(long nativeHandle, int pos);

    native int nativeStartAudioRecording(long nativeHandle, String filePath, int sampleRate, int quality);

    native int nativeStopAudioRecording(long nativeHandle);

    native int nativeSetExternalAudioSink(long nativeHandle, boolean enabled, int sampleRate, int channels);

    native int nativeSetExternalAudioSource(long nativeHandle, boolean enabled, int sampleRate, int channels);

    native int nativeSetRecordingAudioFrameParameters(long nativeHandle, int sampleRate, int channels, int mode, int samplesPerCall);

    native int nativeSetPlaybackAudioFrameParameters(long nativeHandle, int sampleRate, int channels, int mode, int samplesPerCall);

    native int nativeSetMixedAudioFrameParameters(long nativeHandle, int sampleRate, int samplesPerCall);

    native int nativeSetLocalPublishFallbackOption(long nativeHandle, int option);

    native int nativeSetRemoteSubscribeFallbackOption(long nativeHandle, int option);

    native int nativeEnableDualStreamMode(long nativeHandle, boolean enabled);

    native int nativeSetRemoteVideoStreamType(long nativeHandle, int uid, int streamType);

    native int nativeSetRemoteDefaultVideoStreamType(long nativeHandle, int streamType);

    native int nativeSetEncryptionMode(long nativeHandle, String encryptionMode);

    native int nativeSetLogFile(long nativeHandle, String filePath);

    native int nativeSetLogFilter(long nativeHandle, int filter);

    native int nativeSetLogFileSize(long nativeHandle, int sizeInKBytes);

    native double nativeGetEffectsVolume(long nativeHandle);

    native int nativeSetEffectsVolume(long nativeHandle, double volume);

    native int nativeSetVolumeOfEffect(long nativeHandle, int soundId, double volume);

    native int nativePlayEffect(long nativeHandle, int soundId, String filePath, int loopCount, double pitch, double pan, double volume, boolean sendLocal);

    native int nativeStopEffect(long nativeHandle, int soundId);

    native int nativeStopAllEffects(long nativeHandle);

    native int nativePreloadEffect(long nativeHandle, int soundId, String filePath);

    native int nativeUnloadEffect(long nativeHandle, int soundId);

    native int nativePauseEffect(long nativeHandle, int soundId);

    native int nativePauseAllEffects(long nativeHandle);

    native int nativeResumeEffect(long nativeHandle, int soundId);

    native int nativeResumeAllEffects(long nativeHandle);

    native boolean nativeIsCameraZoomSupported(long nativeHandle);

    native boolean nativeIsCameraTorchSupported(long nativeHandle);

    native boolean nativeIsCameraFocusSupported(long nativeHandle);

    native boolean nativeIsCameraExposurePositionSupported(long nativeHandle);

    native boolean nativeIsCameraAutoFocusFaceModeSupported(long nativeHandle);

    native int nativeEnableFaceDetection(long nativeHandle, boolean enabled);

    native int nativeSetCameraZoomFactor(long nativeHandle, float factor);

    native float nativeGetCameraMaxZoomFactor(long nativeHandle);

    native int nativeSetCameraFocusPositionInPreview(long nativeHandle, float x, float y);

    native int nativeSetCameraExposurePosition(long nativeHandle, float positionXinView, float positionYinView);

    native int nativeSetCameraTorchOn(long nativeHandle, boolean isOn);

    native int nativeSetCameraAutoFocusFaceModeEnabled(long nativeHandle, boolean enabled);

    /**
     * Internal system interfaces
     */
    static native int nativeSetAndroidAdmChannel(int inputChannel, int outputChannel);

    public native static int nativeTestCode(int type);

    private long mCallbackNativeContext = 0;
    private int mNativeContext = 0;

    /**
     * Loads the library directly and then runs the regular one-time initialization, so
     * nativeTestCode can be called without constructing an engine. The native result is discarded
     * and the method returns 3.
     */
    public static int __TestCode(Context context, int type){
        System.loadLibrary("meta_rtc_engine");
        RtcEngineImplNative.initializeNativeLibs(context);
        RtcEngineImplNative.nativeTestCode(type);
        return 3;
    }
}
