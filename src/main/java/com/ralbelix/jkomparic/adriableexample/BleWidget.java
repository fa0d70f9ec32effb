/*
 * Provides a home-screen widget whose button sends a "clicked" broadcast back to this provider. On
 * a click the stored key is loaded. If the key is missing or outside its window, the main activity
 * opens instead; otherwise every widget switches to Searching and LockLauncher starts with the key
 * body. The listener's end events show Success or Failure, and updateAllWidgets reverts these to
 * Default after 2 s through the static handler. The static updateInProgress flag spans receiver
 * instances and blocks a second scan until one of those end events arrives.
 */
package com.ralbelix.jkomparic.adriableexample;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import unnamed.KeyStorage;
import unnamed.LayoutState;
import unnamed.LockEventListener;
import unnamed.LockLauncher;
import unnamed.TimeLockCodec;

public class BleWidget extends AppWidgetProvider {
    private String keyData;
    /**
     * Static because each broadcast may reach a new provider instance. It is set before launching
     * and cleared only by onSuccess, onError, onLockNotFound, onBluetoothUnavailable and
     * onLocationPermissionDenied.
     */
    private static boolean updateInProgress;
    /**
     * Shared for the revert-to-Default task; removing all its callbacks cancels a pending revert.
     */
    private static Handler handler = new Handler();

    private void resetState() {
    }

    /**
     * Rebuilds the whole RemoteViews for the state's layout, so the click intent is attached again
     * on every update; otherwise the new layout's button would have none.
     */
    private void updateWidgetView(Context context, AppWidgetManager appWidgetManager, int appWidgetId, LayoutState state) {
        RemoteViews views = new RemoteViews(context.getPackageName(), state.getLayoutRes());

        views.setOnClickPendingIntent(R.id.btnWidget, createActionIntent(context, "clicked"));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Searching and Default stay as they are. Any other state is transient: after 2000 ms every
     * listed widget returns to Default, and an earlier pending revert is cancelled so only the
     * latest runs.
     */
    private void updateAllWidgets(final Context context, final int[] appWidgetIds, LayoutState state) {
        for (int id : appWidgetIds) {
            updateWidgetView(context, AppWidgetManager.getInstance(context), id, state);
        }

        if (state.equals(LayoutState.Searching) || state.equals(LayoutState.Default)) {
            return;
        }

        // Reset widget to default after 2s
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int id : appWidgetIds) {
                    updateWidgetView(context, AppWidgetManager.getInstance(context), id, LayoutState.Default);
                }
            }
        }, 2000);
    }

    /**
     * Same checks as the activity, but only a TimeLockCodec result of 0 counts, so keys that are
     * not yet valid are rejected as well.
     */
    private boolean isKeyValid() {
        if (keyData == null) return false;
        if (!KeyStorage.isValid(keyData)) return false;
        return TimeLockCodec.checkValidity(keyData) == 0;
    }

    /**
     * Explicit broadcast to this provider. With request code 0 and flags 0, equal actions yield
     * the same PendingIntent, which every widget reuses.
     */
    protected PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context, BleWidget.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts such as onUpdate; only the
        // custom click action is handled here.
        super.onReceive(context, intent);
        String action = intent.getAction();

        switch (action) {
            case "clicked":
                keyData = KeyStorage.load(context, "key");
                if (!isKeyValid()) {
                    Intent keyIntent = new Intent(context, BleExampleActivity.class);
                    // A receiver context is not an activity, so the activity must start in a new
                    // task.
                    keyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(keyIntent);
                    resetState();
                } else {
                    final AppWidgetManager gm = AppWidgetManager.getInstance(context);
                    final ComponentName cn = new ComponentName(context, BleWidget.class);
                    final int[] appWidgetIds = gm.getAppWidgetIds(cn);
                    if (appWidgetIds == null) return;

                    // Prevent multiple scans from happening
                    if (!updateInProgress) {
                        updateInProgress = true;
                        // Set to Searching; an earlier result's reset to Default must not replace it
                        handler.removeCallbacksAndMessages(null);
                        for (int id : appWidgetIds) {
                            updateWidgetView(context, AppWidgetManager.getInstance(context), id, LayoutState.Searching);
                        }

                        // The key body without its header goes to the launcher, as in the
                        // activity.
                        LockLauncher ll = new LockLauncher(context);
                        ll.launch(keyData.substring(KeyStorage.HEADER_LENGTH), new LockEventListener() {

                            @Override
                            public void onSuccess() {
                                // Each end event clears the flag before showing its result, so the
                                // next click can scan again.
                                updateInProgress = false;
                                updateAllWidgets(context, appWidgetIds, LayoutState.Success);
                            }

                            // Progress events leave the Searching layout in place.
                            @Override
                            public void onWaitStarted(int code) {

                            }

                            @Override
                            public void onWaitFinished(int result, int kind) {

                            }

                            @Override
                            public void onError(int errorCode, String cause) {
                                updateInProgress = false;
                                updateAllWidgets(context, appWidgetIds, LayoutState.Failure);
                            }

                            @Override
                            public void onLockFound() {

                            }

                            @Override
                            public void onLockNotFound() {
                                updateInProgress = false;
                                updateAllWidgets(context, appWidgetIds, LayoutState.Failure);
                            }

                            @Override
                            public void onCommunicating() {

                            }

                            @Override
                            public void onBluetoothUnavailable() {
                                updateInProgress = false;
                                updateAllWidgets(context, appWidgetIds, LayoutState.Failure);
                            }

                            @Override
                            public void onLocationPermissionDenied() {
                                updateInProgress = false;
                                updateAllWidgets(context, appWidgetIds, LayoutState.Failure);
                            }
                        });
                    }
                }

                break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Draws the Default layout, which also attaches the click intent to each new widget.
        updateAllWidgets(context, appWidgetIds, LayoutState.Default);
    }
}
