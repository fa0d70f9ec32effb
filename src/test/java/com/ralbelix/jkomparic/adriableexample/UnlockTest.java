/*
 * End-to-end tests of an unlock. phoneReady gives a phone with LE, Bluetooth on, location granted
 * and a valid key. pressLock opens the main screen, records every status text, presses lock, runs
 * the LockManagerActivity that main started and drains the looper. LockStandIn sets what the lock
 * in range accepts. assertEnds checks the final status, that the lock activity finishes with
 * running false, and that main is back to "ready" after 3 s. phoneReady and runStarted are shared
 * with WidgetTest.
 */
package com.ralbelix.jkomparic.adriableexample;

import static com.ralbelix.jkomparic.adriableexample.MainScreenTest.launch;
import static com.ralbelix.jkomparic.adriableexample.MainScreenTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.ralbelix.bleunlock.LockManagerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.KeyStorage;
import unnamed.Keys;
import unnamed.TimeLockCodec;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    /**
     * The bytes of the key part of every test key; a lock set up with these accepts the key.
     */
    static final byte[] LOCK_KEY = TimeLockCodec.hexToBytes(Keys.LOCK_KEY);
    /**
     * A different 16-byte key; a lock holding it refuses the written key.
     */
    private static final byte[] OTHER_KEY = TimeLockCodec.hexToBytes("FFEEDDCCBBAA99887766554433221100");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every status text, in order, including ones replaced before an assertion could read them.
     */
    private final List<String> statuses = new ArrayList<>();
    private BleExampleActivity main;

    /** A phone with Bluetooth LE on and location allowed, holding a valid key */
    static void phoneReady(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // With the adapter on, enableBluetooth goes straight to scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        KeyStorage.save(app, "key", Keys.fromNow(-1, 2));
    }

    /** Runs the activity that was started, as Android would */
    static Activity runStarted(Application app) {
        // Removes the started intent from the queue; the class check shows main started the lock
        // activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockManagerActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent so its extras, such as the key, reach onCreate.
        return Robolectric.buildActivity(LockManagerActivity.class, started).setup().get();
    }

    @Before
    public void setUp() {
        phoneReady(app);
    }

    /** Opens the main screen and presses the lock button */
    private Activity pressLock() {
        main = launch().get();
        ((TextView) main.findViewById(R.id.status)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                statuses.add(s.toString());
            }
        });
        main.findViewById(R.id.lock).performClick();
        Activity lockActivity = runStarted(app);
        // Runs the scan result and GATT callbacks that the lock activity posted.
        shadowOf(Looper.getMainLooper()).idle();
        return lockActivity;
    }

    private void assertEnds(Activity lockActivity, String status) {
        assertEquals(status, text(main, R.id.status));
        assertTrue(lockActivity.isFinishing());
        assertFalse(LockManagerActivity.running);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("ready", text(main, R.id.status));
    }

    @Test
    public void theLockInRangeOpensWithTheKeysBytes() {
        LockStandIn lock = LockStandIn.inRange(LOCK_KEY, false);
        Activity lockActivity = pressLock();
        // Exactly these three texts in order, with no error in between.
        assertEquals(List.of("scanning", "communicating", "success"), statuses);
        assertEquals("lock found", text(main, R.id.lockFoundStatus));
        assertArrayEquals(LOCK_KEY, lock.received);

        main.findViewById(R.id.lock).performClick();
        // A second press while the result is still shown starts no new lock activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEnds(lockActivity, "success");
    }

    @Test
    public void noLockInRangeIsNotFound() {
        Activity lockActivity = pressLock();
        // Advancing by SCAN_PERIOD fires the scan timeout, since no lock is in range.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LockManagerActivity.SCAN_PERIOD));
        assertEquals("lock not found", text(main, R.id.lockFoundStatus));
        assertTrue(lockActivity.isFinishing());
        // The not-found message resets after 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("ready", text(main, R.id.status));
    }

    @Test
    public void withoutBluetoothLe() {
        // Without the LE feature onCreate reports unavailable and ends at once.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEnds(pressLock(), "Bluetooth not available");
    }

    @Test
    public void bluetoothOffAndTheRequestRefused() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity lockActivity = pressLock();
        // With the adapter off, the lock activity asks for it to be enabled, for result.
        Intent request = shadowOf(lockActivity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // The refusal comes back as RESULT_CANCELED, which finishes without an error report.
        shadowOf(lockActivity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEnds(lockActivity, "Bluetooth permission not granted");
    }

    @Test
    public void locationRefused() {
        // Denied, so onCreate opens the location request and waits.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity lockActivity = pressLock();
        PermissionDialog.answer(lockActivity, false);
        assertEnds(lockActivity, "location permission not granted");
    }

    @Test
    public void aLockThatRefusesTheKey() {
        // The lock holds a different key and refuses the write.
        LockStandIn.inRange(OTHER_KEY, false);
        assertEnds(pressLock(), "try again");
    }

    @Test
    public void aLockThatDropsTheConnection() {
        // The true argument makes the lock drop the connection; it ends with the same status as a
        // refusal.
        LockStandIn.inRange(OTHER_KEY, true);
        assertEnds(pressLock(), "try again");
    }
}
