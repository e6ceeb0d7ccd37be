/*
 * Retained fragment that runs the create-folder flow: it shows a name dialog, sends a
 * create-folder request through the storage service while a blocking progress dialog is up, and
 * reports completion to its host through DismissListener. The listener classes in this package
 * each hold the fragment and call back into its fields and methods. Because the instance survives
 * configuration changes, onDetach records which dialog was showing and dismisses it, and onAttach
 * rebuilds that dialog against the new activity. FolderCreateCallback receives the result, logs
 * analytics, and either navigates to the new folder or reopens the name dialog.
 */
package app.ui.newcontent.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import app.account.AppHelper;
import app.analytics.TextHelper;
import app.download.analytics.Analytics;
import app.prefs.util.config.NetworkExecutor;

import android.support.v7.app.AlertDialog;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.StorageEntity;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Map;

public class CreateFolderFragment extends Fragment {

    /**
     * Read from the arguments bundle in onCreate. hubId and folderId go into the create-folder
     * request, and sourceResId is the string resource logged as the analytics source.
     */
    public String hubId;
    public String folderId;
    public int sourceResId;

    /**
     * Used only to choose the analytics target value in sendAnalytics.
     */
    public StorageEntity.EntitySource entitySource;

    /**
     * The current name dialog, which the listeners read to dismiss it, show it again or enable its
     * positive button. onAttach sets it to null when it restores the progress dialog.
     */
    public AlertDialog dialog;
    public MaterialDialog progressDialog;

    /**
     * Set in onDetach so that onAttach knows which dialog to recreate after the activity is
     * replaced.
     */
    public boolean progressWasShowing;
    public boolean dialogWasShowing;

    /**
     * Host activity saved in onAttach. The dialogs, toasts, network checks and analytics all use
     * it.
     */
    public Activity activity;

    public interface DismissListener {
        void onFinished();
    }

    /**
     * Stays null when the host does not implement DismissListener; finishDialog then only hides
     * the keyboard.
     */
    public DismissListener callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // A host that does not implement the interface is accepted, and the cast failure is
        // ignored.
        try {
            callback = (DismissListener) activity;
        } catch (ClassCastException e) {
            //ignore
        }

        // On the first attach both dialogs are null, so nothing is shown here and onCreate shows
        // the name dialog instead. The progress dialog takes priority. Clearing dialog makes a
        // later failure build a fresh name dialog for the new activity instead of showing the old
        // one.
        if (progressDialog != null && progressWasShowing) {
            showProgressDialog();
            dialog = null;
        } else if (dialog != null && dialogWasShowing) {
            showNameDialog();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Each showing dialog is dismissed when the activity goes away, and the flags record what
        // to restore on the next attach.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialogWasShowing = true;
        } else {
            dialogWasShowing = false;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressWasShowing = true;
        } else {
            progressWasShowing = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the dialogs and flags across configuration changes, so onCreate runs only once;
        // onAttach rebuilds the dialogs for the new activity.
        setRetainInstance(true);

        // The keys match the ones written by newInstance.
        if (getArguments() != null) {
            hubId = getArguments().getString("ARGS_HUB_ID");
            folderId = getArguments().getString("ARGS_FOLDER_ID");
            sourceResId = getArguments().getInt(
                    "ARGS_SOURCE_RES_ID"
            );
            entitySource = (StorageEntity.EntitySource) getArguments().getSerializable(
                    "ARGS_ENTITY_SOURCE"
            );
        }

        // With no host attached, the method returns without showing anything.
        if (activity == null) {
            return;
        }

        // Without a connection the flow ends at once: a toast is shown, finishDialog is called,
        // and no dialog is created.
        if (!NetworkExecutor.isNetworkAvailable(activity)) {
            showNoConnectionError();
            finishDialog();
            return;
        }

        showNameDialog();
    }

