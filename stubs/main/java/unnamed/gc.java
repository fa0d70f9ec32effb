package unnamed;

/**
 * Stand-in for the support library's object pools.
 */
public final class gc {

    private gc() {
    }

    /** A pool of objects */
    public interface a<T> {
        /** @return a pooled object, or null if the pool is empty */
        T a();

        /** Gives the object back; false if the pool is full */
        boolean a(T instance);
    }

    /** A pool that keeps up to a fixed number of objects */
    public static class b<T> implements a<T> {
        private final Object[] pool;
        private int size;

        public b(int maxSize) {
            pool = new Object[maxSize];
        }

        @Override
        @SuppressWarnings("unchecked")
        public T a() {
            if (size == 0) {
                return null;
            }
            T instance = (T) pool[--size];
            pool[size] = null;
            return instance;
        }

        @Override
        public boolean a(T instance) {
            if (size == pool.length) {
                return false;
            }
            pool[size++] = instance;
            return true;
        }
    }
}
