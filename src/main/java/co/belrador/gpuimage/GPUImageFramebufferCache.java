package co.belrador.gpuimage;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import co.belrador.gpuimage.extern.GSize;

/**
 * Keeps unlocked framebuffers for reuse, by size, texture options and whether they hold only a
 * texture.
 */
public class GPUImageFramebufferCache {
    private final Map<String, ArrayDeque<GPUImageFramebuffer>> freeFramebuffers = new HashMap<>();

    /**
     * Hands out the framebuffer returned last for the same key, else a new one, with one lock that
     * belongs to the caller.
     */
    public synchronized GPUImageFramebuffer fetchFramebuffer(GSize size, GPUImageTextureOptions textureOptions, boolean onlyTexture) {
        String key = String.format("%dx%d-%b-%d-%d-%d-%d-%d-%d", size.width, size.height, onlyTexture,
                textureOptions.minFilter, textureOptions.magFilter, textureOptions.wrapS, textureOptions.wrapT,
                textureOptions.format, textureOptions.type);
        ArrayDeque<GPUImageFramebuffer> free = freeFramebuffers.get(key);
        GPUImageFramebuffer framebuffer = free == null || free.isEmpty()
                ? new GPUImageFramebuffer(size, textureOptions, onlyTexture, key) : free.pop();
        framebuffer.lock();
        return framebuffer;
    }

    synchronized void returnFramebufferToCache(GPUImageFramebuffer framebuffer, String key) {
        freeFramebuffers.computeIfAbsent(key, k -> new ArrayDeque<>()).push(framebuffer);
    }
}
