/*
 * Pager page for viewer tutorial slides, adding nothing to PagerItemFragment.
 */
package app.tutorial.slides;

import app.viewpager.SlideItem;
import app.viewpager.PagerItemFragment;

public class ViewerSlideFragment extends PagerItemFragment<SlideItem>{

}
