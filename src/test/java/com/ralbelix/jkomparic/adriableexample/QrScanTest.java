/*
 * Robolectric tests of the QR flow. Pressing QR asks for the camera permission and then starts
 * QRActivity for result with request code 22. The test builds that QRActivity from the started
 * intent, shows it a code through CameraStandIn, checks that it finishes, and delivers its result
 * back to the main screen. CameraStandIn is registered as a shadow and prepared before each test.
 */
package com.ralbelix.jkomparic.adriableexample;

import static com.ralbelix.jkomparic.adriableexample.MainScreenTest.launch;
import static com.ralbelix.jkomparic.adriableexample.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.SurfaceView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import unnamed.KeyStorage;
import unnamed.Keys;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class QrScanTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CameraStandIn.install();
    }

    /** Presses QR and answers the permission request as the user does */
    private static void pressQr(BleExampleActivity main, boolean allow) {
        main.findViewById(R.id.qr).performClick();
        PermissionDialog.answer(main, allow);
    }

    /** Runs the started QRActivity, shows it the code and hands its result back */
    private static void scan(BleExampleActivity main, String code) throws Exception {
        // Takes the oldest start-for-result from main; the code 22 identifies it as the scanner
        // request.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(22, started.requestCode);
        QRActivity qr = Robolectric.buildActivity(QRActivity.class, started.intent).setup().get();
        // The camera view gets its surface before a code is shown.
        CameraStandIn.surfaceCreated((SurfaceView) qr.findViewById(R.id.cameraView));
        CameraStandIn.show(code);
        // The scanner finishes on its own after one code.
        assertTrue(qr.isFinishing());
        // Hands the scanner's result code and intent to main's onActivityResult, as Android would.
        shadowOf(main).receiveResult(started.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
    }

    @Test
    public void aScannedKeyIsSavedAndShown() throws Exception {
        BleExampleActivity main = launch().get();
        String key = Keys.fromNow(-1, 2);
        pressQr(main, true);
        scan(main, key);
        assertEquals(key, KeyStorage.load(app, "key"));
        assertEquals("key installed", text(main, R.id.installStatus));
        assertEquals(MainScreenTest.window(key), text(main, R.id.date));

        pressQr(main, true);
        // Five non-hex characters fail the key check and show "invalid code".
        scan(main, "HELLO");
        assertEquals("invalid code", text(main, R.id.installStatus));
    }

    @Test
    public void aRefusedCameraShowsSoThenReady() {
        BleExampleActivity main = launch().get();
        pressQr(main, false);
        assertEquals("camera permission not granted", text(main, R.id.status));
        // The refusal message resets to "ready" after 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("ready", text(main, R.id.status));

        // A request that is cancelled before the user answers comes back with no results
        main.findViewById(R.id.qr).performClick();
        // Here the pending start-for-result is the permission request itself; answering it with
        // RESULT_CANCELED and no data gives empty result arrays.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("camera permission not granted", text(main, R.id.status));
    }

    @Test
    public void theScannerCancelsWithoutItsPermissionOrOnBack() {
        // Built without the camera permission, so it cancels as soon as its surface appears.
        QRActivity qr = Robolectric.buildActivity(QRActivity.class).setup().get();
        CameraStandIn.surfaceCreated((SurfaceView) qr.findViewById(R.id.cameraView));
        assertTrue(qr.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(qr).getResultCode());

        // With the permission granted the scanner stays open, so cancelling by back is tested on a
        // running one.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        qr = Robolectric.buildActivity(QRActivity.class).setup().get();
        qr.onBackPressed();
        assertTrue(qr.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(qr).getResultCode());
    }
}
