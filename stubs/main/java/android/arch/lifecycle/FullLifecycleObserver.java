package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's FullLifecycleObserver type.
 */
public interface FullLifecycleObserver extends LifecycleObserver {
}
