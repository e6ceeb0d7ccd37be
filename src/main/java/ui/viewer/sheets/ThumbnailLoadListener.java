/*
 * Swaps a sheet row between its placeholder and its thumbnail as the image loader reports
 * progress. Completion shows the thumbnail and failure restores the placeholder; start and cancel
 * change nothing. Only the row holder is kept.
 */
package ui.viewer.sheets;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Switches between a sheet's placeholder and its thumbnail when the thumbnail finishes loading or fails to load.
 */
public class ThumbnailLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    /**
     * The holder whose placeholder and thumbnail are toggled; the loader's view argument is not
     * used.
     */
    public final SheetViewHolder holder;

    public ThumbnailLoadListener(final SheetsFragment owner, final SheetViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String s, View view) {
    }

    @Override
    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
        // Restores the bind-time state, leaving the placeholder in place of the image that did not
        // load.
        holder.placeholder.setVisibility(View.VISIBLE);
        holder.thumbnail.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        holder.placeholder.setVisibility(View.INVISIBLE);
        holder.thumbnail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }
}
