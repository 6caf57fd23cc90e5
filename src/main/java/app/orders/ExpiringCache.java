/*
 * Stores values under string keys in a size-bounded LRU map, each with an absolute expiry time in
 * epoch milliseconds; expired entries are removed lazily when they are read.
 */
package app.orders;

import java.util.Date;

/**
 * Thread-safe cache implementation that supports value expiration
 */
public class ExpiringCache<T> {
    /**
     * Both put and get lock on this map, so calls from different threads are serialized.
     */
    public final androidx.collection.LruCache<String, Entry> entries;

    /**
     * A wrapper class for cached value and expiration time
     */
    public class Entry {
        /**
         * Epoch milliseconds; zero or a negative value means the entry never expires.
         */
        public final long expiresAt;

        public final Object value;

        public Entry(long j, Object obj) {

            this.expiresAt = j;
            this.value = obj;
        }

    }

    /**
     * i is the maximum entry count; beyond it LruCache evicts the least recently used entry.
     */
    public ExpiringCache(int i) {
        this.entries = new androidx.collection.LruCache<>(i);
    }

    public void put(String str, long j, T t) {
        synchronized (this.entries) {
            this.entries.put(str, new Entry(j, t));
        }
    }

    public T get(String str) {
        synchronized (this.entries) {
            Entry entry = this.entries.get(str);
            // Example: with expiresAt 1000 and a current time of 1500, the entry is removed and
            // null is returned; at exactly 1000 it is still returned, since the comparison is
            // strict.
            if (entry != null && entry.expiresAt > 0 && entry.expiresAt < new Date().getTime()) {
                this.entries.remove(str);
                return null;
            }
            return entry != null ? (T) entry.value : null;
        }
    }
}
