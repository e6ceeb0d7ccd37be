/*
 * Pager page for upload tutorial slides, adding nothing to PagerItemFragment.
 */
package app.tutorial.slides;

import app.viewpager.SlideItem;
import app.viewpager.PagerItemFragment;

public class UploadSlideFragment extends PagerItemFragment<SlideItem> {
    
}
