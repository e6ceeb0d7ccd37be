/*
 * Removes, on a background thread, the stored data of each file that FileEntity returns as offline
 * or open-in, using the context's content resolver.
 */
package app.network.file.task;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.evrinex.sdk.model.entities.FileEntity;

import java.util.List;

import app.account.AppHelper;

public class DeleteOfflineFilesTask extends AsyncTask<Void, Void, Void> {
  public final Context context;

  public DeleteOfflineFilesTask(Context context) {
    this.context = context;
  }

  @Override
  public Void doInBackground(Void... voids) {
    // A null context makes the task do nothing, and a null list from the query is skipped in the
    // same way.
    if (context != null) {
      ContentResolver resolver = context.getContentResolver();
      List<FileEntity> files = FileEntity.getOfflineAndOpenInFiles(context);
      if (files != null) {
        for (FileEntity file : files) {
          AppHelper.deleteFileData(file, resolver, true);
        }
      }
    }
    return null;
  }
}
