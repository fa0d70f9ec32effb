package android.arch.lifecycle;

import unnamed.j;

/**
 * Stand-in for the lifecycle library's FullLifecycleObserver type.
 */
public interface FullLifecycleObserver extends j {
}
