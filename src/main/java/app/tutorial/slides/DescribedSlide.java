/*
 * SlideItem subclass whose constructor forwards the image resource id, title and description
 * unchanged to the superclass.
 */
package app.tutorial.slides;

import app.viewpager.SlideItem;

/**
 * Passes all three values through, for slides that carry a description.
 */
public class DescribedSlide extends SlideItem {

    public DescribedSlide(int imageResId, String title, String description) {

        super(imageResId, title, description);
    }

}
