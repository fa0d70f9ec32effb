/*
 * Runs one unlock attempt from start to end. onCreate checks for an adapter and the LE feature,
 * then waits for the location permission (only above API 22) and then for Bluetooth to be switched
 * on. Each wait is announced through onWaitStarted and closed with onWaitFinished. startScan looks
 * for LOCK_SERVICE for up to SCAN_PERIOD, the first result is connected, services are discovered
 * and writeKey sends the decoded key. GATT callbacks are moved onto the UI thread, so gatt and
 * finished are only touched there. The static listener must be set before the activity starts,
 * since every step calls it.
 */
package com.ralbelix.bleunlock;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.UUID;

import unnamed.AppIds;
import unnamed.LockEventListener;
import unnamed.TimeLockCodec;

/**
 * Window-less activity that opens the lock: it finds the lock over Bluetooth LE by its service,
 * connects, writes the lock key to the key characteristic and reports each step to the listener
 * that {@link unnamed.LockLauncher} handed it. Every final report finishes it.
 */
public class LockManagerActivity extends Activity {

    /** the service the lock advertises */
    public static final UUID LOCK_SERVICE = UUID.fromString("0000fe10-0000-1000-8000-00805f9b34fb");
    /** the characteristic the key is written to */
    public static final UUID KEY_CHARACTERISTIC = UUID.fromString("0000fe11-0000-1000-8000-00805f9b34fb");
    /** request code and kind of the wait for Bluetooth to be turned on */
    public static final int REQUEST_ENABLE_BLUETOOTH = 1;
    /** request code and kind of the wait for the location permission */
    public static final int REQUEST_LOCATION = 2;
    /** how long the scan waits for the lock */
    public static final long SCAN_PERIOD = 10000;

    /**
     * Set in onCreate and cleared in finishLock, so it is true only while an attempt is under way;
     * being static, other code can read it without an instance.
     */
    public static boolean running;

    /**
     * Static so it can be handed over before the activity exists; it is called without a null
     * check on every step.
     */
    private static LockEventListener listener;

    /**
     * Created on the thread that builds the activity, the main thread; it only carries
     * scanTimeout.
     */
    private final Handler handler = new Handler();
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    /**
     * Null until the first scan result connects; it also serves as the guard that only one result
     * is used, and finishLock closes it.
     */
    private BluetoothGatt gatt;
    /**
     * Hex text from the intent; it is decoded to bytes only in writeKey.
     */
    private String lockKey;
    /**
     * Set first in finishLock; fail and the success path check it, so the listener gets at most
     * one final report even if onDestroy or a late disconnect follows.
     */
    private boolean finished;

    public static void setListener(LockEventListener lockEventListener) {
        listener = lockEventListener;
    }

