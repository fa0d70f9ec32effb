/*
 * Robolectric tests of the home-screen widget. A widget is created for each test, and click
 * presses its button and idles so the broadcast is handled. Without a valid key, a click opens the
 * main screen. With one, it starts LockManagerActivity and the button text follows the attempt:
 * "Searching", then "Success" and back to "Unlock" after 2 s, or "Failure" after the scan timeout.
 */
package com.ralbelix.jkomparic.adriableexample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * A field initializer, so each test's new instance gets a fresh widget.
     */
    private final int id = widgets.createWidget(BleWidget.class, R.layout.ble_widget);

    private Button button() {
        return (Button) widgets.getViewFor(id).findViewById(R.id.btnWidget);
    }

    /** Clicks the widget's button and delivers its broadcast */
    private void click() {
        button().performClick();
        // Idling delivers the broadcast the click sent to the widget.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUpdateShowsTheDefaultLayout() {
        assertEquals("Unlock", button().getText().toString());
    }

    @Test
    public void aClickWithoutAValidKeyOpensTheApp() {
        click();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BleExampleActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aClickWithAValidKeyUnlocksAndShowsTheResult() {
        UnlockTest.phoneReady(app);
        LockStandIn lock = LockStandIn.inRange(UnlockTest.LOCK_KEY, false);
        click();
        assertEquals("Searching", button().getText().toString());
        // Started from a broadcast rather than an activity, so it must carry NEW_TASK; peek leaves
        // it queued for runStarted.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(app).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        UnlockTest.runStarted(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Success", button().getText().toString());
        assertArrayEquals(UnlockTest.LOCK_KEY, lock.received);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("Unlock", button().getText().toString());
    }

    @Test
    public void aLockNotFoundShowsFailure() {
        UnlockTest.phoneReady(app);
        click();
        UnlockTest.runStarted(app);
        // Advancing by SCAN_PERIOD lets the scan time out, since no lock is in range.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(com.ralbelix.bleunlock.LockManagerActivity.SCAN_PERIOD));
        assertEquals("Failure", button().getText().toString());
    }
}
