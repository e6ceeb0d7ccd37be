package app.image;

/**
 * A marker interface implemented by image loading components.
 */
public interface ImageTarget {
}
