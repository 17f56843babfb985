package co.belrador.rtc.internal;

import static co.belrador.rtc.internal.ShadowRtcEngineImplNative.channels;
import static co.belrador.rtc.internal.ShadowRtcEngineImplNative.clock;
import static co.belrador.rtc.internal.ShadowRtcEngineImplNative.deliver;
import static co.belrador.rtc.internal.ShadowRtcEngineImplNative.later;
import static co.belrador.rtc.internal.ShadowRtcEngineImplNative.now;
import static co.belrador.rtc.internal.ShadowRtcEngineImplNative.others;
import static co.belrador.rtc.internal.ShadowRtcEngineImplNative.send;

import co.belrador.rtc.internal.ShadowRtcEngineImplNative.Engine;
import co.belrador.rtc.internal.ShadowRtcEngineImplNative.Participant;
import co.belrador.rtc.internal.ShadowRtcEngineImplNative.Session;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the native engine's extras (meta_rtc_engine): data streams, media metadata, CDN
 * push and transcoding, the settings and parameters an engine keeps, call feedback, and the
 * periodic events while in a channel. ShadowRtcEngineImplNative hands these calls here; each
 * participant (an engine or an RtcChannel) has one EngineExtras for what it keeps. The keys it
 * chose, beside the parameters' own: "profile", "app_type", "api_call_mode", "live_transcoding"
 * (the transcoding JSON), "local_publish_fallback", "remote_subscribe_fallback",
 * "remote_user_priority.<uid>", "encryption_secret", "encryption_mode", "log_file", "log_filter",
 * "log_file_size", "dump_receive_track" ({"uid", "file"}) and "metadata_type".
 */
class EngineExtras {
    static final long PERIOD_MS = 2000;
    static final int STREAMING_IDLE = 0;
    static final int STREAMING_PUBLISHING = 1;
    static final int QUALITY_EXCELLENT = 1;
    static final int FALLBACK_OPTION_MAX = 2;
    static final int PRIORITY_NORMAL = 0;
    static final int PRIORITY_HIGH = 1;
    private static final ExecutorService probes = Executors.newCachedThreadPool(
            ShadowRtcEngineImplNative.daemon("RtcEngineStandInProbes"));

    /**
     * The last data stream id this engine gave; ids run from 1.
     */
    int streams;
    /**
     * What the engine keeps by key: the parameters' own keys and one key per setting.
     */
    final JSONObject parameters = new JSONObject();
    /**
     * The urls being published, with their transcoding flag.
     */
    final Map<String, Boolean> urls = new HashMap<>();
    /**
     * The id of each stay in a channel with the feedback given on it; callId is the last one.
     */
    final Map<String, List<String>> calls = new HashMap<>();
    String callId;
    long txBytes;
    long rxBytes;

    static int keep(Engine engine, String key, Object value) {
        try {
            engine.extras.parameters.put(key, value == null ? JSONObject.NULL : value);
            return 0;
        } catch (JSONException e) {
            return -2;
        }
    }

    static int createDataStream(Engine engine) {
        return ++engine.extras.streams;
    }

    /**
     * Every other participant of the channel gets the message with the sender's uid.
     */
    static int sendStreamMessage(Engine engine, int streamId, byte[] message) {
        Session session = engine.session;
        if (streamId < 1 || streamId > engine.extras.streams || message == null) {
            return -2;
        }
        if (session == null) {
            return -5;
        }
        RtcEngineMessage.PStreamMessage sent = new RtcEngineMessage.PStreamMessage();
        sent.uid = session.uid;
        sent.streamId = streamId;
        sent.payload = message.clone();
        later(() -> {
            for (Session other : others(session)) {
                moved(session, other, message.length);
                deliver(other.owner, 14009, sent);
            }
        });
        return 0;
    }

    /**
     * The sender's observer is asked for the bytes, no more than the size it gives (the bytes
     * sendMetadata passes are not read); each other participant's observer gets them with the
     * sender's uid and the timestamp.
     */
    static int sendMetadata(Engine engine, long timeStampMs) {
        Session session = engine.session;
        if (session == null) {
            return -5;
        }
        RtcEngineImplNative sender = (RtcEngineImplNative) engine.peer;
        later(() -> {
            int max = sender.getMaxMetadataSize();
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            int length = max < 0 ? -1 : Math.min(max, sender.onReadyToSendMetadata(timeStampMs, buffer));
            if (length <= 0) {
                return;
            }
            byte[] metadata = Arrays.copyOf(buffer.array(), length);
            for (Session other : others(session)) {
                moved(session, other, length);
                ((RtcEngineImplNative) other.owner.engine.peer).onMetadataReceived(ByteBuffer.wrap(metadata),
                        session.uid, timeStampMs);
            }
        });
        return 0;
    }

    private static void moved(Session from, Session to, int bytes) {
        from.owner.extras.txBytes += bytes;
        to.owner.extras.rxBytes += bytes;
    }

    static int addPublishStreamUrl(Engine engine, String url, boolean transcodingEnabled) {
        if (url == null || url.isEmpty()) {
            return -2;
        }
        engine.extras.urls.put(url, transcodingEnabled);
        return streaming(engine, url, STREAMING_PUBLISHING);
    }

    static int removePublishStreamUrl(Engine engine, String url) {
        return engine.extras.urls.remove(url) == null ? -2 : streaming(engine, url, STREAMING_IDLE);
    }

    private static int streaming(Engine engine, String url, int state) {
        RtcEngineMessage.PRtmpStreamingState streaming = new RtcEngineMessage.PRtmpStreamingState();
        streaming.url = url;
        streaming.state = state;
        send(engine, 1119, streaming);
        return 0;
    }

