/*
 * Renders a feed row for a file activity that carries several files: a strip of at most three
 * thumbnails, plus a "more files" tile when the activity counts more than three. Both bind entry
 * points lead to bindMultiFileActivity, which runs the superclass's shared activity binding first
 * and then clears and rebuilds the strip inside the holder's imagesContainer. Each thumbnail is
 * loaded through ImageViewLoader straight away. When the session's OAuth2 token has expired, the
 * load waits for a refresh intent and runs in ThumbnailLoadCallback. prepareHolder and bindContent
 * set up the single-line summary text that states the file count.
 */
package app.activities.body;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.account.AppHelper;
import app.activities.ActivityClickListener;
import app.activities.holder.BaseActivityHolder;
import app.activities.holder.MultiFilesActivityHolder;
import app.fileui.ImageViewLoader;
import app.res.SessionManager;
import app.ui.list.binding.ViewInjector;
import app.ui.util.ViewUtils;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.service.account.AccountService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.FileAct;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The three getters pair this layout with FileAct entities and MultiFilesActivityHolder, and the
 * casts in the bind methods rely on that pairing holding.
 */
public class MultiFileActivityBody extends AttachmentItemRenderer {

    public MultiFileActivityBody(ActivityClickListener listener) {
        super(listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activities_post_body_6_multi_file;
    }

    @Override
    public Class getEntityClass() {
        return FileAct.class;
    }

    @Override
    public Class getHolderClass() {
        return MultiFilesActivityHolder.class;
    }

    @Override
    public void bind(View view, Context context, Cursor cursor, BaseEntity entity, ViewInjector iholder) {
        // The generic entry point casts the entity and the injector, so a row built with another
        // holder or entity type throws ClassCastException here.
        bindMultiFileActivity(view, context, cursor, (FileAct) entity, (MultiFilesActivityHolder) iholder);
    }

    @Override
    public void bindActivity(View view, Context context, Cursor cursor, ActivityEntity entity, BaseActivityHolder holder) {
        bindMultiFileActivity(view, context, cursor, (FileAct) entity, (MultiFilesActivityHolder) holder);
    }

    public void bindMultiFileActivity(View view, Context context, Cursor cursor, FileAct activity, MultiFilesActivityHolder holder) {
        // The shared header binding runs before the strip is rebuilt, so the owner, date and
        // comment views are set even when the activity has no files.
        super.bindActivity(view, context, cursor, activity, holder);
        // Rows can be bound again with another activity, so the thumbnails from the previous bind
        // have to be removed or they would pile up.
        if (holder.imagesContainer.getChildCount() > 0) {
            holder.imagesContainer.removeAllViews();
        }
        // A null or empty files list skips the thumbnail loop, but the "more" tile below depends
        // only on numOfFiles.
        if (activity.files != null && activity.files.size() > 0) {
            // at most three thumbnails are shown
            for (int i = 0; i < activity.files.size() && i != 3; i++) {
                // With five files, indices 0, 1 and 2 get tiles and the loop stops when i reaches
                // 3.
                FileEntity entity = activity.files.get(i);
                // The tile is inflated without a parent and only attached by addView at the end of
                // the iteration.
                View child = ((LayoutInflater) view.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.item_multiflie_thumbnail, null);
                ImageView imageFile = (ImageView) child.findViewById(R.id.item_multifile_thumbnail_image);
                TextView defaultImageContainer = (TextView) child.findViewById(R.id.item_multifile_thumbnail_default);
                ProgressBar progress = (ProgressBar) child.findViewById(R.id.item_multifile_thumbnail_loadingbar);
                ImageView videoPlay = (ImageView) child.findViewById(R.id.item_multifile_video_play);
                // The progress bar and default icon go to the loader as weak references, so a
                // pending load does not keep these views from being garbage-collected.
                ArrayList<WeakReference<View>> weakViewReferences = new ArrayList<WeakReference<View>>();

                weakViewReferences.add(new WeakReference<View>(progress));
                weakViewReferences.add(new WeakReference<View>(defaultImageContainer));
                // bindFileIcon fills the fallback icon view for this file and returns the resource
                // id, which is later given to the loader as the default image.
                final int defaultImageResource = super.bindFileIcon(context, entity, defaultImageContainer);
                // only videos hand the play overlay to the loader
                ImageView videoView;
                // A MIME type such as "video/mp4" contains "video" and gets the play overlay; any
                // other type passes null.
                if (entity.getMimeType().contains("video")) {
                    videoView = videoPlay;
                } else {
                    videoView = null;
                }
                String thumbnail = entity.getThumbnail();
                // A file without a thumbnail URL starts no load and keeps the icon set by
                // bindFileIcon.
                if (null != thumbnail) {
                    // An expired token sends a refresh intent first, and the same load call then
                    // runs from the callback's onSuccess.
                    if (SessionManager.getInstance().isOAuth2Expired()) {
                        Intent intent = AccountService.createRefreshIntent(context);
                        AppHelper.sendWithCallback(context, intent, new ThumbnailLoadCallback(
                                MultiFileActivityBody.this, imageFile, weakViewReferences, progress, entity,
                                defaultImageResource, videoView));
                    } else {
                        ImageViewLoader.loadImage(entity.getThumbnail(), entity.getAuthTypeEnum(), new WeakReference<ImageView>(imageFile),
                                weakViewReferences, defaultImageResource, new WeakReference<View>(progress), new WeakReference<View>(videoView), true);
                    }
                }
                // The image, the fallback icon and the play overlay all open the same file, so a
                // click works whichever of them is visible.
                setOpenClickListener(imageFile, entity);
                setOpenClickListener(defaultImageContainer, entity);
                setOpenClickListener(videoPlay, entity);
                holder.imagesContainer.addView(child);
            }
        }
        // The count comes from numOfFiles, not from files.size(); with numOfFiles of 7, three
        // thumbnails show and the tile reads 4 more.
        if (activity.numOfFiles > 3) {
            View child = ((LayoutInflater) view.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_multiflie_thumbnail, null);
            ImageView imageFile = (ImageView) child.findViewById(R.id.item_multifile_thumbnail_image);
            TextView defaultImageContainer = (TextView) child.findViewById(R.id.item_multifile_thumbnail_default);
            ProgressBar progress = (ProgressBar) child.findViewById(R.id.item_multifile_thumbnail_loadingbar);
            // The tile reuses the thumbnail layout: it hides the image, icon and progress views
            // and shows only the "more" image and count.
            imageFile.setVisibility(View.GONE);
            defaultImageContainer.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            ImageView moreFiles = (ImageView) child.findViewById(R.id.item_multifile_thumbnail_more_image);
            TextView moreFilesText = (TextView) child.findViewById(R.id.item_multifile_thumbnail_files_number);
            moreFiles.setVisibility(View.VISIBLE);
            moreFilesText.setVisibility(View.VISIBLE);
            // The format argument is the number of files beyond the three shown thumbnails.
            moreFilesText.setText(view.getContext().getString(R.string.item_list_activities_more_files, activity.numOfFiles - 3));
            holder.imagesContainer.addView(child);
        }
    }

    @Override
    public void prepareHolder(BaseActivityHolder holder) {
        MultiFilesActivityHolder h = (MultiFilesActivityHolder) holder;

        // The summary line is made single-line once, when the holder is prepared, not on every
        // bind.
        ViewUtils.setSingleLine(h.text);
    }

    @Override
    public void bindContent(View view, ActivityEntity entity, BaseActivityHolder holder) {
        FileAct activity = (FileAct) entity;
        MultiFilesActivityHolder h = (MultiFilesActivityHolder) holder;

        // The file count is formatted into the resource string, and Html.fromHtml then parses the
        // result so markup in the resource is rendered as styled text.
        final String s = view.getResources().getString(R.string.item_list_activities_multi_files_message, activity.numOfFiles);
        h.text.setText(Html.fromHtml(s));
    }

    @Override
    public boolean shouldShowComments() {
        // Multi-file rows answer true here, while UpdateActivityBody answers false.
        return true;
    }

}
