/*
 * Receives the outcome of an invite request sent from the dialog's Invite button. On success it
 * reads the serialized result from the bundle and maps the result, and any failure type, to a
 * toast message. It also logs an analytics event for the attempt and closes the dialog when the
 * invite was sent or awaits approval. On failure it shows either a no-connection message or a
 * generic one. Both paths clear the loading state that the Invite click turned on.
 */
package app.files.info;

import android.os.Bundle;

import app.prefs.util.config.NetworkExecutor;
import app.service.ResultCallback;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.responses.InviteToProjectResponse;

public class InviteResultHandler implements ResultCallback {
	public final InviteToProjectDialog fragment;
	/**
	 * The folder or project that was looked up for the invite; trackInviteResult casts it to
	 * ProjectEntity unless the dialog is in folder mode.
	 */
	public final StorageEntity entity;

	public InviteResultHandler(InviteToProjectDialog fragment, StorageEntity entity) {
		this.fragment = fragment;
		this.entity = entity;
	}

	@Override
	public void onSuccess(Bundle data) {
		// The default message is kept when the result is missing, the failure type is null, or the
		// failure type is not listed.
		int stringId = R.string.info_panel_overview_invite_to_project_invitation_failed;
		// A null bundle, or one without the result key, is tracked as a failure with no response
		// attached.
		if (data != null && data.containsKey("ARGS_INVITE_TO_PROJECT_RESULT")) {
			InviteToProjectResponse.InviteToProjectObject result = (InviteToProjectResponse.InviteToProjectObject) data.getSerializable("ARGS_INVITE_TO_PROJECT_RESULT");
			if (result != null && result.getInviteToProjectResult() != null) {
				switch (result.getInviteToProjectResult()) {
					case SUCCESS:
						stringId = R.string.info_panel_overview_invite_to_project_invitation_sent;
						break;
					case FAILURE:
						InviteToProjectResponse.InviteFailureType reason = result.getInviteFailureType();
						if (reason != null) {
							switch (reason) {
								case UserAlreadyExist:
									stringId = R.string.info_panel_overview_invite_to_project_failed_user_already_exist;
									break;
								case InvalidEmail:
									stringId = R.string.info_panel_overview_invite_to_project_failed_invalid_email;
									break;
								case UserInvalidAsGuest:
									stringId = R.string.info_panel_overview_invite_to_project_failed_user_invalid_as_guest;
									break;
								case UserInvalidAsUser:
									stringId = R.string.info_panel_overview_invite_to_project_failed_user_invalid_as_user;
									break;
								case InvalidUserType:
									stringId = R.string.info_panel_overview_invite_to_project_failed_invalid_user_type;
									break;
								case InvalidProject:
									stringId = R.string.info_panel_overview_invite_to_project_failed_invalid_project;
									break;
							}
						}
						break;
					case WAITING_MODERATOR_APPROVAL:
						stringId = R.string.info_panel_overview_invite_to_project_invitation_waiting_approval;
						break;
				}

				// Every non-null result is shown and tracked; for example,
				// WAITING_MODERATOR_APPROVAL shows the waiting-approval message, logs a
				// pending-approval status and then closes the dialog.
				InviteToProjectDialog.showToastFor(this.fragment, stringId);
				InviteToProjectDialog.trackInviteResult(this.fragment, result.getInviteToProjectResult(), result, this.entity);
				// FAILURE keeps the dialog open, and setLoading(false) below re-enables the email
				// field and both buttons.
				if ((result.getInviteToProjectResult() == InviteToProjectResponse.InviteToProjectResult.SUCCESS || result.getInviteToProjectResult() == InviteToProjectResponse.InviteToProjectResult.WAITING_MODERATOR_APPROVAL) && this.fragment.getDialog() != null) {
					this.fragment.getDialog().dismiss();
				}
			} else {
				// The response is still passed here, so a failure type it carries can fill the
				// failure-reason attribute.
				InviteToProjectDialog.trackInviteResult(this.fragment, InviteToProjectResponse.InviteToProjectResult.FAILURE, result, this.entity);
				this.fragment.showToast(R.string.info_panel_overview_invite_to_project_invitation_failed);
			}
		} else {
			InviteToProjectDialog.trackInviteResult(this.fragment, InviteToProjectResponse.InviteToProjectResult.FAILURE, null, this.entity);
			this.fragment.showToast(R.string.info_panel_overview_invite_to_project_invitation_failed);
		}

		// Every branch of onSuccess reaches this line, so the progress container hides and the
		// inputs return.
		InviteToProjectDialog.setLoadingFor(this.fragment, false);
	}

	@Override
	public void onFailure(int code, String message) {
		// Unlike onSuccess, loading is cleared before the toast and the tracking.
		InviteToProjectDialog.setLoadingFor(this.fragment, false);
		if (!NetworkExecutor.isNetworkAvailable(this.fragment.activity)) {
			InviteToProjectDialog.showToastFor(this.fragment, R.string.action_button_error_no_connection);
		} else {
			this.fragment.showToast(R.string.info_panel_overview_invite_to_project_invitation_failed);
		}

		InviteToProjectDialog.trackInviteResult(this.fragment, InviteToProjectResponse.InviteToProjectResult.FAILURE, null, this.entity);
	}
}
