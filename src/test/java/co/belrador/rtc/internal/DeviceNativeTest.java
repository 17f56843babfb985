package co.belrador.rtc.internal;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DeviceNativeTest {
    @Test
    public void appCpuCountsThisProcessAndTotalCpuTheDevice() throws Exception {
        // One busy process a core keeps the device busy, whatever this process does meanwhile.
        List<Process> busy = new ArrayList<>();
        try {
            for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
                busy.add(new ProcessBuilder("sh", "-c", "while :; do :; done").start());
            }
            double app = DeviceNative.getCpuAppUsage();
            double total = DeviceNative.getCpuTotalUsage();
            // The busy processes keep at least half a core of the device's busy.
            assertTrue("app " + app + ", total " + total,
                    total - app > 50.0 / Runtime.getRuntime().availableProcessors());
        } finally {
            busy.forEach(Process::destroy);
        }
    }
}
