package unnamed;

import android.util.LongSparseArray;

/**
 * Stand-in for the support library's long-keyed sparse array: Android's LongSparseArray.
 */
public class fx<E> extends LongSparseArray<E> {

    /** @return the value for the key, or null */
    public E a(long key) {
        return get(key);
    }

    /** Puts the value under the key */
    public void b(long key, E value) {
        put(key, value);
    }

    /** @return the number of entries */
    public int b() {
        return size();
    }

    /** @return the value at the index */
    public E c(int index) {
        return valueAt(index);
    }

    /** Removes the entry at the index */
    public void a(int index) {
        removeAt(index);
    }

    /** Removes all entries */
    public void c() {
        clear();
    }
}
