package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the vision library's barcode detector: QR codes are read from the frames with
 * ZXing.
 */
public class aah extends aae<aag> {

    /** the QR code format flag */
    public static final int QR_CODE = 256;

    private final int formats;
    private final QRCodeReader reader = new QRCodeReader();

    private aah(int formats) {
        this.formats = formats;
    }

    @Override
    protected SparseArray<aag> detect(byte[] nv21, int width, int height) {
        SparseArray<aag> barcodes = new SparseArray<>();
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        try {
            barcodes.put(0, new aag(reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
        } catch (ReaderException e) {
            // no readable code in this frame
        } finally {
            reader.reset();
        }
        return barcodes;
    }

    /** @return whether the detector reads one of the formats asked for */
    @Override
    public boolean b() {
        return (formats & QR_CODE) != 0;
    }

    /** Builder of the detector */
    public static class a {
        private int formats;

        public a(Context context) {
        }

        /** Sets the barcode formats to read */
        public a a(int formats) {
            this.formats = formats;
            return this;
        }

        public aah a() {
            return new aah(formats);
        }
    }
}
