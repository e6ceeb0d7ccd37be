/*
 * Starts image loads into an ImageView through Universal Image Loader and keeps the view, its
 * fallback views, placeholder and progress view in step. Two view tags carry state between
 * loadImage and ImageLoadCallback: checkerTagKey is set to the requested URL before each load, and
 * urlTagKey receives the normalized URL once a load completes. A load is skipped when the view
 * already shows that URL and is visible. The static authHeaders are attached to downloads for
 * OAuth2 sources.
 */
package app.fileui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.sdk.model.entities.NovaActions;

import app.download.AppUtils;
import app.res.ResourceIds;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class ImageViewLoader {
    /**
     * Holds the normalized URL of the last completed load; it is cleared on failure, cancellation
     * or reset to force a reload.
     */
    public final static int urlTagKey = ResourceIds.tag_image_loader_handler_url;
    /**
     * Holds the raw URL most recently requested, so completions for any other URL are ignored.
     */
    public final static int checkerTagKey = ResourceIds.tag_image_loader_handler_checker;
    /**
     * Shared by every load; when null, OAuth2 requests get no extra headers from here.
     */
    public static HashMap<String, String> authHeaders = null;


    /**
     * hiddenVisibility is GONE when useGoneVisibility is true, else INVISIBLE. A loadingImageRes
     * of -1 means no loading image and no caching options.
     */
    public static void loadImage(String url,
                                 final NovaActions.NovaAuthType authType,
                                 WeakReference<ImageView> imageViewRef,
                                 List<WeakReference<View>> views,
                                 int loadingImageRes,
                                 WeakReference<View> placeholderRef,
                                 WeakReference<View> progressRef,
                                 boolean useGoneVisibility) {

        final int hiddenVisibility = useGoneVisibility ? View.GONE : View.INVISIBLE;
        // With no view or an empty URL the view is cleared: both tags are removed so the next call
        // loads, the bitmap is dropped, fallback views are shown and the placeholder is hidden.
        if ((imageViewRef == null || imageViewRef.get() == null) ||
                (url == null || TextUtils.isEmpty(url))) {
            if (imageViewRef != null && imageViewRef.get() != null) {
                imageViewRef.get().setTag(urlTagKey, null);
                imageViewRef.get().setTag(checkerTagKey, null);
                imageViewRef.get().setImageBitmap(null);
                imageViewRef.get().setVisibility(hiddenVisibility);
            }

            if (views != null) {
                ImageViewLoader.setViewsVisibility(views, View.VISIBLE);
            }
            if (placeholderRef != null && placeholderRef.get() != null) {
                placeholderRef.get().setVisibility(View.INVISIBLE);
            }
            return;
        }

        // Fallback views are hidden before the reload decision, so they stay hidden when the load
        // is skipped.
        ImageViewLoader.setViewsVisibility(views, View.INVISIBLE);

        // to avoid multiple re-loads we check if cached url is the same as the display url
        // we cannot rely only on this though as it is possible that the image view is
        // being used as a display element for images following scroll up / down.
        imageViewRef.get().setTag(checkerTagKey, url);

        // Example: a urlTagKey equal to the normalized URL on a VISIBLE view skips the load; a
        // missing tag, a different URL, or a view left hidden by an earlier failure triggers a
        // reload.
        boolean imageNotLoaded = imageViewRef.get().getTag(urlTagKey) != null ? !imageViewRef
                .get().getTag(urlTagKey).equals(AppUtils.normalizeUrl(url)) : true;
        boolean reUsedImageView = imageViewRef.get().getVisibility() != View.VISIBLE;
        if (imageNotLoaded || reUsedImageView) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // a loading image resource was given
            if (loadingImageRes != -1) {
                // Memory and disk caching are enabled only together with a loading image.
                builder.cacheInMemory(true);
                builder.cacheOnDisk(true);
                builder.showImageOnLoading(loadingImageRes);
                builder.showImageOnFail(loadingImageRes);
                builder.resetViewBeforeLoading(true);
            }

            if (authType != null && authType.isOAuth2()) {
                if (authHeaders != null) {
                    // A copy of authHeaders is handed to the downloader, so later changes to the
                    // shared map do not affect this request; OAuth2 with null authHeaders sets no
                    // extra.
                    builder.extraForDownloader(new HashMap<String, String>(authHeaders));
                }
            } else {
                // Non-OAuth2 sources pass no extra to the downloader.
                builder.extraForDownloader(null);
            }

            DisplayImageOptions o = builder.build();

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                    url,
                    imageViewRef.get(),
                    o,
                    new ImageLoadCallback(imageViewRef, hiddenVisibility, placeholderRef, views, url, progressRef));
        } else {
            // The view already shows this URL, so only the progress view is shown and the
            // placeholder hidden.
            if (progressRef != null && progressRef.get() != null) {
                progressRef.get().setVisibility(View.VISIBLE);
            }
            if (placeholderRef != null && placeholderRef.get() != null) {
                placeholderRef.get().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same as loadImage, with no progress view and INVISIBLE for hiding.
     */
    public static void loadImageSimple(String url,
                                       final NovaActions.NovaAuthType authType,
                                       WeakReference<ImageView> imageViewRef,
                                       List<WeakReference<View>> views,
                                       int loadingImageRes,
                                       WeakReference<View> placeholderRef) {

        loadImage(url, authType, imageViewRef, views,
                loadingImageRes, placeholderRef, null, false);
    }

    /**
     * Called by ImageLoadCallback on failure and on stale completions; a null reference or a
     * collected view is skipped at each step.
     */
    public static void resetImageView(WeakReference<ImageView> imageViewRef, int hiddenVisibility,
                                         List<WeakReference<View>> views, WeakReference<View> placeholderRef) {

        if (imageViewRef != null && imageViewRef.get() != null) {
            imageViewRef.get().setVisibility(hiddenVisibility);
        }
        ImageViewLoader.setViewsVisibility(views, View.VISIBLE);

        if (placeholderRef != null && placeholderRef.get() != null) {
            placeholderRef.get().setVisibility(View.INVISIBLE);
        }

        if (imageViewRef != null && imageViewRef.get() != null) {
            //Clean the view tag url - to restart loading this next time
            imageViewRef.get().setTag(urlTagKey, null);
        }
    }

    /**
     * Null lists, null references and collected views are skipped.
     */
    public static void setViewsVisibility(List<WeakReference<View>> views, int visibility) {
        if (views != null) {
            for (WeakReference<View> wv : views) {
                if (wv != null && wv.get() != null) {
                    wv.get().setVisibility(visibility);
                }
            }
        }
    }
}
