package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's observer marker type.
 */
public interface LifecycleObserver {
}
