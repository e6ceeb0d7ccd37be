/*
 * Shows a dialog that asks for an email address to invite someone to a project or, when
 * canInviteToProject is set, to a folder. onCreateDialog reads the fragment arguments, inflates
 * the layout and attaches the text watcher and the show and dismiss listeners. onStart then
 * installs the Invite button's own click handler, so a click no longer closes the dialog by
 * default. A valid click turns on loading, looks up the entity and sends the invite with an
 * InviteResultHandler. That handler calls back through the static helpers here to show toasts, log
 * analytics and clear loading.
 */
package app.files.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.account.AppHelper;
import app.download.analytics.Analytics;
import app.res.SessionManager;

import android.support.v7.app.AlertDialog;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.service.content.ProjectService;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.responses.InviteToProjectResponse;

public class InviteToProjectDialog extends android.support.v4.app.DialogFragment {

	/**
	 * Argument keys that onCreateDialog and the Invite click read back from getArguments().
	 */
	private static final String ARGS_ARGS_SOURCE = "ARGS_ARGS_SOURCE";
	private static final String ARGS_CAN_INVITE_TO_PROJ = "ARGS_CAN_INVITE_TO_PROJ";
	private static final String ARGS_IS_FL_PROJ = "ARGS_IS_FL_PROJ";
	private static final String ARGS_PROJECT_ID = "ARGS_PROJECT_ID";
	/**
	 * When true, the dialog works in folder mode: the title, the entity lookup, the action, the
	 * flag sent with the invite and the analytics project type all switch on it.
	 */
	public boolean canInviteToProject;
	/**
	 * Sent to createInviteIntent, combined with canInviteToProject by OR.
	 */
	public boolean isFlProject;
	public EditText emailField;
	/**
	 * Set in onAttach; toasts, analytics and the send are all skipped while it is null.
	 */
	public Activity activity;
	/**
	 * Set in onCreateDialog; setLoading and the dismiss listener read it.
	 */
	public View contentView;
	/**
	 * Only Info is reported as the info source in analytics; any other value, null included,
	 * counts as quick actions.
	 */
	public InviteToProjectDialog.Source source;

	public InviteToProjectDialog() {
	}

	public boolean isValidEmail(CharSequence target) {
		target = target.toString().trim();
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Requires the dialog to exist and emailField to be set, because it reads both directly.
	 */
	public static void updateInviteButton(InviteToProjectDialog fragment) {
		AlertDialog alert = (AlertDialog) fragment.getDialog();
		Button inviteButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		boolean validEmail = fragment.isValidEmail(fragment.emailField.getText());
		inviteButton.setEnabled(validEmail);
	}

	/**
	 * While loading, shows the progress container and disables the email field and both buttons;
	 * passing false reverses all of this. Each view is looked up and null-checked on its own.
	 * INVISIBLE, rather than GONE, keeps the container's space in the layout.
	 */
	public final void setLoading(boolean loading) {
		if (this.contentView != null) {
			View loadingView = this.contentView.findViewById(R.id.invite_to_project_progress_container);
			if (loadingView != null) {
				loadingView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
			}

			if (this.emailField != null) {
				this.emailField.setEnabled(!loading);
			}
		}

		AlertDialog dialog = (AlertDialog) this.getDialog();
		if (dialog != null) {
			Button restButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if (restButton != null) {
				restButton.setEnabled(!loading);
			}
		}

		if (dialog != null) {
			Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (cancelButton != null) {
				cancelButton.setEnabled(!loading);
			}
		}
	} // end setLoading()

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so that toasts, analytics and the invite request can reach the activity.
		this.activity = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments() must not be null; a missing boolean reads as false and a missing source
		// as null.
		this.source = (InviteToProjectDialog.Source) this.getArguments().getSerializable(ARGS_ARGS_SOURCE);
		this.canInviteToProject = this.getArguments().getBoolean(ARGS_CAN_INVITE_TO_PROJ);
		this.isFlProject = this.getArguments().getBoolean(ARGS_IS_FL_PROJ);
		// The view is inflated with a null parent because the AlertDialog supplies its container
		// through setView.
		this.contentView = this.getActivity().getLayoutInflater()
			.inflate(R.layout.fragment_invite_to_project_layout, null);
		this.emailField = contentView.findViewById(R.id.invite_to_project_email_edit_text);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getActivity());
		alertDialogBuilder.setView(this.contentView);
		alertDialogBuilder.setTitle(this.canInviteToProject ? R.string.invite : R.string.info_panel_overview_invite_to_project_title);
		// The listeners are null here; the Invite click logic is set in onStart, after the buttons
		// exist.
		alertDialogBuilder.setPositiveButton(R.string.invite, null);
		alertDialogBuilder.setNegativeButton(R.string.cancel, null);
		Dialog dialog = alertDialogBuilder.create();
		if (this.emailField != null) {
			this.emailField.addTextChangedListener(new EmailTextWatcher(this));
		}

