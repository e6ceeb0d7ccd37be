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

    /**
     * Loads the screen's data; nothing to load unless a subclass overrides it.
     */
    public void refresh() {
    }

    @Override
    public int getMenuResId() {
        return 0;
    }
}
