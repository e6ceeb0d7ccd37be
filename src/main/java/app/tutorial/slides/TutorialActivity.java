/*
 * Base pager activity for tutorials: subclasses supply the footer button text and the analytics
 * event id. This class makes the footer button finish the activity and, on finish, logs how far
 * the user got. Page checks compare positions with the inherited last index.
 */
package app.tutorial.slides;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.download.analytics.Analytics;
import app.viewpager.ItemPagerAdapter;
import app.viewpager.TutorialPagerActivity;

import com.evrinex.bim360team.R;

import java.util.HashMap;

public abstract class TutorialActivity<A extends ItemPagerAdapter> extends TutorialPagerActivity<A> {
    public abstract int getButtonTextResId();
    
    public abstract int getAnalyticsEventName();

    /**
     * Whether this tutorial should be shown now; a tutorial may show only once.
     */
    public boolean shouldShowTutorial() {
        return true;
    }
    
    @Override
    public void finish() {
        HashMap<String, String> params = new HashMap<>();
        // Without an intent, the first-time and source entries are left out.
        if (getIntent() != null) {
            int fistTimeValueResId;
            if (isFirstTime()) {
                fistTimeValueResId = R.string.analytics_value_yes;
            } else {
                fistTimeValueResId = R.string.analytics_value_no;
            }
            params.put(getString(R.string.analytics_key_first_time), getString(fistTimeValueResId));
            if (getIntent().hasExtra("INTENT_TUTORIAL_SOURCE")) {
                // The extra is a string resource id; 0 or less means no source.
                int source = getIntent().getIntExtra("INTENT_TUTORIAL_SOURCE", 0);
                if (source > 0) {
                    params.put(getString(R.string.analytics_key_source), getString(source));
                }
            }
        }
        // Logged one-based: a highest slide index of 2 is sent as "3".
        params.put(getString(R.string.analytics_key_slide), String.valueOf(getHighestSlide() + 1));
        
        int logicalValue;
        // With five slides the last index is 4, so a highest slide of 2 logs no.
        if (getHighestSlide() == getLastIndex()) {
            logicalValue = R.string.analytics_value_yes;
        } else {
            logicalValue = R.string.analytics_value_no;
        }
        params.put(getString(R.string.analytics_key_got_to_last_slide), getString(logicalValue));
        
        Analytics.logEvent(this, Analytics.Severity.INFO, getAnalyticsEventName(), params);
        // Logging precedes super.finish, so each finish call, the footer click included, logs an
        // event.
        super.finish();
    }
    
    @Override
    public boolean isMovingBackFromLast(final int position) {
        // True only when stepping from the last page to the one before it: last index 4, selected
        // 4 and position 3 give true.
        return getSelectedPosition() == getLastIndex()
            && position == getLastIndex() - 1;
    }
    
    @Override
    public boolean isLastPage(final int position) {
        return position == getLastIndex();
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The footer view is looked up twice, once to make clicks finish the tutorial and once as
        // a TextView for the subclass's button text; each step is skipped when the view is absent.
        View getStartedTextView = findViewById(R.id.activity_how_to_upload_get_started_text_view);
        if (null != getStartedTextView) {
            getStartedTextView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(final View v) {
                    TutorialActivity.this.finish();
                }
            });
        }
        TextView button = (TextView) findViewById(R.id.activity_how_to_upload_get_started_text_view);
        if (null != button) {
            button.setText(getButtonTextResId());
        }
    }

    @Override
    public int getFooterLayout() {
        return R.layout.component_view_pager_get_started_button;
    }

}
