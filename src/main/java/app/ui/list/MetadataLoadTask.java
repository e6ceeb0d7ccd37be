/*
 * Looks up a picked file's path and name off the main thread and hands them to a MetadataCallback.
 * The context and the callback are both held weakly, so a pending task does not keep either of
 * them reachable.
 */
package app.ui.list;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.account.AppHelper;

import app.files.FilePicker;

import java.lang.ref.WeakReference;

public final class MetadataLoadTask extends AsyncTask<Uri, Void, Object> {
    public WeakReference<Context> contextRef;
    public WeakReference<MetadataCallback> callbackRef;

    public MetadataLoadTask(Context context, MetadataCallback metadataCallback) {
        this.contextRef = new WeakReference<>(context);
        this.callbackRef = new WeakReference<>(metadataCallback);
    }

    /**
     * Only the first URI is used. The method returns null when the context is gone or the lookup
     * throws SecurityException, and onPostExecute then skips the callback.
     */
    public Object doInBackground(Uri[] uriArr) {
        try {
            if (this.contextRef == null || this.contextRef.get() == null) {
                return  null;
            }else {
                return AppHelper.getFileInfo(this.contextRef.get(), uriArr[0]);
            }

        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(Object fileData) {
        PickedFileInfo res = (PickedFileInfo) fileData;
        if (this.callbackRef != null && this.callbackRef.get() != null && res != null)
            ((FilePicker.Listener)this.callbackRef.get()).onFileInfoLoaded(res.path,res.name);
    }
}
