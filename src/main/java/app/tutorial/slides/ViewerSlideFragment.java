package app.tutorial.slides;

import app.error.model.ErrorDetail;
import app.viewpager.PagerItemFragment;

/**
 * Adds nothing to PagerItemFragment; all behaviour comes from the parent.
 */
public class ViewerSlideFragment extends PagerItemFragment<ErrorDetail>{

}
