/*
 * Hosts a row of child fragments in a pager under a tab strip, while subclasses supply the page
 * count, titles and page fragments and react to selection. onCreateView takes the starting page
 * from saved state (0 on a fresh start), looks up the pager, tab strip and loading view, then
 * calls setupViewPager. That method builds the adapter on the child fragment manager and wires a
 * page listener into the strip. The listener keeps currentPage and isScrolling, which
 * onSaveInstanceState and the abstract callbacks share, and recolors the tabs on each selection.
 */
package app.ui.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.evrinex.a360.ui.fragments.viewpager.NonSwipeableViewPager;
import com.evrinex.bim360team.R;

import app.ui.fragment.BaseFragment;

public abstract class TabbedPagerFragment extends BaseFragment {

    /**
     * Created in setupViewPager; null until onCreateView has run.
     */
    public TabPagerAdapter adapter;

    public PagerSlidingTabStrip tabStrip;
    public NonSwipeableViewPager viewPager;
    public View loadingView;
    /**
     * Set true when a drag starts and false when the pager goes idle, so onTabSelected can tell a
     * swipe from a tab tap.
     */
    public boolean isScrolling = false;
    /**
     * Index of the last selected page: 0 on a fresh start, otherwise the value stored by
     * onSaveInstanceState.
     */
    public int currentPage;

    /**
     * Abstract method to get the number of pages to show.
     */
    public abstract int getPageCount();

    /**
     * Abstract method for implementors to return page titles. 0 based.
     */
    public abstract String getPageTitle(int page);

    /**
     * Abstract method to respond to a tab being selected.
     */
    public abstract void onTabSelected(int page, boolean isSwipeAction);

    /**
     * Abstract method called when the current page changes.
     */
    public abstract void onPageChanged(int page);

    /**
     * Abstract method for a sub fragment. 0 based index.
     */
    public abstract Fragment createFragment(int page);

    /**
     * Bridges the pager to the outer fragment's abstract methods and remembers each non-null
     * fragment it hands out, keyed by position.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter
    {
        public SparseArray<Fragment> fragmentCache = new SparseArray<>();


        public TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }


        @Override
        public int getCount()
        {
            return getPageCount();
        }


        @Override
        public CharSequence getPageTitle(int position)
        {
            return TabbedPagerFragment.this.getPageTitle(position);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The base adapter reuses a fragment the fragment manager already holds for this
            // position and calls getItem only when there is none.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if(fragment != null) {
                // cache the fragment for later usage
                fragmentCache.put(position, fragment);
            }
            return fragment;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            final Fragment fragment = fragmentCache.get(position);
            // If the fragment at this position is not added, the method returns before touching
            // the cache or the base class, so nothing is detached.
            if(!fragment.isAdded()) {
                // fragments that are not added are left alone
                return;
            }
            // clear the cache entry
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }


        @Override
        public Fragment getItem(int position)
        {
            // Reached only when no fragment exists yet for the position, so createFragment must
            // return a new instance each time.
            return createFragment(position);
        }
    }


    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_view_pager;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        // Make sure that the options menu gets invalidated
        getActivity().invalidateOptionsMenu();

        // A fresh start selects page 0 and tells the subclass at once; on restore, onPageChanged
        // is not called here.
        if (savedInstanceState == null) {
            currentPage = 0;
            onPageChanged(currentPage);
        } else {
            // The key must match the one written in onSaveInstanceState.
            currentPage = savedInstanceState.getInt("SAVED_INSTANCE_STATE_CURRENT_FRAGMENT");
        }

        // Find the pager, the pagerSlidingTabStrip and the loading view
        viewPager = (NonSwipeableViewPager) v.findViewById(R.id.fragment_view_pager_slidingpager);
        tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.fragment_view_pager_title_strip);
        loadingView = v.findViewById(R.id.fragment_view_pager_loading_progressBar);
        tabStrip.setShouldExpand(true);

        setupViewPager();

        return v;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        if (getActivity() != null) {
            getActivity().setTitle(R.string.app_name);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("SAVED_INSTANCE_STATE_CURRENT_FRAGMENT", currentPage);
    }


    /**
     * Initialize the pager, its adapter and the tab strip.
     */
    public void setupViewPager()
    {
        tabStrip.setVisibility(View.VISIBLE);
        // Create the adapter for the ViewPager
        adapter = new TabPagerAdapter(getChildFragmentManager());
        // The adapter goes on the pager before the strip is bound, since the strip builds its tabs
        // from the pager's adapter.
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i2)
            {
                // empty implementation
            }


            @Override
            public void onPageSelected(int position)
            {
                // onTabSelected fires only on a real change; for example, tapping tab 2 while on
                // page 0 with no drag under way calls onTabSelected(2, false).
                if (currentPage != position) {
                    onTabSelected(position, isScrolling);
                }
                // currentPage is updated after the comparison, and onPageChanged fires even when
                // the position is unchanged.
                currentPage = position;
                updateTabColors(position);

                // update the action bar buttons based on the page
                onPageChanged(position);
            }


            @Override
            public void onPageScrollStateChanged(int i)
            {
                // page scrolling
                switch (i) {
                    // A drag marks the change as a swipe; settling leaves the flag as it is until
                    // the pager goes idle.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isScrolling = true;
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;

                    case ViewPager.SCROLL_STATE_IDLE:
                        isScrolling = false;
                        break;
                }
            }
        });

        updateTabColors(0);
        tabStrip.setVisibility(View.VISIBLE);
    }


    /**
     * Walks the strip's first child, which holds one view per tab, and gives each TextView tab the
     * selected color when its index equals position and the other color otherwise; with three tabs
     * and position 1, only tab 1 is selected.
     */
    public final void updateTabColors(int position)
    {
        HorizontalScrollView hsv = TabbedPagerFragment.this.tabStrip;
        View firstTabStrip = hsv.getChildAt(0);
        if (firstTabStrip != null && firstTabStrip instanceof ViewGroup) {
            ViewGroup tabContainer = (ViewGroup) firstTabStrip;
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                View v = tabContainer.getChildAt(i);
                if (v != null) {
                    // each child is a tab
                    if (v instanceof TextView) {
                        ((TextView) v).setTextColor(getResources().getColor(i == position ? R.color.tab_selected_color : R.color.tab_not_selected_color));
                    }
                }
            }
        }
    }
}
