package android.arch.lifecycle;

import unnamed.h;

/**
 * Stand-in for the lifecycle library's SingleGeneratedAdapterObserver: it wraps the one generated adapter of an object.
 */
public class SingleGeneratedAdapterObserver implements GenericLifecycleObserver {

    final h wrapped;

    public SingleGeneratedAdapterObserver(h wrapped) {
        this.wrapped = wrapped;
    }
}