    static int setLiveTranscoding(Engine engine, String transcoding) {
        try {
            keep(engine, "live_transcoding", new JSONObject(transcoding));
        } catch (JSONException | NullPointerException e) {
            return -2;
        }
        send(engine, 1112, null);
        return 0;
    }

    static int setFallbackOption(Engine engine, String key, int option) {
        return option < 0 || option > FALLBACK_OPTION_MAX ? -2 : keep(engine, key, option);
    }

    static int setRemoteUserPriority(Engine engine, int uid, int priority) {
        boolean known = priority == PRIORITY_NORMAL || priority == PRIORITY_HIGH;
        return known ? keep(engine, "remote_user_priority." + uid, priority) : -2;
    }

    static int startDumpVideoReceiveTrack(Engine engine, int uid, String dumpFileName) {
        Map<String, Object> dump = new HashMap<>();
        dump.put("uid", uid);
        dump.put("file", dumpFileName);
        return keep(engine, "dump_receive_track", new JSONObject(dump));
    }

    static int stopDumpVideoReceiveTrack(Engine engine) {
        engine.extras.parameters.remove("dump_receive_track");
        return 0;
    }

    /**
     * Feedback is kept against a call id the engine had; another id is refused.
     */
    static int feedback(Engine engine, String callId, String feedback) {
        List<String> kept = engine.extras.calls.get(callId);
        if (kept == null) {
            return -2;
        }
        kept.add(feedback);
        return 0;
    }

    /**
     * Each top-level key of a JSON object is kept; any other string is refused.
     */
    static int setParameters(Engine engine, String parameters) {
        try {
            JSONObject given = new JSONObject(parameters);
            for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                String key = keys.next();
                keep(engine, key, given.get(key));
            }
            return 0;
        } catch (JSONException | NullPointerException e) {
            return -2;
        }
    }

    static String getParameter(Engine engine, String key) {
        Object value = engine.extras.parameters.opt(key);
        return value == null ? null : value.toString();
    }

    /**
     * keys is a JSON array of keys; the answer is a JSON object with those that are kept.
     */
    static String getParameters(Engine engine, String keys) {
        try {
            JSONArray asked = new JSONArray(keys);
            JSONObject answer = new JSONObject();
            for (int i = 0; i < asked.length(); i++) {
                answer.putOpt(asked.getString(i), engine.extras.parameters.opt(asked.getString(i)));
            }
            return answer.toString();
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The profile is a JSON object kept under "profile"; merge adds its keys to the kept one.
     */
    static int setProfile(Engine engine, String profile, boolean merge) {
        try {
            JSONObject given = new JSONObject(profile);
            JSONObject kept = merge ? engine.extras.parameters.optJSONObject("profile") : null;
            kept = kept == null ? new JSONObject() : kept;
            for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                String key = keys.next();
                kept.put(key, given.get(key));
            }
            return keep(engine, "profile", kept);
        } catch (JSONException | NullPointerException e) {
            return -2;
        }
    }

    /**
     * At the join call: a new call id, the byte counts from 0, the network type once joined, and
     * the periodic events from then on.
     */
    static void joined(Session session) {
        EngineExtras extras = session.owner.extras;
        extras.callId = UUID.randomUUID().toString();
        extras.calls.put(extras.callId, new ArrayList<>());
        extras.txBytes = 0;
        extras.rxBytes = 0;
        later(() -> {
            RtcEngineMessage.PNetworkTypeChanged network = new RtcEngineMessage.PNetworkTypeChanged();
            network.type = DeviceNative.getNetworkType();
            deliver(session.owner, 14031, network);
            tick(session, 1);
        });
    }

    /**
     * While the stay lasts, period n of it ends n * PERIOD_MS after the join: the stats of the stay
     * (13010) and the network quality of each participant (13007). The device probes take their
     * time, so they are read on a thread of their own, outside the lock and off the clock.
     */
    private static void tick(Session session, int n) {
        clock.schedule(() -> probes.execute(() -> {
            RtcEngineMessage.PMediaResRtcStats stats = new RtcEngineMessage.PMediaResRtcStats();
            stats.cpuTotalUsage = (int) (DeviceNative.getCpuTotalUsage() * 100);
            stats.cpuAppUsage = (int) (DeviceNative.getCpuAppUsage() * 100);
            stats.memoryAppUsageRatio = DeviceNative.getMemoryAppUsageRatio();
            stats.memoryTotalUsageRatio = DeviceNative.getMemoryTotalUsageRatio();
            stats.memoryAppUsageInKbytes = (int) DeviceNative.getMemoryAppUsageInKbytes();
            later(() -> report(session, n, stats));
        }), session.joinedMs + n * PERIOD_MS - now(), TimeUnit.MILLISECONDS);
    }

    private static void report(Session session, int n, RtcEngineMessage.PMediaResRtcStats stats) {
        Participant p = session.owner;
        if (p.session != session) {
            return;
        }
        List<Session> in = channels.get(session.channel);
        stats.totalDuration = (int) (n * PERIOD_MS / 1000);
        stats.users = in.size();
        stats.channelUserCount = in.size();
        stats.totalTxBytes = (int) p.extras.txBytes;
        stats.totalRxBytes = (int) p.extras.rxBytes;
        deliver(p, 13010, stats);
        for (Session s : in) {
            RtcEngineMessage.PMediaResNetworkQuality quality = new RtcEngineMessage.PMediaResNetworkQuality();
            quality.uid = s.uid;
            quality.txQuality = QUALITY_EXCELLENT;
            quality.rxQuality = QUALITY_EXCELLENT;
            deliver(p, 13007, quality);
        }
        tick(session, n + 1);
    }
}
