/*
 * Adds file-attachment handling on top of the shared activity row. bind runs the shared binding
 * and then the subclass's bindContent. The helpers pick a file-type icon and label for a file, and
 * route taps on attachment views to the click listener with the file rather than the activity.
 */
package app.activities.body;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import app.activities.ActivityClickListener;
import app.activities.holder.BaseActivityHolder;
import app.analytics.FileTypeUtils;
import app.fileui.FileTypes;

import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

public abstract class AttachmentItemRenderer<T extends ActivityEntity, T2 extends BaseActivityHolder>
        extends ActivityItemRenderer<T, T2> {

    /**
     * Holds the icon chosen by the latest bindFileIcon call, so it is overwritten by every row
     * this renderer binds.
     */
    public int iconResId;

    /**
     * Derives an uppercase extension from the file name and MIME type, looks up its grid-mode
     * icon, and sets that icon as the label's background. Tinted icons also show the extension
     * text, resolved through the alias table from the raw MIME type. For other icons the label is
     * made INVISIBLE, which keeps its space, and cleared. Returns the chosen resource id.
     */
    public int bindFileIcon(Context context, FileEntity entity, TextView view) {
        String extension = FileTypes.getExtension(entity.name, entity.getMimeType());

        FileTypeUtils.IconResource fi = FileTypeUtils.getIconResource(extension.toUpperCase(),
                FileTypeUtils.ViewMode.GRID, null);
        iconResId = fi.resourceId;
        view.setBackgroundResource(iconResId);
        if (fi.tinted) {
            String mime = FileTypeUtils.resolveAlias(
                    FileTypes.getExtension(entity.name, entity.mimeTypeRaw));
            String text = mime.toUpperCase();
            view.setVisibility(View.VISIBLE);
            view.setText(text);
            FileTypeUtils.setExtensionTextSize(
                    context.getResources(),
                    true,
                    text,
                    view);
        } else {
            view.setVisibility(View.INVISIBLE);
            view.setText("");
        }
        return iconResId;
    }

    public AttachmentItemRenderer(ActivityClickListener clickListener) {
        super(clickListener);
    }

    public abstract void bindContent(View containerView, T activity, T2 holder);

    @Override
    public void bind(View containerView, Context context, Cursor cursor, T entity, T2 holder) {
        // The shared row is bound before bindContent, so subclass content is written over a fully
        // bound row.
        super.bind(containerView, context, cursor, entity, holder);

        bindContent(containerView, entity, holder);
    }

    /**
     * Taps pass the FileEntity, not the activity, to onActivityClicked.
     */
    public void setOpenClickListener(View view, final FileEntity entity) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onActivityClicked(entity);
            }
        });
    }


}
