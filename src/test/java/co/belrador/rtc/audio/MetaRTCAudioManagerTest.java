/*
 * Checks, under Robolectric, how the audio manager picks an output device. The test starts the
 * manager with a callback that records every selection, makes the speaker the default, then sends
 * wired-headset and Bluetooth broadcasts. After each step it checks the speakerphone and SCO flags
 * and the status code, then confirms that stop resets the mode and the speakerphone.
 */
package co.belrador.rtc.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import co.belrador.rtc.audio.MetaRTCAudioManager.AudioDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MetaRTCAudioManagerTest {

    @Test
    public void headsetsWinOverTheDefaultDeviceAndStopRestores() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        List<AudioDevice> selected = new ArrayList<>();
        MetaRTCAudioManager manager = MetaRTCAudioManager.create(context);
        assertEquals(0, manager.querySpeakerStatus());
        // The callback ignores the second argument and keeps only the order of chosen devices,
        // which the assertion below compares.
        manager.start((device, available) -> selected.add(device));
        manager.setDefaultAudioDevice(AudioDevice.SPEAKER_PHONE);
        assertTrue(audioManager.isSpeakerphoneOn());
        assertEquals(1, manager.querySpeakerStatus());

        context.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Broadcasts are delivered on the main looper, so without idling it the receivers would
        // not have run before the assertions.
        ShadowLooper.idleMainLooper();
        assertFalse(audioManager.isSpeakerphoneOn());
        assertEquals(2, manager.querySpeakerStatus());
        context.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertTrue(audioManager.isBluetoothScoOn());
        // Both disconnect broadcasts are queued before a single idle, so the manager falls back
        // first to the headset, then to the speaker.
        context.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        context.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        // The order is: earpiece on start, speaker from the default, headset when plugged in,
        // Bluetooth when connected, headset on disconnect, speaker on unplug.
        assertEquals(List.of(AudioDevice.EARPIECE, AudioDevice.SPEAKER_PHONE, AudioDevice.WIRED_HEADSET,
                AudioDevice.BLUETOOTH, AudioDevice.WIRED_HEADSET, AudioDevice.SPEAKER_PHONE), selected);
        assertFalse(audioManager.isBluetoothScoOn());

        // The mode is set just before stop so that the next assertions show stop restoring it to
        // normal.
        manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        manager.stop();
        assertFalse(audioManager.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertEquals(0, manager.querySpeakerStatus());
    }
}
