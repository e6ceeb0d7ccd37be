/*
 * Upload origins for analytics: each pairs a source label resource with one naming the other app's
 * action, which is the not-applicable label for the three in-app sources.
 */
package app.mobile.client.ui.screens.newcontent;

import com.evrinex.bim360team.R;

public enum UploadSource {
    UPLOAD_FILE(R.string.analytics_value_source_file, R.string.analytics_value_na),
    TAKE_PHOTO(R.string.analytics_value_source_camera, R.string.analytics_value_na),
    CHOOSE_PHOTO(R.string.analytics_value_source_library, R.string.analytics_value_na),
    /**
     * Both other-app entries share one source label and differ only in the action label.
     */
    SEND_ACTION(R.string.analytics_value_source_other_app, R.string.analytics_value_other_app_send),
    VIEW_ACTION(R.string.analytics_value_source_other_app, R.string.analytics_value_other_app_view);

    public final int sourceLabelRes;
    public final int detailLabelRes;

    UploadSource(int sourceLabelRes, int detailLabelRes) {
        this.sourceLabelRes = sourceLabelRes;
        this.detailLabelRes = detailLabelRes;
    }
}
