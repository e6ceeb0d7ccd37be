/*
 * Deletes, on a background thread, the file at the first path passed to execute; it returns no
 * result, whether or not the file was removed.
 */
package app.network.file.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;

/**
 * A background async task for deleting a given file.
 */
public class DeleteFileTask extends AsyncTask<String, Void, Void> {
  @Override
  public Void doInBackground(String... pathToRemove) {
    // Only the first argument is read, and a null path ends the task before any file access.
    if (pathToRemove[0] == null) {
      return null;
    }
    boolean delete = false;
    String path = pathToRemove[0];
    // An empty path, or a path to a file that does not exist, leaves delete false.
    if (!TextUtils.isEmpty(path)) {
      File fileToRemove = new File(path);
      if (fileToRemove.exists()) {
        String message = "Deleting file called for location: " + path;
        delete = fileToRemove.delete();
      } else {
        String message = "File with location: " + path + " doesn't exist";
      }
    }
    if (!delete) {
      String message = "Failed to delete file " + pathToRemove[0];
    }
    return null;
  }
}
