/*
 * Retry-icon click handler: it starts an asynchronous query for the entity's FileEntity row by
 * _id. RetryUploadQueryHandler, reading this listener's public context and entity, then decides
 * whether the upload can restart.
 */
package app.storage.browser;

import android.content.Context;
import android.view.View;

import com.evrinex.sdk.model.entities.FileEntity;

public class RetryUploadListener implements View.OnClickListener {

    public final Context context;
    public final FileEntity entity;

    public RetryUploadListener(FileItemAdapter fileItemAdapter, Context context, FileEntity entity) {
        this.context = context;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        RetryUploadQueryHandler handler = new RetryUploadQueryHandler(this, context.getContentResolver());

        String selectionFolderAnd = "_id =? ";
        String[] selectionArgs = {entity.id};
        handler.startQuery(0, null, FileEntity.CONTENT_URI, null, selectionFolderAnd, selectionArgs, null);
    }
}
