/*
 * Scans a QR code with the back camera and returns its text as the key. setupCamera builds a
 * QR-only BarcodeDetector and a CameraSource that feeds it. onResume registers the surface
 * callback and the detection processor, and surfaceCreated starts the camera once the preview
 * surface exists and camera permission is held. A non-empty detection is saved to KeyStorage under
 * "key" and returned with RESULT_OK in the DATA extra; an unavailable detector returns -5, and
 * back or a missing permission returns RESULT_CANCELED. onPause stops the camera, and onDestroy
 * releases the camera, processor and detector.
 */
package com.ralbelix.jkomparic.adriableexample;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import unnamed.KeyStorage;

/**
 * Skeleton for QR scanning.
 */

public class QRActivity extends AppCompatActivity {
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    private SurfaceView cameraView;

    /**
     * Joins the raw values of all codes in a frame in SparseArray order; two codes "AB" and "CD"
     * give "ABCD". It stores the result as the key and closes the scanner with it. Frames without
     * codes are skipped and scanning continues.
     */
    Detector.Processor<Barcode> detectionListener = new Detector.Processor<Barcode>() {
        @Override
        public void release() {
        }

        @Override
        public void receiveDetections(Detector.Detections<Barcode> detections) {
            SparseArray<Barcode> barcodes = detections.getDetectedItems();
            if (barcodes.size() == 0) {
                return;
            }

            String data = "";
            for (int i = 0; i < barcodes.size(); i++) {
                data += barcodes.valueAt(i).rawValue;
            }

            if (!data.isEmpty()) {
                Intent successData = new Intent("SUCCESS");
                successData.putExtra("DATA", data);
                KeyStorage.save(QRActivity.this, "key", data);
                setResult(RESULT_OK, successData);
                finish();
                overridePendingTransition(0, 0);
            }
        }
    };

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                // The camera is started only while the permission is held; without it the scanner
                // closes as cancelled.
                if (ContextCompat.checkSelfPermission(QRActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    cameraSource.start(cameraView.getHolder());
                } else {
                    showCameraPermissionDenied();
                }
            } catch (IOException ex) {
                Log.e("CAMERA SOURCE", String.valueOf(ex.getMessage()));
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // The preview surface is gone, so the camera stops until surfaceCreated runs again.
            cameraSource.stop();
        }
    };

    private void setupCamera() {
        cameraView = findViewById(R.id.cameraView);
        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();

        // -5 is the result code BleExampleActivity checks to show that QR scanning is not
        // operational.
        if (!barcodeDetector.isOperational()) {
            Intent err = new Intent("SUCCESS");
            setResult(-5, err);
            finish();
            overridePendingTransition(0, 0);
        }

        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .build();
    }

    private void showCameraPermissionDenied() {
        Toast.makeText(this, "Camera permission not granted", Toast.LENGTH_SHORT).show();
        // On a cancelled result the main activity just re-checks its stored key.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);

        // Navigation bar
        Toolbar navBar = findViewById(R.id.toolbar);
        setSupportActionBar(navBar);
        getSupportActionBar().setTitle(getString(R.string.qr_title));

        setupCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
        }

        if (detectionListener != null) {
            detectionListener.release();
        }

        if (barcodeDetector != null) {
            barcodeDetector.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraView != null) {
            // Removed so that a surface recreated while paused does not restart the camera;
            // onResume adds it again.
            cameraView.getHolder().removeCallback(surfaceCallback);
        }

        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-adds the callback removed in onPause; setting the processor here routes detections to
        // detectionListener.
        cameraView.getHolder().addCallback(surfaceCallback);
        barcodeDetector.setProcessor(detectionListener);
    }
}
