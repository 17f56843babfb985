package co.belrador;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import co.belrador.rtc.IRtcChannelEventHandler;
import co.belrador.rtc.IRtcEngineEventHandler;
import co.belrador.rtc.RtcChannel;
import co.belrador.rtc.RtcEngine;
import co.belrador.rtc.models.ChannelMediaOptions;
import co.belrador.rtm.ErrorInfo;
import co.belrador.rtm.ResultCallback;
import co.belrador.rtm.RtmClient;
import co.belrador.rtm.RtmClientListener;
import co.belrador.rtm.RtmMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK in one read: two users log in to messaging and one sends the other a message; then the
 * voice/video engine joins a channel where a second participant (an RtcChannel of the same
 * process) already is, and sees it leave. It runs under Robolectric with the stand-ins of
 * stubs/ and prints what comes back:
 * mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    private static final String APP_ID = "example-app";
    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> printed = new LinkedBlockingQueue<>();

    /**
     * Results and events arrive on the SDK's threads: print them, and keep them to wait for.
     */
    private void print(String line) {
        System.out.println(line);
        printed.add(line);
    }

    private void waitFor(String start) throws InterruptedException {
        for (String line; (line = printed.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (line.startsWith(start)) {
                return;
            }
        }
        throw new AssertionError("nothing came back for: " + start);
    }

    private ResultCallback<Void> printing(String done) {
        return new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                print(done);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                print(done + " failed: " + errorInfo);
            }
        };
    }

    @Test
    public void messaging() throws Exception {
        RtmClient alice = RtmClient.createInstance(context, APP_ID, new RtmClientListener() {
        });
        RtmClient bob = RtmClient.createInstance(context, APP_ID, new RtmClientListener() {
            @Override
            public void onMessageReceived(RtmMessage message, String peerId) {
                print("bob received \"" + message.getText() + "\" from " + peerId);
            }
        });
        alice.login("token", "alice", printing("alice logged in"));
        waitFor("alice logged in");
        bob.login("token", "bob", printing("bob logged in"));
        waitFor("bob logged in");

        alice.sendMessageToPeer("bob", alice.createMessage("hello bob"), printing("alice's message delivered"));
        waitFor("bob received");
        alice.release();
        bob.release();
    }

    @Test
    public void voiceAndVideoEngine() throws Exception {
        // A voice call needs these two permissions, which an app asks its user for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.RECORD_AUDIO);
        RtcEngine engine = RtcEngine.create(context, APP_ID, new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                print("engine joined " + channel + " as uid " + uid);
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                print("engine sees uid " + uid + " join");
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                print("engine sees uid " + uid + " leave");
            }

            @Override
            public void onLeaveChannel(RtcStats stats) {
                print("engine left, " + stats.users + " user(s) in the channel");
            }
        });
        // The second participant joins first: once the engine is in "demo", createRtcChannel("demo")
        // gives back the engine's own channel.
        RtcChannel second = engine.createRtcChannel("demo");
        second.setRtcChannelEventHandler(new IRtcChannelEventHandler() {
            @Override
            public void onJoinChannelSuccess(RtcChannel rtcChannel, int uid, int elapsed) {
                print("second participant joined " + rtcChannel.channelId() + " as uid " + uid);
            }
        });
        second.joinChannel(null, null, 2, new ChannelMediaOptions());
        waitFor("second participant joined");

        engine.joinChannel(null, "demo", null, 1);
        waitFor("engine joined");
        waitFor("engine sees uid 2 join");
        second.leaveChannel();
        waitFor("engine sees uid 2 leave");
        second.destroy();

        engine.leaveChannel();
        waitFor("engine left");
        RtcEngine.destroy();
    }
}
