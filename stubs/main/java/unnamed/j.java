package unnamed;

/**
 * Stand-in for the lifecycle library's observer marker type.
 */
public interface j {
}
