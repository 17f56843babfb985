package co.belrador.rtc.audio;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import co.belrador.rtc.internal.Logging;

import java.util.HashSet;
import java.util.Set;

/**
 * Routes the call audio on android.media.AudioManager between the speaker, the earpiece, a wired
 * headset and a Bluetooth headset. A connected headset wins over the default device, and every
 * change of the selected device is reported to the events given to start. Used on the main
 * thread only.
 */
public class MetaRTCAudioManager {
    private static final String TAG = "MetaRTCAudioManager";

    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents audioManagerEvents;
    private boolean running = false;
    private AudioDevice defaultAudioDevice = AudioDevice.EARPIECE;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private Set<AudioDevice> audioDevices = new HashSet<>();
    private boolean hasWiredHeadset = false;
    private boolean hasBluetoothHeadset = false;
    private int savedAudioMode;
    private boolean savedIsSpeakerPhoneOn;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                hasWiredHeadset = intent.getIntExtra("state", 0) == 1;
            } else {
                hasBluetoothHeadset = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                        BluetoothProfile.STATE_DISCONNECTED) == BluetoothProfile.STATE_CONNECTED;
            }
            updateAudioDeviceState();
        }
    };

    public static MetaRTCAudioManager create(Context context) {
        return new MetaRTCAudioManager(context);
    }

    private MetaRTCAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Keeps the audio mode and speaker state that stop restores, listens for headsets and selects
     * the first device.
     */
    public void start(AudioManagerEvents audioManagerEvents) {
        if (running) {
            return;
        }
        running = true;
        this.audioManagerEvents = audioManagerEvents;
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        hasWiredHeadset = audioManager.isWiredHeadsetOn();
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(headsetReceiver, filter);
        updateAudioDeviceState();
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        context.unregisterReceiver(headsetReceiver);
        if (selectedAudioDevice == AudioDevice.BLUETOOTH) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMode(savedAudioMode);
        selectedAudioDevice = AudioDevice.NONE;
        audioManagerEvents = null;
    }

    /**
     * The device used while no headset is connected.
     */
    public void setDefaultAudioDevice(AudioDevice defaultDevice) {
        defaultAudioDevice = defaultDevice;
        updateAudioDeviceState();
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    public boolean isSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    public void setMode(int mode) {
        audioManager.setMode(mode);
    }

    /**
     * 0 while stopped, 1 while the speaker plays the call, 2 while another device does.
     */
    public int querySpeakerStatus() {
        if (!running) {
            return 0;
        }
        return audioManager.isSpeakerphoneOn() ? 1 : 2;
    }

    /**
     * A Bluetooth headset wins over a wired one, which wins over the default device. The earpiece
     * is offered while no wired headset is plugged in.
     */
    private void updateAudioDeviceState() {
        if (!running) {
            return;
        }
        Set<AudioDevice> devices = new HashSet<>();
        devices.add(AudioDevice.SPEAKER_PHONE);
        devices.add(hasWiredHeadset ? AudioDevice.WIRED_HEADSET : AudioDevice.EARPIECE);
        if (hasBluetoothHeadset) {
            devices.add(AudioDevice.BLUETOOTH);
        }
        AudioDevice device = hasBluetoothHeadset ? AudioDevice.BLUETOOTH
                : hasWiredHeadset ? AudioDevice.WIRED_HEADSET : defaultAudioDevice;
        if (device == selectedAudioDevice && devices.equals(audioDevices)) {
            return;
        }
        if (selectedAudioDevice == AudioDevice.BLUETOOTH && device != AudioDevice.BLUETOOTH) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        } else if (device == AudioDevice.BLUETOOTH && selectedAudioDevice != AudioDevice.BLUETOOTH) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        selectedAudioDevice = device;
        audioDevices = devices;
        Logging.d(TAG, "audio device: " + device + ", available: " + devices);
        if (audioManagerEvents != null) {
            audioManagerEvents.onAudioDeviceChanged(device, devices);
        }
    }
}
