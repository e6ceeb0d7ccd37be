/*
 * Opens the invite dialog for the info panel's storage entity, with Info as the source. The
 * entity's id becomes the dialog's project id, and the panel decides whether folder invites are
 * allowed.
 */
package app.files.info;

import android.view.View;

import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

import app.fileactions.AppActions;

public class InviteClickListener implements View.OnClickListener {
    public final InfoPanelFragment fragment;

    @Override
    public void onClick(final View view) {
        InfoPanelFragment.getBaseLabel(fragment);
        // The folder-level flag is true only when the entity type is 2 and its community type code
        // equals FolderLevel's.
        AppActions.showInviteToProjectDialog(fragment.getActivity(), fragment.storageEntity.id, InviteToProjectDialog.Source.Info, fragment.canInviteToFolder(), fragment.storageEntity.type == StorageEntity.STORAGE_TYPE_PROJECT && fragment.storageEntity.communityTypeRaw == ProjectEntity.CommunityType.FolderLevel.getCode());
    }

    /**
     * The panel must already hold its storageEntity when a click arrives, because onClick reads
     * its id, type and community type.
     */
    public InviteClickListener(final InfoPanelFragment fragment) {
        this.fragment = fragment;
    }
}
