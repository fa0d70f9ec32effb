package android.support.v7.app;

/**
 * Stand-in for the support library's action bar: Android's own action bar.
 */
public class ActionBar {
    /**
     * A concrete wrapper over Android's bar, whereas the library's ActionBar is abstract.
     */
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Sets the title */
    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }
}
