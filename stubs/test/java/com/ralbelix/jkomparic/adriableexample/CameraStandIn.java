package com.ralbelix.jkomparic.adriableexample;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the phone's back camera, on Robolectric's camera shadow: the camera that is opened
 * is kept, and a QR code drawn by ZXing's encoder is handed to it as a preview frame (NV21).
 * Tests name it in {@code @Config(shadows = CameraStandIn.class)} and call {@link #install()}.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    private static Camera opened;

    /** The device has one back camera, not yet opened */
    public static void install() {
        opened = null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        addCameraInfo(0, info);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

    /** The surface of the view comes up, as the window system tells its callbacks */
    public static void surfaceCreated(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
    }

    /** The opened camera sees the text as a QR code: one preview frame */
    public static void show(String text) throws WriterException {
        Camera.Size size = opened.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The pixels are pure black and white with no noise, blur or perspective, unlike a
                // real camera image.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        ((ShadowCamera) Shadow.extract(opened)).invokePreviewCallback(frame);
    }
}
