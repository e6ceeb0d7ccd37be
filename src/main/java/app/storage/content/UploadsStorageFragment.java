/*
 * Lists files that have an upload status, newest first. It reuses OfflineStorageFragment's list
 * with its own selection, sort order, title and empty state. When the list is empty, the empty
 * state offers two actions, each logging a CTA click: one opens the file picker and the other
 * opens how-to-upload help. ctaShown records that the CTA-appear event was sent. It is saved and
 * restored with the instance state, so the event fires at most once per fragment, even across
 * recreation.
 */
package app.storage.content;

import android.os.Bundle;
import android.view.View;

import com.evrinex.a360.ui.activities.newContent.NewContentPickFileActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.UploadStatus;

import app.analytics.AnalyticsTracker;
import app.download.analytics.Analytics;
import app.fileactions.AppActions;
import app.prefs.util.config.NetworkExecutor;

public class UploadsStorageFragment extends OfflineStorageFragment {
    private static final String SAVED_INSTANCE_CTA_SHOWN = "SAVED_INSTANCE_CTA_SHOWN";

    public boolean ctaShown;

    /**
     * The single argument fills the ? in getSelection, so the query matches rows whose
     * upload_status differs from NONE's string. Files never queued for upload are left out.
     */
    @Override
    public String[] getSelectionArgs() {
        return new String[]{UploadStatus.NONE.getStatusStr()};
    }

    @Override
    public String getSelection() {
        return "FileEntity.upload_status != ? ";
    }

    /**
     * Returns early when detached. Otherwise it logs the CTA click and then opens the file picker
     * with a null second argument.
     */
    public View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() == null) return;
            AnalyticsTracker.trackEmptyStateCtaClick(
                    getActivity(),
                    R.string.analytics_value_type_no_data,
                    R.string.analytics_value_cta_action_upload);
            getActivity().startActivity(NewContentPickFileActivity.createIntent(getActivity(),null));
        }
    };

    public View.OnClickListener howToUploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsTracker.trackEmptyStateCtaClick(
                    getActivity(),
                    R.string.analytics_value_type_no_data,
                    R.string.analytics_value_cta_action_how_to_upload);
            AppActions.openHowToUpload(getActivity(), R.string.analytics_value_source_uploads_screen, false);
        }
    };

    @Override
    public EmptyStateConfig buildEmptyState() {
        int iconResId = R.drawable.no_uploads;

        AppActions.isSupported();
        View.OnClickListener howToUploadClickListener = this.howToUploadClickListener;

        int emptyTitleResId = R.string.nodata_uploads_empty;
        int emptyMsgResId = R.string.uploads_no_uploads_message;
        int ctaText = R.string.uploads_no_uploads_upload_now;
        View.OnClickListener ctaAction = uploadClickListener;
        int howToUploadCtaText = R.string.uploads_no_uploads_how_do_i_upload;
        View.OnClickListener howToUploadAction = howToUploadClickListener;
        boolean enabled = false;

        // Both listeners go into the config: ctaAction pairs with the upload-now text and
        // howToUploadAction with the how-do-I-upload text.
        return new EmptyStateConfig(iconResId, emptyTitleResId, emptyMsgResId, ctaText,
                ctaAction, howToUploadCtaText, howToUploadAction, enabled);
    }

    @Override
    public int getEmptyStateIconRes() {
        return R.drawable.no_uploads;
    }

    @Override
    public boolean isOfflineEnabled() {
        return false;
    }

    @Override
    public void logScreenView() {
        Analytics.logEventNamed(getActivity(),
                Analytics.Severity.DEBUG,
                getString(R.string.analytics_event_name_screen_uploads));
    }

    @Override
    public int getTitleResId() {
        return R.string.component_tabswitcher_tab_item_uploads;
    }

    @Override
    public String getSortOrder() {
        // created_ms DESC puts the most recently created uploads first.
        return "created_ms DESC";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The containsKey check keeps the default false when no value was saved.
        if(savedInstanceState != null && savedInstanceState.containsKey(SAVED_INSTANCE_CTA_SHOWN)){
            ctaShown = savedInstanceState.getBoolean(SAVED_INSTANCE_CTA_SHOWN);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putBoolean(SAVED_INSTANCE_CTA_SHOWN, ctaShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showNothing() {
        super.showNothing();

        // The appear event is sent once and only while online. If the list is empty while offline,
        // the event waits for a later empty display when the network is available.
        if (!ctaShown && NetworkExecutor.isNetworkAvailable(getActivity())) {
            AnalyticsTracker.trackEmptyStateCtaAppear(
                    getActivity(),
                    R.string.analytics_value_type_no_data);
            ctaShown = true;
        }
    }
}
