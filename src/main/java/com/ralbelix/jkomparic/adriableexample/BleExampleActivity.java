/*
 * Runs the main screen for a time-limited lock key. It gets the key from a deep link, a QR scan,
 * stored preferences or a bound ConnectionService, keeps it in KeyStorage under "key", and shows
 * whether the key is installed, not yet valid or expired. checkKeyValidity is the hub: onResume
 * reloads the stored key and calls it, and it updates the install views and schedules itself on
 * the shared handler to run again at the next validity boundary. A tap on the lock button runs
 * startUnlock, which hands the key body to LockLauncher, and lockCallback then drives the status
 * texts; those texts revert after a delay through Runnables posted on their views.
 */
package com.ralbelix.jkomparic.adriableexample;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.ConnectionService;
import unnamed.KeyStorage;
import unnamed.LockEventListener;
import unnamed.LockLauncher;
import unnamed.TimeLockCodec;
import unnamed.ServiceListener;

public class BleExampleActivity extends AppCompatActivity {
    /**
     * Replaced on each onWaitStarted after the old one is dismissed, so at most one wait dialog is
     * on screen.
     */
    private ProgressDialog progressDialog;
    /**
     * Last result code from onActivityResult. QRActivity returns -5 when its barcode detector is
     * not operational, and checkKeyValidity then shows the not-operational prompt.
     */
    private int resultCode;
    /**
     * Created in onCreate and carries the validity check and the not-installed revert; all of its
     * tasks are removed in onPause and before the scanner opens.
     */
    private Handler handler;

    private TextView statusView;
    private TextView lockFoundView;
    private TextView installStatusView;
    private TextView dateView;

    /**
     * Full key string, including its KeyStorage.HEADER_LENGTH header. Null means no key, and it is
     * set back to null when TimeLockCodec reports a result other than -1 or 0.
     */
    private String keyData;

    /**
     * statusResetTask and lockFoundResetTask are recreated on each delayed text change;
     * validityCheckTask is the one Runnable that scheduleValidityCheck posts at a validity
     * boundary.
     */
    private Runnable statusResetTask, lockFoundResetTask, validityCheckTask = new Runnable() {
        @Override
        public void run() {
            checkKeyValidity();
        }
    };
    /**
     * Restores the not-installed text and the QR hint; posted three seconds after
     * showInstallPrompt shows an error text.
     */
    private Runnable notInstalledTask = new Runnable() {
        @Override
        public void run() {
            showInstallStatus(getString(R.string.key_not_installed), getString(R.string.press_qr_obtain_key), Gravity.RIGHT | Gravity.END);
        }
    };

    /**
     * Converts a wall-clock Calendar to the uptime base that Handler.postAtTime uses. It subtracts
     * the current offset between the two clocks and adds 100 ms so the check runs just past the
     * boundary. Example: wall time now 1,000,000 and uptime now 5,000 give a delta of 995,000; a
     * boundary at 1,060,000 maps to 65,100, about 60.1 s from now.
     */
    private long toUptimeMillis(Calendar calendar) {
        long delta = Calendar.getInstance().getTimeInMillis() - SystemClock.uptimeMillis();
        return calendar.getTimeInMillis() - delta + 100;
    }

    /**
     * Formats as day.month.year hour:minute in the default locale and time zone, for the validity
     * interval text.
     */
    private String formatDate(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(date);
    }

    /**
     * Takes everything after the last '/' or '=' as the key, so "a/b?k=XYZ" gives "XYZ"; if
     * neither character is present the whole link is used. An empty or invalid key is ignored.
     * This only stores the key; checkKeyValidity sees it after onResume loads it.
     */
    private void storeKeyFromUri(String link) {
        // Store key
        int beg, end = Math.max(link.lastIndexOf('/'), link.lastIndexOf('='));
        beg = end + 1;
        String key = link.substring(beg, link.length());
        if (key.isEmpty() || !KeyStorage.isValid(key)) {
            return;
        }
        KeyStorage.save(BleExampleActivity.this, "key", key);
    }

    /**
     * Drives the status views for an unlock started by startUnlock. Each end event shows its
     * message and posts a reset to ready, and that reset is what lets startUnlock run again.
     */
    private LockEventListener lockCallback = new LockEventListener() {
        @Override
        public void onSuccess() {
            statusView.setText(getString(R.string.success));
            showStatusText(getString(R.string.ready), 3000);
        }

        @Override
        public void onWaitStarted(int code) {
            // Dismisses any earlier dialog first, so a repeated wait start does not leave one
            // behind.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(BleExampleActivity.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
        }

        @Override
        public void onWaitFinished(int result, int kind) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Only kind 1 with result 0 shows a message; any other wait result just closes the
            // dialog.
            if (kind == 1 && result == 0) {
                statusView.setText(getString(R.string.bluetooth_perm_not_grant));
                showStatusText(getString(R.string.ready), 3000);
            }
        }

        @Override
        public void onError(int error, String cause) {
            statusView.setText(getString(R.string.try_again));
            showStatusText(getString(R.string.ready), 3000);
        }

