package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's ReflectiveGenericLifecycleObserver: it wraps an object whose lifecycle methods are found by reflection.
 */
public class ReflectiveGenericLifecycleObserver implements GenericLifecycleObserver {

    /**
     * Only held here; the library invokes the object's annotated methods on each event.
     */
    final Object wrapped;

    public ReflectiveGenericLifecycleObserver(Object wrapped) {
        this.wrapped = wrapped;
    }
}
