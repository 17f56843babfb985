/*
 * Wraps a native audio/video calling engine behind the RtcEngineEx API: the constructor obtains a
 * native handle, and most public methods pass that handle with their arguments to
 * RtcEngineImplNative and return the native status. Settings that later decide audio routing and
 * permissions are mirrored in rtcEngineParameters, while the Android audio manager is touched
 * mostly from tasks posted to the main thread. Native events return through onEvent, are decoded
 * into RtcEngineMessage types, and go either to every engine handler or to the matching extra
 * channel's handler. The default channel slot and the channel list share one lock on this, and
 * doDestroy zeroes the handle.
 */
package co.belrador.rtc.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import co.belrador.rtc.Constants;
import co.belrador.rtc.IAudioEffectManager;
import co.belrador.rtc.IAudioFrameObserver;
import co.belrador.rtc.IMetadataObserver;
import co.belrador.rtc.IRtcChannelEventHandler;
import co.belrador.rtc.IRtcEngineEventHandler;
import co.belrador.rtc.IRtcEngineEventHandlerEx;
import co.belrador.rtc.IVideoFrameObserver;
import co.belrador.rtc.RtcChannel;
import co.belrador.rtc.RtcEngineEx;
import co.belrador.rtc.audio.MetaRTCAudioManager;
import co.belrador.rtc.live.LiveTranscoding;
import co.belrador.rtc.mediaio.IVideoSink;
import co.belrador.rtc.mediaio.IVideoSource;
import co.belrador.rtc.models.UserInfo;
import co.belrador.rtc.utils.MetaUtils;
import co.belrador.rtc.video.BeautyOptions;
import co.belrador.rtc.video.CameraCapturerConfiguration;
import co.belrador.rtc.video.ExternalVideoSourceNative;
import co.belrador.rtc.video.MetaVideoFrame;
import co.belrador.rtc.video.RtcVideoViewNative;
import co.belrador.rtc.video.VideoCanvas;
import co.belrador.rtc.video.VideoEncoderConfiguration;
import co.belrador.rtc.video.WatermarkOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLContext;

import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.TextureViewRenderer;
import org.webrtc.ThreadUtils;

/**
 * Java side of the engine. Each call is forwarded to RtcEngineImplNative using mNativeHandle. A
 * copy of the settings is kept in rtcEngineParameters, because the audio-route and permission
 * decisions read them later. Native events arrive through onEvent and are dispatched to engine
 * handlers or to per-channel handlers. This class is also its own IAudioEffectManager.
 */
public class RtcEngineImp extends RtcEngineEx implements IAudioEffectManager, IRtcEngineImplEvent {
    /**
     * Log tag shared by most Logging calls here; doCheckPermission logs under "RtcEngine" instead,
     * so filtering on this tag misses that one message.
     */
    private final static String TAG = "RtcEngineImp";

    /**
     * Read by joinChannel, which returns -7 while it is null, by the permission checks, which
     * treat null as not granted, and by the asset path conversion for mixing files and watermarks.
     * reinitialize replaces it.
     */
    private Context context;

    /**
     * Set by joinChannel, then replaced by the uid in the join event.
     */
    private int localUserId = 0;
    /**
     * Iteration and lookups are done under synchronized(this), not just the Vector's own locking.
     */
    private final Vector<RtcChannelImpl> rtcChannels = new Vector<>();
    /**
     * Non-null from joinChannel until leaveChannel. While set, destroyRtcChannel refuses its id
     * and the all-channels-left test is false.
     */
    private RtcChannelImpl mDefaultRtcChannel = null;
    /**
     * Written only by setExternalAudioSource and read by pushExternalAudioFrame, so a format
     * change applies from the next pushed frame onward; neither value is validated here.
     */
    private int mExAudioSampleRate = 0;
    private int mExAudioChannels = 0;

    /**
     * Java-side mirror of the last values given to the setters. doCheckPermission,
     * change2DefaultAudioRoute, setAudioProfile, setEnableSpeakerphone and checkVoipPermissions
     * base their decisions on it instead of asking native code, which is why each setter stores
     * its value even when the native call then fails.
     */
    private MetaRtcConfig.RtcEngineParameters rtcEngineParameters = new MetaRtcConfig.RtcEngineParameters();

    /**
     * Null until the constructor's posted task runs, and again after doDestroy's task. Posted
     * tasks check it when they run; isSpeakerphoneEnabled and the audio-route event case read it
     * directly on the calling thread.
     */
    private MetaRTCAudioManager metaRTCAudioManager;
    /**
     * Created once in the constructor with this object as its delegate, which is how native events
     * reach onEvent; doDestroy detaches the delegate after native destroy.
     */
    private RtcEngineImplNative engineNative;
    /**
     * 0 before initialize and after doDestroy.
     */
    private long mNativeHandle = 0;
    /**
     * Only value 1 makes CAMERA part of the permission check; this class never reassigns it.
     */
    private int videoSourceType = 1;

    /**
     * Written by enableVideo, disableVideo and enableLocalVideo and read only by
     * change2DefaultAudioRoute, so it affects routing only at a joinChannel with no stored speaker
     * preference and channel profile 0.
     */
    private boolean mLocalVideoEnabled = false;
    /**
     * Holds every RtcVideoViewNative wrapper built by setupLocalVideo and setupRemoteVideo. No
     * code here reads the entries back; the list only keeps references until doDestroy clears it.
     */
    private ArrayList<Object> renderViews = new ArrayList<>();
    private boolean isUseLocalView = false;

    /**
     * Starts at 0, so the first setDeviceOrientation call always passes the 100 ms throttle.
     */
    private long lastOrientationTs = 0;
    private int totalRotation = 1000;

    /**
     * The handler is registered and the app id stored before the native engine exists, and the
     * native wrapper receives this object as delegate, so events can reach onEvent as soon as
     * initialize runs. Anything thrown while building RtcEngineImplNative or in initialize
     * propagates to the caller, and in that case no audio manager task has been posted yet.
     */
    public RtcEngineImp(Context context, String appId, IRtcEngineEventHandler rtcEventHandler) throws Exception{
        printfLog();

        this.context = context;
        // addHandler ignores null, so an engine built without a handler still initializes and
        // simply has no listener until one is added.
        addHandler(rtcEventHandler);
        this.rtcEngineParameters.appId = appId;

        engineNative = new RtcEngineImplNative(context,this);
        // Every later native call uses the handle returned here.
        mNativeHandle = engineNative.initialize(appId);

        // clear the cached default parameters after initialize
        MetaRtcConfig.defaultParameters.clear();
        // The audio manager is created on the main thread after the constructor returns. Until
        // that task runs, metaRTCAudioManager is null, so every user checks for null and silently
        // does nothing.
        ThreadUtils.postMainThread(()->{
            // Create the audio manager that handles audio routing.
            metaRTCAudioManager = MetaRTCAudioManager.create(context);
            // Start managing the audio flow.
            metaRTCAudioManager.start((selectedAudioDevice, availableAudioDevices) ->{
                // Logs both the available devices and the chosen one each time the audio manager
                // reports a change.
                Logging.d(TAG, "onAudioManagerDevicesChanged: " + availableAudioDevices
                        + ", selected: " + selectedAudioDevice);
                // Only arg1 of this EventInfo is used: it holds the mapped route, which
                // notifyAudioRoutingChanged copies into a fresh EventInfo before dispatch.
                RtcEngineEvent.EventInfo eventInfo = new RtcEngineEvent.EventInfo();
                // Maps the selected device to the route codes sent with event 14032: speaker 3,
                // wired headset 0, earpiece 1, Bluetooth 5, anything else -1.
                // setEnableSpeakerphone reports the same 3 and 1.
                switch (selectedAudioDevice) {
                    case SPEAKER_PHONE:
                        eventInfo.arg1 = 3;                        break;
                    case WIRED_HEADSET:
                        eventInfo.arg1 = 0;
                        break;
                    case EARPIECE:
                        eventInfo.arg1 = 1;
                        break;
                    case BLUETOOTH:
                        eventInfo.arg1 = 5;
                        break;
                    default:
                        eventInfo.arg1 = -1;
                        break;
                }
                // Example: plugging in a wired headset selects WIRED_HEADSET, so handlers get
                // route 0, subject to the querySpeakerStatus filter in handleEvent.
                notifyAudioRoutingChanged(eventInfo.arg1);
            });
        });
    }

    /**
     * Returns the context from the constructor or from the latest reinitialize call;
     * onRtcChannelJoinChannel uses it for the permission check.
     */
    public Context getContext(){
        return context;
    }

    /**
     * Native destroy runs while this object is still the delegate. The handle is then zeroed, so
     * checkStatus throws from here on. The audio manager is stopped on the main thread, the same
     * thread that created it.
     */
    public void doDestroy() {
        printfLog();

        // The current handle is passed before it is cleared, so native code releases the engine
        // that initialize created.
        engineNative.destroy(mNativeHandle);
        // Cleared after destroy, so the wrapper no longer holds this object as its delegate.
        engineNative.setDelegate(null);
        mNativeHandle = 0;
        // Drops the wrapper references built by the setup methods.
        renderViews.clear();
        //  clear cache parameters , after destroy cache , for reset
        MetaRtcConfig.androidParameters.clear();

        // A second doDestroy posts another task, which finds the field already null and does
        // nothing.
        ThreadUtils.postMainThread(() -> {
            if (metaRTCAudioManager != null) {
                metaRTCAudioManager.stop();
                // Nulling the field makes tasks posted later find no manager and do nothing.
                metaRTCAudioManager = null;
            }
        });
    }

    /**
     * Creates no new native engine. It only rebinds the context and app id and adds the handler.
     * Adding a handler already in the list makes it receive every event twice.
     */
    public void reinitialize(Context context,String appId,IRtcEngineEventHandler rtcEventHandler){
        // None of these steps throws for ordinary input; if one does, whatever was assigned before
        // it stays assigned.
        try{
            this.context = context;
            addHandler(rtcEventHandler);
            this.rtcEngineParameters.appId = appId;
        }catch (Exception e){
            // The original exception is dropped: neither its message nor its cause reaches the
            // RuntimeException.
            throw new RuntimeException("cannot initialize Rtc Engine, error=101");
        }

    }

    /**
     * Static and engine-independent, so it can be called before any engine is constructed.
     */
    public static String getSdkVersion() {
        return RtcEngineImplNative.nativeGetSdkVersion();
    }

    /**
     * Static lookup of the native text for an error code, usable without an engine instance.
     */
    public static String getErrorDescription(int code) {
        return RtcEngineImplNative.nativeGetErrorDescription(code);
    }

    /**
     * Android-specific method.
     * Sets the number of channels the Android audio device module uses for recording and playing.
     * @param audioDeviceInputChannel input channel count.
     * @param audioDeviceOutputChannel output channel count.
     */
    public static void SetAndroidAdmChannel(int audioDeviceInputChannel, int audioDeviceOutputChannel){
        // Both values are static on the native wrapper class, so they apply to every engine and
        // can be set before one is created.
        RtcEngineImplNative.audioDeviceInputChannel = audioDeviceInputChannel;
        RtcEngineImplNative.audioDeviceOutputChannel = audioDeviceOutputChannel;
    }

    @Override
    public int setChannelProfile(int profile) {
        // Stored before the native call, so a profile that native code rejects still steers the
        // permission role and the default audio route.
        this.rtcEngineParameters.channelProfile = profile;
        // Channel profile 0 forces client role 1. That role is recorded and sent to native code
        // before the profile itself.
        if (profile == 0) {
            setClientRole(1);
        }

        printfLog();
        // The native status is returned unchanged; the forced role from above has already been
        // sent whatever this call returns.
        return engineNative.nativeSetChannelProfile(mNativeHandle, profile);
    }

    @Override
    public int setClientRole(int role) {
        // Stored first for the same reason as the channel profile: doCheckPermission,
        // setAudioProfile and setEnableSpeakerphone read the mirrored role. Example: role 2 in
        // profile 1 makes a join check only INTERNET.
        this.rtcEngineParameters.clientRole = role;

        printfLog();
        return engineNative.nativeSetClientRole(mNativeHandle, role);
    }

    /**
     * Picks the role whose permissions are checked. Role 1 applies unless the channel profile is
     * 1, where the stored client role is used. A missing permission returns -9.
     */
    private int doCheckPermission(Context context) {
        // Starting from role 1 means every profile except 1 checks the full voice permission set.
        int role = 1;
        if(this.rtcEngineParameters.channelProfile == 1){
            role = this.rtcEngineParameters.clientRole;
        }
        // checkVoipPermissions returns 0, -9, or -2 for an unknown role. Any nonzero value becomes
        // -9 here, so profile 1 with a stored role of 3 also reports -9.
        int ret = checkVoipPermissions(context,role);
        if(ret != 0){
            Logging.e("RtcEngine", "can't join channel because no permission");
            return -9;
        }

        return 0;
    }

    /**
     * Permissions are checked only when no channel is active yet; a missing one returns -9.
     */
    private int doJoinChannelCheck(Context context) {
        // Once a default channel exists or any extra channel has joined, later joins skip the
        // check and get 0.
        if(joinChannelFirstTimeOrAllChannelLeft()){
            return doCheckPermission(context);
        }
        return 0;
    }

    private void doLeaveChannelCheck() {
        if(joinChannelFirstTimeOrAllChannelLeft()){

        }
    }

    /**
     * Public hook that runs the same join-time check with the stored context; it returns 0 or -9.
     */
    public int onRtcChannelJoinChannel() {
        return doJoinChannelCheck(getContext());
    }

    public void onRtcChannelLeaveChannel() {
        doLeaveChannelCheck();
    }

    /**
     * Returns true only when no default channel exists and no channel in rtcChannels has joined.
     * An empty list counts as all channels left.
     */
    private boolean joinChannelFirstTimeOrAllChannelLeft() {
        // Same monitor as createRtcChannel, destroyRtcChannel, onChannelEvent and the default-slot
        // updates, so neither the slot nor the list can change during this scan.
        synchronized (this) {
            if (mDefaultRtcChannel != null) {
                return false;
            }
            boolean ret = true;
            for (RtcChannelImpl item : rtcChannels) {
                // A channel that was created but never joined does not count, so creating extra
                // channels alone keeps the check active.
                if (item.hasJoined()) {
                    ret = false;
                    break;
                }
            }
            return ret;
        }
    }

