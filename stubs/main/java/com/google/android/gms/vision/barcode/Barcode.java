package com.google.android.gms.vision.barcode;

/**
 * Stand-in for the vision library's barcode: the text a code holds.
 */
public class Barcode {

    /** the QR code format flag */
    public static final int QR_CODE = 256;

    /** the code's text */
    public final String rawValue;

    /**
     * Keeps only the raw text, with no format or display value.
     */
    public Barcode(String text) {
        rawValue = text;
    }
}
