package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's generated adapter type.
 */
public interface GeneratedAdapter {
}
