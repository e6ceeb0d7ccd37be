/*
 * Binds the layout's toolbar as the support action bar whenever content is set, and routes titles
 * into a separate title TextView when the layout has one. setContentView installs the layout
 * through the AppCompat delegate and then calls initToolbar, which throws if R.id.activity_toolbar
 * is missing and names the layout in the message.
 */
package app.base;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.evrinex.bim360team.R;

/**
 *
 * The element that handles the toolbar need to be named 'activity_toolbar'
 *
 */

public abstract class ToolbarActivity extends BaseA360Activity{

    public Toolbar toolbar;
    public TextView toolbarTitle;

    public void initToolbar(int layoutResId){
        toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar();
        }else {
            throw new RuntimeException("Toolbar cannot be null in layout "
                    + getResources().getResourceEntryName(layoutResId) + ". Did you forget to include " +
                    "the toolbar in the XML file?");
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
        initToolbar(layoutResID);
    }

    public void setupToolbarLayout() {
        initToolbar(getLayoutResId());
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // When the title TextView exists, the action bar's own title is cleared so only one title
        // is shown.
        if(toolbarTitle != null){
            super.setTitle(null);
            toolbarTitle.setText(title);
        } else {
            super.setTitle(title);
        }
    }
}
