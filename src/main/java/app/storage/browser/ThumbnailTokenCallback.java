/*
 * Callback for the OAuth2 token refresh that FileItemAdapter.bind starts when the token has
 * expired. It keeps that bind's cell, weakly referenced placeholder views, entity and fallback
 * icon resource. On success it runs the same thumbnail load bind would have run; on either failure
 * path it resets the thumbnail view to INVISIBLE.
 */
package app.storage.browser;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.sdk.model.entities.FileEntity;

import app.cells.FileCell;
import app.fileui.ImageViewLoader;
import app.service.ErrorResultCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThumbnailTokenCallback implements ErrorResultCallback {

    public final FileCell viewHolder;
    /**
     * A raw-typed list holding bind's WeakReference<View> list, passed back to ImageViewLoader
     * unchanged.
     */
    public final ArrayList holderList;
    public final FileEntity file;
    /**
     * Holds the fallback icon resource id given as picResId, not a list position.
     */
    public final int position;

    public ThumbnailTokenCallback(FileItemAdapter fileItemAdapter, FileCell fileHolder, ArrayList<WeakReference<View>> views, FileEntity entity, int picResId) {
        viewHolder = fileHolder;
        holderList = views;
        file = entity;
        position = picResId;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        ImageViewLoader.loadImageSimple(
                file.getThumbnail(), file.getAuthTypeEnum(),
                new WeakReference<ImageView>(viewHolder.thumbnail), holderList, position,
                new WeakReference<View>(viewHolder.loadingBar));
    }

    @Override
    public void onFailure(int code, String message) {
        ImageViewLoader.resetImageView(new WeakReference<ImageView>(viewHolder.thumbnail), View.INVISIBLE, holderList, new WeakReference<View>(viewHolder.loadingBar));
        String logStr = "Error while refreshing OAuth2 token: " + message;
    }

    @Override
    public void onFailureWithResult(int code, String message, Bundle bundle) {
        ImageViewLoader.resetImageView(new WeakReference<ImageView>(viewHolder.thumbnail), View.INVISIBLE, holderList, new WeakReference<View>(viewHolder.loadingBar));
        String logStr = "OAuth2 Refresh Failed: " + bundle;
    }
}
