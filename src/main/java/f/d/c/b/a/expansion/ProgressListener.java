/*
 * Receives download progress snapshots and integer state changes; ProgressMessenger implements it.
 */
package f.d.c.b.a.expansion;

import com.evrinex.expansionlibrary.vending.expansion.downloader.DownloadProgressInfo;

public interface ProgressListener {
    void onProgress(DownloadProgressInfo progress);

    void onStateChanged(int newState);
}
