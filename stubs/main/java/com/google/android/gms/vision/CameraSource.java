package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the vision library's camera source: it shows the camera's preview on a surface and
 * hands each preview frame to its detector.
 */
public class CameraSource {

    /** the camera on the back of the device */
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

    private final Detector<?> detector;
    private final int facing;
    private final boolean autoFocus;
    private Camera camera;

    private CameraSource(Detector<?> detector, int facing, boolean autoFocus) {
        this.detector = detector;
        this.facing = facing;
        this.autoFocus = autoFocus;
    }

    /**
     * Opens the camera of the builder's facing and starts the preview on the surface.
     *
     * @throws IOException if the preview cannot be shown on the surface
     */
    public void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                camera = Camera.open(id);
            }
        }
        if (camera == null) {
            throw new IOException("no camera with facing " + facing);
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (autoFocus && focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        final Camera.Size size = parameters.getPreviewSize();
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                // Detection runs synchronously inside the camera callback for every frame, whereas
                // the library's source hands frames to its own processing thread and drops frames
                // while that thread is busy.
                detector.receiveFrame(data, size.width, size.height);
            }
        });
        camera.startPreview();
    }

    /** Stops the preview and closes the camera */
    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Releases the camera source */
    public void release() {
        stop();
    }

    /** Builder of the camera source */
    public static class Builder {
        private final Detector<?> detector;
        private boolean autoFocus;
        private int facing;

        /**
         * The context is ignored here.
         */
        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /** Sets whether the camera focuses by itself */
        public Builder setAutoFocusEnabled(boolean autoFocus) {
            this.autoFocus = autoFocus;
            return this;
        }

        /** Sets which camera to use: 0 the back one, 1 the front one */
        public Builder setFacing(int facing) {
            // Any value is stored here, whereas the library's builder rejects everything except
            // back and front.
            this.facing = facing;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, facing, autoFocus);
        }
    }
}
