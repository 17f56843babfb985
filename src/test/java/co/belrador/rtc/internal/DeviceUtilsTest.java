/*
 * Checks three device readings under Robolectric: a numeric network state taken from the active
 * connection, the share of memory in use, and CPU usage while this process is busy. Each test
 * first sets what a shadowed system service reports, then calls the static helper, so the helper
 * reads the services at call time.
 */
package co.belrador.rtc.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Installs a network of the given type, subtype and state as the active one, then returns the
     * helper's code for it; each call replaces the active network the call before set.
     */
    private int networkState(int type, int subtype, NetworkInfo.State state) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, state));
        return DeviceUtils.getNetworkState(context);
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        // Wi-Fi maps to 2 and Ethernet to 1; mobile is split by subtype, LTE 5, UMTS 4 and EDGE 3;
        // a network whose state is disconnected gives 0 even though its detailed state is
        // connected.
        assertEquals(2, networkState(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTED));
        assertEquals(1, networkState(ConnectivityManager.TYPE_ETHERNET, 0, NetworkInfo.State.CONNECTED));
        assertEquals(5, networkState(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkInfo.State.CONNECTED));
        assertEquals(3, networkState(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, NetworkInfo.State.CONNECTED));
        assertEquals(4, networkState(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, NetworkInfo.State.CONNECTED));
        assertEquals(0, networkState(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void memoryTotalUsageIsTheShareNotAvailable() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4000;
        info.availMem = 1000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // Usage is the used part of total memory: (4000 - 1000) / 4000 = 0.75, not the 0.25 that
        // is free.
        assertEquals(0.75f, DeviceUtils.getMemoryTotalUsageRatio(context), 1e-6);
    }

    @Test
    public void cpuUsageCountsTheWorkOfThisProcess() throws Exception {
        // Keeps a core busy so the process has CPU time to count; the interrupt in finally stops
        // it even when the assertion fails.
        Thread spinner = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                Math.sqrt(System.nanoTime());
            }
        });
        spinner.start();
        try {
            double usage = DeviceUtils.getCPUUsage(300);
            assertTrue("usage " + usage, usage > 0 && usage <= 100);
        } finally {
            spinner.interrupt();
        }
    }
}
