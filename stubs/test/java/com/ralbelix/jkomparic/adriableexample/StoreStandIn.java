/*
 * Registers a fake store package and referrer service with Robolectric, so that binding to the
 * referrer service returns a bundle holding only the given referrer, and only when the request
 * names this app.
 */
package com.ralbelix.jkomparic.adriableexample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the app store's install referrer service: the store's package and its referrer
 * service are registered with Robolectric, and the service answers, through the referrer
 * library's binder interface, the referrer that the app was installed with.
 */
public final class StoreStandIn {

    private static final String STORE = "com.android.vending";

    private StoreStandIn() {
    }

    /** Installs the store, which keeps the given referrer for this app */
    public static void install(final String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = STORE;
        store.versionCode = 80837300;
        packages.installPackage(store);
        ComponentName service = new ComponentName(STORE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                if (app.getPackageName().equals(request.getString("package_name"))) {
                    answer.putString("install_referrer", referrer);
                }
                return answer;
            }
        });
    }
}
