package co.belrador.rtc.internal;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Probes of this device for the engine's statistics: memory, CPU, system and network.
 */
public class DeviceUtils {
    /** Network states, as getNetworkState reports them. */
    private static final int NETWORK_DISCONNECTED = 0;
    private static final int NETWORK_LAN = 1;
    private static final int NETWORK_WIFI = 2;
    private static final int NETWORK_MOBILE_2G = 3;
    private static final int NETWORK_MOBILE_3G = 4;
    private static final int NETWORK_MOBILE_4G = 5;
    private static final int NETWORK_MOBILE_5G = 6;

    /**
     * The Java heap this app uses, in kilobytes.
     */
    public static long getMemoryAppUsageInKbytes() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.totalMemory() - runtime.freeMemory()) / 1024;
    }

    /**
     * The share of the heap this app may grow to that it uses, 0 to 1.
     */
    public static float getMemoryAppUsageRatio() {
        return getMemoryAppUsageInKbytes() * 1024f / Runtime.getRuntime().maxMemory();
    }

    /**
     * The share of the device's memory in use, 0 to 1; 0 when the system tells no total.
     */
    public static float getMemoryTotalUsageRatio(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return 0f;
        }
        return (info.totalMem - info.availMem) / (float) info.totalMem;
    }

    /**
     * This process's CPU use over the next sampleMs milliseconds, in percent of all cores: its
     * share of all the ticks that /proc/stat counts meanwhile.
     */
    public static double getCPUUsage(int sampleMs) throws IOException, InterruptedException {
        long startTicks = readProcessCpuTicks();
        long startTotal = readDeviceCpuTicks()[0];
        Thread.sleep(sampleMs);
        long ticks = readProcessCpuTicks() - startTicks;
        long total = readDeviceCpuTicks()[0] - startTotal;
        return total <= 0 ? 0 : Math.min(100.0, 100.0 * ticks / total);
    }

    /**
     * The whole device's CPU use over the next sampleMs milliseconds, in percent of all cores: the
     * share of the time in /proc/stat that was neither idle nor waiting for I/O.
     */
    public static double getTotalCPUUsage(int sampleMs) throws IOException, InterruptedException {
        long[] start = readDeviceCpuTicks();
        Thread.sleep(sampleMs);
        long[] end = readDeviceCpuTicks();
        long total = end[0] - start[0];
        return total <= 0 ? 0 : 100.0 * (total - (end[1] - start[1])) / total;
    }

    /**
     * All and idle (idle plus I/O wait) ticks of the device, from the first line of /proc/stat.
     */
    static long[] readDeviceCpuTicks() throws IOException {
        String[] fields = Files.readAllLines(Paths.get("/proc/stat")).get(0).trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < fields.length; i++) {
            total += Long.parseLong(fields[i]);
        }
        return new long[] {total, Long.parseLong(fields[4]) + Long.parseLong(fields[5])};
    }

    /**
     * User plus system time of this process, from /proc/self/stat: the 14th and 15th fields, that
     * is the 12th and 13th after the command name in parentheses.
     */
    static long readProcessCpuTicks() throws IOException {
        String stat = new String(Files.readAllBytes(Paths.get("/proc/self/stat")), StandardCharsets.US_ASCII);
        String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
        return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
    }

    public static boolean isHarmonyOs() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            return "harmony".equalsIgnoreCase(String.valueOf(buildEx.getMethod("getOsBrand").invoke(null)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The HarmonyOS version from the system properties, empty where there is none.
     */
    public static String getHarmonyVersion() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class)
                    .invoke(null, "hw_sc.build.platform.version", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * One of the NETWORK_ states for the active network.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_DISCONNECTED;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_LAN;
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            default:
                return getMobileNetworkState(info.getSubtype());
        }
    }

    private static int getMobileNetworkState(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_MOBILE_5G;
            default:
                return NETWORK_MOBILE_3G;
        }
    }

    /**
     * 0 when the device has a hardware H.264 encoder that takes its input from a surface, so
     * textures can be encoded directly; 1 otherwise, for software encoding from memory.
     */
    public static int getRecommendedEncoderType() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() || !info.isHardwareAccelerated()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    for (int colorFormat : info.getCapabilitiesForType(type).colorFormats) {
                        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
                            return 0;
                        }
                    }
                }
            }
        }
        return 1;
    }
}
