package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's SingleGeneratedAdapterObserver: it wraps the one generated adapter of an object.
 */
public class SingleGeneratedAdapterObserver implements GenericLifecycleObserver {

    /**
     * Only held here; the library calls the adapter on each event.
     */
    final GeneratedAdapter wrapped;

    public SingleGeneratedAdapterObserver(GeneratedAdapter wrapped) {
        this.wrapped = wrapped;
    }
}
