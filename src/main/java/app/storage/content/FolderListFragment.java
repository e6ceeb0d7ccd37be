/*
 * Routes a tapped folder to one of four destinations in a fixed priority order. A folder whose
 * external storage needs a forced login opens the login screen. A wiki folder opens the wiki
 * screen. A top-level folder that is neither Nitrogen nor external opens the project screen. Any
 * other folder is opened as storage. Navigation goes through HomeBus events rather than direct
 * activity calls.
 */
package app.storage.content;

import android.content.Intent;

import app.analytics.AnalyticsTracker;
import app.download.analytics.Analytics;
import app.home.ui.HomeBus;

import com.evrinex.a360.ui.activities.Login.BuzzsawLoginActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

public class FolderListFragment extends StorageNavigatorFragment {

    @Override
    public void onFolderClick(FolderEntity folderEntity) {

        // The open is tracked before routing, so it is recorded even when a login screen
        // interrupts it.
        AnalyticsTracker.trackOpenFolder(folderEntity, getActivity());
        // A non-null result means the folder's site requires login; the entity supplies the site
        // and user names for the login screen.
        ExternalStorageEntity externalStorageEntity = ExternalStorageHelper.isForceLoginBuzzsawNeeded(folderEntity, getActivity().getContentResolver());
        if (externalStorageEntity != null) {
            Intent intent = BuzzsawLoginActivity.createIntent(getActivity(), getString(R.string.buzzsaw_site_requires_login), false, externalStorageEntity.siteName, externalStorageEntity.userName);
            getActivity().startActivity(intent);

        } else if (folderEntity.type == StorageEntity.STORAGE_TYPE_WIKI) {
            // wiki folder
            Analytics.logEventWithCode(getActivity(), Analytics.Severity.INFO, R.string.analytics_event_name_data_open_wiki_folder);
            HomeBus.bus.post(new HomeBus.BusEvent.NavigationEvent(HomeBus.BusEvent.NavigationEvent.NavigationAction.NavigateToWikiScreen, folderEntity));
        } else if (isRootFolder() && !folderEntity.isNitrogen() && folderEntity.externalSite == null) {
            // The project screen is used only at the root, and only for folders that are not
            // Nitrogen and have no external site.
            HomeBus.bus.post(new HomeBus.BusEvent.NavigationEvent(HomeBus.BusEvent.NavigationEvent.NavigationAction.NavigateToProjectScreen, folderEntity));
        } else {
            HomeBus.navigateToStorage(folderEntity);
        }
    }
}
