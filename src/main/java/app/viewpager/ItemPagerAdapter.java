package app.viewpager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import app.error.model.ErrorDetail;

public abstract class ItemPagerAdapter<T extends PagerItemFragment, E extends ErrorDetail> extends FragmentPagerAdapter {

    public List<E> items;

    public ItemPagerAdapter(FragmentManager fm) {
        super(fm);
        getClass().getSimpleName();
    }

    /**
     * Size of items, or 0 while the list is unset.
     */
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

}