		dialog.setOnShowListener(new DialogShowListener(this));
		dialog.setOnDismissListener(new DialogDismissListener(this));
		// Asks for the soft keyboard to show when the dialog window appears.
		dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		// This must come after super.onStart(), which shows the dialog; only then does getButton
		// return the created buttons.
		AlertDialog dialog = (AlertDialog) this.getDialog();
		Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click with an invalid email, or before the fragment is attached, does nothing
				// and leaves the dialog open.
				if (InviteToProjectDialog.this.emailField != null && InviteToProjectDialog.this.isValidEmail(InviteToProjectDialog.this.emailField.getText()) && InviteToProjectDialog.this.activity != null) {
					InviteToProjectDialog.this.setLoading(true);
					String projectId = InviteToProjectDialog.this.getArguments().getString(InviteToProjectDialog.ARGS_PROJECT_ID);
					StorageEntity project;
					// Folder mode reads a FolderEntity and project mode a ProjectEntity, both by
					// the same id through the content resolver.
					if (InviteToProjectDialog.this.canInviteToProject) {
						project = (StorageEntity) BaseEntity.queryEntityById(FolderEntity.class, FolderEntity.CONTENT_URI, InviteToProjectDialog.this.getActivity().getContentResolver(), projectId);
					} else {
						project = (StorageEntity) BaseEntity.queryEntityById(ProjectEntity.class, ProjectEntity.CONTENT_URI, InviteToProjectDialog.this.getActivity().getContentResolver(), projectId);
					}
					// The trimmed email is sent along with the inviteToFolder or inviteToProject
					// action of the entity. The last argument is true in folder mode or when
					// isFlProject is set. Loading stays on until InviteResultHandler clears it.
					AppHelper.sendWithCallback(InviteToProjectDialog.this.activity, ProjectService.createInviteIntent(InviteToProjectDialog.this.activity, project.getAction(InviteToProjectDialog.this.canInviteToProject ? NovaActions.NovaActionsEnum.inviteToFolder : NovaActions.NovaActionsEnum.inviteToProject, false), InviteToProjectDialog.this.emailField.getText().toString().trim(), InviteToProjectDialog.this.canInviteToProject || InviteToProjectDialog.this.isFlProject), new InviteResultHandler(InviteToProjectDialog.this, project));
				}
			}
		});
	} // end onStart()

	/**
	 * Does the same as showToastFor; both skip silently when no activity is attached.
	 */
	public final void showToast(int messageRes) {
		if (this.activity != null) {
			Toast.makeText(this.activity, messageRes, Toast.LENGTH_LONG)
				.show();
		}
	}

	/**
	 * Static entry point that InviteResultHandler uses to clear loading.
	 */
	public static void setLoadingFor(InviteToProjectDialog fragment, boolean loading) {
		fragment.setLoading(loading);
	}

	public static void showToastFor(InviteToProjectDialog fragment, int messageRes) {
		if (fragment.activity != null) {
			Toast.makeText(fragment.activity, messageRes, Toast.LENGTH_LONG)
				.show();
		}
	}

	/**
	 * Logs one analytics event with status, source, failure reason, project type and hub type.
	 * Each of these is resolved to a string from a resource.
	 */
	public static void trackInviteResult(InviteToProjectDialog fragment, InviteToProjectResponse.InviteToProjectResult resultStatus, InviteToProjectResponse.InviteToProjectObject inviteResponse, StorageEntity inviteEntity) {
		if (fragment.activity != null) {
			// Any status other than FAILURE, including WAITING_MODERATOR_APPROVAL, adds 1 to the
			// invite-count user property.
			if (!resultStatus.equals(InviteToProjectResponse.InviteToProjectResult.FAILURE)) {
				Analytics.incrementUserProperty(fragment.activity, fragment.activity.getString(R.string.analytics_key_user_property_invite_count), 1);
			}

			int status;
			// FAILURE and any other result besides SUCCESS and WAITING_MODERATOR_APPROVAL
			// are reported as failure.
			switch (resultStatus) {
				case SUCCESS:
					status = R.string.analytics_value_status_success;
					break;
				case WAITING_MODERATOR_APPROVAL:
					status = R.string.analytics_value_status_pending_approval;
					break;
				default:
					status = R.string.analytics_value_status_failure;
			}

			int source;
			if (fragment.source == Source.Info) {
				source = R.string.analytics_value_source_info;
			} else {
				source = R.string.analytics_value_source_quick_actions;
			}

			int reason;
			// A null response or failure type is reported as "na". UserInvalidAsUser has no case of
			// its own here, so it is reported as "other".
			if (inviteResponse != null && inviteResponse.getInviteFailureType() != null) {
				switch (inviteResponse.getInviteFailureType()) {
					case UserAlreadyExist:
						reason = R.string.analytics_value_invite_to_project_failed_user_already_exist;
						break;
					case InvalidEmail:
						reason = R.string.analytics_value_invite_to_project_failed_invalid_email;
						break;
					case UserInvalidAsGuest:
						reason = R.string.analytics_value_invite_to_project_failed_user_invalid_as_guest;
						break;
					case InvalidUserType:
						reason = R.string.analytics_value_invite_to_project_failed_invalid_user_type;
						break;
					case InvalidProject:
						reason = R.string.analytics_value_invite_to_project_failed_invalid_project;
						break;
					default:
						reason = R.string.analytics_value_other;
				}
			} else {
				reason = R.string.analytics_value_na;
			}

			int projectType;
			if (fragment.canInviteToProject) {
				projectType = R.string.analytics_value_project_type_folder_level;
			} else {
				// In project mode the entity must be a ProjectEntity; community types other than
				// Open and Closed are reported as secret.
				switch (((ProjectEntity) inviteEntity).getCommunityType()) {
					case Open:
						projectType = R.string.analytics_value_project_type_open;
						break;
					case Closed:
						projectType = R.string.analytics_value_project_type_close;
						break;
					default:
						projectType = R.string.analytics_value_project_type_secret;
				}
			}

			int hubType;
			// A hub type with ordinal 0 is reported as personal, and any other as team.
			if (SessionManager.getInstance().getHub().type.ordinal() == 0) {
				hubType = R.string.analytics_value_hub_type_personal;
			} else {
				hubType = R.string.analytics_value_hub_type_team;
			}

			android.support.v4.util.ArrayMap<String, String> attributes = new android.support.v4.util.ArrayMap<>();
			attributes.put(fragment.activity.getString(R.string.analytics_key_status), fragment.activity.getString(status));
			attributes.put(fragment.activity.getString(R.string.analytics_key_source), fragment.activity.getString(source));
			attributes.put(fragment.activity.getString(R.string.analytics_key_failure_reason), fragment.activity.getString(reason));
			attributes.put(fragment.activity.getString(R.string.analytics_key_project_type), fragment.activity.getString(projectType));
			attributes.put(fragment.activity.getString(R.string.analytics_key_hub_type), fragment.activity.getString(hubType));
			// The event name is passed as a resource id, while the attributes are already resolved
			// to strings.
			Analytics.logEvent(fragment.activity, Analytics.Severity.INFO, R.string.analytics_event_name_invite_to_project, attributes);
		}
	}

	/**
	 * Records where the dialog was opened from; it is passed in the arguments and read only for
	 * the analytics source.
	 */
	public enum Source {
		Info,
		QuickActions;

		private Source() {
		}
	}
}
