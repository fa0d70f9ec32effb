package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the vision library's barcode detector: QR codes are read from the frames with
 * ZXing.
 */
public class BarcodeDetector extends Detector<Barcode> {

    private final int formats;
    private final QRCodeReader reader = new QRCodeReader();

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    protected SparseArray<Barcode> detect(byte[] nv21, int width, int height) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        try {
            // At most one code is found per frame, stored under key 0, and only QR whatever
            // formats were set, whereas the library finds several codes of many formats.
            barcodes.put(0, new Barcode(reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
        } catch (ReaderException e) {
            // no readable code in this frame
        } finally {
            reader.reset();
        }
        return barcodes;
    }

    /** @return whether the detector reads one of the formats asked for */
    @Override
    public boolean isOperational() {
        // Depends only on the requested formats, not on the detector being ready as in the
        // library.
        return (formats & Barcode.QR_CODE) != 0;
    }

    /** Builder of the detector */
    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        /** Sets the barcode formats to read */
        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
