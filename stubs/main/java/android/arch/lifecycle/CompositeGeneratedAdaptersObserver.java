package android.arch.lifecycle;

import unnamed.h;

/**
 * Stand-in for the lifecycle library's CompositeGeneratedAdaptersObserver: it wraps the generated adapters of an object's types.
 */
public class CompositeGeneratedAdaptersObserver implements GenericLifecycleObserver {

    final h[] wrapped;

    public CompositeGeneratedAdaptersObserver(h[] wrapped) {
        this.wrapped = wrapped;
    }
}
