/*
 * Stand-in for the Gloop library (see README): a map that keeps at most the given number of
 * entries, dropping the least recently used one first.
 */
package io.toro.gloop.util

class LRUCache<K, V> {

    private final int maxSize

    private final LinkedHashMap<K, V> entries

    LRUCache(int maxSize) {
        this.maxSize = maxSize
        this.entries = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                size() > LRUCache.this.maxSize
            }
        }
    }

    synchronized V get(K key) {
        entries.get(key)
    }

    synchronized V put(K key, V value) {
        entries.put(key, value)
    }
}
