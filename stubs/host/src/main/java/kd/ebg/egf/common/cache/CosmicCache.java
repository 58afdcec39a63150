// Stand-in for the gateway framework's Cosmic distributed cache, written from its callers in this project:
// an in-memory cache with expiry, shared by the whole process.
package kd.ebg.egf.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class CosmicCache {

    public static final CosmicCache cosmicCache = new CosmicCache();

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    public static String get(String key) {
        Entry entry = cosmicCache.entries.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.expired()) {
            cosmicCache.entries.remove(key, entry);
            return null;
        }
        return entry.value;
    }

    public static void putWithExpire(String key, String value, long timeout, TimeUnit unit) {
        cosmicCache.entries.put(key, new Entry(value, unit.toMillis(timeout)));
    }

    public static void putIfAbsentWithExpire(String key, String value, long timeout, TimeUnit unit) {
        Entry entry = new Entry(value, unit.toMillis(timeout));
        cosmicCache.entries.compute(key, (k, old) -> old == null || old.expired() ? entry : old);
    }

    public static void delete(String key) {
        cosmicCache.entries.remove(key);
    }

    /** Puts a value that expires after timeoutSeconds seconds. */
    public void put(String key, String value, int timeoutSeconds) {
        entries.put(key, new Entry(value, TimeUnit.SECONDS.toMillis(timeoutSeconds)));
    }

    private static class Entry {
        private final String value;
        private final long expireAt;

        Entry(String value, long ttlMillis) {
            this.value = value;
            this.expireAt = System.currentTimeMillis() + ttlMillis;
        }

        boolean expired() {
            return System.currentTimeMillis() >= expireAt;
        }
    }
}
