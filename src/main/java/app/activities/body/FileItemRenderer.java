/*
 * Renders a file-attachment activity, showing only the first entry of its files. bind runs the
 * shared binding and bindContent for the title, then sets the first file's icon, thumbnail, open
 * handlers, description and upload-failed mark. Thumbnails load through ImageViewLoader with weak
 * references to the views. When the OAuth2 session has expired, a token refresh is sent first, and
 * ThumbnailAuthCallback loads or resets the thumbnail once the refresh answers.
 */
package app.activities.body;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.account.AppHelper;
import app.activities.ActivityClickListener;
import app.activities.holder.FileActivityHolder;
import app.fileui.ImageViewLoader;
import app.res.SessionManager;

import app.ui.util.ViewUtils;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.account.AccountService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.UploadStatus;
import com.evrinex.sdk.model.entities.activity.FileAct;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FileItemRenderer
        extends AttachmentItemRenderer<FileAct, FileActivityHolder> {

    public FileItemRenderer(ActivityClickListener clickListener) {
        super(clickListener);
    }

    @Override
    public void prepareHolder(FileActivityHolder holder) {
        ViewUtils.setSingleLine(holder.message);
        ViewUtils.setSingleLine(holder.description);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activities_post_body_2_file;
    }

    /**
     * Uses the subject as the title when it has text, and otherwise the first file's name.
     */
    @Override
    public void bindContent(View containerView, final FileAct activity, final FileActivityHolder
            holder) {
        // The title is set only when the container view has resources.
        if (containerView.getResources() != null) {
            String title = "";
            if (!TextUtils.isEmpty(activity.subject)) {
                title = activity.subject;
                holder.message.setText(title);
            } else if (activity.files != null && activity.files.size() > 0) {
                title = activity.files.get(0).name;
                if (TextUtils.isEmpty(title)) {
                    // An empty file name returns early, leaving the message view's existing text
                    // in place.
                    return;
                }
                holder.message.setText(title);
            } else {
                return;
            }
        }
    }

    @Override
    public void bind(View containerView, Context context, Cursor cursor,
                     final FileAct activity, FileActivityHolder holder) {
        super.bind(containerView, context, cursor, activity, holder);

        // With no files the rest is skipped, so the thumbnail, handlers, description and failure
        // mark keep whatever they had before.
        if (activity.files == null || activity.files.isEmpty()) {
            return;
        }

        FileEntity file0 = activity.files.get(0);

        // Hide the "play" button and the loading bar.
        holder.videoPlay.setVisibility(View.GONE);
        // INVISIBLE keeps the loading bar's space, so the layout does not shift when the loader
        // shows it.
        holder.loadingBar.setVisibility(View.INVISIBLE);

        // Retrieve the appropriate icon to load.
        int iconResId = super.bindFileIcon(context, file0, holder.filetypeName);

        // Create a list of views to be manipulated based on the eventual state of the image-load.
        ArrayList thumbnailContainerViews = new ArrayList();
        // Weak references let a pending load finish without holding the views; the loader updates
        // these views when the image loads or fails.
        thumbnailContainerViews.add(new WeakReference<>(holder.filetypeName));
        thumbnailContainerViews.add(new WeakReference<>(holder.thumbnailBackground));

        // Video files use the play button as the placeholder view; other files pass null.
        ImageView placeholderView =
                (file0.getMimeType().contains("video")) ? holder.videoPlay : null;

        if (file0.getThumbnail() != null) {
            // An expired session triggers a token refresh first, and the thumbnail load is
            // deferred to the callback.
            if(SessionManager.getInstance().isOAuth2Expired()) {
                AppHelper.sendWithCallback(context,
                                           AccountService.createRefreshIntent(context),
                                           new ThumbnailAuthCallback(this,
                                                                       holder,
                                                                       thumbnailContainerViews,
                                                                       file0,
                                                                       iconResId,
                                                                       placeholderView)
                );
            } else {
                ImageViewLoader.loadImage(
                        file0.getThumbnail(), file0.getAuthTypeEnum(),
                        new WeakReference<ImageView>(holder.thumbnail),
                        thumbnailContainerViews,
                        iconResId,
                        new WeakReference<View>(holder.loadingBar),
                        new WeakReference<View>(placeholderView),
                        true);
            }
        }
        else{
            // No thumbnail clears any image left from an earlier bind.
            holder.thumbnail.setImageDrawable(null);
        }

        // The background, the thumbnail and the play button all open the same first file.
        setOpenClickListener(holder.thumbnailBackground, file0);
        setOpenClickListener(holder.thumbnail, file0);
        setOpenClickListener(holder.videoPlay, file0);

        // The description is shown only when it has text and is hidden (GONE) otherwise.
        if (!TextUtils.isEmpty(activity.description)) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(activity.description);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        // The failure mark exists only in some layouts. It is visible only when the upload status
        // code equals FAILED's code; otherwise it is INVISIBLE and keeps its space.
        if (holder.uploadFailed != null) {
            if (activity.uploadStatus == UploadStatus.FAILED.getStatusCode()) {
                holder.uploadFailed.setVisibility(View.VISIBLE);
            } else {
                holder.uploadFailed.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public Class getHolderClass() {
        return FileActivityHolder.class;
    }

    @Override
    public Class getEntityClass() {
        return FileAct.class;
    }
}
