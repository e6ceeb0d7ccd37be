/*
 * Downloads a wiki page and shows it from a local file. On first creation it logs an analytics
 * event, resolves the page URL from the action in the intent and starts a FileDownloadTask that
 * writes to the page title plus ".html" in the cache directory. onDownloaded wraps the text in
 * header and footer strings, writes it back to the same file and loads it through a file URI. That
 * URI is saved with the instance state so recreation reloads the file without downloading again.
 */
package com.evrinex.a360.ui.activities.wiki;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.NovaActions;

import app.core.common.utils.FileUtils;
import app.download.analytics.Analytics;
import app.analytics.FileDownloadTask;
import app.base.WebPageActivity;
import app.res.SessionManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class WikiWebPageActivity extends WebPageActivity implements FileDownloadTask.Listener {
	/**
	 * Set by onDownloaded or restored from saved state, and saved again in onSaveInstanceState.
	 */
	public String fileUri;
	public String pageUrl;

	@Override
    public long onProgress(int progress) {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String title = getIntent().getExtras().getString("INTENT_EXTRA_WIKI_TITLE");
		setTitle(title);
		
		if (savedInstanceState == null) {
		    Analytics.logEventNamed(this, Analytics.Severity.DEBUG, getString(R.string.analytics_event_name_screen_wiki));

		    SessionManager session  = SessionManager.getInstance();
            NovaActions.NovaSingleAction action = (NovaActions.NovaSingleAction) getIntent().getExtras()
                    .getSerializable("INTENT_EXTRA_WIKI_ACTION");
            action.validateAndInit();
			// An absolute href is used as is (as the network client does); a relative one is
			// joined to the base URL with no separator, so rel must supply whatever the base URL lacks.
			pageUrl = action.rel.toLowerCase().startsWith("http") ? action.rel : session.config.baseUrl + action.rel;

			// The title also names the cache file, so pages with the same title share one file.
			final File file = new File(getCacheDir(), title + ".html");
			final FileDownloadTask fileDownload = new FileDownloadTask(this, Uri.parse(file.getPath()).getPath(), this);

            fileDownload.execute(pageUrl);
		} else {
			// The file is loaded only if it is still on disk, since the cache directory can be
			// cleared; otherwise no page is loaded.
			if (savedInstanceState.containsKey("FILE_URI")) {
				fileUri = savedInstanceState.getString("FILE_URI");
				// The saved value is a file URI, so its path is checked on disk
				if (fileUri != null && new File(Uri.parse(fileUri).getPath()).exists()) {
					loadUrl(fileUri);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("FILE_URI", fileUri);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_to_right, R.anim.slide_out_to_right);
	}

	@Override
	public void onDownloaded(final String localFilePath) {
		if (localFilePath != null) {
	        final String head = getResources().getString(R.string.wiki_web_page_header);
	        final String data = FileUtils.readFile(localFilePath);
	        final String tail = getResources().getString(R.string.wiki_web_page_footer);

            // The file first holds only the downloaded body; it is then rewritten as header plus
            // body plus footer before being loaded.
            final String html = head + data + tail;
	        try {
	        	final FileWriter out = new FileWriter(Uri.parse(localFilePath).getPath());
	            out.write(html);
	            out.close();
	        } catch (IOException e) {
	        }

	        fileUri = Uri.fromFile(new File(localFilePath)).toString();
			loadUrl(fileUri);
		} else {
			Toast.makeText(this, R.string.wiki_failed_to_load_page, Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
