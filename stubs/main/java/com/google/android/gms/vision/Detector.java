package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for the vision library's detector: it finds items in camera frames and hands what it
 * found in each frame to its processor.
 */
public abstract class Detector<T> {

    private Processor<T> processor;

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
            // These Detections carry only the items, without the frame metadata or operational
            // flag the library adds.
            processor.receiveDetections(new Detections<>(items));
        }
    }

    /** Sets the processor */
    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Releases the detector */
    public void release() {
        // Drops the processor without calling its release(), which the library's detector does.
        processor = null;
    }

    /** @return whether the detector can work */
    public abstract boolean isOperational();

    /** The items found in one frame */
    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    /** Receives the detections */
    public interface Processor<T> {
        /** Releases the processor */
        void release();

        void receiveDetections(Detections<T> detections);
    }
}
