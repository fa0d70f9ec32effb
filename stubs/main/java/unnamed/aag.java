package unnamed;

/**
 * Stand-in for the vision library's barcode: the text a code holds.
 */
public class aag {

    /** the code's text */
    public final String b;

    public aag(String text) {
        b = text;
    }
}
