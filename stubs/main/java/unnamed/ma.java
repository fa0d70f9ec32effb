package unnamed;

/**
 * Stand-in for the support library's list view: only the two types that TargetFlagTable names.
 */
public class ma {

    /** A list item (target) */
    public static class x {
    }

    public static class f {
        /** What is known of an item before or after a change (an action) */
        public static class c {
        }
    }
}
