package co.belrador.gpuimage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one serial queue for all GPUImage GL work: blocks run one after another, in the order they
 * were posted, on a single thread of their own.
 */
public class GDispatchQueue {
    private static final ExecutorService sVideoProcessingQueue = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GPUImageVideoProcessingQueue");
        thread.setDaemon(true);
        return thread;
    });

    public static void runAsynchronouslyOnVideoProcessingQueue(Runnable block) {
        sVideoProcessingQueue.execute(block);
    }
}
