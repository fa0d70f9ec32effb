package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.widget.Toolbar;

/**
 * Stand-in for the support library's compat activity: the toolbar and the action bar are
 * Android's own.
 */
public class ig extends Activity {

    /**
     * Sets the toolbar as the action bar.
     */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * @return the action bar
     */
    public Bar g() {
        return new Bar(getActionBar());
    }

    /** Stand-in for the support library's action bar */
    public static class Bar {
        private final ActionBar bar;

        Bar(ActionBar bar) {
            this.bar = bar;
        }

        /** Sets the title */
        public void a(CharSequence title) {
            bar.setTitle(title);
        }
    }
}
