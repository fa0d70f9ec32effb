package unnamed;

import android.util.ArrayMap;

/**
 * Stand-in for the support library's array map: Android's ArrayMap with index access.
 */
public class fs<K, V> {

    private final ArrayMap<K, V> map = new ArrayMap<>();

    public V get(K key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public V remove(K key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    /** @return the index of the key, or a negative number */
    public int a(K key) {
        return map.indexOfKey(key);
    }

    /** @return the key at the index */
    public K b(int index) {
        return map.keyAt(index);
    }

    /** @return the value at the index */
    public V c(int index) {
        return map.valueAt(index);
    }

    /** Removes the entry at the index and returns its value */
    public V d(int index) {
        return map.removeAt(index);
    }
}
