package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's GenericLifecycleObserver type.
 */
public interface GenericLifecycleObserver extends LifecycleObserver {
}
