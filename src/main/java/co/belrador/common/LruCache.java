package co.belrador.common;

/**
 * A cache of at most maxSize entries that drops the least recently used one when full. The work is
 * done by the platform's LruCache.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {
    public LruCache(int maxSize) {
        super(maxSize);
    }
}