    /**
     * Indeterminate progress dialog that cannot be cancelled, shown while the request runs;
     * FolderCreateCallback dismisses it.
     */
    void showProgressDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.content(R.string.please_wait);
        builder.title(R.string.new_content_creating_folder);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.progress(true, 0);
        progressDialog = builder.show();
    }

    /**
     * Builds a new name dialog on each call and replaces dialog. The positive button gets a null
     * listener here and is wired after show. A builder listener would close the dialog on every
     * click, and getButton returns the button only once the dialog is shown.
     */
    void showNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.new_content_new_folder);
        View view = LayoutInflater.from(activity).inflate(
                R.layout.component_dialog_edit_text,
                null
        );
        final EditText editText = (EditText) view.findViewById(R.id.edit_text);
        editText.addTextChangedListener(new NameTextWatcher(this));
        editText.setOnEditorActionListener(new EditorActionListener(this, editText));
        editText.setOnFocusChangeListener(new DialogFocusListener(this));

        // Custom content view set directly on the builder's parameters
        builder.setView(view);

        builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
        builder.setPositiveButton(R.string.create, null);
        builder.setOnKeyListener(new BackKeyListener(this));
        dialog = builder.create();
        // Not cancelable, so outside touches do not close it and back is handled only by
        // BackKeyListener.
        dialog.setCancelable(false);
        dialog.show();

        final Editable editable = editText.getText();
        // Sets the starting enabled state of the Create button from the field's current text.
        updateConfirmEnabled(editable.toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new CreateClickListener(this, editText));
    }

    /**
     * Factory that stores the parameters in the arguments bundle, where onCreate reads them back.
     */
    public static CreateFolderFragment newInstance(String hubId,
                                                   String folderId,
                                                   int sourceResId,
                                                   StorageEntity.EntitySource entitySource) {
        Bundle arguments = new Bundle();
        arguments.putString("ARGS_HUB_ID", hubId);
        arguments.putString("ARGS_FOLDER_ID", folderId);
        arguments.putInt("ARGS_SOURCE_RES_ID", sourceResId);
        arguments.putSerializable("ARGS_ENTITY_SOURCE", entitySource);

        CreateFolderFragment fragment = new CreateFolderFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    public static void trackCreateFolder(CreateFolderFragment owner) {
        owner.sendAnalytics();
    }

    public static boolean checkName(CreateFolderFragment owner, String nameFolder) {
        return owner.isNameValid(nameFolder);
    }

    /**
     * Checks connectivity again at submit time. When online, it shows the progress dialog before
     * sending the request and dismisses the name dialog afterwards. FolderCreateCallback later
     * either finishes the flow or shows the name dialog again.
     */
    public static void createFolder(CreateFolderFragment owner, final String nameFolder) {
        if (!NetworkExecutor.isNetworkAvailable(owner.activity)) {
            owner.showNoConnectionError();
        } else {
            owner.showProgressDialog();

            AppHelper.sendWithCallback(
                    owner.activity,
                    StorageService.buildCreateFolderIntent(
                            owner.activity,
                            owner.hubId,
                            owner.folderId,
                            nameFolder
                    ),
                    new FolderCreateCallback(owner)
            );

            if (owner.dialog != null) {
                owner.dialog.dismiss();
            }
        }
    }

    /**
     * The name must be non-null after TextHelper.normalize and must still have characters after
     * trim.
     */
    public final boolean isNameValid(String nameFolder) {
        final String normalizedNameFolder = TextHelper.normalize(nameFolder);
        return normalizedNameFolder != null && !(normalizedNameFolder.trim().isEmpty());
    }

    /**
     * Enables the Create button only for a valid name. It does nothing until a dialog exists.
     */
    public final void updateConfirmEnabled(final String newText) {
        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isNameValid(newText));
        }
    }

    public static void setConfirmEnabled(CreateFolderFragment owner, final String newText) {
        if (owner.dialog != null) {
            owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(owner.isNameValid(newText));
        }
    }

    /**
     * Hides the soft keyboard on the host window, then tells the host the flow is over. It is
     * reached from cancel, back, no connection at start, and a successful create.
     */
    public void finishDialog() {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Send source location and target location analytics
     */
    public final void sendAnalytics() {
        final Map<String, String> params = new android.support.v4.util.ArrayMap<>();

        // Location
        params.put(activity.getString(R.string.analytics_key_source), activity.getString(
                sourceResId));

        // Target location
        int targetResId = R.string.analytics_value_target_a360;
        if (entitySource != null) {
            if (entitySource.getCode() == StorageEntity.EntitySource.Nitrogen.getCode()) {
                targetResId = R.string.analytics_value_target_a360_drive;
            } else if (entitySource.getCode() == StorageEntity.EntitySource.Buzzsaw.getCode()) {
                targetResId = R.string.analytics_value_target_buzzsaw;
            }
        }
        params.put(activity.getString(R.string.analytics_key_target),
                activity.getString(targetResId));

        Analytics.logEvent(activity, Analytics.Severity.INFO,
                R.string.analytics_event_name_data_create_folder, params);
    }

    /**
     * Short toast with the no-connection message, used both at start and on submit.
     */
    public final void showNoConnectionError() {
        Toast.makeText(activity, R.string.action_button_error_no_connection, Toast.LENGTH_SHORT).show();
    }
}
