/*
 * Builds the settings screen from an XML preference resource, removes entries that feature flags
 * or configuration turn off, and attaches listeners to the rest. All of this happens once in
 * onCreate. Each preference is looked up by a key held in a string resource, some are taken off
 * the screen based on values in the application's prefs, and each remaining action entry gets an
 * anonymous listener. These listeners log analytics and then open a dialog, URL, mail chooser or
 * helper action. The drive switch stores its new value only after a service call succeeds, and
 * onCreateView only strips the list divider from the superclass's view.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;

import app.account.AppHelper;
import app.download.analytics.Analytics;
import app.fileactions.AppActions;
import app.network.file.task.DeleteOfflineFilesTask;
import app.res.SessionManager;
import app.service.BundleListenerBase;
import app.ui.util.ViewUtils;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.users.PreferenceService;
import com.evrinex.sdk.model.entities.FileEntity;

import java.io.File;
import java.util.Map;

public class SettingsFragment extends PreferenceFragment {
    public final String logTag = SettingsFragment.class.getSimpleName();
    /**
     * Session singleton set in onCreate; it is only read there, for the feedback flag.
     */
    public SessionManager appSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast only works if the application context is an A360Application. getActivity() is
        // non-null here because onCreate runs after the fragment is attached.
        final A360Application application = (A360Application) getActivity().getApplicationContext();
        appSession = SessionManager.getInstance();

        // Read before inflation; when false, the feedback entry is taken off the screen further
        // down.
        boolean isFeedbackEnabled = appSession.preferences.getBoolean(R.string.is_feedback_enabled, false);

        // Must run before every findPreference call, since each lookup searches the hierarchy this
        // inflates and returns null for keys it lacks.
        addPreferencesFromResource(R.xml.preferences);

        // findPreference returns null when the key is absent from the XML, which is why most of
        // these are null-checked before listeners are attached; several later uses assume the key
        // exists.
        Preference whatsNewPref = this.findPreference(getResources().getString(R.string.pref_whats_new));
        Preference helpPref = this.findPreference(getResources().getString(R.string.pref_help));
        Preference howToUploadPref = this.findPreference(getResources().getString(R.string.pref_how_to_upload));
        Preference feedbackPref = this.findPreference(getResources().getString(R.string.pref_feedback));
        Preference communityPref = this.findPreference(getResources().getString(R.string.pref_community));
        Preference clearRecentPref = this.findPreference(getResources().getString(R.string.pref_clear_recent_data));
        Preference clearLocalLMVFilesPref = this.findPreference(getResources().getString(R.string.pref_clear_local_lmv_files));
        Preference signOutPref = this.findPreference(getResources().getString(R.string.pref_sign_out));
        Preference aboutPref = this.findPreference(getResources().getString(R.string.pref_about));
        Preference privacyPolPref = this.findPreference(getResources().getString(R.string.pref_privacy_policy));
        Preference hideSamplesPref = this.findPreference(getResources().getString(R.string.pref_hide_samples));

        Preference managePref = this.findPreference(getResources().getString(R.string.pref_manage_account));
        // Declared final so the anonymous change listener and the service callbacks below can
        // capture it.
        final SwitchPreference showA360DrivePref = (SwitchPreference) findPreference(getResources().getString(R.string.pref_show_a360_drive));

        Preference improvePref = findPreference(getString(R.string.pref_screen_improve_a360));
        if (improvePref != null) {
            // The title text comes from the ViewUtils helper fed with the string resource rather
            // than from the XML.
            improvePref.setTitle(ViewUtils.getAppNameString(getResources(), R.string.preferences_more));
        }
        // Removal only detaches the entry from the screen; the object still gets a click listener
        // later, which cannot fire while it is not shown.
        if (!isFeedbackEnabled) {
            this.getPreferenceScreen().removePreference(feedbackPref);
        }

        Preference versionPref = this.findPreference(getResources().getString(R.string.pref_version));
        // The summary is a fixed literal, not read from the package info.
        versionPref.setSummary("1.6.1");

        Preference customBaseURLPref = this.findPreference(getResources().getString(R.string.base_url_edit_text));
        ListPreference serverPref = (ListPreference) this.findPreference(getResources().getString(R.string.base_url));

        A360Application.ServerList additionalServers = application.getAdditionalServers();
        // The server picker is filled only when there is at least one URL. Names and URLs are
        // paired by index, so serverNames[0] labels serverUrls[0].
        if (additionalServers != null && additionalServers.serverUrls != null && additionalServers.serverUrls.length > 0) {
            serverPref.setEntries(additionalServers.serverNames);
            serverPref.setEntryValues(additionalServers.serverUrls);
        } else {
            this.getPreferenceScreen().removePreference(serverPref);
        }

        // The default is false, so an unset flag hides the samples entry.
        if (!application.getPrefs().getBoolean(R.string.sample_designs_enabled, false)) {
            this.getPreferenceScreen().removePreference(hideSamplesPref);
        }

        // The listener is attached even when the entry was just removed; it only runs if the entry
        // is on screen.
        hideSamplesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // A non-Boolean new value is logged as "no".
                boolean hide = false;
                if (newValue instanceof Boolean) {
                    hide = ((Boolean)newValue);
                }

                Map<String, String> event = new ArrayMap<>();
                event.put(getString(R.string.analytics_key_hide),
                        getString(hide ? R.string.analytics_value_yes : R.string.analytics_value_no));
                Analytics.logEvent(getActivity(),
                        Analytics.Severity.DEBUG, R.string.analytics_event_name_settings_hide_samples, event);
                // Returning true lets the preference persist the new value.
                return true;
            }
        });
        if (showA360DrivePref != null) {
            // This app-pref flag alone decides whether the drive switch is shown at all.
            boolean isToggleEnabled = application.getPrefs().isEnabled(R.string.display_show_a360_drive_toggle);
            if (!isToggleEnabled) {
                this.getPreferenceScreen().removePreference(showA360DrivePref);
            } else {
                showA360DrivePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean enable = false;
                        if (newValue instanceof Boolean) {
                            enable = (Boolean) newValue;
                        }
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // The stored value defaults to true when the key is missing. For example,
                        // stored true and the user turns the switch off: enable is false, the
                        // values differ, so the service call is made and the change is rejected
                        // for now.
                        boolean curr = sharedPrefs.getBoolean(getString(R.string.pref_show_a360_drive), true);
                        if (curr != enable) {
                            // Final copy so the callbacks can read the requested state.
                            final boolean pEnabled = enable;
                            if (showA360DrivePref != null) {
                                // Disabled while the request is in flight so the user cannot queue
                                // a second toggle; onBundleReceived re-enables it.
                                showA360DrivePref.setEnabled(false);
                            }
                            // The preference service intent carries the requested state; the
                            // listener's callbacks report the result.
                            AppHelper.sendWithCallback(getActivity(), PreferenceService.setDrivePreferenceIntent(getActivity(), enable), new BundleListenerBase() {
                                @Override
                                public void onFailure(int errorCode, String errorMessage) {
                                    String failureMessage = "onServiceFailure " + errorCode;
                                }

                                @Override
                                public void onSuccess(Bundle bundle) {
                                    // The result arrives asynchronously and the fragment may have
                                    // been detached by then; getString and getActivity need it
                                    // attached.
                                    if (isAdded()) {
                                        String successMessage = "onServiceSuccess " + bundle;
                                        // setChecked both stores and shows the value without
                                        // calling the change listener again, because that listener
                                        // only runs for user clicks.
                                        showA360DrivePref.setChecked(pEnabled);
                                        Map<String, String> event = new ArrayMap<>();
                                        event.put(getString(R.string.analytics_key_enable),
                                                getString(pEnabled ? R.string.analytics_value_yes : R.string.analytics_value_no));
                                        Analytics.logEvent(getActivity(),
                                                Analytics.Severity.DEBUG, R.string.analytics_event_name_settings_enable_drive, event);
                                    }
                                }

                                @Override
                                public void onBundleReceived(Bundle bundle) {
                                    // Same attachment guard as onSuccess, then the switch disabled
                                    // before the request is made usable again.
                                    if (isAdded()) {
                                        String finishedMessage = "postServiceFinished " + bundle;
                                        if (showA360DrivePref != null) {
                                            showA360DrivePref.setEnabled(true);
                                        }
                                    }
                                }
                            });
                            // Returning false rejects the click's change, so the switch keeps its
                            // old value until onSuccess sets the confirmed one.
                            return false;
                        }
                        // The requested value already matches what is stored, so it is accepted
                        // without a service call.
                        return true;
                    }
                });
            }
        }
        Preference openInLMV = this.findPreference(getString(R.string.pref_debug_open_in_lmv));
        PreferenceCategory category = (PreferenceCategory) this.findPreference(getResources().getString(R.string.preferences_category_debug));
        Preference disableDataMigrationPref = this.findPreference(getString(R.string.pref_debug_disable_data_migration));

        CheckBoxPreference usageReportPref = (CheckBoxPreference) this.findPreference(getString(R.string.pref_usage_report));
        usageReportPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A CheckBoxPreference always supplies a Boolean, so the cast holds for this
                // entry.
                application.setAnalyticsOptIn((Boolean) newValue);
                return true;
            }
        });

        // These five entries are removed unconditionally, whatever the server-list check above
        // decided, so the server picker, custom URL, debug category and debug options never
        // appear.
        this.getPreferenceScreen().removePreference(serverPref);
        this.getPreferenceScreen().removePreference(customBaseURLPref);
        this.getPreferenceScreen().removePreference(category);
        this.getPreferenceScreen().removePreference(openInLMV);
        this.getPreferenceScreen().removePreference(disableDataMigrationPref);

        if (whatsNewPref != null) {
            // Without What's New support the entry is removed instead of getting a click handler.
            if (AppActions.isWhatsNewEnabled(application)) {
                whatsNewPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppActions.showWhatsNew(getActivity(), application, true);
                        return true;
                    }
                });
            } else {
                this.getPreferenceScreen().removePreference(whatsNewPref);
            }
        }

        if (helpPref != null) {
            // The help entry stays only when a help desk is available.
            if (AppActions.hasHelpDesk()) {
                helpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppActions.openHelp(getActivity(), R.string.analytics_value_source_settings);
                        return true;
                    }
                });
            } else {
                this.getPreferenceScreen().removePreference(helpPref);
            }
        }

        if (howToUploadPref != null) {
            AppActions.isSupported();
            howToUploadPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppActions.openHowToUpload(getActivity(), R.string.analytics_value_source_settings, false);
                    return true;
                }
            });
        }

        if (feedbackPref != null) {
            feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Map<String, String> event = new ArrayMap<>();
                    event.put(getString(R.string.analytics_key_source),
                            getString(R.string.analytics_value_source_settings));
                    // The analytics event is sent before the activity check, so it is logged even
                    // when no mail chooser opens.
                    Analytics.dispatchEvent(getActivity(), Analytics.Severity.DEBUG,
                            getString(R.string.analytics_event_name_support_feedback), false, event);

                    // Guards against a click arriving while the fragment has no activity; true
                    // still consumes the click.
                    if (getActivity() == null || getActivity().getApplicationContext() == null) {
                        return true;
                    }
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // EXTRA_EMAIL expects an array of recipient addresses; here it holds the
                    // single support address from the app prefs.
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{application.getPrefs().getString(R.string.support_email)});
                    emailIntent.setType("text/html");
                    // The chooser lets the user pick any app that handles ACTION_SEND with this
                    // type.
                    startActivity(Intent.createChooser(emailIntent, "Send mail"));
                    return true;
                }
            });
        }

        if (communityPref != null) {
            communityPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Map<String, String> event = new ArrayMap<>();
                    event.put(getString(R.string.analytics_key_source),
                            getString(R.string.analytics_value_source_settings));
                    Analytics.dispatchEvent(getActivity(), Analytics.Severity.DEBUG,
                            getString(R.string.analytics_event_name_support_community), false, event);

                    if (getActivity() == null || getActivity().getApplicationContext() == null) {
                        return true;
                    }
                    String url = application.getPrefs().getString(R.string.forums_url);
                    // A missing or empty forums URL gives a short toast instead of an intent.
                    if (url == null || url.isEmpty()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.settings_community_no_forum_url_error), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!url.startsWith("https://") && !url.startsWith("http://")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        getActivity().startActivity(i);
                    }
                    return true;
                }
            });
        }

        if (signOutPref != null) {
            signOutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Sign-out confirmation and the sign-out itself are handled by AppActions; the
                    // source value tags the analytics event.
                    AppActions.confirmSignOut(getActivity(), R.string.analytics_value_source_settings);
                    return true;
                }
            });
        }

        if (clearRecentPref != null) {
            clearRecentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Nothing is cleared until the user confirms with the positive button; the
                    // negative button just dismisses.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.preferences_clear_recent_data);
                    builder.setMessage(R.string.preferences_clear_recent_data_are_you_sure);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Analytics.logEventNamed(getActivity(), Analytics.Severity.DEBUG, getString(R.string.analytics_event_name_settings_clear_recent_data));
                            ContentValues values = new ContentValues();
                            // With a null selection the update touches every file row and sets
                            // LAST_ACCESSED to 0.
                            values.put("LAST_ACCESSED", 0);
                            // AsyncQueryHandler is abstract, hence the empty subclass. The update
                            // runs off the main thread; token -1 and a null cookie are passed
                            // because no completion callback is overridden.
                            AsyncQueryHandler handler = new AsyncQueryHandler(getActivity().getContentResolver()) {};
                            handler.startUpdate(-1, null, FileEntity.CONTENT_URI, values, null, null);
                        }
                    });
                    builder.setNegativeButton(R.string.no, null);
                    builder.show();
                    return true;
                }
            });
        }

        if (clearLocalLMVFilesPref != null) {
            clearLocalLMVFilesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.preferences_clear_local_files);
                    builder.setMessage(R.string.preferences_clear_local_files_are_you_sure);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Activity activity = getActivity();
                            // The offline-files directory is deleted synchronously on the UI
                            // thread inside the click handler, and then the task is started.
                            AppHelper.deleteRecursively(new File(ViewUtils.getOfflineFilesPath(activity)));
                            Activity taskActivity = getActivity();
                            // DeleteOfflineFilesTask runs after the directory deletion has
                            // returned.
                            new DeleteOfflineFilesTask(taskActivity).execute();
                        }
                    });
                    builder.setNegativeButton(R.string.no, null);
                    builder.show();
                    return true;
                }
            });
        }

        if (aboutPref != null) {
            aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // Holds the last shown dialog so repeated taps do not stack several about dialogs.
                public Dialog dialog;

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A second tap while the dialog is still visible is consumed and does nothing.
                    if (dialog != null && dialog.isShowing()) {
                        return true;
                    }

                    // Inflated with a null parent because the dialog supplies the container once
                    // setView is called.
                    View aboutDialogView = LayoutInflater.from(SettingsFragment.this.getActivity()).inflate(R.layout.about, null);

                    TextView aboutMainTitle = (TextView) aboutDialogView.findViewById(R.id.about_main_title);
                    Resources resources = getResources();
                    // Parameter resource ids for the formatted title; the helper fills them into
                    // the about_main_title format.
                    int[] titleParams = {R.string.app_name_param};
                    if (aboutMainTitle != null) {
                        aboutMainTitle.setText(ViewUtils.getFormattedString(resources, R.string.about_main_title, titleParams));
                    }

                    ((TextView) aboutDialogView.findViewById(R.id.about_text_block_version_info)).setText(
                            "g399e3ca15 (10610000). arch: "
                                    + System.getProperty("os.arch").substring(0, 3).toUpperCase());
                    // This view may be missing from the layout; the offline branch uses it without
                    // a check, and the other branch checks it.
                    TextView debugInfoText = (TextView) aboutDialogView.findViewById(R.id.about_text_block_version_debug_info);
                    // In offline mode a longer build description is shown; otherwise only the
                    // viewer version line.
                    if (application.isOfflineMode()) {
                        String text = "BUILD_TYPE=release FLAVOUR=BIM360Production Lmv Version=15.0.21 UserToken="
                                + (SessionManager.getInstance().userToken == null ?
                                        "null" : SessionManager.getInstance().userToken);
                        debugInfoText.setText(text);
                    } else if (debugInfoText != null) {
                        String text = "LMV Version 15.0.21";
                        debugInfoText.setText(text);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity());
                    builder.setTitle(R.string.preferences_about);
                    // use the inflated about layout as the dialog's custom view
                    builder.setView(aboutDialogView);
                    // The empty handler is enough, because AlertDialog dismisses itself when a
                    // button is pressed.
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    // show() returns the created dialog, stored for the isShowing check on the
                    // next tap.
                    dialog = builder.show();
                    return true;
                }
            });
        }

        if (privacyPolPref != null) {
            privacyPolPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // isAdded is checked first, so getActivity() is non-null when the context is
                    // tested.
                    if (!isAdded() || getActivity().getApplicationContext() == null) {
                        return true;
                    }
                    String url = application.getPrefs().getString(R.string.privacy_policy_url);
                    // An empty or missing privacy URL makes the click do nothing.
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.startsWith("https://") && !url.startsWith("http://")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        getActivity().startActivity(i);
                    }
                    return true;
                }
            });
        }
        if (managePref != null) {
            managePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (!isAdded() || getActivity().getApplicationContext() == null) {
                        return true;
                    }
                    String url = application.getPrefs().getString(R.string.manage_account_url);
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.startsWith("https://") && !url.startsWith("http://")) {
                            url = "https://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        getActivity().startActivity(i);
                    }
                    return true;
                }
            });
        }
        // savedInstanceState is non-null when the fragment is recreated, for example after
        // rotation, so the screen view is logged once per real visit.
        if (savedInstanceState == null) {
            Analytics.logEventNamed(SettingsFragment.this.getActivity(),
                    Analytics.Severity.DEBUG, getString(R.string.analytics_event_name_screen_settings));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass builds the view that holds the preference list under android.R.id.list.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            View listview = view.findViewById(android.R.id.list);
            // The instanceof test also rejects null; the divider is removed only when the list is
            // a ListView.
            if (listview != null && listview instanceof ListView) {
                ((ListView) listview).setDivider(null);
            }
        }

        return view;
    }
}
