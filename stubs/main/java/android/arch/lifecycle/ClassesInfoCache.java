package android.arch.lifecycle;

import java.lang.reflect.Method;

/**
 * Stand-in for the lifecycle library's cache of observer classes.
 */
public class ClassesInfoCache {

    public static final ClassesInfoCache sInstance = new ClassesInfoCache();

    /**
     * @return whether the class declares methods annotated with {@link OnLifecycleEvent}
     */
    public boolean hasLifecycleMethods(Class<?> klass) {
        // Scans the declared methods on every call, while the library caches the answer per class.
        for (Method method : klass.getDeclaredMethods()) {
            if (method.isAnnotationPresent(OnLifecycleEvent.class)) {
                return true;
            }
        }
        return false;
    }
}
