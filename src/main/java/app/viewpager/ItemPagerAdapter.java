/*
 * Base for fragment pager adapters whose page count is the size of the items list. Subclasses fill
 * items and build the pages; until items is set the pager shows zero pages.
 */
package app.viewpager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public abstract class ItemPagerAdapter<T extends PagerItemFragment, E extends SlideItem> extends FragmentPagerAdapter {

    public List<E> items;

    public ItemPagerAdapter(FragmentManager fm) {
        super(fm);
        getClass().getSimpleName();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

}
