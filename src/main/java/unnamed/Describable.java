/*
 * Lets any implementing object expose a CharSequence description of itself.
 */
package unnamed;

public interface Describable {
    /**
     * @return the description
     */
    CharSequence getDescription();
}
