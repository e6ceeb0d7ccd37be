/*
 * Finishes a retry tap using the FileEntity row fetched by RetryUploadListener. When the row's
 * stored pre-upload request is valid, it marks the row PENDING and sends an upload intent built
 * from that request and the app's translation-update retry policy.
 */
package app.storage.browser;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.service.content.FileTranslationUpdatesService;
import com.evrinex.sdk.controller.service.content.UploadFileService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.UploadStatus;

import app.account.AppHelper;

public class RetryUploadQueryHandler extends AsyncQueryHandler {

    public final RetryUploadListener retryListener;

    public RetryUploadQueryHandler(RetryUploadListener retryUploadListener, ContentResolver contentResolver) {
        super(contentResolver);
        retryListener = retryUploadListener;
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // A null or empty cursor means no row matched, and nothing happens, not even a toast.
        if (cursor != null && cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("upload_status", UploadStatus.PENDING.getStatusCode());
            // Subclassed only because AsyncQueryHandler is abstract; the outcome of the update is
            // not observed.
            AsyncQueryHandler handler = new AsyncQueryHandler(retryListener.context.getContentResolver()) {
            };

            String selectionFolderAnd = "_id =? ";
            String[] selectionArgs = {retryListener.entity.id};

            // The upload restarts only from a stored pre-upload request that is valid. Without one
            // the user sees a retry-failed toast, and the row keeps its failed status.
            FileEntity file = BaseEntity.createFromCursor(FileEntity.class, cursor);
            FileEntity.PreUploadFileRequest request = file.preUploadFileRequest;
            if (request != null && request.isRequestValid()) {
                handler.startUpdate(0, null, FileEntity.CONTENT_URI, values, selectionFolderAnd, selectionArgs);
                A360Application application = (A360Application) retryListener.context.getApplicationContext();
                // The retry policy from the application's translation-update settings travels
                // inside the upload intent.
                FileTranslationUpdatesService.RetryPolicy retryPolicy = application.getTranslationUpdateSettings();
                Intent intent = UploadFileService.createUploadIntentFromRequest(retryListener.context, request, retryPolicy);
                // No callback is passed, so this handler learns nothing of how the upload turns
                // out.
                AppHelper.sendWithCallback(retryListener.context, intent, null);
            } else {
                Toast.makeText(retryListener.context, R.string.upload_file_retry_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
