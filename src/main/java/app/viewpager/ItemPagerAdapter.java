package app.viewpager;

import c.b.f.a.h_2;
import c.b.f.a.n_2;

import java.util.List;

import app.error.model.ErrorDetail;

public abstract class ItemPagerAdapter<T extends PagerItemFragment, E extends ErrorDetail> extends n_2 {

    public List<E> items;

    public ItemPagerAdapter(h_2 fm) {
        super(fm);
        getClass().getSimpleName();
    }

    /**
     * Size of items, or 0 while the list is unset.
     */
    @Override
    public int a() {
        return items != null ? items.size() : 0;
    }

}
