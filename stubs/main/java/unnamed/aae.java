package unnamed;

import android.util.SparseArray;

/**
 * Stand-in for the vision library's detector: it finds items in camera frames and hands what it
 * found in each frame to its processor.
 */
public abstract class aae<T> {

    private b<T> processor;

    /**
     * @param nv21   a preview frame in the camera's NV21 format
     * @param width  frame width
     * @param height frame height
     * @return the items found in the frame
     */
    protected abstract SparseArray<T> detect(byte[] nv21, int width, int height);

    /** Runs the detection on a frame and hands the results to the processor */
    public void receiveFrame(byte[] nv21, int width, int height) {
        SparseArray<T> items = detect(nv21, width, height);
        if (processor != null) {
            processor.a(new a<>(items));
        }
    }

    /** Sets the processor */
    public void a(b<T> processor) {
        this.processor = processor;
    }

    /** Releases the detector */
    public void a() {
        processor = null;
    }

    /** @return whether the detector can work */
    public abstract boolean b();

    /** The items found in one frame */
    public static class a<T> {
        private final SparseArray<T> items;

        public a(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> a() {
            return items;
        }
    }

    /** Receives the detections */
    public interface b<T> {
        /** Releases the processor */
        void a();

        void a(a<T> detections);
    }
}
