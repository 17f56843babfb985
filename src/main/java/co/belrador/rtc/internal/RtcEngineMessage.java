/*
 * Describes each engine event's body as a class of plain public fields and converts it to and from
 * bytes by reflection, so adding, removing or retyping a field changes the byte layout.
 * Marshallable implements IMarshallable by handing the object to push or pop. These recurse on
 * each field's declared type, walking the name-sorted list from fieldsOf. Because order comes from
 * field names rather than declaration order, renaming a field can move it in the layout and break
 * agreement with the native side. PLiveTranscoding stands apart: it builds JSON text, not bytes.
 */
package co.belrador.rtc.internal;

import co.belrador.rtc.IRtcEngineEventHandler;
import co.belrador.rtc.live.LiveTranscoding;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payloads of the engine's events. The engine marshalls them and RtcEngineImp unmarshalls
 * them, with one byte layout: the public instance fields of a message (its parents' included),
 * in the order of their names, in ByteBuffer's big-endian order. An int takes 4 bytes, a short 2,
 * a boolean 1 (0 or 1), a double 8; a String or byte[] is an int byte count and the bytes (UTF-8,
 * null written as empty); an array is an int count and its elements; any other object is its own
 * fields by the same rule. Null input leaves every field at its default.
 */
public class RtcEngineMessage {

    /**
     * Subclasses only declare public fields; all four conversions come from here.
     */
    abstract static class Marshallable implements IMarshallable {
        @Override
        public byte[] marshall() {
            // Doubles the buffer until the whole message fits: 256, then 512, then 1024 bytes, and
            // so on. A 300-byte message overflows the first try and is written again from the
            // start into 512 bytes.
            for (int size = 256; ; size *= 2) {
                ByteBuffer out = ByteBuffer.allocate(size);
                try {
                    // Each attempt uses a fresh buffer, so a partial write from an overflow is
                    // simply dropped.
                    marshall(out);
                } catch (BufferOverflowException e) {
                    continue;
                }
                // Trims to the write position so the result holds exactly the bytes written, not
                // the buffer's spare capacity.
                return Arrays.copyOf(out.array(), out.position());
            }
        }

        @Override
        public void marshall(ByteBuffer out) {
            try {
                // Starts from the runtime class. getFields includes inherited public fields, so a
                // subclass writes its parents' fields too.
                push(out, getClass(), this);
            } catch (ReflectiveOperationException e) {
                // Reflective failures, such as a nested field type without a callable no-argument
                // constructor, surface as unchecked exceptions.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void unmarshall(byte[] in) {
            // Null input leaves the object untouched, so a fresh object keeps its defaults.
            if (in != null) {
                unmarshall(ByteBuffer.wrap(in));
            }
        }

        @Override
        public void unmarshall(ByteBuffer in) {
            try {
                // Fills this object in place. If the buffer runs short, a BufferUnderflowException
                // escapes, and fields read before the shortfall keep their new values.
                pop(in, getClass(), this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * getFields yields public fields, inherited ones included; static, final and synthetic ones
     * are dropped, so a final field is neither written nor read. Sorting by name fixes an order
     * both sides can share, since reflection promises none. For example, PMediaResUserState sorts
     * to state then uid: a 1-byte boolean followed by a 4-byte int.
     */
    private static Field[] fieldsOf(Class<?> type) {
        return Arrays.stream(type.getFields())
                .filter(f -> (f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0 && !f.isSynthetic())
                .sorted(Comparator.comparing(Field::getName))
                .toArray(Field[]::new);
    }

    /**
     * Chooses the encoding from the declared type, not the runtime type. Primitive values arrive
     * boxed from Field.get.
     */
    private static void push(ByteBuffer out, Class<?> type, Object value) throws ReflectiveOperationException {
        if (type == int.class) {
            out.putInt((Integer) value);
        } else if (type == short.class) {
            out.putShort((Short) value);
        } else if (type == boolean.class) {
            out.put((byte) ((Boolean) value ? 1 : 0));
        } else if (type == double.class) {
            out.putDouble((Double) value);
        } else if (type == String.class) {
            // A null String writes an int 0 and no bytes, so it reads back as an empty string, not
            // null. "héllo" writes the count 6 and then 6 bytes, since é takes two bytes in UTF-8.
            push(out, byte[].class, value == null ? null : ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (type == byte[].class) {
            byte[] bytes = value == null ? new byte[0] : (byte[]) value;
            out.putInt(bytes.length).put(bytes);
        } else if (type.isArray()) {
            // A null array writes count 0 and reads back as an empty array, not null.
            int count = value == null ? 0 : Array.getLength(value);
            out.putInt(count);
            for (int i = 0; i < count; i++) {
                push(out, type.getComponentType(), Array.get(value, i));
            }
        } else {
            // A null nested object is written as a freshly built default one, so the reader always
            // finds its full set of fields. Its class therefore needs a no-argument constructor
            // that can be called from here.
            Object object = value == null ? type.getDeclaredConstructor().newInstance() : value;
            for (Field field : fieldsOf(type)) {
                // Recurses with the field's declared type, so an object of a subclass stored there
                // writes only the declared type's fields.
                push(out, field.getType(), field.get(object));
            }
        }
    }

    /**
     * Reads a value of the given type; an object is filled in place when current is not null.
     */
    private static Object pop(ByteBuffer in, Class<?> type, Object current) throws ReflectiveOperationException {
        // Each branch must consume exactly the bytes the matching branch of push writes, so the
        // two methods change together.
        if (type == int.class) {
            return in.getInt();
        } else if (type == short.class) {
            return in.getShort();
        } else if (type == boolean.class) {
            return in.get() != 0;
        } else if (type == double.class) {
            return in.getDouble();
        } else if (type == String.class) {
            return new String((byte[]) pop(in, byte[].class, null), StandardCharsets.UTF_8);
        } else if (type == byte[].class) {
            // The count comes straight from the buffer. A negative count throws
            // NegativeArraySizeException, and a count larger than what remains makes get throw
            // BufferUnderflowException.
            byte[] bytes = new byte[in.getInt()];
            in.get(bytes);
            return bytes;
        } else if (type.isArray()) {
            // Array elements are always built fresh, because current is passed as null, even when
            // the field already held an array.
            Object array = Array.newInstance(type.getComponentType(), in.getInt());
            for (int i = 0; i < Array.getLength(array); i++) {
                Array.set(array, i, pop(in, type.getComponentType(), null));
            }
            return array;
        }
        // Reusing current keeps objects preset by field initialisers, such as
        // PLocalVideoStat.stats or uplinkReport, and fills them in place.
        Object object = current == null ? type.getDeclaredConstructor().newInstance() : current;
        for (Field field : fieldsOf(type)) {
            field.set(object, pop(in, field.getType(), field.get(object)));
        }
        return object;
    }

    public static class PError extends Marshallable {
        public int err;
    }

    /**
     * Name order gives bitrate (4 bytes), delay (2), isAudio (1), lost (2) and peer_uid (4): 13
     * bytes in all.
     */
    public static class PMediaResTransportQuality extends Marshallable {
        public boolean isAudio;
        public int peer_uid;
        public int bitrate;
        public short delay;
        public short lost;
    }

    public static class PMediaResAudioQuality extends Marshallable {
        public int peer_uid;
        public int quality;
        public short delay;
        public short lost;
    }

    public static class PMediaEngineEvent extends Marshallable {
        public int code;
        public int state;
        public int reason;
    }

    public static class PApiCallExecuted extends Marshallable {
        public int error;
        public String api;
        public String result;
    }

    public static class PClientRoleChanged extends Marshallable {
        public int oldRole;
        public int newRole;
    }

    public static class PStreamInjectedStatus extends Marshallable {
        public String url;
        public int uid;
        public int status;
    }

    public static class PPrivilegeWillExpire extends Marshallable {
        public String token;
    }

    public static class PMediaResLocalVideoStateChanged extends Marshallable {
        public int localVideoState;
        public int error;
    }

    public static class PRtmpStreamingState extends Marshallable {
        public String url;
        public int state;
        public int error;
    }

    /**
     * Sent once the engine is set up; it carries nothing the SDK reads.
     */
    public static class MediaResSetupTime extends Marshallable {
    }

    public static class PMediaResJoinMedia extends Marshallable {
        /**
         * Laid out as channel, elapsed, firstSuccess, uid.
         */
        public String channel;
        public int uid;
        public int elapsed;
        /**
         * true for the first join, false for a rejoin after the connection came back.
         */
        public boolean firstSuccess;
    }

    /**
     * cpuTotalUsage and cpuAppUsage are percentages times 100.
     */
    public static class PMediaResRtcStats extends Marshallable {
        /**
         * Its 22 ints and 2 doubles make 104 bytes, which fit the first 256-byte buffer. By name
         * the doubles fall between memoryAppUsageInKbytes and the other fields starting with later
         * letters.
         */
        public int totalDuration;
        public int totalTxBytes;
        public int totalRxBytes;
        public int txAudioBytes;
        public int txVideoBytes;
        public int rxAudioBytes;
        public int rxVideoBytes;
        public int txKBitRate;
        public int rxKBitRate;
        public int txAudioKBitRate;
        public int rxAudioKBitRate;
        public int txVideoKBitRate;
        public int rxVideoKBitRate;
        public int lastmileDelay;
        public int txPacketLossRate;
        public int rxPacketLossRate;
        public int users;
        public int channelUserCount;
        public int cpuTotalUsage;
        public int cpuAppUsage;
        public int gatewayRtt;
        public double memoryAppUsageRatio;
        public double memoryTotalUsageRatio;
        public int memoryAppUsageInKbytes;
    }

    public static class PMediaResNetworkQuality extends Marshallable {
        public int uid;
        public int txQuality;
        public int rxQuality;
    }

    public static class PMediaResUserOfflineEvent extends Marshallable {
        public int uid;
        public int reason;
    }

    public static class PMediaResUserJoinedEvent extends Marshallable {
        public int uid;
        public int elapsed;
    }

    public static class PMediaResUserState extends Marshallable {
        public int uid;
        public boolean state;
    }

    public static class PMediaResLastmileQuality extends Marshallable {
        public int quality;
    }

    public static class PMediaResAudioEffectFinished extends Marshallable {
        public int soundId;
    }

    public static class PMediaResLastmileProbeResult extends Marshallable {
        /**
         * Has no Marshallable base; it is only written and read field by field as part of its
         * parent.
         */
        public static class OneWayResult {
            public int packetLossRate;
            public int jitter;
            public int availableBandwidth;
        }

        /**
         * Layout: downlinkReport (three ints), rtt, state, uplinkReport (three ints), 32 bytes in
         * all. Inside each report the order is availableBandwidth, jitter, packetLossRate.
         */
        public int state;
        public int rtt;
        /**
         * Preset so that unmarshalling fills these instances in place; if one is null, push writes
         * a default one.
         */
        public OneWayResult uplinkReport = new OneWayResult();
        public OneWayResult downlinkReport = new OneWayResult();
    }

    public static class PMediaResSpeakersReport extends Marshallable {
        public static class Speaker {
            public int uid;
            public int volume;
            public int vad;
            public String channelId;
        }

        /**
         * Written after mixVolume, as a count followed by each speaker in the order channelId,
         * uid, vad, volume.
         */
        public Speaker[] speakers;
        public int mixVolume;
    }

    public static class PFirstRemoteVideoFrame extends Marshallable {
        public int uid;
        public int width;
        public int height;
        public int elapsed;
    }

    public static class PLocalVideoStat extends Marshallable {
        /**
         * The body is the stats object's own public fields, so the layout follows
         * IRtcEngineEventHandler.LocalVideoStats.
         */
        public IRtcEngineEventHandler.LocalVideoStats stats = new IRtcEngineEventHandler.LocalVideoStats();
    }

    public static class PRemoteVideoStat extends Marshallable {
        public IRtcEngineEventHandler.RemoteVideoStats stats = new IRtcEngineEventHandler.RemoteVideoStats();
    }

    public static class PFirstLocalVideoFrame extends Marshallable {
        public int width;
        public int height;
        public int elapsed;
    }

    /**
     * Adds no fields, so its bytes equal PFirstRemoteVideoFrame's: elapsed, height, uid, width.
     */
    public static class PFirstRemoteVideoDecoded extends PFirstRemoteVideoFrame {
    }

    public static class PStreamMessage extends Marshallable {
        public int uid;
        public int streamId;
        public byte[] payload;
    }

    public static class PStreamMessageError extends Marshallable {
        public int uid;
        public int streamId;
        public int error;
        public int missed;
        public int cached;
    }

    public static class PVideoSizeChanged extends Marshallable {
        public int uid;
        public int width;
        public int height;
        public int rotation;
    }

    public static class PFirstLocalAudioFrame extends Marshallable {
        public int elapsed;
    }

    public static class PFirstRemoteAudioFrame extends Marshallable {
        public int uid;
        public int elapsed;
    }

    public static class PMediaResFirstRemoteAudioDecoded extends PFirstRemoteAudioFrame {
    }

    public static class PActiveSpeaker extends Marshallable {
        public int uid;
    }

    public static class PCameraFocusAreaChanged extends Marshallable {
        public int x;
        public int y;
        public int width;
        public int height;
    }

    /**
     * Same bytes as its parent: height, width, x, y.
     */
    public static class PCameraExposureAreaChanged extends PCameraFocusAreaChanged {
    }

    public static class PLocalFallbackStatus extends Marshallable {
        public boolean state;
    }

    /**
     * Name order gives delay (2 bytes), isAudio (1), lost (2), peer_uid (4) and rxKBitRate (2): 11
     * bytes.
     */
    public static class PUserTransportStat extends Marshallable {
        public boolean isAudio;
        public int peer_uid;
        public short delay;
        public short lost;
        public short rxKBitRate;
    }

    public static class PConnectionState extends Marshallable {
        public int state;
        public int reason;
    }

    public static class PRemoteAudioStat extends Marshallable {
        public IRtcEngineEventHandler.RemoteAudioStats stats = new IRtcEngineEventHandler.RemoteAudioStats();
    }

    public static class PNetworkTypeChanged extends Marshallable {
        public int type;
    }

    public static class PUserAccountInfo extends Marshallable {
        public int uid;
        public String userAccount;
    }

    public static class PRemoteVideoStateExt extends Marshallable {
        public int uid;
        public int state;
        public int reason;
        public int elapsed;
    }

    /**
     * Same layout as its parent: elapsed, reason, state, uid.
     */
    public static class PRemoteAudioState extends PRemoteVideoStateExt {
    }

    public static class PCrossChannelState extends Marshallable {
        public int state;
        public int code;
    }

    public static class PCrossChannelEvent extends Marshallable {
        public int code;
    }

    public static class PLocalAudioStat extends Marshallable {
        public IRtcEngineEventHandler.LocalAudioStats stats = new IRtcEngineEventHandler.LocalAudioStats();
    }

    public static class PMediaResLocalAudioStateChanged extends Marshallable {
        public int state;
        public int error;
    }

    /**
     * The engine's answer to a parameter, as JSON whose "cmd" names the command.
     */
    public static class PParametersResponse extends Marshallable {
        public String response;
    }

    /**
     * Builds the JSON the engine receives for setLiveTranscoding: the output "width" and "height"
     * and "transcodingUsers", each with "uid", "x", "y", "width" and "height".
     */
    public static class PLiveTranscoding {
        /**
         * A null transcoding or a null user in its list throws NullPointerException. With width
         * 640, height 360 and one user of uid 7 at 0,0 sized 320 by 360, the result is
         * {"width":640,"height":360,"transcodingUsers":[{"uid":7,"x":0,"y":0,"width":320,"height":360}]}.
         */
        public String toJsonLiveTranscoding(LiveTranscoding transcoding) {
            try {
                JSONArray users = new JSONArray();
                for (LiveTranscoding.TranscodingUser user : transcoding.getUsers()) {
                    users.put(new JSONObject().put("uid", user.uid).put("x", user.x).put("y", user.y)
                            .put("width", user.width).put("height", user.height));
                }
                return new JSONObject().put("width", transcoding.width).put("height", transcoding.height)
                        .put("transcodingUsers", users).toString();
            } catch (JSONException e) {
                // Turns the checked JSONException into an unchecked one, so callers need not catch
                // it.
                throw new IllegalArgumentException(e);
            }
        }
    }
}
