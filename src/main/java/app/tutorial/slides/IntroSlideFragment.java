/*
 * Pager page for the introduction tutorial that only supplies its own layout resource to
 * PagerItemFragment.
 */
package app.tutorial.slides;

import com.evrinex.bim360team.R;

import app.viewpager.SlideItem;
import app.viewpager.PagerItemFragment;

public class IntroSlideFragment<E extends SlideItem> extends PagerItemFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_introduction_view_pager_item;
    }
}
