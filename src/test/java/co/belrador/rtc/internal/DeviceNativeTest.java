package co.belrador.rtc.internal;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceNativeTest {
    @Test
    public void appCpuCountsThisProcessAndTotalCpuTheDevice() throws Exception {
        Process busy = new ProcessBuilder("sh", "-c", "while :; do :; done").start();
        try {
            double app = DeviceNative.getCpuAppUsage();
            double total = DeviceNative.getCpuTotalUsage();
            // The busy process keeps at least half a core of the device's busy.
            assertTrue("app " + app + ", total " + total,
                    total - app > 50.0 / Runtime.getRuntime().availableProcessors());
        } finally {
            busy.destroy();
        }
    }
}
