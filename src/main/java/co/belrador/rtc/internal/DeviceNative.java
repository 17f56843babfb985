/*
 * Static queries called from native code that report app and system memory use, CPU load, network
 * type, OS platform and device model. The memory, CPU and network queries wrap DeviceUtils in a
 * catch-all. Any exception therefore becomes a zero result, or -1 for the network type, instead of
 * reaching the native caller.
 */
package co.belrador.rtc.internal;

import android.os.Build;

import org.webrtc.CalledByNative;
import org.webrtc.ContextUtils;

class DeviceNative {
    @CalledByNative
    public static long getMemoryAppUsageInKbytes() {
        try
        {
            return DeviceUtils.getMemoryAppUsageInKbytes();
        } catch (Exception e) {
            return 0;
        }
    }

    @CalledByNative
    public static float getMemoryAppUsageRatio() {
        try
        {
            return  DeviceUtils.getMemoryAppUsageRatio();
        } catch (Exception e) {
            return 0f;
        }
    }

    @CalledByNative
    public static float getMemoryTotalUsageRatio() {
        try
        {
            return  DeviceUtils.getMemoryTotalUsageRatio(ContextUtils.getApplicationContext());
        } catch (Exception e) {
            return 0f;
        }
    }

    @CalledByNative
    public static double getCpuTotalUsage() {
        try
        {
            return DeviceUtils.getTotalCPUUsage(200);
        } catch (Exception e) {
            return 0D;
        }
    }

    @CalledByNative
    public static double getCpuAppUsage() {
        try
        {
            return DeviceUtils.getCPUUsage(200);
        } catch (Exception e) {
            return 0D;
        }
    }

    @CalledByNative
    public static String getPlatformInfo() {
        // The OS label is chosen by the HarmonyOS check, and the result has the form "<label>
        // <version>, SDK <API level>".
        String platform = null;
        if (DeviceUtils.isHarmonyOs()) {
            platform = "HarmonyOs " + DeviceUtils.getHarmonyVersion();
        } else {
            platform = "Android " + Build.VERSION.RELEASE;
        }
        return platform + ", SDK " + Build.VERSION.SDK_INT;
    }

    @CalledByNative
    public static String getDeviceInfo() {
        // Brand and model are joined by a single space.
        return Build.BRAND + " " + Build.MODEL;
    }

    @CalledByNative
    public static int getNetworkType() {
        try
        {
            return DeviceUtils.getNetworkState(ContextUtils.getApplicationContext());
        } catch (Exception e) {
            // -1 marks a failed lookup, unlike the zero that the other queries return on failure.
            return -1;
        }
    }
}