        @Override
        public void onLockFound() {
            lockFoundView.setText(getString(R.string.lock_found));
            // Clears the found text after 2 s and leaves the status text as it is.
            showLockFoundText("", 2000);
        }

        @Override
        public void onLockNotFound() {
            lockFoundView.setText(getString(R.string.lock_not_found));
            // The scan ended without a lock, so both views reset after 2 s.
            showStatusText(getString(R.string.ready), 2000);
            showLockFoundText("", 2000);
        }

        @Override
        public void onCommunicating() {
            statusView.setText(getString(R.string.communicating));
            // Cancels any pending reset so that ready does not replace this text while
            // communication goes on; otherwise startUnlock could launch again.
            statusView.removeCallbacks(statusResetTask);
        }

        @Override
        public void onBluetoothUnavailable() {
            statusView.setText(getString(R.string.bluetooth_na));
            showStatusText(getString(R.string.ready), 3000);
        }

        @Override
        public void onLocationPermissionDenied() {
            statusView.setText(getString(R.string.location_perm_not_grant));
            showStatusText(getString(R.string.ready), 3000);
        }
    };


    /**
     * Schedules the replacement text for the lock-found view. The previous pending replacement is
     * cancelled first, so only the latest call takes effect.
     */
    private void showLockFoundText(String statusText, int delay) {
        if (lockFoundResetTask != null) {
            lockFoundView.removeCallbacks(lockFoundResetTask);
        }

        lockFoundResetTask = new Runnable() {
            @Override
            public void run() {
                lockFoundView.setText(statusText);
            }
        };
        lockFoundView.postDelayed(lockFoundResetTask, delay);
    }

    /**
     * Show install status
     *
     * @param text    status text
     * @param date    date text
     * @param gravity align
     */
    private void showInstallStatus(String text, String date, int gravity) {
        installStatusView.setText(text);
        dateView.setGravity(gravity);
        dateView.setText(date);
    }

    /**
     * Shows an error text with the QR hint and restores the not-installed text 3 s later through
     * notInstalledTask. An earlier pending restore is removed, so the delay starts over.
     */
    private void showInstallPrompt(String text) {
        showInstallStatus(text, getString(R.string.press_qr_obtain_key), Gravity.END);
        if (handler != null) {
            handler.removeCallbacks(notInstalledTask);
        }
        handler.postDelayed(notInstalledTask, 3000);
    }

    /**
     * Schedules statusText to appear after delay ms and cancels the previous pending one. The
     * ready text it usually sets is what startUnlock checks before launching.
     */
    private void showStatusText(String statusText, int delay) {
        if (statusResetTask != null) {
            statusView.removeCallbacks(statusResetTask);
        }

        statusResetTask = new Runnable() {
            @Override
            public void run() {
                statusView.setText(statusText);
            }
        };
        statusView.postDelayed(statusResetTask, delay);
    }

    /**
     * Keeps a single pending check: any earlier one is removed, then the task is posted at the
     * boundary so the views update when the key becomes valid or expires, with no user action.
     */
    private void scheduleValidityCheck(Calendar validity) {
        if (validityCheckTask != null) {
            handler.removeCallbacks(validityCheckTask);
        }
        handler.postAtTime(validityCheckTask, toUptimeMillis(validity));
    }

    /**
     * Binds to ConnectionService. Once setup reports status 0, it reads the referrer string from
     * the remote service; a valid string becomes the stored key and is checked at once, and then
     * the service is disconnected.
     */
    private void readKeyFromDevice() {
        ConnectionService svc = ConnectionService.newBuilder(BleExampleActivity.this)
                .build();
        svc.setListener(new ServiceListener() {
            @Override
            public void onServiceDisconnected() {
            }

            @Override
            public void onSetupFinished(int status) {
                if (status != 0) {
                    return;
                }
                try {
                    String key = svc.getRemoteService().getReferrer();
                    if (key != null && !key.isEmpty() && KeyStorage.isValid(key)) {
                        keyData = key;
                        KeyStorage.save(BleExampleActivity.this, "key", keyData);
                        checkKeyValidity();
                        svc.disconnect();
                    }
                } catch (RemoteException e) {
                    Log.e("", String.valueOf(e.getMessage()));
                }
            }
        });
        svc.connect();
    }

    /**
     * Check validity of the timelock data.
     *
     * @return true if key is valid
     */
    private boolean checkKeyValidity() {
        // The checks run in this order: scanner unavailable, no key, malformed key, then the time
        // window from TimeLockCodec. Only a key inside its window returns true.
        if (resultCode == -5) {
            showInstallPrompt(getString(R.string.qr_not_operational));
            return false;
        }

        if (keyData == null) {
            showInstallStatus(getString(R.string.key_not_installed), getString(R.string.press_qr_obtain_key), Gravity.RIGHT | Gravity.END);
            return false;
        }

        if (!KeyStorage.isValid(keyData)) {
            showInstallPrompt(getString(R.string.invalid_code));
            return false;
        }

        int validity = TimeLockCodec.checkValidity(keyData);
        switch (validity) {
            case -1:    // not yet valid
                Calendar[] periods = TimeLockCodec.parseValidity(keyData);
                String validInterval = formatDate(periods[0].getTime()) + " - " + formatDate(periods[1].getTime());
                showInstallStatus(getString(R.string.key_not_yet_valid), validInterval, Gravity.CENTER_HORIZONTAL);
                // Re-checks at the start of the interval, when the key becomes usable.
                scheduleValidityCheck(periods[0]);
                return false;
            case 0:     // valid
                Calendar[] period = TimeLockCodec.parseValidity(keyData);
                validInterval = formatDate(period[0].getTime()) + " - " + formatDate(period[1].getTime());
                showInstallStatus(getString(R.string.key_installed), validInterval, Gravity.CENTER_HORIZONTAL);
                // Re-checks at the end of the interval, when the key runs out.
                scheduleValidityCheck(period[1]);
                return true;
            // Any other result removes the key from storage and memory, so the not-installed
            // prompt stays until a new key arrives.
            default:
                showInstallStatus(getString(R.string.key_not_installed), getString(R.string.press_qr_obtain_key), Gravity.RIGHT | Gravity.END);
                KeyStorage.remove(this, "key");
                keyData = null;
                return false;
        }
    }

    /**
     * The status text serves as the busy guard: it reads ready only after lockCallback's delayed
     * reset has run, so a second tap during a scan is ignored.
     */
    public void startUnlock() {
        if (!checkKeyValidity()) {
            return;
        }

        if (!statusView.getText().equals(getString(R.string.ready))) {
            return;
        }

        statusView.setText(getString(R.string.scanning));
        LockLauncher launcher = new LockLauncher(this);
        // The first HEADER_LENGTH characters are stripped, so LockLauncher gets only the key body.
        launcher.launch(keyData.substring(KeyStorage.HEADER_LENGTH), lockCallback);
    }

    /**
     * Removes every handler task first, so neither the validity check nor the install revert runs
     * while the scanner is shown; checkKeyValidity schedules them again on return.
     */
    public void openQrScanner() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        Intent intent = new Intent(this, QRActivity.class);
        startActivityForResult(intent, 22);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stored even for cancelled results, because checkKeyValidity tests it first.
        this.resultCode = resultCode;

        // QR scanner
        if (requestCode == 22 && resultCode == RESULT_OK && data.hasExtra("DATA")) {
            // Uses the scanned key directly. QRActivity has stored it too, so the onResume that
            // follows loads the same value.
            keyData = data.getStringExtra("DATA");
            checkKeyValidity();
        } else {
            // Re-checks without new data, so a -5 result or a cancellation still updates the
            // install views.
            checkKeyValidity();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qr:
                // From API 23 on, the camera permission is requested at run time, and
                // onRequestPermissionsResult opens the scanner if it is granted; older versions
                // open it directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 22);
                } else {
                    openQrScanner();
                }

                break;

            case R.id.lock:
                startUnlock();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_example);

        readKeyFromDevice();

        statusView = findViewById(R.id.status);
        lockFoundView = findViewById(R.id.lockFoundStatus);
        installStatusView = findViewById(R.id.installStatus);
        dateView = findViewById(R.id.date);
        statusView.setText(getString(R.string.ready));
        handler = new Handler();

        //Deeplink
        Intent receivedIntent = getIntent();
        String receivedAction = receivedIntent.getAction();
        Log.i("applinkaction", String.valueOf(receivedAction));

        // A hierarchical data URI is treated as a key deep link; the key is stored here and
        // checkKeyValidity sees it in onResume.
        Uri dataUri = getIntent().getData();

        if (dataUri != null && dataUri.isHierarchical()) {
            String link = getIntent().getDataString();
            Log.i("MyApp", "Deep link clicked " + link);
            storeKeyFromUri(link);
        }
    }

    @Override
    protected void onNewIntent(Intent receivedIntent) {
        super.onNewIntent(receivedIntent);

        // Same deep-link handling for an instance that is already running.
        Uri dataUri = receivedIntent.getData();
        if (dataUri != null && dataUri.isHierarchical()) {
            String link = receivedIntent.getDataString();
            Log.i("MyApp", "Deep link clicked " + link);
            storeKeyFromUri(link);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops handler tasks while in the background; onResume calls checkKeyValidity, which
        // schedules the validity check again. Resets posted on the views are not removed here.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera is requested, so index 0 is its result; a cancelled request has none.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openQrScanner();
        } else {
            // Denied or cancelled: shows the message and restores ready after 2 s.
            statusView.setText(getString(R.string.camera_perm_not_granted));
            showStatusText(getString(R.string.ready), 2000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the stored key each time, so a key saved by a deep link, QRActivity or the
        // service is picked up.
        keyData = KeyStorage.load(this, "key");
        checkKeyValidity();
    }
}
