/*
 * A serializable value holding one tutorial slide's image resource id, title and description.
 */
package app.viewpager;

import java.io.Serializable;

/**
 * A slide of a tutorial pager: an image resource, a title and a description
 */
public class SlideItem implements Serializable {
    /**
     * Public, mutable fields; subclasses differ only in constructor arguments.
     */
    public int imageResId;
    public String title;
    public String description;

    /**
     * Stores the arguments as given, with no checks, so the title and description may be null.
     */
    public SlideItem(int imageResId, String title, String description) {

        this.imageResId = imageResId;
        this.title = title;
        this.description = description;
    }
}
