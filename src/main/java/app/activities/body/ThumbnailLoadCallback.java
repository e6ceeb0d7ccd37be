/*
 * Finishes one deferred thumbnail load after MultiFileActivityBody has sent an OAuth2 refresh
 * request for an expired token. It holds the image view, the weak view list, the progress bar, the
 * file and the default image. On success it makes the same ImageViewLoader.loadImage call the body
 * makes when no refresh is needed. On either failure callback it resets the image view through
 * ImageViewLoader.resetImageView.
 */
package app.activities.body;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.fileui.ImageViewLoader;
import app.service.ErrorResultCallback;

import com.evrinex.sdk.model.entities.FileEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// Loads a file thumbnail once the OAuth2 token refresh has finished.
public class ThumbnailLoadCallback implements ErrorResultCallback {

    /**
     * The resource id returned by bindFileIcon, which the loader uses as the default image.
     */
    public final int defaultImageResource;

    public final ImageView imageView;

    /**
     * The same weak list the body built, holding the progress bar and the fallback icon.
     */
    public final ArrayList holders;

    /**
     * The video play overlay, or null for files that are not videos.
     */
    public final View placeholderView;

    public final FileEntity entity;

    public final ProgressBar progressBar;

    /**
     * The views are held as strong references, and weak wrappers are created only when the loader
     * is called.
     */
    public ThumbnailLoadCallback(MultiFileActivityBody multiscreenactivitybody, ImageView imageFile, ArrayList weakReferences, ProgressBar progress, FileEntity fileEntity, int defaultImageResource, View placeholder) {
        this.imageView = imageFile;
        this.holders = weakReferences;
        this.progressBar = progress;
        this.entity = fileEntity;
        this.defaultImageResource = defaultImageResource;
        this.placeholderView = placeholder;
    }

    @Override
    public void onFailure(int i, String s) {
        String message = "Error while refreshing OAuth2 token: " + s;
        // Both failure callbacks reset the image through the same holders and progress bar, so the
        // tile settles the same way whichever callback reports the error.
        ImageViewLoader.resetImageView(new WeakReference(imageView), 8, this.holders, new WeakReference(progressBar));
    }

    @Override
    public void onFailureWithResult(int i, String s, Bundle bundle) {
        String message = "OAuth2 Refresh Failed: " + bundle;
        ImageViewLoader.resetImageView(new WeakReference(imageView), 8, holders, new WeakReference(progressBar));
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // The thumbnail URL and auth type are read from the entity only when the refresh succeeds.
        ImageViewLoader.loadImage(entity.getThumbnail(), entity.getAuthTypeEnum(), new WeakReference(imageView), holders, defaultImageResource, new WeakReference(progressBar), new WeakReference(placeholderView), true);
    }

}
