/*
 * Robolectric tests of how the main screen shows the stored key. Keys are placed in KeyStorage,
 * sent by deep link or answered as the store referrer, then the activity is launched and its
 * TextViews are read. Timed re-checks are verified by comparing the main looper's next scheduled
 * task with the key's window. launch, text and window are shared with the other test classes.
 */
package com.ralbelix.jkomparic.adriableexample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.KeyStorage;
import unnamed.Keys;
import unnamed.TimeLockCodec;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume; idling then runs posted work, such as a referrer
     * answer, before any assertion.
     */
    static ActivityController<BleExampleActivity> launch(Intent intent) {
        ActivityController<BleExampleActivity> controller = Robolectric.buildActivity(BleExampleActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static ActivityController<BleExampleActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    static String text(BleExampleActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Formats both ends of the parsed window in the default time zone, in the form the screen is
     * expected to show.
     */
    static String window(String key) {
        Calendar[] window = TimeLockCodec.parseValidity(key);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        return format.format(window[0].getTime()) + " - " + format.format(window[1].getTime());
    }

    @Test
    public void withoutAKeyTheScreenAsksForOne() {
        BleExampleActivity activity = launch().get();
        assertEquals("ready", text(activity, R.id.status));
        assertEquals("key not installed", text(activity, R.id.installStatus));
        assertEquals("press QR to obtain key", text(activity, R.id.date));
    }

    @Test
    public void aMalformedKeyShowsInvalidCodeFor3Seconds() {
        KeyStorage.save(app, "key", "not a key");
        BleExampleActivity activity = launch().get();
        assertEquals("invalid code", text(activity, R.id.installStatus));
        // Advancing the clock by 3000 ms runs the posted reset of the install status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("key not installed", text(activity, R.id.installStatus));
    }

    /** The stored key shows with its window, and its state is checked again at the window's start or end */
    private void assertShown(String key, String status, int recheckAt) {
        KeyStorage.save(app, "key", key);
        BleExampleActivity activity = launch().get();
        assertEquals(status, text(activity, R.id.installStatus));
        assertEquals(window(key), text(activity, R.id.date));
        // Both this delay and the activity's are computed from the same parsed boundary, so they
        // differ only by the time between the two clock readings. The 1000 ms tolerance covers
        // that gap.
        long recheckIn = TimeLockCodec.parseValidity(key)[recheckAt].getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        // The scheduled time is in uptime, so subtracting current uptime gives the remaining
        // delay.
        long nextTaskIn = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertEquals(recheckIn, nextTaskIn, 1000);
    }

    @Test
    public void aKeyNotYetValidIsRecheckedAtItsStart() {
        // Starts in 2 h, so the first re-check is the window start (index 0), about 7200000 ms
        // away.
        assertShown(Keys.fromNow(2, 3), "key not yet valid", 0);
    }

    @Test
    public void aValidKeyIsRecheckedAtItsEnd() {
        // Already valid for an hour, so the re-check is the window end (index 1), about 2 h away.
        assertShown(Keys.fromNow(-1, 2), "key installed", 1);
    }

    @Test
    public void anExpiredKeyIsRemoved() {
        // The window ended an hour ago, so the screen removes the key instead of showing it.
        KeyStorage.save(app, "key", Keys.fromNow(-3, -1));
        BleExampleActivity activity = launch().get();
        assertEquals("key not installed", text(activity, R.id.installStatus));
        assertNull(KeyStorage.load(app, "key"));
    }

    @Test
    public void aDeepLinkAtStartStoresTheKey() {
        String key = Keys.fromNow(-1, 2);
        // Query form of the deep link, with the key in k.
        BleExampleActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("adriable://key?k=" + key))).get();
        assertEquals(key, KeyStorage.load(app, "key"));
        assertEquals("key installed", text(activity, R.id.installStatus));
    }

    @Test
    public void aDeepLinkToTheRunningActivityIsShownAfterOnResume() {
        ActivityController<BleExampleActivity> controller = launch();
        String key = Keys.fromNow(-1, 2);
        // Path form, delivered to a running activity through pause, newIntent and resume.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("adriable://key/" + key))).resume();
        assertEquals("key installed", text(controller.get(), R.id.installStatus));
        assertEquals(window(key), text(controller.get(), R.id.date));

        // One extra character makes 59 hex characters, an odd length, so the link is rejected and
        // the earlier key stays stored.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("adriable://key/" + key + "A"))).resume();
        assertEquals(key, KeyStorage.load(app, "key"));
    }

    @Test
    public void aKeyFromTheStoresReferrerIsSavedAndTheConnectionClosed() {
        String key = Keys.fromNow(-1, 2);
        StoreStandIn.install(key);
        BleExampleActivity activity = launch().get();
        assertEquals(key, KeyStorage.load(app, "key"));
        assertEquals("key installed", text(activity, R.id.installStatus));
        // An entry among unbound service connections shows that the referrer connection was closed
        // after use.
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void aMalformedReferrerStoresNothing() {
        // Not hex, so isValid rejects it and nothing is saved.
        StoreStandIn.install("utm_source=store");
        BleExampleActivity activity = launch().get();
        assertNull(KeyStorage.load(app, "key"));
        assertEquals("key not installed", text(activity, R.id.installStatus));
    }
}
