/*
 * Starts LockManagerActivity for one lock key. Before launching, it registers the listener
 * statically on that activity and puts the key and a status-bar theme bit into the Intent as
 * extras.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.ralbelix.bleunlock.LockManagerActivity;

public class LockLauncher {

    private static final String TAG = "mz";

    private Context context;

    public LockLauncher(Context context) {
        this.context = context;
    }

    public void launch(String lockKey, LockEventListener lockEventListener) {

        // A second launch while the activity reports that it is running is dropped without notice,
        // and the earlier listener stays in place.
        if(LockManagerActivity.running){
            return;
        }

        Intent intent = new Intent(context, LockManagerActivity.class);

        int activityTheme = 0;

        // A context that is not an Activity has no task of its own, so NEW_TASK is needed to start
        // an activity from it.
        if (!Activity.class.isInstance(context)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);


        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {

                Activity activity = (Activity) context;

                // Keeps only the light-status-bar bit of the caller's window, so the extra is
                // either 0 or that flag's value; any exception in this block is swallowed, and the
                // rest of the block is skipped.
                activityTheme = (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                ActivityHolder activityHolder = ActivityHolder.getInstance();
                // Puts the calling activity into the shared holder, where it stays until another
                // launch overwrites it.
                activityHolder.activity = activity;
            } catch (Exception ex) { }
        }


        intent.putExtra(context.getResources().getString(AppIds.StringIds.themeFlag), activityTheme);
        intent.putExtra(context.getResources().getString(AppIds.StringIds.key_intent), lockKey);

        // The listener is registered before startActivity, so it is already in place when the
        // activity starts.
        LockManagerActivity.setListener(lockEventListener);
        context.startActivity(intent);

    }
}
