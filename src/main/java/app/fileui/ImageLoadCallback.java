/*
 * Universal Image Loader listener that updates an image view and its companion views as one load
 * moves to completion, failure or cancellation. It works through two tags set by
 * ImageViewLoader.loadImage. checkerTagKey holds the latest requested URL and is compared on
 * completion to drop stale results. urlTagKey records the normalized URL actually shown, so a
 * later call can skip reloading. All views are held through weak references so a pending load does
 * not keep them alive.
 */
package app.fileui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.download.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ImageLoadCallback implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    public final WeakReference<ImageView> imageViewRef;
    /**
     * GONE or INVISIBLE as chosen by the caller, used whenever the image view is hidden.
     */
    public final int hiddenVisibility;
    public final WeakReference<View> placeholderRef;
    /**
     * Fallback views, shown while no image is displayed and hidden once a bitmap is set.
     */
    public final List<WeakReference<View>> views;
    public final String url;
    public final WeakReference<View> progressRef;

    public ImageLoadCallback(WeakReference<ImageView> imageViewRef, int hiddenVisibility,
                      WeakReference<View> placeholderRef, List<WeakReference<View>> views, String url,
                      WeakReference<View> progressRef) {
        super();
        this.imageViewRef = imageViewRef;
        this.hiddenVisibility = hiddenVisibility;
        this.placeholderRef = placeholderRef;
        this.views = views;
        this.url = url;
        this.progressRef = progressRef;
    }

    // loading started
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // The image view is hidden during loading so only the placeholder shows.
        if (this.imageViewRef.get() != null) {
            this.imageViewRef.get().setVisibility(this.hiddenVisibility);
        }

        //show placeholder view if exists
        if (this.placeholderRef != null && this.placeholderRef.get() != null) {
            this.placeholderRef.get().setVisibility(View.VISIBLE);
        }

    }

    // loading failed
    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        // resetImageView hides the image, shows the fallback views and clears urlTagKey, so the
        // next loadImage call retries this URL.
        ImageViewLoader.resetImageView(this.imageViewRef, this.hiddenVisibility, this.views, this.placeholderRef);

        if (this.views != null) {
            ImageViewLoader.setViewsVisibility(this.views, View.VISIBLE);
        }
    }

    // loading cancelled
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Only the URL tag is cleared; visibility stays as onLoadingStarted left it.
        if (this.imageViewRef.get() != null) {
            // Clean the view tag url - to restart loading this next time
            this.imageViewRef.get().setTag(ImageViewLoader.urlTagKey, null);
        }
    }

    // loading complete
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // the view may have been reused for another url in the meantime
        if (this.imageViewRef.get().getTag(ImageViewLoader.checkerTagKey) == null ||
                (!this.imageViewRef.get().getTag(ImageViewLoader.checkerTagKey).equals((this.url)))) {
            // A stale result is dropped and the view reset. For example, a row recycled from url A
            // to url B has B in checkerTagKey, so A's completion does not show A's bitmap.
            ImageViewLoader.resetImageView(this.imageViewRef, this.hiddenVisibility, this.views, this.placeholderRef);
            return;
        }

        // A bitmap swaps the fallback views for the image and shows the progress view. A null
        // bitmap hides the image and shows the fallback views, yet urlTagKey is still set below.
        if (loadedImage != null) {
            if (this.imageViewRef.get() != null) {
                this.imageViewRef.get().setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.imageViewRef.get().setVisibility(View.VISIBLE); // in case reused
            }
            if (this.progressRef != null && this.progressRef.get() != null) {
                this.progressRef.get().setVisibility(View.VISIBLE);
            }
            if (this.views != null) {
                ImageViewLoader.setViewsVisibility(this.views, View.INVISIBLE);
            }

            this.imageViewRef.get().setImageBitmap(loadedImage);
        } else {
            if (this.imageViewRef.get() != null) {
                this.imageViewRef.get().setVisibility(this.hiddenVisibility);
            }
            if (this.views != null) {
                ImageViewLoader.setViewsVisibility(this.views, View.VISIBLE);
            }
        }
        //remove placeholder view if exists
        if (this.placeholderRef != null && this.placeholderRef.get() != null) {
            this.placeholderRef.get().setVisibility(View.INVISIBLE);
        }
        // Cache the url that was resolved in to the view tag to avoid re - loading it
        this.imageViewRef.get().setTag(ImageViewLoader.urlTagKey, AppUtils.normalizeUrl(this.url));
    }
}
