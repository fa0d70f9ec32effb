/*
 * Maps each widget state (Default, Searching, Failure, Success) to a fixed layout resource id,
 * which getLayoutRes returns.
 */
package unnamed;

import com.ralbelix.jkomparic.adriableexample.R;

public enum LayoutState {

    Default(R.layout.ble_widget),
    Searching(R.layout.ble_widget1),
    Failure(R.layout.ble_widget2),
    Success(R.layout.ble_widget3);


    private final int layoutRes;

    private LayoutState(int layoutRes) {

        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

}
