package mobile.core.obb.delivery.expansion.downloader;

import f.d.c.b.a.expansion.ProgressListener;

/**
 * An activity that follows the download of the expansion files: it gets the downloader's state
 * changes (ExpansionFiles.STATE_*) and its progress.
 */
public interface DownloaderClient extends ProgressListener {
}
