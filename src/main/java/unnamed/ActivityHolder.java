/*
 * Keeps one process-wide ActivityHolder, created lazily under the class lock, whose public
 * activity field lets one component hand an Activity to another; clone always throws, so no copy
 * can be made.
 */
package unnamed;

import android.app.Activity;

public final class ActivityHolder {
    /** Singleton instance */
    public static ActivityHolder instance;
    public Activity activity;

    public static synchronized ActivityHolder getInstance() {
        if (instance == null) instance = new ActivityHolder();
        return instance;
    }

    /**
     * Cloning is not supported.
     * @throws CloneNotSupportedException always
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
