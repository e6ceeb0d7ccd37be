/*
 * Wraps another ResultCallback for delete requests. Success passes straight through. A failure
 * first shows a long toast unless the item is in the offline tab, then passes the same code and
 * message on.
 */
package app.fileactions;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.evrinex.bim360team.R;

import app.service.ResultCallback;

/**
 * Result of deleting a file or folder. A failure is told to the user, except in the offline and
 * recent tabs, where the item is removed from the device anyway. The wrapped callback then gets
 * the result.
 */
public class DeleteContentCallback implements ResultCallback {

    public final ResultCallback callback;
    public final Context context;
    public final boolean isStorageFile;
    public final boolean isInOfflineTab;
    public final boolean isOnDevice;

    public DeleteContentCallback(ResultCallback callback, Context context, boolean isStorageFile,
                                 boolean isInOfflineTab, boolean isOnDevice) {
        this.callback = callback;
        // Only the application context is kept, so a callback that outlives its screen holds no
        // activity; a null context just turns off the toast.
        this.context = context != null ? context.getApplicationContext() : null;
        this.isStorageFile = isStorageFile;
        this.isInOfflineTab = isInOfflineTab;
        this.isOnDevice = isOnDevice;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // The wrapped callback may be null, and then the result ends here.
        if (callback != null) {
            callback.onSuccess(bundle);
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        if (context != null && !isInOfflineTab) {
            Toast.makeText(context, R.string.delete_content_storage_failed, Toast.LENGTH_LONG).show();
        }
        if (callback != null) {
            callback.onFailure(errorCode, errorMessage);
        }
    }
}