    @Override
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        // These three are stored before validation, so a call rejected with -2 or -7 still
        // overwrites the uid, optional info and token.
        this.localUserId = optionalUid;
        this.rtcEngineParameters.optionalInfo = optionalInfo;
        this.rtcEngineParameters.token = token;

        // A channel name that MetaUtils.containsIllegals rejects, or a negative uid, returns -2
        // before anything reaches native code.
        if(MetaUtils.containsIllegals(channelName) || optionalUid < 0){
            Logging.e(TAG,"joinChannel : Invalid argument : "+channelName+" , uid :"+optionalUid);
            return -2;
        }

        //note: check some Parameter
        if(this.context == null){
            // -7 is returned before any audio route or profile change, unlike the -9 path further
            // down.
            return -7;
        }

        // apply the default audio route
        switch (mDefaultAudioRoutetoSpeakerphone) {
            case -1:{
                Logging.d(TAG, "joinChannel : Speakerphone, No default value = " + this.mDefaultAudioRoutetoSpeakerphone);
                change2DefaultAudioRoute();
                break;
            }
            case 0:{
                Logging.d(TAG, "joinChannel : off speakerphone = " + this.mDefaultAudioRoutetoSpeakerphone);
                setSpeakonInMainThread(false);
                break;
            }

            case 1:{
                Logging.d(TAG, "joinChannel : on speakerphone = " + this.mDefaultAudioRoutetoSpeakerphone);
                setSpeakonInMainThread(true);
                break;
            }
            default:
                break;
        }
        // Reapplying the stored profile and scenario resets the audio mode.
        setAudioProfile(this.rtcEngineParameters.audioProfile,this.rtcEngineParameters.audioScenario);

        // Runs after the route and audio profile were changed, so a -9 return still leaves the new
        // route and the native profile call in effect.
        if(doJoinChannelCheck(context) != 0) {
            return -9;
        }

