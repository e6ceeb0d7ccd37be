/*
 * Shows a translation error message and, depending on the arguments, lets the user ask to be told
 * when the file's translation is ready. When an action is given, the message gets a code built
 * from the action, category, subcategory, source and original error number. With the notify flag
 * set, Yes records a Requested translation notification. It then either prompts to enable
 * notifications, or confirms with a toast and finishes the activity. No records an Automatic
 * request and finishes. Without the flag, a single OK finishes the activity unless
 * ARGS_CLOSE_ACTIVITY is false.
 */
package app.viewer2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import app.account.AppHelper;
import com.evrinex.a360.model.ErrorReportParams;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.FileTranslationUpdatesService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SheetEntity;

public class TranslationRequestDialog extends DialogFragment {

	private static final String ARGS_SHEET_ENTITY                      = "ARGS_SHEET_ENTITY";
	private static final String ARGS_FILE_ENTITY                       = "ARGS_FILE_ENTITY";
	private static final String ARGS_ERROR_ACTION                      = "ARGS_ERROR_ACTION";
	private static final String ARGS_ERROR_CATEGORY                    = "ARGS_ERROR_CATEGORY";
	private static final String ARGS_ERROR_MESSAGE                     = "ARGS_ERROR_MESSAGE";
	private static final String ARGS_NOTIFY_WHEN_TRANSLATION_READY     = "ARGS_NOTIFY_WHEN_TRANSLATION_READY";
	private static final String ARGS_CLOSE_ACTIVITY                    = "ARGS_CLOSE_ACTIVITY";
	private static final String ARGS_ERROR_CODE_SOURCE                 = "ARGS_ERROR_CODE_SOURCE";
	private static final String ARGS_ORIGINAL_ERROR_CODE               = "ARGS_ORIGINAL_ERROR_CODE";
	private static final String ARGS_CHECK_TRANSLATION_META_DATA       = "ARGS_CHECK_TRANSLATION_META_DATA";

	/**
	 * Request translation for given file type
	 *
	 * @param file entity on which the translation is requested
	 * @param type of request automatic or requested
	 */
	public static void requestTranslation(final TranslationRequestDialog fragment,
	                                      FileEntity file,
	                                      FileEntity.RequestTranslationType type,
	                                      FileTranslationUpdatesService.RetryPolicy checkTranslationMetaData) {
		// The fragment must be attached, since both the content resolver and the context for
		// scheduling come from its activity.
		final ContentResolver contentResolver = fragment.getActivity().getContentResolver();
		FileEntity.setTranslationNotificationType(contentResolver, file.id, file, type, true, false);
		// Update checks are scheduled only when the retry policy allows retries, and the main page
		// activity's class name is passed to the scheduler.
		if (checkTranslationMetaData.allowRetry) {
			FileTranslationUpdatesService.scheduleUpdates(fragment.getActivity(), MainPageActivity.class.getName(), checkTranslationMetaData);
		}
	}

	/**
	 * Public no-argument constructor, which the fragment framework needs to recreate the dialog.
	 * All data arrives through the arguments instead.
	 */
	public TranslationRequestDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final ErrorReportParams.Action action = (ErrorReportParams.Action) getArguments().getSerializable(ARGS_ERROR_ACTION);
		final ErrorReportParams.Category category = (ErrorReportParams.Category) getArguments().getSerializable(ARGS_ERROR_CATEGORY);
		final SheetEntity sheetEntity = (SheetEntity) getArguments().getSerializable(ARGS_SHEET_ENTITY);
		final FileEntity fileEntity = (FileEntity) getArguments().getSerializable(ARGS_FILE_ENTITY);
		final boolean isNotifyWhenTranslationIsReady = getArguments().getBoolean(ARGS_NOTIFY_WHEN_TRANSLATION_READY);
		ErrorReportParams.ErrorCodeSource errorCodeSource = (ErrorReportParams.ErrorCodeSource) getArguments().getSerializable(ARGS_ERROR_CODE_SOURCE);
		int originalError = getArguments().getInt(ARGS_ORIGINAL_ERROR_CODE);
		final FileTranslationUpdatesService.RetryPolicy checkTranslationMetaData = (FileTranslationUpdatesService.RetryPolicy) getArguments().getSerializable(ARGS_CHECK_TRANSLATION_META_DATA);

