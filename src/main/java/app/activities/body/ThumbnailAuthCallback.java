/*
 * Finishes a file thumbnail load that had to wait for an OAuth2 token refresh. FileItemRenderer
 * builds it with the holder, the weak view list, the file, the fallback icon and the placeholder
 * view. On success it starts the same ImageViewLoader load the renderer starts when no refresh is
 * needed. On either failure callback it resets the thumbnail to GONE, together with the container
 * views and the loading bar.
 */
package app.activities.body;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.activities.holder.FileActivityHolder;
import app.fileui.ImageViewLoader;
import app.service.ErrorResultCallback;

import com.evrinex.sdk.model.entities.FileEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThumbnailAuthCallback implements ErrorResultCallback {

    /**
     * Weak references to the icon label and thumbnail background, which the loader changes when
     * the load ends.
     */
    public final ArrayList thumbnailViews;
    public final FileEntity file;
    /**
     * Fallback icon resource passed to the loader.
     */
    public final int iconResId;
    public final View placeholderView;
    public final FileActivityHolder holder;

    public ThumbnailAuthCallback(FileItemRenderer fileItemRenderer,
                                 FileActivityHolder holder,
                                 ArrayList thumbnailViews,
                                 FileEntity file,
                                 int iconResId,
                                 View placeholderView) {
        this.holder = holder;
        this.thumbnailViews = thumbnailViews;
        this.file = file;
        this.iconResId = iconResId;
        this.placeholderView = placeholderView;
    }

    @Override
    public void onSuccess(Bundle data) {

        // The thumbnail URL and auth type are read from the file only now, after the refresh has
        // succeeded.
        ImageViewLoader.loadImage(
                file.getThumbnail(), file.getAuthTypeEnum(),
                new WeakReference<ImageView>(holder.thumbnail),
                thumbnailViews,
                iconResId,
                new WeakReference<View>(holder.loadingBar),
                new WeakReference<View>(placeholderView),
                true);

    }

    @Override
    public void onFailure(int errorType, String errorMessage) {
        // Hides the thumbnail and restores the container views and loading bar, so no loading
        // state is left behind.
        ImageViewLoader.resetImageView(new WeakReference<ImageView>(holder.thumbnail), View.GONE,
                                       thumbnailViews, new WeakReference<View>(holder.loadingBar));
        String message = "Error while refreshing OAuth2 token: " + errorMessage;
    }

    @Override
    public void onFailureWithResult(int errorType, String errorMessage, Bundle data) {
        // Failure with a result bundle gets the same reset as a plain failure.
        ImageViewLoader.resetImageView(new WeakReference<ImageView>(holder.thumbnail), View.GONE,
                                       thumbnailViews, new WeakReference<View>(holder.loadingBar));
        String message = "OAuth2 Refresh Failed: " + data;
    }
}
