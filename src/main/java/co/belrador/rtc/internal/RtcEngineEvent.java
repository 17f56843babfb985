/*
 * Defines the integer codes the native engine uses to name the events it posts, and EventInfo,
 * which carries one posted event to RtcEngineImp. An event's body travels as marshalled bytes in
 * EventInfo.data, to be read back with RtcEngineMessage's layout. An event that needs only one int
 * uses EventInfo.arg1 instead. The codes must equal the numbers the native side posts: a changed
 * value would no longer match what arrives and would be logged under another name, or under none.
 */
package co.belrador.rtc.internal;

/**
 * The events the native engine posts to RtcEngineImp, and the holder each one travels in.
 */
public class RtcEngineEvent {

    /**
     * One posted event: data holds its marshalled body, arg1 a plain int for events without one
     * (the audio route). Channel events carry the name of their channel.
     */
    public static class EventInfo {
        /**
         * Filled instead of data for events whose whole body is one int; for events with a
         * marshalled body it has no meaning.
         */
        public int arg1;
        public byte[] data;
        /**
         * rtcChannelName is only carried when this is true; when false the event concerns the
         * engine as a whole.
         */
        public boolean isChannelEvent;
        public String rtcChannelName;
    }

    /**
     * The event numbers. RtcEngineImplNative names an event in its log by looking its number up
     * among these constants.
     */
    public static class EvtType {
        /**
         * The codes fall into ranges: 101 and 102, 1002 to 1119, 10001, 13001 to 13020, 14000 to
         * 14042, and 99999. Within the ranges there are gaps, for example nothing at 14006 or
         * 14011, so the numbers are not contiguous. A lookup by number can therefore find no
         * constant, and they cannot serve as array indexes. Each value must stay unique, or the
         * log lookup could give a number two names.
         */
        public static final int EVT_ERROR = 101;
        public static final int EVT_WARNING = 102;
        public static final int EVT_MEDIA_ENGINE_LOAD_SUCCESS = 1002;
        public static final int EVT_MEDIA_ENGINE_START_CALL_SUCCESS = 1006;
        public static final int EVT_TRANSPORT_QUALITY = 1101;
        public static final int EVT_AUDIO_QUALITY = 1102;
        public static final int EVT_AUDIO_MIXING_STATE_CHANGED = 1104;
        public static final int EVT_API_CALL_EXECUTED = 1106;
        public static final int EVT_REQUEST_TOKEN = 1108;
        public static final int EVT_CLIENT_ROLE_CHANGED = 1109;
        public static final int EVT_TRANSCODING_UPDATED = 1112;
        public static final int EVT_STREAM_INJECTED_STATUS = 1116;
        public static final int EVT_TOKEN_PRIVILEGE_WILL_EXPIRE = 1117;
        public static final int EVT_LOCAL_VIDEO_STATE_CHANGED = 1118;
        public static final int EVT_RTMP_STREAMING_STATE_CHANGED = 1119;
        public static final int EVT_SETUP_TIME = 10001;
        public static final int EVT_JOIN_CHANNEL = 13001;
        public static final int EVT_LEAVE_CHANNEL = 13006;
        public static final int EVT_NETWORK_QUALITY = 13007;
        public static final int EVT_USER_OFFLINE = 13008;
        public static final int EVT_RTC_STATS = 13010;
        public static final int EVT_USER_JOINED = 13013;
        public static final int EVT_USER_MUTE_AUDIO = 13014;
        public static final int EVT_USER_MUTE_VIDEO = 13015;
        public static final int EVT_USER_ENABLE_VIDEO = 13016;
        public static final int EVT_LASTMILE_QUALITY = 13017;
        public static final int EVT_AUDIO_EFFECT_FINISHED = 13018;
        public static final int EVT_USER_ENABLE_LOCAL_VIDEO = 13019;
        public static final int EVT_LASTMILE_PROBE_RESULT = 13020;
        public static final int EVT_RECAP = 14000;
        public static final int EVT_AUDIO_VOLUME_INDICATION = 14001;
        public static final int EVT_FIRST_REMOTE_VIDEO_FRAME = 14002;
        public static final int EVT_LOCAL_VIDEO_STATS = 14003;
        public static final int EVT_REMOTE_VIDEO_STATS = 14004;
        public static final int EVT_FIRST_LOCAL_VIDEO_FRAME = 14005;
        public static final int EVT_FIRST_REMOTE_VIDEO_DECODED = 14007;
        public static final int EVT_CONNECTION_LOST = 14008;
        public static final int EVT_STREAM_MESSAGE = 14009;
        public static final int EVT_CONNECTION_INTERRUPTED = 14010;
        public static final int EVT_STREAM_MESSAGE_ERROR = 14012;
        public static final int EVT_VIDEO_SIZE_CHANGED = 14013;
        public static final int EVT_FIRST_LOCAL_AUDIO_FRAME = 14014;
        public static final int EVT_FIRST_REMOTE_AUDIO_FRAME = 14015;
        public static final int EVT_ACTIVE_SPEAKER = 14016;
        public static final int EVT_CONNECTION_BANNED = 14019;
        public static final int EVT_CAMERA_FOCUS_AREA_CHANGED = 14020;
        public static final int EVT_LOCAL_PUBLISH_FALLBACK_TO_AUDIO_ONLY = 14022;
        public static final int EVT_REMOTE_SUBSCRIBE_FALLBACK_TO_AUDIO_ONLY = 14023;
        public static final int EVT_USER_TRANSPORT_STATS = 14024;
        public static final int EVT_CONNECTION_STATE_CHANGED = 14028;
        public static final int EVT_CAMERA_EXPOSURE_AREA_CHANGED = 14029;
        public static final int EVT_REMOTE_AUDIO_STATS = 14030;
        public static final int EVT_NETWORK_TYPE_CHANGED = 14031;
        /**
         * Its route arrives in EventInfo.arg1, not in data.
         */
        public static final int EVT_AUDIO_ROUTE_CHANGED = 14032;
        public static final int EVT_FIRST_REMOTE_AUDIO_DECODED = 14033;
        public static final int EVT_LOCAL_USER_REGISTERED = 14034;
        public static final int EVT_USER_INFO_UPDATED = 14035;
        public static final int EVT_REMOTE_VIDEO_STATE_CHANGED = 14036;
        public static final int EVT_CHANNEL_MEDIA_RELAY_STATE_CHANGED = 14037;
        public static final int EVT_CHANNEL_MEDIA_RELAY_EVENT = 14038;
        public static final int EVT_REMOTE_AUDIO_STATE_CHANGED = 14040;
        public static final int EVT_LOCAL_AUDIO_STATS = 14041;
        public static final int EVT_LOCAL_AUDIO_STATE_CHANGED = 14042;
        /**
         * Lies outside every range above.
         */
        public static final int EVT_PARAMETERS_RESPONSE = 99999;
    }
}
