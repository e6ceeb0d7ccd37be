package app.tutorial.slides;

import app.error.model.ErrorDetail;
import app.viewpager.PagerItemFragment;

/**
 * Adds nothing to its parent; all behaviour comes from PagerItemFragment.
 */
public class UploadSlideFragment extends PagerItemFragment<ErrorDetail> {
    
}
