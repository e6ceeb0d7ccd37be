/*
 * Base activity that shows a ViewPager with a circle page indicator. onCreate runs a fixed order:
 * application setup, prepareData for subclasses, createAdapter, then binding pager and indicator
 * from the layout. Page-change events are routed through the indicator, which takes over the
 * pager's listener.
 */
package app.viewpager;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import app.base.DeferredLoadActivity;

import com.evrinex.bim360team.R;
import com.viewpagerindicator.CirclePageIndicator;

public abstract class PagerActivity<P extends ItemPagerAdapter> extends DeferredLoadActivity {

    public ViewPager viewPager;

    public P pagerAdapter;

    public CirclePageIndicator pageIndicator;

    public ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    public boolean shouldRefreshOnCreate() {
        return !application.isPortraitOnly();
    }

    public void prepareData() {

    }

    public int getItemCount() {
        return pagerAdapter != null ? pagerAdapter.getCount() : 0;
    }

    public abstract P createAdapter();

    public int getLastIndex() {
        // Clamped to 0 so an empty pager gives 0 rather than -1; with 5 items the result is 4.
        return Math.max(0, getItemCount() - 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application.initialize();
        prepareData();
        // Built after prepareData so subclasses can create the adapter from data they prepared.
        pagerAdapter = createAdapter();

        viewPager = (ViewPager) findViewById(R.id.activity_view_pager_viewpager);
        viewPager.setAdapter(pagerAdapter);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.activity_view_pager_indicator);

        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Safe to call before onCreate: the listener is kept and handed to the indicator there; after
     * onCreate it replaces the indicator's listener at once.
     */
    public void setPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
        if (pageIndicator != null) {
            pageIndicator.setOnPageChangeListener(this.pageChangeListener);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_view_pager;
    }

}
