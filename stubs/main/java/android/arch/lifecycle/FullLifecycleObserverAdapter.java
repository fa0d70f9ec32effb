package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's FullLifecycleObserverAdapter: it wraps a full observer.
 */
public class FullLifecycleObserverAdapter implements GenericLifecycleObserver {

    /**
     * Only held here; the library's adapter forwards each event to the observer.
     */
    final FullLifecycleObserver wrapped;

    public FullLifecycleObserverAdapter(FullLifecycleObserver wrapped) {
        this.wrapped = wrapped;
    }
}
