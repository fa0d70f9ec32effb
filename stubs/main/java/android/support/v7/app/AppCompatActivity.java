package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's compat activity: the toolbar and the action bar are
 * Android's own.
 */
public class AppCompatActivity extends Activity {

    /**
     * Sets the toolbar as the action bar.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * @return the action bar
     */
    public ActionBar getSupportActionBar() {
        // Returns a new wrapper on each call, never null, unlike the library, which gives its one
        // bar or null.
        return new ActionBar(getActionBar());
    }
}
