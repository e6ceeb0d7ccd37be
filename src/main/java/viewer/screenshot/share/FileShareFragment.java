/*
 * Swaps in a ProjectShareAdapter, so the screenshot share list labels the app's own share target
 * as saving to a project.
 */
package viewer.screenshot.share;

import android.net.Uri;

import com.evrinex.a360.contentproviders.FileProvider;

import java.io.File;

public class FileShareFragment extends ScreenshotShareDialog {
    @Override
    public void createAdapter() {
        Uri uri = FileProvider.getUriForFile(getActivity(), new File(filePath));

        adapter = new ProjectShareAdapter(getActivity(), uri, false);
    }
}