        // This native status is what the caller gets; the block below only adjusts the default
        // channel slot around it.
        int ret = engineNative.nativeJoinChannel(mNativeHandle, null, token, channelName, optionalInfo, optionalUid);
        // The default channel slot is filled under the same lock that
        // joinChannelFirstTimeOrAllChannelLeft and the channel registry use, and bound to the
        // native default channel when the join returns 0, as joinChannelWithUserAccount does.
        synchronized (this) {
            // The slot is filled even when ret is nonzero; only the binding below depends on
            // success.
            if(mDefaultRtcChannel == null) {
                mDefaultRtcChannel = new RtcChannelImpl();
            }
            if(ret == 0) {
                // The handle is fetched from native code after a successful join, so the object
                // tracks the channel just joined.
                mDefaultRtcChannel.initialize(this, engineNative.nativeGetDefaultRtcChannel(mNativeHandle));
            }
        }
        return ret;
    }

    @Override
    public int switchChannel(String token, String channelName) {
        // Stored before the native call, like joinChannel's token; renewToken keeps the mirror
        // current afterward.
        this.rtcEngineParameters.token = token;

        printfLog();
        int ret = engineNative.nativeSwitchChannel(mNativeHandle, token, channelName);
        // Binding the default channel again makes it answer the new channel's id.
        synchronized (this) {
            // With no default channel, for example after leaveChannel, the native result is still
            // returned but nothing is rebound.
            if(ret == 0 && mDefaultRtcChannel != null) {
                mDefaultRtcChannel.initialize(this, engineNative.nativeGetDefaultRtcChannel(mNativeHandle));
            }
        }
        return ret;
    }

    @Override
    public int leaveChannel() {
        // The default channel slot is cleared before the native leave, so the all-channels-left
        // test already sees it gone.
        synchronized (this) {
            // Done under the same lock as the join paths, so a concurrent createRtcChannel sees
            // either the old slot or none.
            if(mDefaultRtcChannel != null) {
                mDefaultRtcChannel = null;
            }
        }

        doLeaveChannelCheck();

        printfLog();
        // The native leave result is returned as is; the slot stays cleared even when this call
        // fails.
        return engineNative.nativeLeaveChannel(mNativeHandle);
    }

    @Override
    public int renewToken(String token) {
        // Mirrored before the native call so the stored token follows the latest renewal.
        this.rtcEngineParameters.token = token;

        return engineNative.nativeRenewToken(mNativeHandle, token);
    }

    @Override
    public int registerLocalUserAccount(String appId, String userAccount) {
        // Only null is rejected here; empty strings reach native code unchanged.
        if(appId == null || userAccount == null)
            return -2;

        return engineNative.nativeRegisterLocalUserAccount(mNativeHandle, appId, userAccount);
    }

    /**
     * Skips everything joinChannel does before its native call: no name or uid validation, no
     * context check, no audio route or profile change and no permission check.
     */
    @Override
    public int joinChannelWithUserAccount(String token, String channelName, String userAccount) {

        // The default channel is bound to the native default channel only when the join returns 0.
        int ret =  engineNative.nativeJoinChannelWithUserAccount(mNativeHandle, token, channelName, userAccount);
        synchronized (this) {
            // As in joinChannel, the slot is filled whatever the native result, so it affects
            // later permission checks the same way.
            if(mDefaultRtcChannel == null) {
                mDefaultRtcChannel = new RtcChannelImpl();
            }
            if(ret == 0) {
                mDefaultRtcChannel.initialize(this, engineNative.nativeGetDefaultRtcChannel(mNativeHandle));
            }
        }
        return ret;
    }

    @Override
    public int getUserInfoByUserAccount(String userAccount, UserInfo userInfo) {
        printfLog();
        // userInfo goes to native code together with the account; the int result is the native
        // status.
        return engineNative.nativeGetUserInfoByUserAccount(mNativeHandle, userAccount, userInfo);
    }

    @Override
    public int getUserInfoByUid(int uid, UserInfo userInfo) {

        printfLog();
        return engineNative.nativeGetUserInfoByUid(mNativeHandle, uid, userInfo);
    }

    @Override
    public int getConnectionState() {
        printfLog();
        return engineNative.nativeGetConncetionState(mNativeHandle);
    }

    @Override
    public int enableAudio() {
        // Logs the full stack at verbose level on each call, built from a new Throwable, so every
        // enableAudio can be traced to its caller.
        Logging.v(TAG," "+ Log.getStackTraceString(new Throwable()));

        printfLog();
        return engineNative.nativeEnableAudio(mNativeHandle);
    }

    @Override
    public int disableAudio() {

        printfLog();
        return engineNative.nativeDisableAudio(mNativeHandle);
    }

    /**
     * Channel profile 0 uses the speaker only when local video is enabled, and the earpiece
     * otherwise. Profiles 1 and 2 use the speaker. Other profiles leave the route
     * unchanged.
     */
    private void change2DefaultAudioRoute(){
        // Read at call time, so it reflects the latest setChannelProfile even if that native call
        // failed.
        int channelProfile = this.rtcEngineParameters.channelProfile;
        Logging.d(TAG, "change2DefaultAudioRoute : channelProfile = " + channelProfile);

        // mLocalVideoEnabled is read when joinChannel runs, so enabling video after the join does
        // not reroute. Example: profile 0 with enableVideo called first selects the speaker.
        switch (channelProfile){
            case 0:
                // video uses speaker, audio only uses earpiece
                setSpeakonInMainThread(mLocalVideoEnabled);
                break;
            case 1:
            case 2:
                // always use speaker
                setSpeakonInMainThread(true);

                break;
            default:
                break;
        }
    }

    /**
     * Turning the speaker on selects SPEAKER_PHONE as the default device. Turning it off only
     * switches speakerphone off. Both run later on the main thread and do nothing while the
     * manager is null.
     */
    private void setSpeakonInMainThread(boolean speakon){
        Logging.d(TAG, "setSpeakonInMainThread , speakon = " + speakon);
        // speakon is captured when the task is posted; the manager is checked only when the task
        // runs on the main thread.
        ThreadUtils.postMainThread(()->{
            if (metaRTCAudioManager != null) {
                // setSpeakerphoneOn
                if (speakon) {
                    metaRTCAudioManager.setDefaultAudioDevice(MetaRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                }else {
                    // Reached only with speakon false, so this always switches speakerphone off.
                    metaRTCAudioManager.setSpeakerphoneOn(speakon);
                }
            }
        });
    }

    @Override
    public int setAudioProfile(int profile, int scenario) {
        // Stored before the mode change, and joinChannel reapplies these two values, so the last
        // setAudioProfile call decides the mode at every join.
        this.rtcEngineParameters.audioScenario = scenario;
        this.rtcEngineParameters.audioProfile = profile;
        Logging.d(TAG,"setAudioProfile : profile = "+profile+" , scenario = "+scenario);

        // Scenarios without a case leave the audio mode unchanged; the native call below still
        // runs.
        switch (Constants.AudioScenario.getByValue(scenario)){
            case DEFAULT:
            case SHOWROOM:
            case EDUCATION:
                // Role and profile come from the mirror, so the outcome depends on setClientRole
                // and setChannelProfile having run earlier. Example: role 1 in profile 1 with
                // scenario DEFAULT goes to change2Headset.
                int role = this.rtcEngineParameters.clientRole;
                int channelProfile = this.rtcEngineParameters.channelProfile;
                if(role == 2
                        && channelProfile == 1){
                    // an audience member in a live broadcasting channel always uses MODE_NORMAL
                    ThreadUtils.postMainThread(()->{
                        if (metaRTCAudioManager != null) {
                            metaRTCAudioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                    });
                }else{
                    change2Headset();
                }
                break;
            // Game streaming uses MODE_NORMAL for every role and profile.
            case GAME_STREAMING:
                ThreadUtils.postMainThread(()->{
                    if (metaRTCAudioManager != null) {
                        metaRTCAudioManager.setMode(AudioManager.MODE_NORMAL);
                    }
                });
                break;
            case CHATROOM_ENTERTAINMENT:
            case CHATROOM_GAMING:
                //always use headset
                change2Headset();
                break;
            default:
                break;
        }

        printfLog();
        // The native call runs right away, while the mode change above is only posted, so the mode
        // may change after this call returns.
        return engineNative.nativeSetAudioProfile(mNativeHandle, profile, scenario);
    }

    /**
     * Shared by the communication scenarios; it only posts a mode change and does nothing while
     * the manager is null.
     */
    private void change2Headset(){
        ThreadUtils.postMainThread(()->{
            if (metaRTCAudioManager != null) {
                // MODE_IN_COMMUNICATION exists only from API 11 (HONEYCOMB); older devices get
                // MODE_IN_CALL.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    metaRTCAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }else{
                    metaRTCAudioManager.setMode(AudioManager.MODE_IN_CALL);
                }

            }
        });
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {

        printfLog();
        // No range check happens here; the volume reaches native code as given.
        return engineNative.nativeAdjustRecordingSignalVolume(mNativeHandle, volume);
    }

    @Override
    public int adjustPlaybackSignalVolume(int volume) {

        printfLog();
        // Same unchecked forwarding as the recording volume.
        return engineNative.nativeAdjustPlaybackSignalVolume(mNativeHandle, volume);
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth,boolean report_vad) {
        // A negative interval is sent as 0; -5 becomes 0.
        if(interval < 0) {
            interval = 0;
        }

        printfLog();
        // smooth and report_vad pass through; only the interval is clamped.
        return engineNative.nativeEnableAudioVolumeIndication(mNativeHandle, interval, smooth, report_vad);
    }

    /**
     * This overload always sends report_vad as false.
     */
    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        if(interval < 0) {
            interval = 0;
        }

        printfLog();
        return engineNative.nativeEnableAudioVolumeIndication(mNativeHandle, interval, smooth, false);
    }

    @Override
    public int enableLocalAudio(boolean enabled) {

        printfLog();
        // Unlike enableVideo, no flag is mirrored, so enabling or disabling local audio does not
        // affect permission checks or routing.
        return engineNative.nativeEnableLocalAudio(mNativeHandle, enabled);
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {

        printfLog();
        return engineNative.nativeMuteLocalAudioStream(mNativeHandle, mute);
    }

    @Override
    public int muteRemoteAudioStream(int uid, boolean mute) {

        printfLog();
        return engineNative.nativeMuteRemoteAudioStream(mNativeHandle, uid, mute);
    }

    @Override
    public int adjustUserPlaybackSignalVolume(int uid, int volume) {

        printfLog();
        // uid and volume pass through unchecked.
        return engineNative.nativeAdjustUserPlaybackSignalVolume(mNativeHandle, uid, volume);
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean mute) {

        printfLog();
        return engineNative.nativeMuteAllRemoteAudioStreams(mNativeHandle, mute);
    }

    @Override
    public int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        // Native code is called only when the value changes. A call matching the cached value
        // returns 0 without reaching native code.
        if(this.rtcEngineParameters.defaultMuteAllRemoteAudioStreams != mute) {
            this.rtcEngineParameters.defaultMuteAllRemoteAudioStreams = mute;

            printfLog();
            // The mirror is updated before the native call, so after a native failure the new
            // value is still cached and a retry with the same value returns 0 without reaching
            // native code.
            return engineNative.nativeSetDefaultMuteAllRemoteAudioStreams(mNativeHandle, mute);
        }
        return 0;
    }

    /**
     * Any permission failure returns -1 and skips the native call. mLocalVideoEnabled, and the
     * stored flag that makes a join need CAMERA, are set only once the checks pass.
     */
    @Override
    public int enableVideo() {
        try {
            // This overload throws SecurityException rather than returning a code, so a missing
            // permission lands in the catch and becomes -1.
            checkVoipPermissions(context);
            mLocalVideoEnabled = true;
            this.rtcEngineParameters.enableVideo = true;
            printfLog();
            // The catch also covers this native call, so an exception thrown from it returns -1
            // with both flags already set.
            return engineNative.nativeEnableVideo(mNativeHandle);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int disableVideo() {
        // Clearing the mirror means the next permission check no longer asks for CAMERA, and
        // profile 0 joins default to the earpiece.
        mLocalVideoEnabled = false;
        this.rtcEngineParameters.enableVideo = false;

        printfLog();
        return engineNative.nativeDisableVideo(mNativeHandle);
    }

    @Override
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {

        printfLog();
        // Flattens the configuration into primitives; a null configuration, dimensions or enum
        // field throws NullPointerException before native code is reached.
        return engineNative.nativeSetVideoEncoderConfiguration(mNativeHandle,
                configuration.dimensions.width, configuration.dimensions.height,
                configuration.frameRate, configuration.minFrameRate,
                configuration.bitrate, configuration.minBitrate,
                configuration.orientationMode.getValue(), configuration.degradationPrefer.getValue(),
                configuration.mirrorMode
        );
    }

    @Override
    public int setCameraCapturerConfiguration(CameraCapturerConfiguration configuration) {

        printfLog();
        // Enum values are sent as their ints; a null direction or preference throws here.
        return engineNative.nativeSetCameraCapturerConfiguration(mNativeHandle,
                configuration.cameraDirection.getValue(),
                configuration.preference.getValue()
        );
    }

    @Override
    public int setupLocalVideo(VideoCanvas local) {
        // A null canvas or a null view detaches the local view: native code gets a null view with
        // render mode 1 and mirror mode 0, and the method returns 0.
        if (local == null || local.view == null) {
            engineNative.nativeSetupVideoLocal(mNativeHandle, null,
                    1,
                    0);
            return 0;
        }
        RtcVideoViewNative view;
        // Only SurfaceViewRenderer and TextureViewRenderer are accepted; anything else returns -1.
        if(local.view instanceof SurfaceViewRenderer){
            Logging.v(TAG,"setupLocalVideo view is RTCVideoView = SurfaceView");
            SurfaceViewRenderer rtc = (SurfaceViewRenderer) local.view;
            // The constructor flag is false for a SurfaceViewRenderer wrapper and true for a
            // TextureViewRenderer wrapper.
            view = new RtcVideoViewNative(false);
            view.setSurfaceViewRenderer(rtc);
            // Every wrapper shares the engine's root EGL base taken from the native wrapper.
            view.rootEglBase = engineNative.getRootEglBase();
            view.setUid(local.uid);
            // Each call adds a new wrapper, and setup never removes one. The list only empties in
            // doDestroy.
            renderViews.add(view);
            // The native return value is ignored; this branch always reports 0.
            engineNative.nativeSetupVideoLocal(mNativeHandle, view, local.renderMode, local.mirrorMode);
        }else if(local.view instanceof TextureViewRenderer){
            Logging.v(TAG,"setupLocalVideo view is RTCVideoView = TextureView");
            TextureViewRenderer rtc = (TextureViewRenderer) local.view;
            view = new RtcVideoViewNative(true);
            view.setTextureViewRenderer(rtc);
            view.rootEglBase = engineNative.getRootEglBase();
            view.setUid(local.uid);
            renderViews.add(view);
            engineNative.nativeSetupVideoLocal(mNativeHandle, view, local.renderMode, local.mirrorMode);
        }else{
            Logging.e(TAG,"setupLocalVideo view is't RTCVideoView");
            return -1;
        }

        return 0;
    }

    @Override
    public int setupRemoteVideo(VideoCanvas remote) {
        // A null canvas returns -1. A null view passes null to native code and returns its result.
        // A supported view returns 0 whatever native code returns.
        if (remote == null) {
            Logging.e(TAG,"setupRemoteVideo canvas is null");
            return -1;
        }

        RtcVideoViewNative view;
        Logging.v(TAG,"setupRemoteVideo view is RTCVideoView, uid: " + remote.uid);
        if (remote.view == null) {
            return engineNative.nativeSetupVideoRemote(mNativeHandle, null, remote.renderMode, remote.channelId, remote.uid, remote.mirrorMode);
        }

        if(remote.view instanceof SurfaceViewRenderer){
            SurfaceViewRenderer rtc = (SurfaceViewRenderer) remote.view;
            view = new RtcVideoViewNative(false);
            view.setSurfaceViewRenderer(rtc);
            view.rootEglBase = engineNative.getRootEglBase();
            view.setUid(remote.uid);
            renderViews.add(view);
            // As in setupLocalVideo, a native failure does not change the 0 returned below.
            engineNative.nativeSetupVideoRemote(mNativeHandle, view, remote.renderMode, remote.channelId, remote.uid, remote.mirrorMode);

        }else if(remote.view instanceof TextureViewRenderer){
            TextureViewRenderer rtc = (TextureViewRenderer) remote.view;
            view = new RtcVideoViewNative(true);
            view.setTextureViewRenderer(rtc);
            view.rootEglBase = engineNative.getRootEglBase();
            view.setUid(remote.uid);
            renderViews.add(view);
            engineNative.nativeSetupVideoRemote(mNativeHandle, view, remote.renderMode, remote.channelId, remote.uid, remote.mirrorMode);
        }else{
            Logging.e(TAG,"setupRemoteVideo view is't RTCVideoView");
            return -1;
        }

        return 0;
    }

    @Override
    public int setLocalRenderMode(int renderMode) {

        printfLog();
        // -1 fills the mirror-mode slot, which this overload does not set; setLocalVideoMirrorMode
        // does the same for the render mode.
        return engineNative.nativeSetLocalRenderMode(mNativeHandle, renderMode, -1);
    }


    @Override
    public int setLocalVideoMirrorMode(int mirrorMode) {

        printfLog();
        return engineNative.nativeSetLocalRenderMode(mNativeHandle, -1, mirrorMode);
    }

    @Override
    public int setLocalRenderMode(int renderMode, int mirrorMode) {

        printfLog();
        return engineNative.nativeSetLocalRenderMode(mNativeHandle, renderMode, mirrorMode);
    }

    @Override
    public int setRemoteRenderMode(int uid, int mode) {

        printfLog();
        // -1 fills the mirror-mode slot, which this overload does not set.
        return engineNative.nativeSetRemoteRenderModeWithMirrorMode(mNativeHandle, uid, mode, -1);
    }

    @Override
    public int setRemoteRenderMode(int uid, int mode, int mirrorMode) {

        printfLog();
        return engineNative.nativeSetRemoteRenderModeWithMirrorMode(mNativeHandle, uid, mode, mirrorMode);
    }

    @Override
    public int startPreview() {

        printfLog();
        return engineNative.nativeStartPreview(mNativeHandle);
    }

    @Override
    public int stopPreview() {

        printfLog();
        return engineNative.nativeStopPreview(mNativeHandle);
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        // Mirrored before the native call and read by change2DefaultAudioRoute, so it decides
        // speaker versus earpiece for profile 0 at the next join.
        mLocalVideoEnabled = enabled;

        printfLog();
        return engineNative.nativeEnableLocalVideo(mNativeHandle, enabled);
    }

    @Override
    public int muteLocalVideoStream(boolean mute) {

        printfLog();
        return engineNative.nativeMuteLocalVideoStream(mNativeHandle, mute);
    }

    @Override
    public int muteRemoteVideoStream(int uid, boolean mute) {

        printfLog();
        return engineNative.nativeMuteRemoteVideoStream(mNativeHandle, uid, mute);
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean mute) {

        printfLog();
        return engineNative.nativeMuteAllRemoteVideoStreams(mNativeHandle, mute);
    }

    @Override
    public int setDefaultMuteAllRemoteVideoStreams(boolean mute) {
        // Same rule as the audio variant: only a change reaches native code, and a repeat returns
        // 0.
        if (this.rtcEngineParameters.defaultMuteAllRemoteVideoStreams != mute) {
            this.rtcEngineParameters.defaultMuteAllRemoteVideoStreams = mute;

            printfLog();
            return engineNative.nativeSetDefaultMuteAllRemoteVideoStreams(mNativeHandle, mute);
        }
        return 0;
    }

    @Override
    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {

        printfLog();
        // options must be non-null; its four levels are passed in this order as given.
        return engineNative.nativeSetBeautyEffectOptions(mNativeHandle, enabled,
                options.lighteningContrastLevel,
                options.lighteningLevel,
                options.smoothnessLevel,
                options.rednessLevel
        );
    }

    @Override
    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        // Only stores the choice; it takes effect at the next joinChannel.
        if (defaultToSpeaker) {
            // Only 0 or 1 can be stored, so once this is called the profile-based default in
            // change2DefaultAudioRoute no longer applies at later joins.
            mDefaultAudioRoutetoSpeakerphone = 1;
        } else {
            mDefaultAudioRoutetoSpeakerphone = 0;
        }
        return 0;
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {

        int role = this.rtcEngineParameters.clientRole;
        int scenario = this.rtcEngineParameters.audioScenario;
        int channelProfile = this.rtcEngineParameters.channelProfile;
        Logging.d(TAG,"setEnableSpeakerphone ,role="+role+" ,scenario="+scenario+" ,channelProfile="+channelProfile);
        // Scenario 3 refuses any speaker change, returning -1 before the role and profile test.
        if (scenario == 3) {
            return -1;
        }
        // Example: profile 1, scenario 2 and role 2 return -1; the same call with role 1 changes
        // the speaker.
        if (channelProfile == 1 &&
                (
                    scenario == 0
                        || scenario == 4
                        || scenario == 2
                )
                        && role == 2)
            return -1;

        // Posted, so the speaker state changes later on the main thread; a null manager at that
        // time means no change, yet the route event below is still sent.
        ThreadUtils.postMainThread(()->{
            if(metaRTCAudioManager != null){
                metaRTCAudioManager.setSpeakerphoneOn(enabled);
            }
        });
        // Route 3 is reported when the speaker is turned on, 1 when it is turned off.
        if(enabled){
            // Dispatched on the calling thread right away, so handlers can hear of the new route
            // before the posted speaker change runs.
            notifyAudioRoutingChanged(3);;
        }else{
            notifyAudioRoutingChanged(1);;
        }
        return 0;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        // Read on the calling thread. Before the constructor's main-thread task has run, and after
        // doDestroy's, it reports false.
        if(metaRTCAudioManager != null){
            return metaRTCAudioManager.isSpeakerphoneOn();
        }

        return false;
    }

    @Override
    public int enableInEarMonitoring(boolean enabled) {

        printfLog();
        return engineNative.nativeEnableInEarMonitoring(mNativeHandle, enabled);
    }

    @Override
    public int setInEarMonitoringVolume(int volume) {

        printfLog();
        return engineNative.nativeSetInEarMonitoringVolume(mNativeHandle, volume);
    }

    @Override
    public int setLocalVoicePitch(double pitch) {

        printfLog();
        return engineNative.nativeSetLocalVoicePitch(mNativeHandle, pitch);
    }

    @Override
    public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {

        printfLog();
        return engineNative.nativeSetLocalVoiceEqualization(mNativeHandle, bandFrequency, bandGain);
    }

    @Override
    public int setLocalVoiceReverb(int reverbKey, int value) {

        printfLog();
        return engineNative.nativeSetLocalVoiceReverb(mNativeHandle, reverbKey, value);
    }

    @Override
    public int setLocalVoiceChanger(int voiceChanger) {

        printfLog();
        return engineNative.nativeSetLocalVoiceChanger(mNativeHandle, voiceChanger);
    }

    @Override
    public int setLocalVoiceReverbPreset(int preset) {

        printfLog();
        return engineNative.nativeSetLocalVoiceReverbPreset(mNativeHandle, preset);
    }

    @Override
    public int enableSoundPositionIndication(boolean enabled) {

        printfLog();
        return engineNative.nativeEnableSoundPositionIndication(mNativeHandle, enabled);
    }

    @Override
    public int setRemoteVoicePosition(int uid, double pan, double gain) {

        printfLog();
        return engineNative.nativeSetRemoteVoicePosition(mNativeHandle, uid, pan, gain);
    }

    @Override
    public int startAudioMixing(final String filePath, final boolean loopback, final boolean replace, final int cycle) {

        printfLog();
        // The path goes through MetaUtils.convertAssets2CachePath before reaching native code.
        String absFilePath = MetaUtils.convertAssets2CachePath(context, filePath);
        // loopback, replace and cycle reach native code unchanged; only the path is rewritten.
        return engineNative.nativeStartAudioMixing(mNativeHandle, absFilePath, loopback, replace, cycle);
    }

    @Override
    public int stopAudioMixing() {

        printfLog();
        return engineNative.nativeStopAudioMixing(mNativeHandle);
    }

    @Override
    public int pauseAudioMixing() {

        printfLog();
        return engineNative.nativePauseAudioMixing(mNativeHandle);
    }

    @Override
    public int resumeAudioMixing() {

        printfLog();
        return engineNative.nativeResumeAudioMixing(mNativeHandle);
    }

    @Override
    public int adjustAudioMixingVolume(int volume) {

        printfLog();
        return engineNative.nativeAdjustAudioMixingVolume(mNativeHandle, volume);
    }

    @Override
    public int adjustAudioMixingPlayoutVolume(int volume) {

        printfLog();
        return engineNative.nativeAdjustAudioMixingPlayoutVolume(mNativeHandle, volume);
    }

    @Override
    public int adjustAudioMixingPublishVolume(int volume) {

        printfLog();
        return engineNative.nativeAdjustAudioMixingPublishVolume(mNativeHandle, volume);
    }

    @Override
    public int getAudioMixingPlayoutVolume() {

        printfLog();
        return engineNative.nativeGetAudioMixingPlayoutVolume(mNativeHandle);
    }

    @Override
    public int getAudioMixingPublishVolume() {

        printfLog();
        return engineNative.nativeGetAudioMixingPublishVolume(mNativeHandle);
    }

    @Override
    public int getAudioMixingDuration() {

        printfLog();
        return engineNative.nativeGetAudioMixingDuration(mNativeHandle);
    }

    @Override
    public int getAudioMixingCurrentPosition() {

        printfLog();
        return engineNative.nativeGetAudioMixingCurrentPosition(mNativeHandle);
    }

    @Override
    public int setAudioMixingPosition(int pos) {

        printfLog();
        return engineNative.nativeSetAudioMixingPosition(mNativeHandle, pos);
    }

    @Override
    public IAudioEffectManager getAudioEffectManager() {
        // The engine is its own effect manager, so effect calls use the same native handle as
        // everything else.
        return this;
    }

    @Override
    public int startAudioRecording(String filePath, int sampleRate, int quality) {

        printfLog();
        // Unlike startAudioMixing, the recording path goes to native code without asset
        // conversion.
        return engineNative.nativeStartAudioRecording(mNativeHandle, filePath, sampleRate, quality);
    }

    @Override
    public int stopAudioRecording() {

        printfLog();
        return engineNative.nativeStopAudioRecording(mNativeHandle);
    }

    @Override
    public int startEchoTest(int intervalInSeconds) {
        return 0;
    }

    @Override
    public int stopEchoTest() {
        return 0;
    }

    @Override
    public int enableLastmileTest() {
        return 0;
    }

    @Override
    public int disableLastmileTest() {
        return 0;
    }

    @Override
    public int startLastmileProbeTest(LastmileProbeConfig config) {
        return 0;
    }

    @Override
    public int stopLastmileProbeTest() {
        return 0;
    }

    @Override
    public int setVideoSource(IVideoSource source) {
        // A null source detaches the external source. Otherwise a new ExternalVideoSourceNative is
        // bound to the current native handle for each call. Both paths return 0.
        if (source == null) {
            // Detaching sends a null consumer with the first flag false, attaching sends true; the
            // other two flags are the same in both calls.
            engineNative.nativeSetExtVideoSource(mNativeHandle, null, false, false, true);
        }else{
            ExternalVideoSourceNative videoFrameConsumer = new ExternalVideoSourceNative(mNativeHandle);
            // The app's source is attached to the consumer before native code receives it.
            videoFrameConsumer.setVideoSource(source);
            engineNative.nativeSetExtVideoSource(mNativeHandle, videoFrameConsumer, true, false, true);
        }
        return 0;
    }

    @Override
    public int setLocalVideoRenderer(IVideoSink render) {

        printfLog();
        // The sink goes straight to native code; no Java-side reference is kept, unlike the views
        // built by setupLocalVideo.
        return engineNative.nativeAddLocalVideoRender(mNativeHandle, render, 0);
    }

    @Override
    public int setRemoteVideoRenderer(int uid, IVideoSink render) {

        printfLog();
        return engineNative.nativeAddRemoteVideoRender(mNativeHandle, uid, render, 0);
    }

    @Override
    public int setExternalAudioSink(boolean enabled, int sampleRate, int channels) {

        printfLog();
        return engineNative.nativeSetExternalAudioSink(mNativeHandle, enabled, sampleRate, channels);
    }

    @Override
    public int pullPlaybackAudioFrame(byte[] data, int length) {

        printfLog();
        // data and length pass unchecked; the buffer itself is handed to native code.
        return engineNative.nativePullAudioFrame(mNativeHandle, data, length);
    }

    @Override
    public int setExternalAudioSource(boolean enabled, int sampleRate, int channels) {
        // Cached even when enabled is false, because pushExternalAudioFrame reuses these values.
        this.mExAudioSampleRate = sampleRate;
        this.mExAudioChannels = channels;

        printfLog();
        // The native result is returned even though the cached values were already updated.
        return engineNative.nativeSetExternalAudioSource(mNativeHandle, enabled, sampleRate, channels);
    }

    /**
     * Frames are described with the rate and channel count from the last setExternalAudioSource
     * call. Both are 0 if it was never called.
     */
    @Override
    public int pushExternalAudioFrame(byte[] data, long timestamp) {

        printfLog();
        return engineNative.nativePushExternalAudioFrameRawData(mNativeHandle, data, timestamp,
                mExAudioSampleRate, mExAudioChannels);
    }

    @Override
    public void setExternalVideoSource(boolean enable, boolean useTexture, boolean push) {
        // Non-push mode is ignored entirely, and native code is always told push is true.
        if (!push) {
            return;
        }
        // enable and useTexture pass through; the push argument is always sent as true.
        engineNative.nativeEnableVideoSource(mNativeHandle, enable, useTexture, true);
    }

    @Override
    public boolean pushExternalVideoFrame(MetaVideoFrame frame) {
        // only formats 1 to 7 are accepted
        if(frame.format < 1 || frame.format >= 8){
            // Example: format 0 or 8 returns false without touching native code.
            return false;
        }

        printfLog();
        // Width is not passed separately; native code gets stride and height. The result is true
        // only when native code returns 0.
        return engineNative.deliverFrame(mNativeHandle,
                frame.buf,
                frame.stride,
                frame.height,
                frame.cropLeft,
                frame.cropTop,
                frame.cropRight,
                frame.cropBottom,
                frame.rotation,
                frame.timeStamp,
                frame.format) == 0;
    }

    @Override
    public boolean isTextureEncodeSupported() {
        // Texture encoding is reported as supported only when the recommended encoder type is 0.
        return DeviceUtils.getRecommendedEncoderType() == 0;
    }

    @Override
    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        // The observer is kept in the parameters and on engineNative before native registration,
        // so callbacks can find it.
        this.rtcEngineParameters.audioFrameObserver = observer;
        engineNative.setAudioFrameObserver(observer);

        printfLog();
        // A null observer is stored and forwarded like any other; nothing here filters it.
        return engineNative.nativeRegisterAudioFrameObserver(mNativeHandle, observer);
    }

    @Override
    public int registerVideoFrameObserver(IVideoFrameObserver observer) {
        this.rtcEngineParameters.videoFrameObserver = observer;
        // Same order as the audio observer: mirror, wrapper, then native registration.
        engineNative.setVideoFrameObserver(observer);

        printfLog();
        return engineNative.nativeRegisterVideoFrameObserver(mNativeHandle, observer);
    }

    @Override
    public int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {

        printfLog();
        return engineNative.nativeSetRecordingAudioFrameParameters(mNativeHandle, sampleRate, channel, mode, samplesPerCall);
    }

    @Override
    public int setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {

        printfLog();
        return engineNative.nativeSetPlaybackAudioFrameParameters(mNativeHandle, sampleRate, channel, mode, samplesPerCall);
    }

    @Override
    public int setMixedAudioFrameParameters(int sampleRate, int samplesPerCall) {

        printfLog();
        return engineNative.nativeSetMixedAudioFrameParameters(mNativeHandle, sampleRate, samplesPerCall);
    }

    @Override
    public int addVideoWatermark(String watermarkUrl, WatermarkOptions options) {

        printfLog();
        // Same asset-to-cache conversion as startAudioMixing, applied before the path is sent.
        String absWatermark = MetaUtils.convertAssets2CachePath(context, watermarkUrl);
        // options and both position rectangles must be non-null; visibleInPreview and the eight
        // coordinates go to native code as primitives.
        return engineNative.nativeAddVideoWatermark(mNativeHandle, absWatermark, options.visibleInPreview,
                options.positionInLandscapeMode.x, options.positionInLandscapeMode.y, options.positionInLandscapeMode.width, options.positionInLandscapeMode.height,
                options.positionInPortraitMode.x, options.positionInPortraitMode.y, options.positionInPortraitMode.width, options.positionInPortraitMode.height);
    }

    @Override
    public int clearVideoWatermarks() {

        printfLog();
        return engineNative.nativeClearVideoWatermarks(mNativeHandle);
    }

    @Override
    public int setRemoteUserPriority(int uid, int userPriority) {

        printfLog();
        return engineNative.nativeSetRemoteUserPriority(mNativeHandle, uid, userPriority);
    }

    @Override
    public int setLocalPublishFallbackOption(int option) {

        printfLog();
        return engineNative.nativeSetLocalPublishFallbackOption(mNativeHandle, option);
    }

    @Override
    public int setRemoteSubscribeFallbackOption(int option) {

        printfLog();
        return engineNative.nativeSetRemoteSubscribeFallbackOption(mNativeHandle, option);
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {

        printfLog();
        return engineNative.nativeEnableDualStreamMode(mNativeHandle, enabled);
    }

    @Override
    public int setRemoteVideoStreamType(int uid, int streamType) {

        printfLog();
        return engineNative.nativeSetRemoteVideoStreamType(mNativeHandle, uid, streamType);
    }

    @Override
    public int setRemoteDefaultVideoStreamType(int streamType) {

        printfLog();
        return engineNative.nativeSetRemoteDefaultVideoStreamType(mNativeHandle, streamType);
    }

    @Override
    public int setEncryptionSecret(String secret) {

        printfLog();
        return engineNative.nativeSetEncryptionSecret(mNativeHandle, secret);
    }

    @Override
    public int setEncryptionMode(String encryptionMode) {

        printfLog();
        return engineNative.nativeSetEncryptionMode(mNativeHandle, encryptionMode);
    }

    @Override
    public int addPublishStreamUrl(String url, boolean transcodingEnabled) {

        printfLog();
        return engineNative.nativeAddPublishStreamUrl(mNativeHandle, url, transcodingEnabled);
    }

    @Override
    public int removePublishStreamUrl(String url) {

        printfLog();
        return engineNative.nativeRemovePublishStreamUrl(mNativeHandle, url);
    }

    @Override
    public int setLiveTranscoding(LiveTranscoding transcoding) {

        printfLog();
        // A null transcoding returns -2. A user with width or height of 0 or less throws
        // IllegalArgumentException instead. Valid input is sent to native code as JSON.
        if(transcoding == null) return -2;
        // Every user is checked before anything is marshalled, so one bad size leaves native code
        // untouched.
        for (LiveTranscoding.TranscodingUser user : transcoding.getUsers()) {
            if (user.width <= 0 || user.height <= 0) {
                throw new IllegalArgumentException("transcoding user's width and height must be >0");
            }
        }

        // The marshaller only turns the transcoding object into the JSON text that the native call
        // takes.
        RtcEngineMessage.PLiveTranscoding transcodingMarshall = new RtcEngineMessage.PLiveTranscoding();
        return engineNative.nativeSetLiveTranscoding(mNativeHandle, transcodingMarshall.toJsonLiveTranscoding(transcoding));
    }

    @Override
    public int createDataStream(boolean reliable, boolean ordered) {

        printfLog();
        return engineNative.nativeCreateDataStream(mNativeHandle, reliable, ordered);
    }

    @Override
    public int sendStreamMessage(int streamId, byte[] data) {

        printfLog();
        // data is passed as given; no size check happens here.
        return engineNative.nativeSendStreamMessage(mNativeHandle, streamId, data);
    }

    @Override
    public int sendMetadata(byte[] metadata, int uid, long timeStampMs) {

        printfLog();
        // metadata, uid and timestamp reach native code unchanged.
        return engineNative.nativeSendMetadata(mNativeHandle, metadata, uid, timeStampMs);
    }

    @Override
    public int switchCamera() {

        printfLog();
        return engineNative.nativeSwitchCamera(mNativeHandle);
    }

    @Override
    public boolean isCameraZoomSupported() {

        printfLog();
        return engineNative.nativeIsCameraZoomSupported(mNativeHandle);
    }

    @Override
    public boolean isCameraTorchSupported() {

        printfLog();
        return engineNative.nativeIsCameraTorchSupported(mNativeHandle);
    }

    @Override
    public boolean isCameraFocusSupported() {

        printfLog();
        return engineNative.nativeIsCameraFocusSupported(mNativeHandle);
    }

    @Override
    public boolean isCameraExposurePositionSupported() {

        printfLog();
        return engineNative.nativeIsCameraExposurePositionSupported(mNativeHandle);
    }

    @Override
    public boolean isCameraAutoFocusFaceModeSupported() {

        printfLog();
        return engineNative.nativeIsCameraAutoFocusFaceModeSupported(mNativeHandle);
    }

    @Override
    public int enableFaceDetection(boolean enabled) {

        printfLog();
        return engineNative.nativeEnableFaceDetection(mNativeHandle, enabled);
    }

    @Override
    public int setCameraZoomFactor(float factor) {

        printfLog();
        // factor is not compared with getCameraMaxZoomFactor here; native code gets it as given.
        return engineNative.nativeSetCameraZoomFactor(mNativeHandle, factor);
    }

    @Override
    public float getCameraMaxZoomFactor() {

        printfLog();
        return engineNative.nativeGetCameraMaxZoomFactor(mNativeHandle);
    }

    @Override
    public int setCameraFocusPositionInPreview(float positionX, float positionY) {

        printfLog();
        return engineNative.nativeSetCameraFocusPositionInPreview(mNativeHandle, positionX, positionY);
    }

    @Override
    public int setCameraExposurePosition(float positionXinView, float positionYinView) {

        printfLog();
        return engineNative.nativeSetCameraExposurePosition(mNativeHandle, positionXinView, positionYinView);
    }

    @Override
    public int setCameraTorchOn(boolean isOn) {

        printfLog();
        return engineNative.nativeSetCameraTorchOn(mNativeHandle, isOn);
    }

    @Override
    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) {

        printfLog();
        return engineNative.nativeSetCameraAutoFocusFaceModeEnabled(mNativeHandle, enabled);
    }

    @Override
    public String getCallId() {

        printfLog();
        return engineNative.nativeGetCallId(mNativeHandle);
    }

    @Override
    public int rate(String callId, int rating, String description) {

        printfLog();
        return engineNative.nativeRate(mNativeHandle, callId, rating, description);
    }

    @Override
    public int complain(String callId, String description) {

        printfLog();
        return engineNative.nativeComplain(mNativeHandle, callId, description);
    }

    @Override
    public int setLogFile(String filePath) {

        printfLog();
        return engineNative.nativeSetLogFile(mNativeHandle, filePath);
    }

    @Override
    public int setLogFilter(int filter) {

        printfLog();
        return engineNative.nativeSetLogFilter(mNativeHandle, filter);
    }

    @Override
    public int setLogFileSize(int size) {

        printfLog();
        return engineNative.nativeSetLogFileSize(mNativeHandle, size);
    }

    @Override
    public long getNativeHandle() {
        return mNativeHandle;
    }

    @Override
    public void addHandler(IRtcEngineEventHandler handler) {
        // Null handlers are ignored. Duplicates are not filtered, and each copy is called.
        if (handler != null) {
            engineEventHandlers.add(handler);
        }
    }

    @Override
    public void removeHandler(final IRtcEngineEventHandler handler) {
        // Removes only the first occurrence of the handler.
        engineEventHandlers.remove(handler);
    }

    /**
     * Every top-level JSON key is copied into MetaRtcConfig.androidParameters even without an
     * engine. Malformed JSON is only logged, and the raw string is still cached or forwarded. With
     * no engine, the string is queued in defaultParameters, which the constructor clears after
     * native initialize, and 0 is returned.
     */
    public static int setParameters(String parameters,RtcEngineImp rtcEngineImp) {
        try {
            // Values keep their JSON types. Example: {"a":1,"b":{"c":2}} stores key a as an
            // Integer and key b as a JSONObject.
            JSONObject json = new JSONObject(parameters);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = json.get(key);
                MetaRtcConfig.androidParameters.put(key,value);
                Logging.d(TAG, "setParameters:  key = " + key + ", value = " + value);
            }
        }catch(Exception e) {
            // Parse errors come from the JSONObject constructor before any key is stored, so
            // malformed text adds nothing to androidParameters.
            Logging.e(TAG,"setParameters error : "+e);
        }

        // Static, so parameters can be given before an engine exists; the caller passes null in
        // that case.
        if(rtcEngineImp == null) {
            Logging.d(TAG, "setParameters:  <default> " + parameters);
            //----cache parameter-----
            MetaRtcConfig.defaultParameters.add(parameters);
            return 0;
        } else {
            Logging.i(TAG, "setParameters:  <normal> " + parameters);
            // Reads the engine's private native wrapper and handle, reachable because this static
            // method belongs to the same class.
            return rtcEngineImp.engineNative.nativeSetParameters(rtcEngineImp.mNativeHandle, parameters);
        }
    }

    @Override
    public String getParameter(String parameter, String parameters) {
        return engineNative.nativeGetParameter(mNativeHandle, parameter, parameters);
    }

    @Override
    public int registerMediaMetadataObserver(IMetadataObserver observer, int type) {
        this.rtcEngineParameters.metadataObserver = observer;
        // Same mirror, wrapper, native order as the frame observers; type goes only to native
        // code.
        engineNative.setMetadataObserver(observer);

        printfLog();
        return engineNative.nativeRegisterMediaMetadataObserver(mNativeHandle, observer, type);
    }

    @Override
    public int startDumpVideoReceiveTrack(int uid, String dumpFileName){

        printfLog();
        return engineNative.nativeStartDumpVideoReceiveTrack(mNativeHandle, uid,dumpFileName);
    }

    @Override
    public int stopDumpVideoReceiveTrack(){

        printfLog();
        return engineNative.nativeStopDumpVideoReceiveTrack(mNativeHandle);
    }

    /**
     * Returns the already-initialized channel for this id if one exists, checking the default
     * channel first and then rtcChannels. Otherwise it creates a native channel. Creation happens
     * under the lock, so two threads asking for the same id do not both create one. A null or
     * empty id, or a native handle of 0, yields null.
     */
    @Override
    public RtcChannel createRtcChannel(String channelId) {
        if (channelId == null || channelId.length() <= 0) {
            return null;
        }
        synchronized (this) {
            if (mDefaultRtcChannel != null) {
                // A default channel with the same id is reused only once initialized; otherwise
                // the search moves on.
                if (channelId.equals(mDefaultRtcChannel.channelId()) && mDefaultRtcChannel.isInitialized()) {
                    // Returned only when its id matches and it is initialized, so a default slot
                    // left unbound after a failed join is passed over.
                    return mDefaultRtcChannel;
                }
            }
            // A list entry with a matching id that is not initialized is skipped, so a new native
            // channel is created and added beside it.
            for (RtcChannelImpl rtc : rtcChannels) {
                if (rtc.channelId() != null && rtc.channelId().equals(channelId)) {
                    if (rtc.isInitialized()) {
                        return rtc;
                    }
                }
            }

            // Native creation runs while this lock is held.
            long rtcChannelHandle = engineNative.nativeCreateRtcChannel(mNativeHandle, channelId);
            // A 0 handle adds nothing to the list and returns null.
            if(rtcChannelHandle != 0) {
                RtcChannelImpl rtcChannel = new RtcChannelImpl();
                // Bound to this engine and its handle before being added, so onChannelEvent only
                // finds it once it is bound.
                rtcChannel.initialize(this, rtcChannelHandle);
                rtcChannels.add(rtcChannel);
                return rtcChannel;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns -102 for a null or empty id, and -5 for the default channel's id. An id not in
     * rtcChannels returns 0. Otherwise it returns the native release result.
     */
    public int destroyRtcChannel(String channelId) {
        if (channelId == null || channelId.length() <= 0) {
            return -102;
        }
        synchronized (this) {
            if (mDefaultRtcChannel != null) {
                if (channelId.equals(mDefaultRtcChannel.channelId())) {
                    return -5;
                }
            }
            for (RtcChannelImpl rtc : rtcChannels) {
                if (rtc.channelId() != null && rtc.channelId().equals(channelId)) {
                    // Released under the lock. The native result is returned, and the channel
                    // leaves the list whatever that result is.
                    int ret = engineNative.nativeRtcChannelRelease(rtc.getNativeHandle());
                    // Removing from the Vector while iterating it is safe only because the method
                    // returns right after the removal.
                    rtcChannels.remove(rtc);
                    return ret;
                }
            }
        }
        return 0;
    }

    /**
     * Snaps a device orientation in degrees to the nearest multiple of 90. Calls within 100 ms of
     * the last evaluated one are ignored.
     */
    private void setDeviceOrientation(int orientation) {
        long now = System.currentTimeMillis();
        // Example: calls at 1000 ms and 1050 ms. The second returns here without moving the
        // timestamp, so a third at 1120 ms is measured from 1000 and passes.
        if (now - lastOrientationTs < 100) {
            return;
        }

        // Rounds to the nearest quarter turn and folds 360 to 0. For example, 100 gives
        // round(1.11) = 1, so 90. 350 gives round(3.89) = 4, so 360 % 360 = 0.
        int newori = (int) Math.round(orientation / 90.0);
        newori = (newori * 90) % 360;
        int update = 0;
        // update 1 means within 20 degrees of the snapped value and update 2 means within 40;
        // otherwise nothing changes. 100 is 10 away from 90, giving 1. 125 is 35 away from 90,
        // giving 2.
        if (Math.abs(newori - orientation) < 20) {
            update = 1;
        } else if (Math.abs(newori - orientation) < 40) {
            update = 2;
        }
        // Near a full turn the snapped value is 0 but the raw angle is close to 360, so the
        // distance is measured to 360 instead. 350 is 10 away, giving 1.
        if (newori == 0 && orientation > 180) {
            if (360 - orientation < 20) {
                update = 1;
            } else if (360 - orientation < 40) {
                update = 2;
            }
        }

        if (update > 0) {
            try {

                final Camera.CameraInfo info = new Camera.CameraInfo();

                int cameraOrientation = info.orientation;

                int totalCameraRotation = 0;

                int cameraRotation = update == 1 ? newori : (newori + 5);

                if (totalCameraRotation != totalRotation) {

                }
                totalRotation = totalCameraRotation;
            } catch (Exception e) {
                Logging.e(TAG, "Unable to get camera info, ", e);
            }
        }
        // The timestamp moves on after every evaluated call, even when update is 0. The next call
        // within 100 ms is therefore dropped.
        lastOrientationTs = now;
    }

    /**
     * IAudioEffectManager implementation.
     */

    @Override
    public double getEffectsVolume() {

        printfLog();
        return engineNative.nativeGetEffectsVolume(mNativeHandle);
    }

    @Override
    public int setEffectsVolume(double volume) {

        printfLog();
        return engineNative.nativeSetEffectsVolume(mNativeHandle, volume);
    }

    @Override
    public int setVolumeOfEffect(int soundId, double volume) {

        printfLog();
        return engineNative.nativeSetVolumeOfEffect(mNativeHandle, soundId, volume);
    }

    @Override
    public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain,
                          boolean publish) {

        printfLog();
        // filePath goes to native code as given, without the asset conversion that
        // startAudioMixing applies.
        return engineNative.nativePlayEffect(mNativeHandle, soundId, filePath, loopCount, pitch, pan, gain, publish);
    }

    @Override
    public int stopEffect(int soundId) {

        printfLog();
        return engineNative.nativeStopEffect(mNativeHandle, soundId);
    }

    @Override
    public int stopAllEffects() {

        printfLog();
        return engineNative.nativeStopAllEffects(mNativeHandle);
    }

    @Override
    public int preloadEffect(int soundId, String filePath) {

        printfLog();
        // Same raw path handling as playEffect.
        return engineNative.nativePreloadEffect(mNativeHandle, soundId, filePath);
    }

    @Override
    public int unloadEffect(int soundId) {

        printfLog();
        return engineNative.nativeUnloadEffect(mNativeHandle, soundId);
    }

    @Override
    public int pauseEffect(int soundId) {

        printfLog();
        return engineNative.nativePauseEffect(mNativeHandle, soundId);
    }

    @Override
    public int pauseAllEffects() {

        printfLog();
        return engineNative.nativePauseAllEffects(mNativeHandle);
    }

    @Override
    public int resumeEffect(int soundId) {

        printfLog();
        return engineNative.nativeResumeEffect(mNativeHandle, soundId);
    }

    @Override
    public int resumeAllEffects() {

        printfLog();
        return engineNative.nativeResumeAllEffects(mNativeHandle);
    }

    /**
     * The RtcStats object is created lazily and then reused. Every leave and stats event
     * overwrites it and hands the same instance to the handlers.
     */
    public IRtcEngineEventHandler.RtcStats getRtcStats() {
        if (rtcStats == null) {
            rtcStats = new IRtcEngineEventHandler.RtcStats();
        }
        return rtcStats;
    }

    /**
     * Sends the route change through the normal engine event path as type 14032, so it reaches the
     * same handler loop and speaker-status filter. Exceptions are logged and not rethrown.
     */
    private void notifyAudioRoutingChanged(final int audioRoute){
        try{
            // Only arg1 is set; the route case in handleEvent reads extraInfo.arg1, not the data
            // bytes.
            RtcEngineEvent.EventInfo eventInfo = new RtcEngineEvent.EventInfo();
            eventInfo.arg1 = audioRoute;
            // audio route changed event
            onHandleEvent(RtcEngineEvent.EvtType.EVT_AUDIO_ROUTE_CHANGED,eventInfo);
        }catch (Exception e){
            // Only the message is logged, not the stack trace.
            Logging.e(TAG,"failed to notifyAudioRoutingChanged ,"+e.getMessage());
        }
    }

    /**
     * Copies a native stats record into the single shared RtcStats object. The method is
     * synchronized, so two stats events never interleave their field writes. The short casts keep
     * only the low 16 bits; a rate of 40000 becomes -25536.
     */
    public synchronized void updateRtcStats(RtcEngineMessage.PMediaResRtcStats resStat) {
        IRtcEngineEventHandler.RtcStats rtcStats = getRtcStats();
        if (rtcStats != null) {
            // Duration and byte counters are copied without narrowing.
            rtcStats.duration = resStat.totalDuration;
            rtcStats.txBytes = resStat.totalTxBytes;
            rtcStats.rxBytes = resStat.totalRxBytes;
            rtcStats.txAudioBytes = resStat.txAudioBytes;
            rtcStats.txVideoBytes = resStat.txVideoBytes;
            rtcStats.rxAudioBytes = resStat.rxAudioBytes;
            rtcStats.rxVideoBytes = resStat.rxVideoBytes;

            rtcStats.txKBitRate = (short) resStat.txKBitRate;
            rtcStats.rxKBitRate = (short) resStat.rxKBitRate;
            rtcStats.txAudioKBitRate = (short) resStat.txAudioKBitRate;
            rtcStats.rxAudioKBitRate = (short) resStat.rxAudioKBitRate;
            rtcStats.txVideoKBitRate = (short) resStat.txVideoKBitRate;
            rtcStats.rxVideoKBitRate = (short) resStat.rxVideoKBitRate;

            rtcStats.lastmileDelay = (short) resStat.lastmileDelay;
            rtcStats.txPacketLossRate = (short)resStat.txPacketLossRate;
            rtcStats.rxPacketLossRate =  (short)resStat.rxPacketLossRate;

            // User list and channel user count are copied as they are.
            rtcStats.users = resStat.users;
            rtcStats.channelUserCount = resStat.channelUserCount;

            // The native values are divided by 100, so 1234 becomes 12.34.
            rtcStats.cpuTotalUsage = resStat.cpuTotalUsage / 100D;
            rtcStats.cpuAppUsage = resStat.cpuAppUsage / 100D;
            // gatewayRtt and the memory figures are copied without casts or scaling, unlike the
            // bit rates and CPU values.
            rtcStats.gatewayRtt = resStat.gatewayRtt;
            rtcStats.memoryAppUsageRatio = resStat.memoryAppUsageRatio;
            rtcStats.memoryTotalUsageRatio = resStat.memoryTotalUsageRatio;
            rtcStats.memoryAppUsageInKbytes = resStat.memoryAppUsageInKbytes;
        }
    }

    /**
     * Turns one native event into a call on one engine handler, unmarshalling the payload into the
     * matching RtcEngineMessage type first. A null handler is skipped, and event types without a
     * case are dropped. For types 1101 and 14000 the handler is cast to IRtcEngineEventHandlerEx.
     * A handler that does not implement it throws ClassCastException there. onHandleEvent catches
     * that outside its loop, so handlers after it in the list miss that event.
     */
    private void handleEvent(int evtType, byte[] data, RtcEngineEvent.EventInfo extraInfo, IRtcEngineEventHandler handler) {
        if (handler == null) {
            return;
        }

        switch (evtType) {
            case RtcEngineEvent.EvtType.EVT_ERROR: {
                RtcEngineMessage.PError pError = new RtcEngineMessage.PError();
                pError.unmarshall(data);
                handler.onError(pError.err);
            }
            break;
            // Decoded exactly like errors; only the callback differs.
            case RtcEngineEvent.EvtType.EVT_WARNING: {
                RtcEngineMessage.PError pError = new RtcEngineMessage.PError();
                pError.unmarshall(data);
                handler.onWarning(pError.err);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_MEDIA_ENGINE_LOAD_SUCCESS:
                handler.onMediaEngineLoadSuccess();
                break;
            case RtcEngineEvent.EvtType.EVT_MEDIA_ENGINE_START_CALL_SUCCESS:
                handler.onMediaEngineStartCallSuccess();
                break;
            case RtcEngineEvent.EvtType.EVT_TRANSPORT_QUALITY: {
                RtcEngineMessage.PMediaResTransportQuality tq = new RtcEngineMessage.PMediaResTransportQuality();
                tq.unmarshall(data);
                // isAudio chooses which transport-quality callback gets the same four decoded
                // values.
                if (tq.isAudio) {
                    ((IRtcEngineEventHandlerEx) handler).onAudioTransportQuality(tq.peer_uid, tq.bitrate, tq.delay, tq.lost);
                } else {
                    ((IRtcEngineEventHandlerEx) handler).onVideoTransportQuality(tq.peer_uid, tq.bitrate, tq.delay, tq.lost);
                }
            }
            break;
            case RtcEngineEvent.EvtType.EVT_AUDIO_QUALITY: {
                RtcEngineMessage.PMediaResAudioQuality audioEvent = new RtcEngineMessage.PMediaResAudioQuality();
                audioEvent.unmarshall(data);
                handler.onAudioQuality(audioEvent.peer_uid, audioEvent.quality, audioEvent.delay, audioEvent.lost);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_AUDIO_MIXING_STATE_CHANGED: {
                RtcEngineMessage.PMediaEngineEvent pMediaEngineEvent = new RtcEngineMessage.PMediaEngineEvent();
                pMediaEngineEvent.unmarshall(data);
                // The inner switch has only a default branch, so every code reaches
                // onAudioMixingStateChanged; the code itself is not passed on.
                switch (pMediaEngineEvent.code) {
                    default:
                        handler.onAudioMixingStateChanged(pMediaEngineEvent.state, pMediaEngineEvent.reason);
                        break;
                }
            }
            break;
            case RtcEngineEvent.EvtType.EVT_API_CALL_EXECUTED:
                onApiCallExecuted(data, handler);
                break;
            case RtcEngineEvent.EvtType.EVT_REQUEST_TOKEN:
                handler.onRequestToken();
                break;
            case RtcEngineEvent.EvtType.EVT_CLIENT_ROLE_CHANGED: {
                RtcEngineMessage.PClientRoleChanged pcrc = new RtcEngineMessage.PClientRoleChanged();
                pcrc.unmarshall(data);
                handler.onClientRoleChanged(pcrc.oldRole, pcrc.newRole);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_TRANSCODING_UPDATED:
                handler.onTranscodingUpdated();
                break;
            case RtcEngineEvent.EvtType.EVT_STREAM_INJECTED_STATUS: {
                RtcEngineMessage.PStreamInjectedStatus sis = new RtcEngineMessage.PStreamInjectedStatus();
                sis.unmarshall(data);
                handler.onStreamInjectedStatus(sis.url, sis.uid, sis.status);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_TOKEN_PRIVILEGE_WILL_EXPIRE: {
                RtcEngineMessage.PPrivilegeWillExpire ppwe = new RtcEngineMessage.PPrivilegeWillExpire();
                ppwe.unmarshall(data);
                handler.onTokenPrivilegeWillExpire(ppwe.token);
                // This break sits inside the block and ends the case just like the breaks placed
                // after the other blocks.
                break;
            }
            case RtcEngineEvent.EvtType.EVT_LOCAL_VIDEO_STATE_CHANGED: {
                RtcEngineMessage.PMediaResLocalVideoStateChanged lvsc = new RtcEngineMessage.PMediaResLocalVideoStateChanged();
                lvsc.unmarshall(data);
                handler.onLocalVideoStateChanged(lvsc.localVideoState, lvsc.error);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_RTMP_STREAMING_STATE_CHANGED: {
                RtcEngineMessage.PRtmpStreamingState rtmpState = new RtcEngineMessage.PRtmpStreamingState();
                rtmpState.unmarshall(data);
                handler.onRtmpStreamingStateChanged(rtmpState.url, rtmpState.state, rtmpState.error);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_SETUP_TIME: {
                RtcEngineMessage.MediaResSetupTime msetupTime = new RtcEngineMessage.MediaResSetupTime();
                // The payload is decoded, but no handler callback follows.
                msetupTime.unmarshall(data);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_JOIN_CHANNEL: {
                RtcEngineMessage.PMediaResJoinMedia joinEvent = new RtcEngineMessage.PMediaResJoinMedia();
                joinEvent.unmarshall(data);
                // The uid from the join event replaces the uid that was passed to joinChannel.
                localUserId = joinEvent.uid;
                // firstSuccess tells a first join from a rejoin after reconnecting.
                if (joinEvent.firstSuccess) {
                    handler.onJoinChannelSuccess(joinEvent.channel, joinEvent.uid, joinEvent.elapsed);
                } else {
                    handler.onRejoinChannelSuccess(joinEvent.channel, joinEvent.uid, joinEvent.elapsed);
                }
            }
            break;
            case RtcEngineEvent.EvtType.EVT_LEAVE_CHANNEL: {
                // On leave, the audio mode is set to MODE_IN_CALL on the main thread before the
                // stats are delivered.
                ThreadUtils.postMainThread(()->{
                    if(metaRTCAudioManager != null){
                        metaRTCAudioManager.setMode(AudioManager.MODE_IN_CALL);
                    }
                });
                // handleEvent runs once per handler, so with three handlers the mode task is
                // posted three times and the stats are decoded and copied three times, all into
                // the one shared RtcStats.
                RtcEngineMessage.PMediaResRtcStats resStat = new RtcEngineMessage.PMediaResRtcStats();
                resStat.unmarshall(data);

                // Stats are refreshed before the callback so the handler sees this event's values.
                updateRtcStats(resStat);

                // Each handler receives the same RtcStats instance; a later stats event overwrites
                // what it holds.
                handler.onLeaveChannel(getRtcStats());
            }
            break;
            case RtcEngineEvent.EvtType.EVT_NETWORK_QUALITY: {
                RtcEngineMessage.PMediaResNetworkQuality mres = new RtcEngineMessage.PMediaResNetworkQuality();
                mres.unmarshall(data);
                handler.onNetworkQuality(mres.uid, mres.txQuality, mres.rxQuality);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_USER_OFFLINE: {
                RtcEngineMessage.PMediaResUserOfflineEvent euo = new RtcEngineMessage.PMediaResUserOfflineEvent();
                euo.unmarshall(data);
                handler.onUserOffline(euo.uid, euo.reason);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_RTC_STATS: {
                RtcEngineMessage.PMediaResRtcStats resStat = new RtcEngineMessage.PMediaResRtcStats();
                resStat.unmarshall(data);
                // Copied per handler into the shared object, as in the leave case.
                updateRtcStats(resStat);
                handler.onRtcStats(getRtcStats());
            }
            break;
            case RtcEngineEvent.EvtType.EVT_USER_JOINED: {
                RtcEngineMessage.PMediaResUserJoinedEvent euj = new RtcEngineMessage.PMediaResUserJoinedEvent();
                euj.unmarshall(data);
                handler.onUserJoined(euj.uid, euj.elapsed);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_USER_MUTE_AUDIO: {
                RtcEngineMessage.PMediaResUserState mres = new RtcEngineMessage.PMediaResUserState();
                mres.unmarshall(data);
                handler.onUserMuteAudio(mres.uid, mres.state);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_USER_MUTE_VIDEO: {
                RtcEngineMessage.PMediaResUserState mres = new RtcEngineMessage.PMediaResUserState();
                mres.unmarshall(data);
                handler.onUserMuteVideo(mres.uid, mres.state);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_USER_ENABLE_VIDEO: {
                RtcEngineMessage.PMediaResUserState mres = new RtcEngineMessage.PMediaResUserState();
                mres.unmarshall(data);
                handler.onUserEnableVideo(mres.uid, mres.state);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_LASTMILE_QUALITY: {
                RtcEngineMessage.PMediaResLastmileQuality mres = new RtcEngineMessage.PMediaResLastmileQuality();
                mres.unmarshall(data);
                handler.onLastmileQuality(mres.quality);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_AUDIO_EFFECT_FINISHED: {
                RtcEngineMessage.PMediaResAudioEffectFinished pmres = new RtcEngineMessage.PMediaResAudioEffectFinished();
                pmres.unmarshall(data);
                handler.onAudioEffectFinished(pmres.soundId);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_USER_ENABLE_LOCAL_VIDEO: {
                RtcEngineMessage.PMediaResUserState mres = new RtcEngineMessage.PMediaResUserState();
                mres.unmarshall(data);
                handler.onUserEnableLocalVideo(mres.uid, mres.state);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_LASTMILE_PROBE_RESULT: {
                RtcEngineMessage.PMediaResLastmileProbeResult probResult = new RtcEngineMessage.PMediaResLastmileProbeResult();
                probResult.unmarshall(data);
                // A fresh result object is built for each handler, so handlers do not share it,
                // unlike RtcStats.
                IRtcEngineEventHandler.LastmileProbeResult result = new IRtcEngineEventHandler.LastmileProbeResult();
                result.state = probResult.state;
                result.rtt = probResult.rtt;
                result.uplinkReport.packetLossRate = probResult.uplinkReport.packetLossRate;
                result.uplinkReport.jitter = probResult.uplinkReport.jitter;
                result.uplinkReport.availableBandwidth = probResult.uplinkReport.availableBandwidth;
                result.downlinkReport.packetLossRate = probResult.downlinkReport.packetLossRate;
                result.downlinkReport.jitter = probResult.downlinkReport.jitter;
                result.downlinkReport.availableBandwidth = probResult.downlinkReport.availableBandwidth;

                handler.onLastmileProbeResult(result);
            }
            break;
            // The raw bytes go to the handler without decoding.
            case RtcEngineEvent.EvtType.EVT_RECAP: {
                ((IRtcEngineEventHandlerEx) handler).onRecap(data);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_AUDIO_VOLUME_INDICATION:
                // Decoding and the empty-speaker case are handled in onSpeakersReport.
                onSpeakersReport(data, handler);
                break;
            case RtcEngineEvent.EvtType.EVT_FIRST_REMOTE_VIDEO_FRAME: {
                onFirstRemoteVideoFrame(data, handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_LOCAL_VIDEO_STATS: {
                onLocalVideoStat(data, handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_REMOTE_VIDEO_STATS: {
                onRemoteVideoStat(data, handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_FIRST_LOCAL_VIDEO_FRAME: {
                onFirstLocalVideoFrame(data, handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_FIRST_REMOTE_VIDEO_DECODED: {
                onFirstRemoteVideoDecoded(data, handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_CONNECTION_LOST:
                handler.onConnectionLost();
                break;
            case RtcEngineEvent.EvtType.EVT_STREAM_MESSAGE:
                onStreamMessage(data, handler);
                break;
            case RtcEngineEvent.EvtType.EVT_CONNECTION_INTERRUPTED:
                handler.onConnectionInterrupted();
                break;
            case RtcEngineEvent.EvtType.EVT_STREAM_MESSAGE_ERROR:
                onStreamMessageError(data, handler);
                break;
            case RtcEngineEvent.EvtType.EVT_VIDEO_SIZE_CHANGED: {
                onVideoSizeChanged(data,handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_FIRST_LOCAL_AUDIO_FRAME: {
                onFirstLocalAudioFrame(data, handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_FIRST_REMOTE_AUDIO_FRAME: {
                onFirstRemoteAudioFrame(data, handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_ACTIVE_SPEAKER: {
                RtcEngineMessage.PActiveSpeaker eas = new RtcEngineMessage.PActiveSpeaker();
                eas.unmarshall(data);
                handler.onActiveSpeaker(eas.uid);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_CONNECTION_BANNED:
                handler.onConnectionBanned();
                break;
            case RtcEngineEvent.EvtType.EVT_CAMERA_FOCUS_AREA_CHANGED: {
                onCameraFocusAreaChanged(data, handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_LOCAL_PUBLISH_FALLBACK_TO_AUDIO_ONLY: {
                RtcEngineMessage.PLocalFallbackStatus lfs = new RtcEngineMessage.PLocalFallbackStatus();
                lfs.unmarshall(data);
                handler.onLocalPublishFallbackToAudioOnly(lfs.state);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_REMOTE_SUBSCRIBE_FALLBACK_TO_AUDIO_ONLY: {
                RtcEngineMessage.PMediaResUserState erfsc = new RtcEngineMessage.PMediaResUserState();
                erfsc.unmarshall(data);
                handler.onRemoteSubscribeFallbackToAudioOnly(erfsc.uid, erfsc.state);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_USER_TRANSPORT_STATS: {
                RtcEngineMessage.PUserTransportStat ts = new RtcEngineMessage.PUserTransportStat();
                ts.unmarshall(data);
                if (ts.isAudio) {
                    handler.onRemoteAudioTransportStats(ts.peer_uid, ts.delay, ts.lost, ts.rxKBitRate);
                } else {
                    handler.onRemoteVideoTransportStats(ts.peer_uid, ts.delay, ts.lost, ts.rxKBitRate);
                }
            }
            break;
            case RtcEngineEvent.EvtType.EVT_CONNECTION_STATE_CHANGED: {
                RtcEngineMessage.PConnectionState cs = new RtcEngineMessage.PConnectionState();
                cs.unmarshall(data);
                handler.onConnectionStateChanged(cs.state, cs.reason);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_CAMERA_EXPOSURE_AREA_CHANGED: {
                onCameraExposureAreaChanged(data, handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_REMOTE_AUDIO_STATS: {
                onRemoteAudioStat(data, handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_NETWORK_TYPE_CHANGED: {
                RtcEngineMessage.PNetworkTypeChanged ntc = new RtcEngineMessage.PNetworkTypeChanged();
                ntc.unmarshall(data);
                handler.onNetworkTypeChanged(ntc.type);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_AUDIO_ROUTE_CHANGED:
                // The route is read from extraInfo.arg1, not from data. With an audio manager
                // present, delivery depends on querySpeakerStatus. Without one, it is always
                // delivered.
                if (metaRTCAudioManager != null) {
                    int routing = metaRTCAudioManager.querySpeakerStatus();
                    // the route change is only reported for speaker status 1 or 2
                    if (routing == 1 || routing == 2) {
                        handler.onAudioRouteChanged(extraInfo.arg1);
                    }
                } else {
                    handler.onAudioRouteChanged(extraInfo.arg1);
                }
                break;
            case RtcEngineEvent.EvtType.EVT_FIRST_REMOTE_AUDIO_DECODED: {
                RtcEngineMessage.PMediaResFirstRemoteAudioDecoded frad = new RtcEngineMessage.PMediaResFirstRemoteAudioDecoded();
                frad.unmarshall(data);
                handler.onFirstRemoteAudioDecoded(frad.uid, frad.elapsed);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_LOCAL_USER_REGISTERED: {
                RtcEngineMessage.PUserAccountInfo uai = new RtcEngineMessage.PUserAccountInfo();
                uai.unmarshall(data);
                handler.onLocalUserRegistered(uai.uid, uai.userAccount);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_USER_INFO_UPDATED: {
                RtcEngineMessage.PUserAccountInfo uiu = new RtcEngineMessage.PUserAccountInfo();
                uiu.unmarshall(data);

                // A new UserInfo per handler carries only the uid and account from the event.
                UserInfo ui = new UserInfo();
                ui.uid = uiu.uid;
                ui.userAccount = uiu.userAccount;

                handler.onUserInfoUpdated(uiu.uid, ui);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_REMOTE_VIDEO_STATE_CHANGED: {
                onRemoteVideoStateChangedExt(data, handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_CHANNEL_MEDIA_RELAY_STATE_CHANGED: {
                onChannelMediaRelayStateChanged(data, handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_CHANNEL_MEDIA_RELAY_EVENT: {
                onChannelMediaRelayEvent(data, handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_REMOTE_AUDIO_STATE_CHANGED: {
                onRemoteAudioStateChanged(data, handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_LOCAL_AUDIO_STATS: {
                onLocalAudioStat(data, handler);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_LOCAL_AUDIO_STATE_CHANGED: {
                RtcEngineMessage.PMediaResLocalAudioStateChanged mres = new RtcEngineMessage.PMediaResLocalAudioStateChanged();
                mres.unmarshall(data);
                handler.onLocalAudioStateChanged(mres.state, mres.error);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_PARAMETERS_RESPONSE: {
                RtcEngineMessage.PParametersResponse ppre = new RtcEngineMessage.PParametersResponse();
                ppre.unmarshall(data);

                int command = 0;
                try {
                    // optInt gives 0 when "cmd" is missing. An unparsable response is logged, and
                    // the handler still gets it with command 0.
                    JSONObject json = new JSONObject(ppre.response);
                    command = json.optInt("cmd");
                } catch (Exception e) {
                    Logging.e(TAG, "EVT_PARAMETERS_RESPONSE: " + e);
                }

                Logging.v(TAG, "EVT_PARAMETERS_RESPONSE: " + ppre.response);
                // The handler always gets the raw response text next to the extracted command.
                handler.onParametersResponse(command, ppre.response);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Same decoding for a per-channel handler, but covering only the event types that apply to a
     * channel; the rest are dropped. A null handler or channel is ignored.
     */
    protected void handleChannelEvent(int evtType, byte[] data,
                                      IRtcChannelEventHandler channelEventHandler, RtcChannelImpl imp) {
        if (channelEventHandler == null || imp == null) {
            return;
        }
        switch (evtType) {
            case RtcEngineEvent.EvtType.EVT_ERROR: {
                RtcEngineMessage.PError pError = new RtcEngineMessage.PError();
                pError.unmarshall(data);
                channelEventHandler.onChannelError(imp, pError.err);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_WARNING: {
                RtcEngineMessage.PError pError = new RtcEngineMessage.PError();
                pError.unmarshall(data);
                channelEventHandler.onChannelWarning(imp, pError.err);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_REQUEST_TOKEN:
                channelEventHandler.onRequestToken(imp);
                break;
            case RtcEngineEvent.EvtType.EVT_CLIENT_ROLE_CHANGED: {
                RtcEngineMessage.PClientRoleChanged pcrc = new RtcEngineMessage.PClientRoleChanged();
                pcrc.unmarshall(data);
                channelEventHandler.onClientRoleChanged(imp, pcrc.oldRole, pcrc.newRole);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_TRANSCODING_UPDATED:
                channelEventHandler.onTranscodingUpdated(imp);
                break;
            case RtcEngineEvent.EvtType.EVT_STREAM_INJECTED_STATUS: {
                RtcEngineMessage.PStreamInjectedStatus sis = new RtcEngineMessage.PStreamInjectedStatus();
                sis.unmarshall(data);
                channelEventHandler.onStreamInjectedStatus(imp, sis.url, sis.uid, sis.status);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_TOKEN_PRIVILEGE_WILL_EXPIRE: {
                RtcEngineMessage.PPrivilegeWillExpire ppwe = new RtcEngineMessage.PPrivilegeWillExpire();
                ppwe.unmarshall(data);
                channelEventHandler.onTokenPrivilegeWillExpire(imp, ppwe.token);
                break;
            }
            case RtcEngineEvent.EvtType.EVT_RTMP_STREAMING_STATE_CHANGED: {
                RtcEngineMessage.PRtmpStreamingState rtmpState = new RtcEngineMessage.PRtmpStreamingState();
                rtmpState.unmarshall(data);
                channelEventHandler.onRtmpStreamingStateChanged(imp, rtmpState.url, rtmpState.state, rtmpState.error);
            }
            break;
            // Unlike the engine path, this join event leaves localUserId untouched.
            case RtcEngineEvent.EvtType.EVT_JOIN_CHANNEL: {
                RtcEngineMessage.PMediaResJoinMedia joinEvent = new RtcEngineMessage.PMediaResJoinMedia();
                joinEvent.unmarshall(data);
                if (joinEvent.firstSuccess) {
                    channelEventHandler.onJoinChannelSuccess(imp, joinEvent.uid, joinEvent.elapsed);
                } else {
                    channelEventHandler.onRejoinChannelSuccess(imp, joinEvent.uid, joinEvent.elapsed);
                }
            }
            break;
            // Mirrors the engine leave case: the audio mode is posted and the shared RtcStats
            // object is overwritten, so a channel leave also changes the instance engine handlers
            // got earlier.
            case RtcEngineEvent.EvtType.EVT_LEAVE_CHANNEL: {

                ThreadUtils.postMainThread(()->{
                    if(metaRTCAudioManager != null){
                        metaRTCAudioManager.setMode(AudioManager.MODE_IN_CALL);
                    }
                });
                RtcEngineMessage.PMediaResRtcStats resStat = new RtcEngineMessage.PMediaResRtcStats();
                resStat.unmarshall(data);

                updateRtcStats(resStat);

                channelEventHandler.onLeaveChannel(imp, getRtcStats());
            }
            break;
            case RtcEngineEvent.EvtType.EVT_NETWORK_QUALITY: {
                RtcEngineMessage.PMediaResNetworkQuality mres = new RtcEngineMessage.PMediaResNetworkQuality();
                mres.unmarshall(data);
                channelEventHandler.onNetworkQuality(imp, mres.uid, mres.txQuality, mres.rxQuality);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_USER_OFFLINE: {
                RtcEngineMessage.PMediaResUserOfflineEvent euo = new RtcEngineMessage.PMediaResUserOfflineEvent();
                euo.unmarshall(data);
                channelEventHandler.onUserOffline(imp, euo.uid, euo.reason);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_RTC_STATS: {
                RtcEngineMessage.PMediaResRtcStats resStat = new RtcEngineMessage.PMediaResRtcStats();
                resStat.unmarshall(data);

                // Channel stats overwrite the same RtcStats object as engine stats.
                updateRtcStats(resStat);
                channelEventHandler.onRtcStats(imp, getRtcStats());
            }
            break;
            case RtcEngineEvent.EvtType.EVT_USER_JOINED: {
                RtcEngineMessage.PMediaResUserJoinedEvent euj = new RtcEngineMessage.PMediaResUserJoinedEvent();
                euj.unmarshall(data);
                channelEventHandler.onUserJoined(imp, euj.uid, euj.elapsed);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_REMOTE_VIDEO_STATS: {
                // Same uid-0 filter as the engine path.
                onRtcChannelRemoteVideoStat(data, channelEventHandler, imp);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_CONNECTION_LOST:
                channelEventHandler.onConnectionLost(imp);
                break;
            case RtcEngineEvent.EvtType.EVT_STREAM_MESSAGE:
                onRtcChannelStreamMessage(data, channelEventHandler, imp);
                break;
            case RtcEngineEvent.EvtType.EVT_STREAM_MESSAGE_ERROR:
                onRtcChannelStreamMessageError(data, channelEventHandler, imp);
                break;
            case RtcEngineEvent.EvtType.EVT_VIDEO_SIZE_CHANGED: {
                onRtcChannelVideoSizeChanged(data, channelEventHandler, imp);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_ACTIVE_SPEAKER: {
                RtcEngineMessage.PActiveSpeaker eas = new RtcEngineMessage.PActiveSpeaker();
                eas.unmarshall(data);
                channelEventHandler.onActiveSpeaker(imp, eas.uid);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_LOCAL_PUBLISH_FALLBACK_TO_AUDIO_ONLY: {
                RtcEngineMessage.PLocalFallbackStatus lfs = new RtcEngineMessage.PLocalFallbackStatus();
                lfs.unmarshall(data);
                channelEventHandler.onLocalPublishFallbackToAudioOnly(imp, lfs.state);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_REMOTE_SUBSCRIBE_FALLBACK_TO_AUDIO_ONLY: {
                RtcEngineMessage.PMediaResUserState erfsc = new RtcEngineMessage.PMediaResUserState();
                erfsc.unmarshall(data);
                channelEventHandler.onRemoteSubscribeFallbackToAudioOnly(imp, erfsc.uid, erfsc.state);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_CONNECTION_STATE_CHANGED: {
                RtcEngineMessage.PConnectionState cs = new RtcEngineMessage.PConnectionState();
                cs.unmarshall(data);
                channelEventHandler.onConnectionStateChanged(imp, cs.state, cs.reason);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_REMOTE_AUDIO_STATS: {
                onRtcChannelRemoteAudioStat(data, channelEventHandler, imp);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_REMOTE_VIDEO_STATE_CHANGED: {
                onRtcChannelRemoteVideoStateChangedExt(data, channelEventHandler, imp);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_CHANNEL_MEDIA_RELAY_STATE_CHANGED: {
                onRtcChannelChannelMediaRelayStateChanged(data, channelEventHandler, imp);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_CHANNEL_MEDIA_RELAY_EVENT: {
                onRtcChannelChannelMediaRelayEvent(data, channelEventHandler, imp);
            }
            break;
            case RtcEngineEvent.EvtType.EVT_REMOTE_AUDIO_STATE_CHANGED: {
                onRtcChannelRemoteAudioStateChanged(data, channelEventHandler, imp);
            }
            break;

            // Types with no channel case, such as audio volume indication or audio route changes,
            // are dropped for channels.
            default:
                break;

        }
    }

    /**
     * Delivers one engine-level event to every registered handler in insertion order. remove(null)
     * takes out at most one null entry before the loop. Any exception ends delivery of this event
     * to the remaining handlers, and is then logged.
     */
    private void onHandleEvent(final int evtType, final RtcEngineEvent.EventInfo eventInfo) {
        try {
            engineEventHandlers.remove(null);
            // Vector's iterator is fail-fast: a handler that adds or removes a handler during
            // delivery can make the iteration throw ConcurrentModificationException, which the
            // catch below logs, ending this event's delivery.
            for (IRtcEngineEventHandler handler : engineEventHandlers) {
                handleEvent(evtType, eventInfo.data, eventInfo, handler);
            }
        } catch (Exception e) {
            // Logged with the event type; the caller never sees the exception.
            Logging.e(TAG, "~~onEvent: " + evtType, e);
        }
    }

    /**
     * Routes an event to the RtcChannelImpl whose channelId matches. Only rtcChannels is searched,
     * never mDefaultRtcChannel. Events with a null or empty name, for an unknown id, or for a
     * channel that is not yet initialized are dropped. The handler runs outside the lock, so a
     * handler that calls back into this engine cannot deadlock on it.
     */
    protected void onChannelEvent(final String rtcChannelName, int evtType, byte[] data) {
        if (rtcChannelName == null || rtcChannelName.length() <= 0) {
            return;
        }
        RtcChannelImpl imp = null;
        synchronized (this) {
            for (RtcChannelImpl rtc : rtcChannels) {
                // Matches on channelId only; the first match wins if two entries share an id.
                if (rtc.channelId() != null && rtc.channelId().equals(rtcChannelName)) {
                    imp = rtc;
                    break;
                }
            }
        }
        // isInitialized is checked after the lock is released.
        if (imp != null && imp.isInitialized()) {
            // A channel without an event handler drops the event silently.
            IRtcChannelEventHandler eventHandler = imp.getEventHandler();
            if (eventHandler != null) {
                handleChannelEvent(evtType, data,
                        eventHandler,
                        imp);
            }
        }
    }

    @Override
    public void onEvent(final int evtType, final RtcEngineEvent.EventInfo eventInfo) {
        // Channel events carry a channel name and go to the per-channel handler. Everything else
        // goes to all engine handlers.
        if (eventInfo.isChannelEvent) {
            // handleChannelEvent takes no EventInfo, so channel events get only the data bytes and
            // cannot use arg1.
            onChannelEvent(eventInfo.rtcChannelName, evtType, eventInfo.data);
        } else {
            onHandleEvent(evtType, eventInfo);
        }
    }

    /**
     * Role 2 needs only INTERNET. Role 1 needs the full voice set and CAMERA when video applies.
     * Any other role returns -2 without checking anything.
     */
    private int checkVoipPermissions(Context context, int role) {
        switch(role) {
            case 2: {
                try {
                    // The String overload throws SecurityException; here that becomes -9.
                    checkVoipPermissions(context,Manifest.permission.INTERNET);
                } catch (SecurityException e) {
                    Logging.e(TAG, "Do not have Internet permission!");
                    return -9;
                }
                break;
            }

            case 1:{
                try {
                    // Runs the full check, including CAMERA when the mirrored video flag is set.
                    checkVoipPermissions(context);
                } catch (SecurityException e) {
                    Logging.e(TAG, "Do not have enough permission! ",e);
                    return -9;
                }
                break;
            }
            default: {
                return -2;
            }
        }
        return 0;
    }

    /**
     * Throws SecurityException when INTERNET or RECORD_AUDIO is missing. A missing
     * MODIFY_AUDIO_SETTINGS is only logged. CAMERA is required only when videoSourceType is 1 and
     * video is enabled in the stored parameters.
     */
    private void checkVoipPermissions(Context context) throws SecurityException {
        checkVoipPermissions(context,Manifest.permission.INTERNET);
        // INTERNET is checked first; the first missing permission throws, so only that one is
        // named in the exception.
        checkVoipPermissions(context,Manifest.permission.RECORD_AUDIO);

        try {
            checkVoipPermissions(context,Manifest.permission.MODIFY_AUDIO_SETTINGS);
        } catch (Exception e) {
            Logging.e(TAG, "Do not have enough permission! ",e);
        }
        if (this.videoSourceType == 1
                && this.rtcEngineParameters.enableVideo) {

            checkVoipPermissions(context,Manifest.permission.CAMERA);
        }
    }

    private void checkVoipPermissions(Context context, String permission) throws SecurityException {
        // A null context counts as not granted, so every check fails without one.
        if (context == null || context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException(permission + " is not granted");
        }
    }

    /**
     * Throws IllegalStateException while the handle is 0, which holds before initialize and after
     * doDestroy.
     */
    private synchronized boolean checkStatus() {
        if(mNativeHandle == 0) {
            throw new IllegalStateException("RtcEngine does not initialize or it may be destroyed");
        }
        return true;
    }

    /**
     * Compares the current thread id with the main looper's thread id and logs which side the call
     * came from.
     */
    public static boolean checkIfInUIThread(String className) {
        // Thread ids are compared instead of Looper instances; the result is also logged at info
        // level on every call.
        long id = Thread.currentThread().getId();
        if (id != Looper.getMainLooper().getThread().getId()) {
            Logging.i(TAG, className + " not in UI Thread");
            return false;
        }
        Logging.i(TAG, className + " in UI Thread");
        return true;
    }

    private void printfLog() {
    }

    private void onApiCallExecuted(byte[] data,IRtcEngineEventHandler handler) {
        RtcEngineMessage.PApiCallExecuted r = new RtcEngineMessage.PApiCallExecuted();
        r.unmarshall(data);
        // error, api and result go to the handler in that order, as decoded.
        handler.onApiCallExecuted(r.error, r.api, r.result);
    }

    private void onFirstRemoteVideoDecoded(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PFirstRemoteVideoDecoded v = new RtcEngineMessage.PFirstRemoteVideoDecoded();
        v.unmarshall(data);
        // uid, size and elapsed pass straight from the decoded message.
        handler.onFirstRemoteVideoDecoded(v.uid,v.width,v.height,v.elapsed);
    }

    private void onCameraFocusAreaChanged(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PCameraFocusAreaChanged v =
                new RtcEngineMessage.PCameraFocusAreaChanged();
        v.unmarshall(data);
        // Converts origin plus size into edge coordinates. x 10, y 20, width 100, height 50 gives
        // Rect(10, 20, 110, 70).
        handler.onCameraFocusAreaChanged(
                new Rect(v.x, v.y, v.x + v.width, v.y + v.height));
    }

    private void onCameraExposureAreaChanged(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PCameraExposureAreaChanged v =
                new RtcEngineMessage.PCameraExposureAreaChanged();
        v.unmarshall(data);
        // Same origin-plus-size to edge conversion as the focus area.
        handler.onCameraExposureAreaChanged(
                new Rect(v.x, v.y, v.x + v.width, v.y + v.height));
    }

    private void onVideoSizeChanged(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PVideoSizeChanged v =
                new RtcEngineMessage.PVideoSizeChanged();
        v.unmarshall(data);
        // rotation is passed as decoded, with no normalization.
        handler.onVideoSizeChanged(v.uid, v.width, v.height, v.rotation);
    }

    private void onRtcChannelVideoSizeChanged(byte[] data,IRtcChannelEventHandler handler,RtcChannelImpl channel){
        RtcEngineMessage.PVideoSizeChanged v =
                new RtcEngineMessage.PVideoSizeChanged();
        v.unmarshall(data);
        // Channel variant: the same decoded fields, with the channel object first.
        handler.onVideoSizeChanged(channel,v.uid, v.width, v.height, v.rotation);
    }

    private void onRemoteAudioStateChanged(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PRemoteAudioState m = new RtcEngineMessage.PRemoteAudioState();
        m.unmarshall(data);
        handler.onRemoteAudioStateChanged(m.uid, m.state, m.reason, m.elapsed);
    }

    private void onRtcChannelRemoteAudioStateChanged(byte[] data,
                                                     IRtcChannelEventHandler handler,RtcChannelImpl channel){
        RtcEngineMessage.PRemoteAudioState m = new RtcEngineMessage.PRemoteAudioState();
        m.unmarshall(data);
        handler.onRemoteAudioStateChanged(channel, m.uid, m.state, m.reason, m.elapsed);
    }

    private void onRemoteVideoStateChangedExt(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PRemoteVideoStateExt m = new RtcEngineMessage.PRemoteVideoStateExt();
        m.unmarshall(data);
        // The Ext message decodes to the same four values the handler takes.
        handler.onRemoteVideoStateChanged(m.uid, m.state, m.reason, m.elapsed);
    }

    private void onRtcChannelRemoteVideoStateChangedExt(byte[] data,IRtcChannelEventHandler handler,RtcChannelImpl channel){
        RtcEngineMessage.PRemoteVideoStateExt m = new RtcEngineMessage.PRemoteVideoStateExt();
        m.unmarshall(data);
        handler.onRemoteVideoStateChanged(channel,m.uid, m.state, m.reason, m.elapsed);
    }

    private void onStreamMessage(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PStreamMessage v = new RtcEngineMessage.PStreamMessage();
        v.unmarshall(data);
        // payload goes to the handler as decoded.
        handler.onStreamMessage(v.uid, v.streamId, v.payload);
    }

    private void onRtcChannelStreamMessage(byte[] data,IRtcChannelEventHandler handler,RtcChannelImpl channel){
        RtcEngineMessage.PStreamMessage v = new RtcEngineMessage.PStreamMessage();
        v.unmarshall(data);
        handler.onStreamMessage(channel,v.uid, v.streamId, v.payload);
    }

    private void onStreamMessageError(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PStreamMessageError v =
                new RtcEngineMessage.PStreamMessageError();
        v.unmarshall(data);
        // missed and cached are passed along with the error for that stream.
        handler.onStreamMessageError(v.uid, v.streamId, v.error, v.missed, v.cached);
    }

    private void onRtcChannelStreamMessageError(byte[] data,IRtcChannelEventHandler handler,RtcChannelImpl channel){
        RtcEngineMessage.PStreamMessageError v =
                new RtcEngineMessage.PStreamMessageError();
        v.unmarshall(data);
        handler.onStreamMessageError(channel, v.uid, v.streamId, v.error, v.missed, v.cached);
    }

    private void onFirstLocalVideoFrame(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PFirstLocalVideoFrame v =
                new RtcEngineMessage.PFirstLocalVideoFrame();
        v.unmarshall(data);
        handler.onFirstLocalVideoFrame(v.width, v.height, v.elapsed);
    }

    private void onRemoteVideoStat(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PRemoteVideoStat v = new RtcEngineMessage.PRemoteVideoStat();
        v.unmarshall(data);
        // Stats with uid 0 are not delivered.
        if (v.stats.uid != 0) {
            handler.onRemoteVideoStats(v.stats);
        }
    }

    private void onRtcChannelRemoteVideoStat(byte[] data,IRtcChannelEventHandler handler,RtcChannelImpl channel){
        RtcEngineMessage.PRemoteVideoStat v = new RtcEngineMessage.PRemoteVideoStat();
        v.unmarshall(data);
        // Same uid-0 filter as the engine variant.
        if (v.stats.uid != 0) {
            handler.onRemoteVideoStats(channel, v.stats);
        }
    }

    private void onRemoteAudioStat(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PRemoteAudioStat v = new RtcEngineMessage.PRemoteAudioStat();
        v.unmarshall(data);
        // Audio stats use the same uid-0 filter as video stats.
        if (v.stats.uid != 0) {
            handler.onRemoteAudioStats(v.stats);
        }
    }

    private void onRtcChannelRemoteAudioStat(byte[] data,IRtcChannelEventHandler handler,RtcChannelImpl channel){
        RtcEngineMessage.PRemoteAudioStat v = new RtcEngineMessage.PRemoteAudioStat();
        v.unmarshall(data);
        if (v.stats.uid != 0) {
            handler.onRemoteAudioStats(channel, v.stats);
        }
    }

    private void onLocalAudioStat(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PLocalAudioStat v = new RtcEngineMessage.PLocalAudioStat();
        v.unmarshall(data);
        // Local stats have no uid filter and always reach the handler.
        handler.onLocalAudioStats(v.stats);
    }

    private void onLocalVideoStat(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PLocalVideoStat v = new RtcEngineMessage.PLocalVideoStat();
        v.unmarshall(data);
        handler.onLocalVideoStats(v.stats);
    }

    private void onFirstRemoteVideoFrame(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PFirstRemoteVideoFrame v = new RtcEngineMessage.PFirstRemoteVideoFrame();
        v.unmarshall(data);
        handler.onFirstRemoteVideoFrame(v.uid, v.width, v.height, v.elapsed);
    }

    private void onFirstLocalAudioFrame(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PFirstLocalAudioFrame v = new RtcEngineMessage.PFirstLocalAudioFrame();
        v.unmarshall(data);
        // Only elapsed is delivered for the first local audio frame.
        handler.onFirstLocalAudioFrame(v.elapsed);
    }

    private void onFirstRemoteAudioFrame(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PFirstRemoteAudioFrame v = new RtcEngineMessage.PFirstRemoteAudioFrame();
        v.unmarshall(data);
        handler.onFirstRemoteAudioFrame(v.uid, v.elapsed);
    }

    private void onChannelMediaRelayStateChanged(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PCrossChannelState c = new RtcEngineMessage.PCrossChannelState();
        c.unmarshall(data);
        // state and code pass as decoded.
        handler.onChannelMediaRelayStateChanged(c.state, c.code);
    }

    private void onRtcChannelChannelMediaRelayStateChanged(byte[] data,IRtcChannelEventHandler handler,RtcChannelImpl channel){
        RtcEngineMessage.PCrossChannelState c = new RtcEngineMessage.PCrossChannelState();
        c.unmarshall(data);
        handler.onChannelMediaRelayStateChanged(channel,c.state, c.code);
    }

    private void onChannelMediaRelayEvent(byte[] data,IRtcEngineEventHandler handler){
        RtcEngineMessage.PCrossChannelEvent c = new RtcEngineMessage.PCrossChannelEvent();
        c.unmarshall(data);
        // Only the code is delivered.
        handler.onChannelMediaRelayEvent(c.code);
    }

    private void onRtcChannelChannelMediaRelayEvent(byte[] data,IRtcChannelEventHandler handler,RtcChannelImpl channel){
        RtcEngineMessage.PCrossChannelEvent c = new RtcEngineMessage.PCrossChannelEvent();
        c.unmarshall(data);
        handler.onChannelMediaRelayEvent(channel,c.code);
    }

    /**
     * Null data is ignored. With no speakers, the handler gets an empty array and a mixed volume
     * of 0. Otherwise each entry is copied into a fresh AudioVolumeInfo.
     */
    private void onSpeakersReport(byte[] data, IRtcEngineEventHandler handler) {
        // Null data returns before decoding, so the handler gets no callback at all, unlike the
        // empty-speaker case.
        if(data == null) return;

        RtcEngineMessage.PMediaResSpeakersReport smre = new RtcEngineMessage.PMediaResSpeakersReport();
        smre.unmarshall(data);

        if(smre.speakers == null || smre.speakers.length == 0) {
            handler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[0], 0);
        } else {
            IRtcEngineEventHandler.AudioVolumeInfo[] infos = new IRtcEngineEventHandler.AudioVolumeInfo[smre.speakers.length];
            for (int i = 0; i < smre.speakers.length; i++) {
                infos[i] = new IRtcEngineEventHandler.AudioVolumeInfo();
                infos[i].uid = smre.speakers[i].uid;
                infos[i].volume = smre.speakers[i].volume;
                infos[i].vad = smre.speakers[i].vad;
                infos[i].channelId = smre.speakers[i].channelId;
            }
            handler.onAudioVolumeIndication(infos, smre.mixVolume);
        }
    }

    /**
     * internal fields
     */
    private IRtcEngineEventHandler.RtcStats rtcStats;
    /**
     * Field initializers run before the constructor body, whatever their position in the file.
     * That is why addHandler in the constructor can already use this Vector.
     */
    private final Vector<IRtcEngineEventHandler> engineEventHandlers = new Vector<>();

    //    metaRTCAudioManager
    private int mDefaultAudioRoutetoSpeakerphone = -1;

//    ------------ RtcEngineEx ------------

    @Override
    public String getParameters(String parameters) {
        // Forwards the query string and returns the native reply unchanged.
        return engineNative.nativeGetParameters(mNativeHandle, parameters);
    }

    @Override
    public String makeQualityReportUrl(String channelName, int listenerUid, int speakerUid, int format) {
        return null;
    }

    @Override
    public int updateSharedContext(EGLContext sharedContext) {
        // EGL10 context overload; the EGL14 overload below uses a separate native entry.
        return engineNative.nativeSetEGL10Context(mNativeHandle, sharedContext);
    }

    @Override
    public int updateSharedContext(android.opengl.EGLContext sharedContext) {
        return engineNative.nativeSetEGL14Context(mNativeHandle, sharedContext);
    }

    @Override
    public int setTextureId(int textureId, EGLContext context, int width, int height, long timestampNs) {
        // timestampNs / 1000000 truncates nanoseconds to milliseconds. Example: 1,234,567,890 ns
        // becomes 1234.
        return engineNative.nativeSetEGL10TextureId(mNativeHandle, textureId, context, width, height, 0, timestampNs / 1000000, null);
    }



    @Override
    public int setTextureId(int textureId, android.opengl.EGLContext context, int width, int height, long timestampNs) {
        // Same millisecond truncation as the EGL10 variant.
        return engineNative.nativeSetEGL14TextureId(mNativeHandle, textureId, context, width, height, 0, timestampNs / 1000000, null);
    }


    @Override
    public int setProfile(String profile, boolean merge) {
        // profile and merge pass through unchanged.
        return engineNative.nativeSetProfile(mNativeHandle, profile, merge);
    }

    @Override
    public int setAppType(int appType) {
        return engineNative.nativeSetAppType(mNativeHandle, appType);
    }

    @Override
    public int enableTransportQualityIndication(boolean enabled) {
        return 0;

    }

    @Override
    public int enableRecap(int interval) {
        return 0;
    }

    @Override
    public int playRecap() {
        return 0;
    }


    @Override
    public int monitorAudioRouteChange(boolean enable) {
        return 0;
    }

    @Override
    public int setApiCallMode(int sync_call_timeout) {
        // The timeout passes through unchanged.
        return engineNative.nativeSetApiCallMode(mNativeHandle, sync_call_timeout);
    }

}
