/*
 * Shows a dialog that reads and toggles a file's public link through a background service and,
 * when a link exists, shows its URL with copy and share actions. onCreateDialog inflates the views
 * and wires the enable switch, whose user changes send an edit request answered by
 * publicLinkCallback. It then sends an initial metadata request, or after recreation rebuilds the
 * views from the saved URL and share flag without any request. Service replies lead to
 * showShareOptions, which checks the switch and fills the share list, or to hidePublicLink, which
 * unchecks it and hides the link views, unless the dialog is dismissed. setSwitchChecked nulls
 * activeCallback around a programmatic switch change so that the listener sends nothing.
 */
package app.files.info;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.responses.PublicLinkResponse;

import app.account.AppHelper;
import app.analytics.AnalyticsTracker;
import app.analytics.FileTypeUtils;
import app.core.service.ServiceRunner;
import app.download.analytics.Analytics;
import app.fileui.FileTypes;
import app.prefs.util.config.NetworkExecutor;
import app.service.ResultCallback;
import app.ui.util.ViewUtils;
import viewer.screenshot.share.TextShareAdapter;

import java.util.Map;

/**
 * Dialog for enabling, copying and sharing the public link of a file.
 */
public class PublicLinkDialog extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the FileEntity argument that onCreateDialog reads
     * back.
     */
    private static final String KEY_SAVED_INSTANCE_ARGS_RESOURCE = "ARGS_FILE_ENTITY";

    /**
     * Saved-state key for publicUrl, written in onSaveInstanceState and read at the top of
     * onCreateDialog.
     */
    private static final String KEY_SAVED_INSTANCE_STATE_PUBLIC_URL = "SAVED_INSTANCE_STATE_PUBLIC_URL";

    /**
     * Saved-state key for isShareEnabled; onCreateDialog reads it only when the key is present.
     */
    private static final String KEY_SAVED_INSTANCE_IS_SHARE_ENABLE = "SAVED_INSTANCE_IS_SHARE_ENABLE";

    public ListView shareList;

    public Switch downloadSwitch;

    public Switch enableSwitch;

    public View urlContainer;

    public TextView urlTextView;

    public TextView actionsView;

    public View loadingView;

    /**
     * The current public link; it stays null until a service reply carries a non-empty URL or
     * saved state restores one, and showShareOptions does nothing while it is null.
     */
    public String publicUrl;

    /**
     * Read from the arguments in onCreateDialog; its id goes into each service request and its
     * name into the share text.
     */
    public FileEntity file;

    /**
     * Callback the enable switch listener hands to the service; it is null only inside
     * setSwitchChecked, which makes the listener skip the request.
     */
    public ResultCallback activeCallback;

    /**
     * Share state last chosen by the user, or true after the first request; it is saved across
     * recreation to decide whether the link views are restored or hidden.
     */
    public boolean isShareEnabled;

    /**
     * Handles replies to edit requests sent by the enable switch, and re-enables the switch that
     * the listener disabled before sending.
     */
    public ResultCallback publicLinkCallback = new ResultCallback() {

        @Override
        public void onSuccess(final Bundle b) {
            setLoadingStateFor(PublicLinkDialog.this, false);
            enableSwitch.setEnabled(true);
            final PublicLinkResponse upLoadResponse =
                    (PublicLinkResponse) b.getSerializable(StorageService.resultPublicLinkMetaData);

            // A reply with no response or an empty URL means no link exists, so the link views are
            // hidden and the switch is unchecked.
            if (upLoadResponse == null || TextUtils.isEmpty(upLoadResponse.publicUrl)) {
                hidePublicLink();
            } else {
                publicUrl = upLoadResponse.publicUrl;
                showShareOptions();
            }
        }

        @Override
        public void onFailure(final int errCode, final String errMsg) {

            final String s = "Failed to change PublicLink " + errCode + " " + errMsg;

            setLoadingStateFor(PublicLinkDialog.this, false);

            // ForceLogin closes the dialog at once and returns before the switch is re-enabled;
            // dismissAllowingStateLoss lets the dismissal go through even if state was already
            // saved.
            if (errCode == ErrorEnum.ForceLogin.getErrorCode()) {
                dismissAllowingStateLoss();
                return;
            } else if (errCode == ErrorEnum.PublicLinkNotFound.getErrorCode()) {
                hidePublicLink();
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.public_link_failed,
                            Toast.LENGTH_SHORT).show();
                }

                // Set the share toggle back.
                final boolean newShareStatus = !enableSwitch.isChecked();

                // setSwitchChecked is used so that flipping the switch back sends no second
                // request. Example: the user turned sharing off, the request failed, so the switch
                // goes from off back to on and the link is shown again.
                setSwitchChecked(newShareStatus);

                if (enableSwitch.isChecked()) {
                    // Sharing is on again, so show the share options.
                    showShareOptions();
                }
            }

            // Reached by every failure path except ForceLogin, which has already dismissed the
            // dialog.
            enableSwitch.setEnabled(true);
        }
    };

    /**
     * Logs that the public link dialog was opened, and from where.
     */
    public static void trackOpened(final Context context, final String source) {
        final Map<String, String> params = new ArrayMap<>();
        params.put(context.getString(R.string.analytics_key_source), source);
        Analytics.dispatchEvent(context, Analytics.Severity.INFO,
                context.getString(R.string.analytics_event_name_file_action_public_link), false, params);
    }

    /**
     * Creates a new instance of PublicLinkDialog.
     *
     * @param fileEntity the file to create public link for.
     * @return an instance of PublicLinkDialog.
     */
    public static PublicLinkDialog newInstance(final FileEntity fileEntity) {
        final PublicLinkDialog sharePublicLinkDialog = new PublicLinkDialog();
        final Bundle args = new Bundle();
        // The entity travels in the fragment arguments, so it comes back after recreation;
        // onCreateDialog reads it with the same key.
        args.putSerializable(KEY_SAVED_INSTANCE_ARGS_RESOURCE, fileEntity);
        sharePublicLinkDialog.setArguments(args);
        return sharePublicLinkDialog;
    }

    /**
     * Static wrapper the anonymous callbacks use to reach setLoadingState on this dialog.
     */
    public static void setLoadingStateFor(final PublicLinkDialog dlg, final boolean isLoading) {
        dlg.setLoadingState(isLoading);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedState) {
        // publicUrl is restored first so that the restore branch further down can show it.
        if (savedState != null) {
            publicUrl = savedState.getString(KEY_SAVED_INSTANCE_STATE_PUBLIC_URL);
        }

        final LayoutInflater inflater = getActivity().getLayoutInflater();

        final View v = inflater.inflate(R.layout.fragment_public_link_layout, null);

        file = (FileEntity) getArguments().getSerializable(KEY_SAVED_INSTANCE_ARGS_RESOURCE);

        enableSwitch = (Switch) v.findViewById(R.id.fragment_public_link_enable_switch);
        downloadSwitch = (Switch) v.findViewById(R.id.fragment_public_link_enable_download);
        urlContainer = v.findViewById(R.id.fragment_public_link_url_container);
        urlTextView = (TextView) v.findViewById(R.id.fragment_public_link_url_text_view);
        actionsView = (TextView) v.findViewById(R.id.fragment_public_link_actions_view);

        final FileEntity fileEntity = file;
        // Worked out once per dialog. It sets the initial state of downloadSwitch and goes into the
        // initial get. The enable switch's requests send what downloadSwitch shows at that time.
        final boolean allowDownload =
                fileEntity != null && FileTypeUtils.isInStoredList(fileEntity.name,
                        fileEntity.getMimeType(),
                        getActivity(),
                        R.string.supported_non_model_extensions);

        // The download switch starts from allowDownload, and the actions text says either download
        // or view-only to match.
        downloadSwitch.setChecked(allowDownload);
        actionsView.setText(
                allowDownload
                        ? R.string.info_panel_overview_public_link_sharing_download
                        : R.string.info_panel_overview_public_link_sharing_view);

        final View copyButtonView = v.findViewById(R.id.fragment_public_link_copy_button);

        copyButtonView.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        final ClipboardManager clipboard =
                                (ClipboardManager) getActivity().getSystemService(
                                        Context.CLIPBOARD_SERVICE);

                        // The URL serves as both the clip label and the copied text.
                        final ClipData clip =
                                ClipData.newPlainText(publicUrl, publicUrl);

                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(getActivity(),
                                R.string.info_panel_overview_public_link_url_copied_url,
                                Toast.LENGTH_SHORT).show();
                    }
                });

        loadingView = v.findViewById(R.id.fragment_public_link_loading);
        // Starts INVISIBLE, so it keeps its layout space until setLoadingState sets it to VISIBLE
        // or GONE.
        loadingView.setVisibility(View.INVISIBLE);

        // Arms the listener; from here on a change of the enable switch sends an edit request.
        activeCallback = publicLinkCallback;
        enableSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(final CompoundButton button,
                                                 final boolean isCheck) {

                        // A null activeCallback means setSwitchChecked is changing the switch, so
                        // nothing is sent; a null activity means the fragment is detached.
                        if (activeCallback != null && getActivity() != null) {
                            if (NetworkExecutor.isNetworkAvailable(getActivity())) {
                                isShareEnabled = isCheck;

                                // Each turn-on adds one to the user's share count property.
                                if (isCheck) {
                                    Analytics.incrementUserProperty(
                                            getActivity(),
                                            getString(R.string.analytics_key_user_property_share_count),
                                            1);
                                }

                                // Disabled Share, so hide public link
                                if (!isCheck) {
                                    // Turning off hides the link views at once, before the service
                                    // answers; hidePublicLink unchecks through setSwitchChecked,
                                    // so this listener is not re-entered with a request.
                                    hidePublicLink();
                                }

                                ViewUtils.sendDataShareToggleEvent(getActivity(), isCheck, true, downloadSwitch.isChecked());

                                // The switch stays disabled until publicLinkCallback answers, so a
                                // second toggle cannot send an overlapping request.
                                enableSwitch.setEnabled(false);
                                final Intent intent =
                                        StorageService.buildEditPublicLinkIntent(getActivity(), file.id, isCheck,
                                                downloadSwitch.isChecked());
                                ServiceRunner.sendWithCallback(getActivity(), intent, activeCallback);
                            } else {
                                Toast.makeText(getActivity(),
                                        R.string.network_no_internet_connection,
                                        Toast.LENGTH_SHORT).show();
                                // Revert to previous state.
                                button.setChecked(!isCheck);
                            }
                        }
                    }
                });

        shareList = (ListView) v.findViewById(R.id.fragment_public_link_share_list);

        // Recreated dialog: no request is sent, and the view state is rebuilt from publicUrl and
        // isShareEnabled alone.
        if (savedState != null) {
            if (savedState.containsKey(KEY_SAVED_INSTANCE_IS_SHARE_ENABLE)) {
                isShareEnabled = savedState.getBoolean(KEY_SAVED_INSTANCE_IS_SHARE_ENABLE);
            }

            if (isShareEnabled) {
                // With sharing on but no saved URL, the views are left as inflated.
                if (publicUrl != null) {
                    showShareOptions();
                }
            } else {
                // Sharing was off, so the switch and the link views are reset to the off state.
                setSwitchChecked(false);
                hidePublicLink();
            }

            // The switch is shown directly because setLoadingState is not called on this path.
            enableSwitch.setVisibility(View.VISIBLE);

            final String s = "mIsShareEnabled" + isShareEnabled;
        } else {
            // First creation: the spinner replaces the switch until the metadata reply arrives.
            setLoadingState(true);

            // Assumed on until the user turns the switch off.
            isShareEnabled = true;

            final Intent initialGet = StorageService.buildPublicLinkMetaIntent(getActivity(), file.id, allowDownload);

            ServiceRunner.sendWithCallback(getActivity(), initialGet, new ResultCallback() {

                @Override
                public void onSuccess(final Bundle data) {
                    // The reply can arrive after the fragment is detached, in which case it is
                    // dropped.
                    if (getActivity() == null) {
                        return;
                    }

                    setLoadingStateFor(PublicLinkDialog.this, false);

                    final PublicLinkResponse publicLinkResponse =
                            (PublicLinkResponse) data.getSerializable(StorageService.resultPublicLinkMetaData);
                    // When the reply's auto-created flag is set, a share toggle event is logged
                    // together with allowDownload.
                    final boolean isSharePresent = data.getBoolean(StorageService.resultPublicLinkIsAutoCreated);

                    if (isSharePresent) {
                        ViewUtils.sendDataShareToggleEvent(getActivity(), true, false, allowDownload);
                    }

                    // Without a non-empty URL nothing more changes here.
                    if (publicLinkResponse != null && !TextUtils
                            .isEmpty(publicLinkResponse.publicUrl)) {
                        publicUrl = publicLinkResponse.publicUrl;
                        showShareOptions();
                    }
                }

                @Override
                public void onFailure(final int errCode, final String errMsg) {
                    final String s = "Initial get service failure - " + errCode;

                    if (getActivity() == null) {
                        return;
                    }

                    // Forced login and a lost network both close the dialog; any other error shows
                    // a toast and calls showShareOptions, which returns early unless publicUrl is
                    // already set.
                    if (errCode == ErrorEnum.ForceLogin.getErrorCode()) {
                        dismissAllowingStateLoss();
                    } else if (!NetworkExecutor.isNetworkAvailable(getActivity())) {
                        dismissAllowingStateLoss();
                    } else {
                        setLoadingStateFor(PublicLinkDialog.this, false);
                        Toast.makeText(getActivity(), R.string.public_link_failed,
                                Toast.LENGTH_SHORT).show();
                        showShareOptions();
                    }
                }
            });
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        builder.setTitle(R.string.info_panel_overview_public_link_title);
        // OK has no listener, so it only closes the dialog; setOkButtonEnabled disables it while
        // loading.
        builder.setPositiveButton(R.string.ok, null);

        final AlertDialog dialog = builder.create();

        ViewUtils.setDialogTabletWidth(dialog);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // During onCreateDialog getDialog() is still null, so setLoadingState(true) could not
        // disable OK then; super.onStart shows the dialog, after which the button exists and is
        // disabled here if loading is still under way.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            setOkButtonEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Only the URL and the share flag are saved; the file comes back from the arguments.
        outState.putString(KEY_SAVED_INSTANCE_STATE_PUBLIC_URL, publicUrl);
        outState.putBoolean(KEY_SAVED_INSTANCE_IS_SHARE_ENABLE, isShareEnabled);
        super.onSaveInstanceState(outState);
    }

    /**
     * Changes the switch without triggering a public link request.
     */
    public final void setSwitchChecked(final boolean checked) {
        // The listener sees the null callback and skips sending, so changes made here never reach
        // the service.
        activeCallback = null;
        enableSwitch.setChecked(checked);
        activeCallback = publicLinkCallback;
    }

    public final void hidePublicLink() {
        // Unchecking keeps the switch in step with the hidden views; publicUrl itself is kept.
        setSwitchChecked(false);

        shareList.setVisibility(View.GONE);
        urlContainer.setVisibility(View.GONE);
        actionsView.setVisibility(View.GONE);
        shareList.setVisibility(View.GONE);

        // Also ends any loading state, so the spinner goes away and the switch and OK button come
        // back.
        setLoadingState(false);
    }

    public final void setOkButtonEnabled(final boolean enabled) {
        if (getDialog() != null) {
            // The positive button can be null before the dialog has built its buttons, hence the
            // second check.
            final Button okButtonView = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            if (okButtonView != null) {
                okButtonView.setEnabled(enabled);
            }
        }
    }

    public final void setLoadingState(final boolean isLoading) {
        // The spinner and the switch swap places: whichever one is VISIBLE, the other is GONE.
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        enableSwitch.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        setOkButtonEnabled(!isLoading);
    }

    public final void showShareOptions() {
        // Returns without any change while detached or before a URL is known.
        if (getActivity() == null || publicUrl == null) {
            return;
        }

        // Checks the switch without sending a request, so a reply that reports a link also turns
        // the switch on.
        setSwitchChecked(true);

        // Display
        urlContainer.setVisibility(View.VISIBLE);
        urlTextView.setText(publicUrl);
        actionsView.setVisibility(View.VISIBLE);

        final String name = getString(
                R.string.info_panel_overview_public_link_url_share_text,
                file.name,
                publicUrl);
        final TextShareAdapter shareAdapter = new TextShareAdapter(getActivity(),
                name,
                publicUrl,
                FileTypes.removeExtension(file.name));

        shareList.setAdapter(shareAdapter);
        shareList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(final AdapterView<?> adapterView,
                                            final View view,
                                            final int position,
                                            final long l) {
                        // The tapped row's app receives the share intent; setting its package
                        // sends the intent to that app directly.
                        final ActivityInfo activity = shareAdapter.items.get(position).activityInfo;

                        shareAdapter.shareIntent.setPackage(activity.packageName);
                        // Exactly one activity, matched by this full class name, gets the
                        // adapter's description as text; every other app gets the title.
                        final String url =
                                "com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity"
                                        .equals(activity.name)
                                ? shareAdapter.description : shareAdapter.title;
                        shareAdapter.shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                url);
                        shareAdapter.activity.startActivity(shareAdapter.shareIntent);

                        // Log analytics
                        final Context context = getActivity();
                        final FileEntity fileEntity = file;
                        // The analytics event records whether downloads were allowed at the moment
                        // of sharing, as yes or no.
                        final boolean isDownloadsEntity = downloadSwitch.isChecked();
                        // The chosen app's visible label is what gets logged as the share target.
                        final String name =
                                shareAdapter.items.get(position).loadLabel(getActivity()
                                        .getPackageManager()).toString();

                        final Map<String, String> dimensions =
                                new ArrayMap<>();
                        dimensions.put(context.getString(R.string.analytics_key_type),
                                context.getString(R.string.analytics_value_source_app));
                        dimensions.put(context.getString(R.string.analytics_key_share_app), name);
                        dimensions.put(context.getString(R.string.analytics_key_extension),
                                AnalyticsTracker.getFileExtension(fileEntity, context));
                        dimensions.put(context.getString(R.string.analytics_key_allow_download),
                                context.getString(
                                        isDownloadsEntity ? R.string.analytics_value_yes
                                                : R.string.analytics_value_no));
                        Analytics.logEvent(context,
                                Analytics.Severity.INFO,
                                R.string.analytics_event_name_data_share,
                                dimensions);
                    }
                });

        // The list is shown only after its adapter and click listener are in place.
        shareList.setVisibility(View.VISIBLE);
    }
}
