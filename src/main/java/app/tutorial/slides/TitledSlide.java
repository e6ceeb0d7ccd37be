/*
 * SlideItem subclass whose two-argument constructor fills in the superclass's third argument
 * itself.
 */
package app.tutorial.slides;

import app.viewpager.SlideItem;

/**
 * Slide with only an image and a title; description starts null.
 */
public class TitledSlide extends SlideItem {

    public TitledSlide(int imageResId, String title) {

        super(imageResId, title, null);
    }

}
