package com.ralbelix.jkomparic.adriableexample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, in Robolectric as the host: Android's part of launching the app and nothing more.
 * The launcher intent (or the deep link given as -Dlink) is resolved through the manifest, the
 * activity it names is started, and what the main screen shows is printed. -Dreferrer puts the
 * store stand-in on the device, holding that referrer.
 * <pre>mvn -q test -Dtest=AppStart [-Dlink=adriable://key/KEY] [-Dreferrer=KEY]</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("referrer") != null) {
            StoreStandIn.install(System.getProperty("referrer"));
        }
        String link = System.getProperty("link");
        Intent intent = link == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null) {
            System.out.println("no activity of the app handles " + intent);
            return;
        }
        intent.setClassName(app, target.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle() + " ==");
        for (int id : new int[]{R.id.status, R.id.lockFoundStatus, R.id.installStatus, R.id.date}) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + ((TextView) activity.findViewById(id)).getText());
        }
    }
}
