/*
 * Yes-button handler for the cancel-upload dialog: it deletes, off the main thread, the FileEntity
 * row whose _id matches the CancelUploadListener's entity.
 */
package app.storage.browser;

import android.content.AsyncQueryHandler;
import android.content.DialogInterface;

import com.evrinex.sdk.model.entities.FileEntity;

public class CancelUploadConfirmListener implements DialogInterface.OnClickListener {

    public final CancelUploadListener cancelListener;

    public CancelUploadConfirmListener(CancelUploadListener cancelUploadListener) {
        cancelListener = cancelUploadListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Subclassed only because AsyncQueryHandler is abstract; the delete's result is ignored.
        AsyncQueryHandler handler = new AsyncQueryHandler(cancelListener.context.getContentResolver()) {
        };

        String selectionFolderAnd = "_id = ? ";
        String[] selectionArgs = {cancelListener.entity.id};
        handler.startDelete(0, null, FileEntity.CONTENT_URI, selectionFolderAnd, selectionArgs);
    }
}