    /**
     * Posted by startScan with a SCAN_PERIOD delay and removed on a scan result or in finishLock,
     * so it runs only when no lock answered within 10000 ms.
     */
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            scanner.stopScan(scanCallback);
            listener.onLockNotFound();
            finishLock();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Matches can keep arriving after the first one or after finishing; only the first
            // result before any end is used.
            if (gatt != null || finished) {
                return;
            }
            // The timeout is removed before anything else so it cannot report "not found" after
            // "found".
            handler.removeCallbacks(scanTimeout);
            scanner.stopScan(this);
            listener.onLockFound();
            // autoConnect false connects directly now rather than waiting for the device to
            // appear.
            gatt = result.getDevice().connectGatt(LockManagerActivity.this, false, gattCallback);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        listener.onCommunicating();
                        // false means discovery could not start, so onServicesDiscovered will
                        // never come and the attempt fails now with the same cause as a missing
                        // service.
                        if (!g.discoverServices()) {
                            fail(BluetoothGatt.GATT_FAILURE, "unknown service");
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A drop at any point reports its GATT status; after success finished is
                        // already set, so fail does nothing.
                        fail(status, "lost connection");
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    writeKey(g, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A non-success status means the lock did not accept the written key.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        fail(status, "write not permitted");
                    } else if (!finished) {
                        listener.onSuccess();
                        finishLock();
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = true;
        // The flags come from the caller's intent; with no extra, 0 leaves the default system UI.
        getWindow().getDecorView().setSystemUiVisibility(
                getIntent().getIntExtra(getString(AppIds.StringIds.themeFlag), 0));
        lockKey = getIntent().getStringExtra(getString(AppIds.StringIds.key_intent));

        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // A missing BluetoothManager is treated like a missing adapter.
        adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            listener.onBluetoothUnavailable();
            finishLock();
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Above LOLLIPOP_MR1 (API 23 on) LE scan results need fine location granted at
            // runtime; the wait is announced before the dialog opens.
            listener.onWaitStarted(REQUEST_LOCATION);
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            enableBluetooth();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A request cancelled before the user answers comes back with empty arrays and counts as
        // refused.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Always reported as REQUEST_LOCATION because this is the only permission request made
        // here.
        listener.onWaitFinished(granted ? RESULT_OK : RESULT_CANCELED, REQUEST_LOCATION);
        if (granted) {
            enableBluetooth();
        } else {
            listener.onLocationPermissionDenied();
            finishLock();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable-Bluetooth request is expected; any other result is ignored.
        if (requestCode != REQUEST_ENABLE_BLUETOOTH) {
            return;
        }
        // A refusal finishes without onError; the listener learns of it from the RESULT_CANCELED
        // passed here.
        listener.onWaitFinished(resultCode, REQUEST_ENABLE_BLUETOOTH);
        if (resultCode == RESULT_OK) {
            startScan();
        } else {
            finishLock();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed before a result, for example by back: the listener still gets a final report.
        fail(BluetoothGatt.GATT_FAILURE, "closed");
    }

    /**
     * Runs only after onCreate found a non-null adapter.
     */
    private void enableBluetooth() {
        if (adapter.isEnabled()) {
            startScan();
        } else {
            listener.onWaitStarted(REQUEST_ENABLE_BLUETOOTH);
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
        }
    }

    /**
     * The filter limits callbacks to devices advertising LOCK_SERVICE. The timeout is posted
     * before the scan starts, so a scan that never reports still ends after SCAN_PERIOD.
     */
    private void startScan() {
        scanner = adapter.getBluetoothLeScanner();
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(LOCK_SERVICE)).build();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        handler.postDelayed(scanTimeout, SCAN_PERIOD);
        scanner.startScan(Collections.singletonList(filter), settings, scanCallback);
    }

    /**
     * Checks the status and service, then the characteristic, then queues the write. If discovery
     * succeeded but the service is absent, the error code is GATT_SUCCESS (0) with "unknown
     * service".
     */
    private void writeKey(BluetoothGatt g, int status) {
        BluetoothGattService service = g.getService(LOCK_SERVICE);
        if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
            fail(status, "unknown service");
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(KEY_CHARACTERISTIC);
        if (characteristic == null) {
            fail(BluetoothGatt.GATT_FAILURE, "unknown characteristic");
            return;
        }
        characteristic.setValue(TimeLockCodec.hexToBytes(lockKey));
        // false means the write was not queued, so no onCharacteristicWrite will follow and the
        // attempt must end here.
        if (!g.writeCharacteristic(characteristic)) {
            fail(BluetoothGatt.GATT_FAILURE, "write not permitted");
        }
    }

    /**
     * The single path for error reports; after the first final report it does nothing.
     */
    private void fail(int code, String cause) {
        if (!finished) {
            listener.onError(code, cause);
            finishLock();
        }
    }

    /** Ends the work: the connection is closed and the activity finishes. */
    private void finishLock() {
        // finished is set before anything else so callbacks already posted see it. finish() later
        // leads to onDestroy, whose fail call is then a no-op.
        finished = true;
        running = false;
        handler.removeCallbacks(scanTimeout);
        if (gatt != null) {
            gatt.close();
        }
        finish();
    }
}
