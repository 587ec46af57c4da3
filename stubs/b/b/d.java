package b.b;

import android.util.LruCache;

import java.util.Map;

/**
 * Stand-in for a support library's LruCache, known here only by its shrunk name b.b.d. It hands
 * each shrunk member on to the platform's android.util.LruCache.
 */
public class d<K, V> extends LruCache<K, V> {

    public d(int maxSize) {
        super(maxSize);
    }

    /** get */
    public final V b(K key) {
        return get(key);
    }

    /** put */
    public final V a(K key, V value) {
        return put(key, value);
    }

    /** snapshot */
    public final Map<K, V> a() {
        return snapshot();
    }

    /** entryRemoved */
    protected void a(boolean evicted, K key, V oldValue, V newValue) {
    }

    @Override
    protected final void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
        a(evicted, key, oldValue, newValue);
    }
}
