package app.tutorial.slides;

import com.evrinex.bim360team.R;

import app.error.model.ErrorDetail;
import app.viewpager.PagerItemFragment;

/**
 * Differs from its parent only by the layout it returns.
 */
public class IntroSlideFragment<E extends ErrorDetail> extends PagerItemFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_introduction_view_pager_item;
    }
}
