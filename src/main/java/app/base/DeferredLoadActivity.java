package app.base;

import android.os.Bundle;

/**
 * Activity that can call refresh() as soon as it is created; it declares no options menu.
 */
public abstract class DeferredLoadActivity extends BaseA360Activity {
    
    /**
     * Whether {@link #refresh()} is triggered when the activity is created.
     */
    public abstract boolean shouldRefreshOnCreate();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldRefreshOnCreate()) {
            refresh();
        }
    }

    @Override
    public int getMenuResId() {
        return 0;
    }
}
