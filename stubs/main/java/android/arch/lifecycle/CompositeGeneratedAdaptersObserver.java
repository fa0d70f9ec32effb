package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's CompositeGeneratedAdaptersObserver: it wraps the generated adapters of an object's types.
 */
public class CompositeGeneratedAdaptersObserver implements GenericLifecycleObserver {

    /**
     * Only held here; the library's observer calls every adapter on each event.
     */
    final GeneratedAdapter[] wrapped;

    public CompositeGeneratedAdaptersObserver(GeneratedAdapter[] wrapped) {
        this.wrapped = wrapped;
    }
}
