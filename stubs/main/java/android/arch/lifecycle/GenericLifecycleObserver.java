package android.arch.lifecycle;

import unnamed.j;

/**
 * Stand-in for the lifecycle library's GenericLifecycleObserver type.
 */
public interface GenericLifecycleObserver extends j {
}
