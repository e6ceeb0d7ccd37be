/*
 * Downloads a URL to a local path in the background. onPreExecute takes the wake lock.
 * doInBackground then builds request headers from the SessionManager config and the user token and
 * hands the URL, path and headers to AppHelper.downloadUrlToFile. onPostExecute reports to the
 * Listener either the path, if a file now exists there, or null.
 */
package app.analytics;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.File;
import java.util.HashMap;

import app.account.AppHelper;
import app.res.SessionManager;

/**
 * Downloads the first URL into filePath off the main thread, holding a partial wake lock from
 * onPreExecute until onPostExecute or onCancelled.
 */
public class FileDownloadTask extends AsyncTask<String, Integer, String> {
    /**
     * Read only in onPreExecute, to reach the PowerManager.
     */
    public Context context;
    /**
     * Created in onPreExecute; onPostExecute and onCancelled release it, so both rely on
     * onPreExecute having run first.
     */
    public PowerManager.WakeLock wakeLock;
    public String filePath;
    public Listener listener;

    @Override
    public String doInBackground(String... sUrl) {
        SessionManager sessionManager = SessionManager.getInstance();
        HashMap<String, String> headers = new HashMap<>();

        headers.put("X-Consumer-Key", sessionManager.config.consumerKey);
        headers.put("X-App-Version", String.valueOf(sessionManager.config.appVersion));
        headers.put("accept_language", sessionManager.config.language);
        headers.put("X-Server-Version", String.valueOf(0.2));
        headers.put("User-Agent", "Android");
        headers.put("Authorization", sessionManager.getUserToken());

        // Only sUrl[0] is used, so an empty argument array throws ArrayIndexOutOfBoundsException;
        // the download's own outcome is not checked here.
        AppHelper.downloadUrlToFile(sUrl[0], filePath, headers, false);
        // Always returns the target path; whether the download worked is decided later, in
        // onPostExecute, by checking that the file exists.
        return filePath;
    }

    @Override
    public void onPostExecute(String result) {
        wakeLock.release();
        if (result != null && new File(result).exists()) {
            listener.onDownloaded(result);
        } else {
            listener.onDownloaded(null);
        }
    }

    @Override
    public void onCancelled(String result) {
        // A cancelled task only frees the lock and never calls the listener.
        wakeLock.release();
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Progress is forwarded only when a listener and at least one value are present; the long
        // returned by onProgress is ignored.
        if (listener != null) {
            if (values != null && values.length > 0) {
                listener.onProgress(values[0]);
            }
        }
    }

    public FileDownloadTask(Context context, String filePath, Listener listener) {
        this.context = context;
        this.filePath = filePath;
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // keep the CPU running while the download is in progress
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, FileDownloadTask.class.getName());
        wakeLock.acquire();
    }

    public interface Listener {
        /**
         * Receives the local file path on success, or null when no file exists at filePath.
         */
        void onDownloaded(String url);

        long onProgress(int progress);
    }
}