		// Stays null when no action is given, so the message is shown without any code.
		String errorCode = null;
		if (action != null) {
			//<ActionCode><Category><SubCategory><Source><Error source><error type>
			StringBuilder errorBuilder = new StringBuilder(" (");
			errorBuilder.append(action.actionCode);
			if (category != null) {
				errorBuilder.append(category.categoryCode);
			}

			if (sheetEntity != null) {
				// The subcategory is added only when a sheet is given. It stays Unknown when the
				// sheet has no type or matches none of the checks.
				ErrorReportParams.Subcategory subcategory = ErrorReportParams.Subcategory.Unknown;
				if (sheetEntity.mSheetType != null) {
					if (sheetEntity.is3DLmv()) {
						subcategory = ErrorReportParams.Subcategory.LMV;
					} else if (sheetEntity.is2D() || sheetEntity.is3DFirefly()) {
						subcategory = ErrorReportParams.Subcategory.Firefly;
					}
				}
				errorBuilder.append(subcategory.subCategoryCode);
			}

			// The source code is always appended, falling back to UNKNOWN when the file or its
			// source is missing or no check matches.
			ErrorReportParams.Source source = ErrorReportParams.Source.UNKNOWN;
			if (fileEntity != null && fileEntity.entitySource != null) {
				if (fileEntity.isBuzzsaw()) {
					source = ErrorReportParams.Source.Buzzsaw;
				} else if (fileEntity.isFusion()) {
					source = ErrorReportParams.Source.Fusion;
				} else if (fileEntity.isNitrogen()) {
					source = ErrorReportParams.Source.Nitrogen;
				} else if (fileEntity.isQontext()) {
					source = ErrorReportParams.Source.Qontext;
				}
			}
			errorBuilder.append(source.sourceCode);

			// The error-code source is appended only for the one value compared here; any other
			// source adds nothing.
			if (errorCodeSource != null && errorCodeSource.equals(ErrorReportParams.ErrorCodeSource.Nova)) {
				errorBuilder.append(errorCodeSource.sourceCode);
			}

			String code;
			// Values under 100 are zero-padded to three digits, so 7 becomes "007" and 42 becomes
			// "042". Values of 100 and above are used as they are.
			if (originalError < 100) {
				code = String.format("%03d", originalError);
			} else {
				code = String.valueOf(originalError);
			}

			// The finished suffix has the form " (<codes>-007)" for an original error of 7 and is
			// appended straight after the error message.
			errorCode = errorBuilder.append("-").append(code).append(")").toString();
		}
		final String errorMessage = getArguments().getString(ARGS_ERROR_MESSAGE);
		builder.setMessage(errorCode == null ? errorMessage : errorMessage + errorCode);
		if (isNotifyWhenTranslationIsReady) {
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final Activity activity = getActivity();
					if (activity != null) {
						// Recorded before the notification check, so the request stands even if
						// the user then declines to enable notifications.
						requestTranslation(TranslationRequestDialog.this, fileEntity, FileEntity.RequestTranslationType.Requested, checkTranslationMetaData);
						if (!AppHelper.canPostNotifications(getActivity())) {
							final String message = getString(R.string.enable_application_notification);
							final NotificationSettingsDialog notificationSettingsDialog = new NotificationSettingsDialog();
							Bundle args = new Bundle();
							// The follow-up dialog finishes the activity itself and cannot be
							// cancelled, so the user must choose OK or Cancel there.
							args.putBoolean(NotificationSettingsDialog.ARGS_FINISH_ACTIVITY, true);
							args.putString(NotificationSettingsDialog.ARGS_MESSAGE, message);
							notificationSettingsDialog.setArguments(args);
							notificationSettingsDialog.setCancelable(false);
							notificationSettingsDialog.show(getActivity().getSupportFragmentManager(), "TAG_NOTIFICATION_ENABLE_DIALOG_FRAGMENT");
						} else {
							// Only when notifications are already allowed does this dialog
							// confirm, dismiss itself and finish the activity right away.
							Toast.makeText(getActivity(), R.string.file_error_translation_notification_requested, Toast.LENGTH_LONG).show();
							dismiss();
							getActivity().finish();
						}
					}
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final Activity activity = getActivity();
					if (activity != null) {
						// No still records a request, of type Automatic, before closing the
						// activity.
						requestTranslation(TranslationRequestDialog.this, fileEntity, FileEntity.RequestTranslationType.Automatic, checkTranslationMetaData);
						activity.finish();
					}
				}
			});
		} else {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A missing key defaults to true, so the activity finishes unless the caller
					// explicitly set the flag to false.
					if (getArguments().getBoolean(ARGS_CLOSE_ACTIVITY, true)) {
						getActivity().finish();
					}
				}
			});
		}
		return builder.create();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Builds its own transaction instead of the default show, so the dialog can be added and
		// committed with state loss allowed even after the activity has saved its state.
		FragmentTransaction ft = manager.beginTransaction();
		// adds this dialog to the transaction under the given tag
		ft.add(this, tag);
		try {
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
		}
	}
}
