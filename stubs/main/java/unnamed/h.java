package unnamed;

/**
 * Stand-in for the lifecycle library's generated adapter type.
 */
public interface h {
}
