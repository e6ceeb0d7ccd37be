/*
 * Acts as the app's entry screen: it turns the incoming intent into a LaunchData and then sends
 * the user to the right place. A fresh start also sends analytics, fetches config and preferences,
 * and checks OBB expansion files under external storage, either unzipping them into the
 * sample-designs folder or starting the downloader service. Public links, public viewers and
 * external links are handled right away. Other launches go through proceedWithMigration, then the
 * maintenance check, then loginWithAccount, startNextActivity (WIP migration) and finally
 * continueToNextActivity. That last step opens the account-manager login, the introduction screen
 * or MainPageActivity. The fields launchData, didUserLogin and session carry state between these
 * steps, and ACTIVITY_RES_CODE routes login results back through onActivityResult.
 */
package com.evrinex.a360.ui.activities.launcher;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.evrinex.a360.utils.expansion.A360ExpansionDownloaderService;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.util.ArrayMap;

import app.ui.util.ViewUtils;

import app.analytics.AnalyticsTracker;
import app.analytics.AuthMode;
import app.analytics.LaunchDarklyManager;
import app.analytics.ProductLine;
import app.analytics.WipMigrator;
import mobile.core.client.common.expansion.ExpansionFileInfo;
import app.fileactions.FileOpener;
import app.storage.content.PasswordDialogFragment;
import app.viewer2.ViewerAssetUtils;
import app.launcher.callbacks.PublicLinkLaunchArgs;
import app.launcher.callbacks.PublicViewerCallback;
import app.launcher.callbacks.RetryClickListener;
import mobile.core.obb.delivery.expansion.downloader.DownloaderClient;
import mobile.core.obb.delivery.expansion.downloader.ExpansionFiles;
import f.d.c.b.a.expansion.MessengerService;
import f.d.c.b.a.expansion.ServiceContract;
import app.account.AppHelper;
import app.res.SessionManager;
import app.ui.validation.InputValidator;
import app.download.analytics.Analytics;
import app.prefs.util.config.NetworkExecutor;
import app.service.ResultCallback;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.controller.ConfigService;
import com.evrinex.a360.controller.analytics.AnalyticsService;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.activities.viewpager.IntroductionActivity;
import com.evrinex.bim360team.R;
import com.evrinex.expansionlibrary.vending.expansion.downloader.DownloadProgressInfo;
import com.evrinex.sdk.controller.service.account.AccountService;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.controller.service.users.PreferenceService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.launch.ExternalLinkLaunchData;
import com.evrinex.sdk.model.launch.FileLaunchData;
import com.evrinex.sdk.model.launch.HubLaunchData;
import com.evrinex.sdk.model.launch.LaunchData;
import com.evrinex.sdk.model.launch.PublicLinkLaunchData;
import com.evrinex.sdk.model.launch.PublicViewerLaunchData;
import com.evrinex.sdk.model.launch.UploadFileLaunchData;
import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements DownloaderClient so expansion-download state changes are reported here. The static
 * helpers below each forward to the matching instance method of the activity passed in.
 */
public class A360LauncherActivity extends Activity implements DownloaderClient {
    /**
     * Request code for both the authenticator's intent and the login activity. onActivityResult
     * ignores results that carry any other code.
     */
    private static final int ACTIVITY_RES_CODE = 999;

    public A360Application app;
    /**
     * Assigned in onCreate before any launch branch runs, because continueToNextActivity hands it
     * to AccountManager.addAccount on API 23 and above.
     */
    public AccountManagerCallback<Bundle> accountCallback;
    public SessionManager session;
    /**
     * When set, it must be a MessengerService, since onResume casts it to that type.
     */
    public ServiceContract downloader;
    /**
     * Stays null for a plain launch. handleLaunchIntent sets it, and a failed unprotected
     * public-link fetch clears it. continueToNextActivity reads it to decide whether login is
     * required and what extras MainPageActivity gets.
     */
    public LaunchData launchData = null;
    /**
     * Set to true only when the login activity returns success. It is passed to MainPageActivity
     * as an extra.
     */
    public boolean didUserLogin = false;

    /**
     * What the launch does once the maintenance check lets it go on: proceed() runs onComplete().
     */
    public static abstract class LauncherActivityCallback implements A360Application.LauncherCallback {
        public final A360LauncherActivity activity;

        public LauncherActivityCallback(A360LauncherActivity activity) {
            this.activity = activity;
        }

        /**
         * Runs onComplete synchronously on the calling thread. Subclasses supply onComplete.
         */
        public void proceed() {
            onComplete();
        }
    }

    /**
     * onCreate tracks a notification open only when both extras are present and non-empty.
     */
    public static Intent newPushIntent(Context context, String id, String message) {
        Intent intent = new Intent(context, A360LauncherActivity.class);
        intent.putExtra("PUSH_NOTIFICATION_ID", id);
        intent.putExtra("PUSH_NOTIFICATION_MESSAGE", message);
        return intent;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        String metricsInfo = "Device metric information:\n densityDpi=" + metrics.densityDpi + " density=" + metrics.density + " widthPixels=" + metrics.widthPixels + " heightPixels=" + metrics.heightPixels;
        String info = "Device information:\n MODEL=" + Build.MODEL + " BRAND=" + Build.BRAND + " DEVICE=" + Build.DEVICE + " MANUFACTURER=" + Build.MANUFACTURER;

        // Assumes the application object is an A360Application; any other type makes this cast
        // throw.
        app = (A360Application) getApplication();
        session = SessionManager.getInstance();

        // With readAgain set to false, default values are applied only if they have never been
        // set, so the user's own settings are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // A null bundle means a fresh start rather than a restore after a config change.
        // Analytics, config and preference fetches happen only then.
        if (bundle == null) {
            // Dispatch Analytics session start event if not restored from saved state.
            if (!session.loggedOut) {
                Analytics.init(getApplicationContext());
                ArrayMap<String, String> dimensions = new ArrayMap<String, String>();
                // The default is -1, so the very first session start stores and reports 0. The
                // next one reports 1.
                int loginCount = app.getPrefs().getInt(R.string.analytics_session_start_login_counter, -1/*default*/);
                // Increase counter and save.
                int newCount = loginCount + 1;
                app.getPrefs().putInt(R.string.analytics_session_start_login_counter, newCount);
                dimensions.put(getString(R.string.analytics_key_login_count), String.valueOf(newCount));
                Analytics.dispatchEvent(this, Analytics.Severity.INFO, getString(R.string.analytics_event_name_session_start), false, dimensions);
            }

            // Get config data from server only on first launch
            AppHelper.sendWithCallback(this, ConfigService.getConfigIntent(this, true), new ResultCallback() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    boolean hasNetworkConnection = NetworkExecutor.isNetworkAvailable(A360LauncherActivity.this);
                    String failMessage = "Failed to get config file - " + errorCode + " " + errorMessage + " isOnline: " + hasNetworkConnection;
                    // Check if online and if so send analytics event.
                    // If not, no need to send event without network connection.
                    if (hasNetworkConnection) {
                        Analytics.logError(A360LauncherActivity.this, String.valueOf(errorCode), errorMessage, new Analytics.AnalyticsException(errorMessage), null);
                    }
                }

                @Override
                public void onSuccess(Bundle data) {
                    A360LauncherActivity.this.getContentResolver().notifyChange(StorageEntity.CONTENT_URI, null);
                }
            });

            // Load user preferences
            if (session.getAccountInfo() != null) {
                // The null callback means the preferences result is not handled here.
                AppHelper.sendWithCallback(this, PreferenceService.getDrivePreferenceIntent(this, "BIM360".equals(ProductLine.A360.name())), null);
            }
        }

        if (getIntent() != null && getIntent().hasExtra("PUSH_NOTIFICATION_ID") &&
                getIntent().hasExtra("PUSH_NOTIFICATION_MESSAGE")) {
            String id = getIntent().getExtras().getString("PUSH_NOTIFICATION_ID");
            String message = getIntent().getExtras().getString("PUSH_NOTIFICATION_MESSAGE");
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(message))
                AnalyticsTracker.trackNotificationOpen(this, id, message);
        }
        // Must run before the launch-type branch further down, because that branch reads
        // launchData.
        handleLaunchIntent(getIntent());

        // If the authenticator returns a KEY_INTENT (it needs UI), that intent is started for
        // result with ACTIVITY_RES_CODE. A future with no intent, or a failed future, only prints
        // the exception.
        accountCallback = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    Bundle bnd = future.getResult();
                    if (bnd != null && bnd.get(AccountManager.KEY_INTENT) != null) {
                        Intent intent = ((Intent) bnd.get(AccountManager.KEY_INTENT));
                        A360LauncherActivity.this.startActivityForResult(intent, ACTIVITY_RES_CODE);
                    }
                } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                    e.printStackTrace();
                }
            }
        };
        // Track first launch of application.
        if (bundle == null && !app.getPrefs().getBoolean(R.string.prefs_analytics_first_launch_reported, false)) {
            app.getPrefs().putBoolean(R.string.prefs_analytics_first_launch_reported, true);
            Analytics.logEventNamed(this, Analytics.Severity.INFO, getString(R.string.analytics_event_name_first_launch));
        }
        // A version of 0 or less means no expansion file of that kind is expected. Such a version
        // skips both the file lookup and the download.
        int newVersion = app.getExpansionMainVersion();
        int patchVersion = app.getExpansionPatchVersion();
        // If valid OBB expansion files exist, unzip them.
        String myPackageName = getPackageName();
        List<ExpansionFileInfo> expansionFiles = new ArrayList<ExpansionFileInfo>();

        // use external storage directory
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Build the full path to the app's expansion files
            File root = Environment.getExternalStorageDirectory();
            // Builds the path as <external>/Android/obb/<package>. A main version of 5, for
            // example, gives main.5.<package>.obb in that folder.
            File obbDirectory = new File(root.toString() + "/Android/obb/" + myPackageName);
            if (obbDirectory.exists()) {
                // Build expansion file names and check if OBB files exists for main and patch
                if (newVersion > 0) {
                    String myMainExpansionFileName = obbDirectory + File.separator + "main." + newVersion + "." + myPackageName + ".obb";
                    File mainExpansionFile = new File(myMainExpansionFileName);
                    if (mainExpansionFile.isFile()) {
                        expansionFiles.add(new ExpansionFileInfo(true, newVersion, mainExpansionFile.length(), myMainExpansionFileName));
                    }
                }

                if (patchVersion > 0) {
                    String myPatchExpansionFileName = obbDirectory + File.separator + "patch." + patchVersion + "." + myPackageName + ".obb";
                    File patchExpansionFile = new File(myPatchExpansionFileName);
                    if (patchExpansionFile.isFile()) {
                        expansionFiles.add(new ExpansionFileInfo(false, patchVersion, patchExpansionFile.length(), myPatchExpansionFileName));
                    }
                }
            }
        }

        // True only if at least one file was found and every found file passes the size check. For
        // example, if main is found and valid but patch is absent, this is still true.
        boolean areExpansionFilesAvailable = false;
        if (expansionFiles.size() != 0) {
            areExpansionFilesAvailable = true;
            for (ExpansionFileInfo fileInfo : expansionFiles) {
                String fileName = ExpansionFiles.getExpansionFileName(this, fileInfo.isMain, fileInfo.version);
                if (!ExpansionFiles.isExpansionFileValid(this, fileName, fileInfo.size, false)) {
                    areExpansionFilesAvailable = false;
                    break;
                }
            }
        }

        if (areExpansionFilesAvailable) {
            try {
                // When the app version is unchanged, files are unzipped only if the sample folder
                // is missing, empty, or has any empty subfolder. The &= makes one empty subfolder
                // enough. A version change always re-unzips.
                if (!app.isVersionChanged()) {
                    File outputDirectory = new File(ViewUtils.getSampleDesignsDir(this));
                    boolean outputDirectoryExists = false;
                    if (outputDirectory.isDirectory() && outputDirectory.listFiles().length > 0) {
                        outputDirectoryExists = true;

                        for (File f : outputDirectory.listFiles()) {
                            if (f.isDirectory()) {
                                outputDirectoryExists &= f.listFiles().length > 0;
                            }
                        }
                    }
                    if (!outputDirectoryExists) {
                        ViewUtils.unzipExpansionFiles(this, app.getExpansionMainVersion(), app.getExpansionPatchVersion());
                    }
                } else {
                    ViewUtils.unzipExpansionFiles(this, app.getExpansionMainVersion(), app.getExpansionPatchVersion());
                }
            } catch (IOException e) {

            }
        } else if (newVersion > 0 || patchVersion > 0) {
            // Missing or invalid expansion files are fetched by the downloader service.
            try {
                DownloaderService.startDownloadServiceIfRequired(this, getIntent(), A360ExpansionDownloaderService.class);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // Public links and public viewers show the launcher layout (progress) while their data is
        // fetched. External links open a chooser and finish without login. All other launches go
        // through migration and login, and login is attempted only on a fresh start.
        if (launchData != null && launchData.launchType == LaunchData.LaunchType.PUBLIC_LINK) {
            final PublicLinkLaunchData payload = (PublicLinkLaunchData) launchData;
            setContentView(R.layout.activity_launcher);

            openPublicLink(payload);
        } else if (launchData != null && launchData.launchType == LaunchData.LaunchType.PUBLIC_VIEWER) {
            final PublicViewerLaunchData payload = (PublicViewerLaunchData) launchData;
            setContentView(R.layout.activity_launcher);

            // PublicViewerCallback handles the viewer-data result; this activity does not continue
            // the flow here.
            AppHelper.sendWithCallback(this, StorageService.buildPublicViewerIntent(this, payload.viewerId), new PublicViewerCallback(this));
        } else if (launchData != null && launchData.launchType == LaunchData.LaunchType.EXTERNAL_LINK) {
            ExternalLinkLaunchData externalLinkLaunchData = (ExternalLinkLaunchData) launchData;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalLinkLaunchData.getExternalLink()));

            startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
            finish();
        } else {
            proceedWithMigration(bundle == null);
        }

        // Register base URL in Analytics if available
        String encodedBaseUrl = AnalyticsTracker.base64Encode(session.config.getValue(R.string.base_url));
        if (encodedBaseUrl != null) {
            Context context = getApplicationContext();
            boolean isDeviceRooted = ViewUtils.isDeviceRooted();
            ArrayMap<String, String> dimensions = new ArrayMap<String, String>();
            dimensions.put(context.getString(R.string.analytics_key_base_url), encodedBaseUrl);
            dimensions.put(context.getString(R.string.analytics_key_device_rooted), String.valueOf(isDeviceRooted));
            Analytics.dispatchEvent(context, Analytics.Severity.INFO, context.getString(R.string.analytics_event_base_url), false, dimensions);
        }

        LaunchDarklyManager.instance.initialize(getApplication());

        Context context = getApplicationContext();
        AssetManager assets = context.getAssets();
        String assetPath = "viewer";
        String destPath = ViewerAssetUtils.getViewerDirectory(context);

        // Copies the "viewer" asset folder into the viewer directory on every create.
        ViewerAssetUtils.copyAssets(assets, assetPath, destPath);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // While the maintenance flag is set, the new intent is not parsed. The launch flow reruns
        // with login attempted, so the maintenance check happens again.
        if (app.getPrefs().getFlag(R.string.in_maintenance)){
            proceedWithMigration(true);
        } else if (intent != null) {
            // Only public links and public viewers act at once here. Other launch types just
            // replace launchData, which continueToNextActivity reads later. If nothing matches,
            // the previous launchData is kept.
            handleLaunchIntent(intent);
            if (launchData != null && launchData.launchType == LaunchData.LaunchType.PUBLIC_LINK) {
                PublicLinkLaunchData payload = (PublicLinkLaunchData) launchData;
                setContentView(R.layout.activity_launcher);

                openPublicLink(payload);
            } else if (launchData != null && launchData.launchType == LaunchData.LaunchType.PUBLIC_VIEWER) {
                PublicViewerLaunchData payload = (PublicViewerLaunchData) launchData;
                setContentView(R.layout.activity_launcher);

                AppHelper.sendWithCallback(this, StorageService.buildPublicViewerIntent(this, payload.viewerId), new PublicViewerCallback(this));
            }
        }
    }

    /**
     * Does nothing when the flag is false. A new login is needed when there is no session account,
     * no user id, or missing mandatory actions, or when there is no stored account on API 23 and
     * above. Otherwise the flow goes straight on with startNextActivity(false).
     */
    public final void loginWithAccount(boolean shouldAttemptAccountLogin) {
        if (shouldAttemptAccountLogin) {
            final Account account = AppHelper.pickSingleAccount(getApplicationContext(), session);
            boolean shouldCreateLogin =
                    session.getAccountInfo() == null || session.getAccountInfo().userInfo.id == null ||
                            session.getAccountInfo().isMissingMandatoryActions() ||
                            (account == null && Build.VERSION.SDK_INT >= 23);
            if (shouldCreateLogin) {

                boolean isWebLoginEnabled = app.isWebLoginEnabled();
                // This is performed in case a user is found in account manager but no one is logged in.
                if (account != null && !isWebLoginEnabled) {
                    Resources resources = getResources();
                    String username = account.name;
                    Context applicationContext = getApplicationContext();
                    Account accountFromName = AppHelper.createAccountFromName(session, account.name);
                    String password = AccountManager.get(applicationContext).getPassword(accountFromName);
                    InputValidator validator = new InputValidator(resources, username, password, null, null);

                    String logMsg = "mApp curr user is null. Found user in account manager: ";
                    logMsg += account.name + " trying to login";

                    // Sets the launcher layout so the progress bar and retry views exist for the
                    // failure handler.
                    setContentView(R.layout.activity_launcher);
                    // Log in with hub.
                    boolean shouldMigrateWip = app.getPrefs().getFlag(R.string.should_create_first_project);
                    Intent loginWithHubIntent = AccountService.createLoginWithHubIntent(this, validator, false, "BIM360".equals(ProductLine.Fusion.name()), shouldMigrateWip);
                    AppHelper.sendWithCallback(this, loginWithHubIntent, new ResultCallback() {
                        @Override
                        public void onFailure(int errorCode, final String errorMessage) {
                            ViewUtils.sendSignInFailedEvent(A360LauncherActivity.this.getBaseContext(), errorCode, true, 0, 0, 0, 0);
                            if (errorCode == ErrorEnum.InvalidServerVersion.getErrorCode()) {
                                A360LauncherActivity activity = A360LauncherActivity.this;
                                activity.app.showUpgradeDialogIfNeeded(activity); // A360LauncherActivity does not extend BaseActivity. We pass current activity as a parameter.
                                A360LauncherActivity.this.findViewById(R.id.activity_launcher_progress_bar).setVisibility(View.INVISIBLE);
                            } else if (!NetworkExecutor.isNetworkAvailable(A360LauncherActivity.this)) {
                                showRetry(A360LauncherActivity.this, false);
                            } else {
                                AppHelper.removeAccount(A360LauncherActivity.this.getApplicationContext(), account, new AccountManagerCallback() {
                                    @Override
                                    public void run(AccountManagerFuture future) {
                                        startNextActivity(A360LauncherActivity.this, true);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSuccess(Bundle data) {
                            // The hubCreated flag decides whether the auth event is recorded as a
                            // sign-up or a sign-in. After that, the flow goes on without a new
                            // login.
                            boolean hubCreated = data.getBoolean(AccountService.hubCreatedKey, false);
                            ViewUtils.sendAuthEvent(A360LauncherActivity.this, R.string.analytics_value_type_auto, hubCreated ? AuthMode.SIGN_UP : AuthMode.SIGN_IN, R.string.analytics_value_type_account_manager, R.string.analytics_value_login_type_native);

                            startNextActivity(A360LauncherActivity.this, false);
                        }
                    });
                } else if (account != null) {
                    // Web login is enabled: remove the stored account and start a new login
                    AppHelper.removeAccount(getApplicationContext(), account, new AccountManagerCallback() {
                        @Override
                        public void run(AccountManagerFuture future) {
                            startNextActivity(A360LauncherActivity.this, true);
                        }
                    });
                } else {
                    startNextActivity(true);
                }
            }
            else {
                startNextActivity(false);
            }
        }
    }

    /**
     * When WIP2 migration is unfinished and there is no network, the retry screen is shown. Even
     * then, the maintenance check below still runs.
     */
    public final void proceedWithMigration(final boolean shouldAttemptAccountLogin) {
        String s = "Migration Proceed " + shouldAttemptAccountLogin + ", isWip2MigrationCompleted() = "
                        + app.isWip2MigrationCompleted() + ", hasNetworkConnection() = "
                        + NetworkExecutor.isNetworkAvailable(this);

        // Migration did not complete because we are not connected to the internet.
        if (!app.isWip2MigrationCompleted() && !NetworkExecutor.isNetworkAvailable(this)) {
            setContentView(R.layout.activity_launcher);
            showRetry(false, null);
        }

        // Once the maintenance check calls back, onComplete starts the account-login step with the
        // same flag.
        app.checkMaintenance(this, new LauncherActivityCallback(this) {
            @Override
            public void onComplete() {
                checkAccountLogin(A360LauncherActivity.this, shouldAttemptAccountLogin);
            }
        });
    }

    /**
     * @param shouldMakeNewLogin input to control the login flow in upcoming steps
     */
    public final void startNextActivity(final boolean shouldMakeNewLogin) {
        String s = "continueToNextActivity " + shouldMakeNewLogin;
        boolean isVersionChanged = app.isVersionChanged();

        boolean isMigrating = WipMigrator.startWipMigration(this, app, new ResultCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (!NetworkExecutor.isNetworkAvailable(A360LauncherActivity.this)) {
                    showRetry(A360LauncherActivity.this, false);
                } else {
                    continueToNextActivity(A360LauncherActivity.this, shouldMakeNewLogin, false);
                }
            }

            @Override
            public void onSuccess(Bundle data) {
                continueToNextActivity(A360LauncherActivity.this, shouldMakeNewLogin, false);
            }
        });
        if (!isMigrating) {
            continueToNextActivity(shouldMakeNewLogin, false);
        }
    }

    /**
     * Chooses the next screen: the account-manager or introduction login, the login activity for
     * try-me, an upload hook, or MainPageActivity with any launch data attached.
     */
    public final void continueToNextActivity(boolean shouldMakeNewLogin, boolean shouldTryMeWithReminder) {
        String s = "continueToNextActivity login needed? " + shouldMakeNewLogin;
        // The try-me prompt is shown only while the stored value is below the constant. For
        // example, a stored 0 is raised to 10610000 and the prompt is shown. A later call reads
        // 10610000, which is not below it, so the flag is cleared.
        if (shouldTryMeWithReminder) {
            // show try me only once per version
            int lastTryMeVersion = app.getPrefs().getStoredInt(R.string.pref_last_try_me_version);
            if (10610000 > lastTryMeVersion) {
                app.getPrefs().putInt(R.string.pref_last_try_me_version, 10610000);
            } else {
                shouldTryMeWithReminder = false;
            }
        }

        // True when there is no launch data or no type, or when the type requires login. A new
        // login happens only then, so launches that don't need login skip it even when one was
        // requested.
        boolean shouldProceedWithoutLogin = launchData == null ||
                launchData.launchType == null ||
                launchData.launchType.isLoginMandatory();

        Intent newIntent;
        if (shouldMakeNewLogin && shouldProceedWithoutLogin) {
            // On API 23 and above, login goes through AccountManager.addAccount. The authenticator
            // activity name and the try-me flag travel in the options bundle, and accountCallback
            // starts the returned intent. Below API 23, IntroductionActivity is started for result
            // instead.
            if (Build.VERSION.SDK_INT >= 23) {
                Bundle data = new Bundle();
                data.putString("ACCOUNT_AUTHENTICATOR_ACTIVITY", getLoginActivityName());
                data.putBoolean("INTENT_EXTRA_SHOW_TRY_ME_WITH_LOGIN", shouldTryMeWithReminder);
                Context contextApp = getApplicationContext();
                AccountManagerCallback<Bundle> callback = accountCallback;
                SessionManager currentSession = session;
                String logMsg = "addVendorAccountFromActivity is called. type: " + currentSession.config.accountType;
                AccountManager.get(contextApp).addAccount(currentSession.config.accountType,
                        contextApp.getString(com.evrinex.bim360team.R.string.auth_type), null, data, null, callback, null);
                // A toast tells the user that the pending file or link opens only after login.
                if (launchData != null) {
                    Toast.makeText(this, R.string.login_before_viewing_file, Toast.LENGTH_LONG).show();
                }
                return;
            } else {
                newIntent = new Intent(getApplicationContext(), IntroductionActivity.class);
            }
        } else {
            newIntent = new Intent();
            // The try-me path opens the login activity with the without-login extra. It is started
            // for result at the end, so onActivityResult picks it up.
            if (shouldTryMeWithReminder) {
                newIntent.setComponent(new ComponentName(this, getLoginActivityName()));
                newIntent.putExtra("INTENT_EXTRA_SHOW_TRY_ME_WITHOUT_LOGIN", true);
            } else {
                // Upload launches stop here through onUploadFileReady and never reach
                // MainPageActivity.
                if (launchData != null && launchData.launchType.equals(LaunchData.LaunchType.UPLOAD_FILE)) {
                    onUploadFileReady();
                    return;
                }
                Analytics.logScreen(this, session.getAnalyticsId());
                AnalyticsService.launch(this);

                boolean isAutodeskEmployee = false;
                if (session.getAccountInfo() != null && !TextUtils.isEmpty(session.getAccountInfo().userInfo.email)) {
                    // The user property is "yes" only when the session email ends with the fixed
                    // suffix. A missing account or an empty email gives "no".
                    isAutodeskEmployee = session.getAccountInfo().userInfo.email.endsWith("@vendor.example");
                }
                Analytics.setUserProperty(this, getString(R.string.analytics_key_user_property_employee), getString(isAutodeskEmployee ? R.string.analytics_value_yes : R.string.analytics_value_no));

                // Records the language name in English, for example "German" for a German locale,
                // so values stay comparable across devices.
                String userLanguage = Locale.getDefault().getDisplayLanguage(Locale.US);
                Analytics.setUserProperty(this, getString(R.string.analytics_key_user_property_language), userLanguage);

                if (launchData != null) {
                    // Init new activity with the launch data.
                    newIntent.putExtras(launchData.toBundle());
                }

                // Increase counter of loading each time we need to start MainPage activity.
                int loadingCounter = app.getPrefs().getInt(R.string.analytics_loading_counter, 0);
                loadingCounter++;
                app.getPrefs().putInt(R.string.analytics_loading_counter, loadingCounter);
                newIntent.setComponent(new ComponentName(this, MainPageActivity.class));
                newIntent.putExtra("MainPageActivity.INTENT_DID_USER_DO_A_LOGIN", didUserLogin);
                // CLEAR_TOP, together with finish(), keeps this launcher out of the back stack.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();
                return;
            }
        }

        startActivityForResult(newIntent, ACTIVITY_RES_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String s = "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data;
        if (requestCode == ACTIVITY_RES_CODE) {
            // Both RESULT_OK (-1) and 1 (RESULT_FIRST_USER) count as a successful login, and the
            // flow continues without another login.
            if (resultCode == Activity.RESULT_OK || resultCode == 1) {
                didUserLogin = true;
                continueToNextActivity(false, false);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // After a cancel, the flow goes on only if the session has an account and there is
                // a stored account (or the API is below 23). For example, on API 26 with no stored
                // account, the activity just finishes.
                Account account = AppHelper.pickSingleAccount(getApplicationContext(), session);
                boolean accountLoginState = session.getAccountInfo() == null ||
                        (account == null && Build.VERSION.SDK_INT >= 23);
                if (!accountLoginState) {
                    //There is an account or we are less than sdk 23
                    startNextActivity(false);
                } else {
                    finish();
                }

            }
        }
    }

    public static void showRetry(A360LauncherActivity activity, boolean isNetworkOnline) {
        activity.showRetry(isNetworkOnline, null);
    }

    public static void openPublicLink(A360LauncherActivity activity, PublicLinkLaunchData launchData) {
        activity.openPublicLink(launchData);
    }

    public static void fetchPublicLinkData(A360LauncherActivity activity, PublicLinkLaunchData launchData, String password, boolean isLoggedIn) {
        activity.fetchPublicLinkData(launchData, password, isLoggedIn);
    }

    public static void proceedWithMigration(A360LauncherActivity activity, boolean shouldAttemptAccountLogin) {
        activity.proceedWithMigration(shouldAttemptAccountLogin);
    }

    public static void showRetry(A360LauncherActivity activity, boolean isNetworkOnline, String message) {
        activity.showRetry(isNetworkOnline, message);
    }

    /**
     * Shows the same view as showRetry, with the given message in place of the default maintenance
     * text.
     */
    public static void showMaintenance(A360LauncherActivity activity, boolean isNetworkOnline, String message) {
        activity.showRetry(isNetworkOnline, message);
    }

    public static void continueToNextActivity(A360LauncherActivity activity, boolean shouldMakeNewLogin, boolean shouldTryMeWithReminder) {
        activity.continueToNextActivity(shouldMakeNewLogin, shouldTryMeWithReminder);
    }

    public static void startNextActivity(A360LauncherActivity activity, boolean shouldMakeNewLogin) {
        activity.startNextActivity(shouldMakeNewLogin);
    }

    /**
     * The account-login step is loginWithAccount; this wrapper forwards to it.
     */
    public static void checkAccountLogin(A360LauncherActivity activity, boolean shouldAttemptAccountLogin) {
        activity.loginWithAccount(shouldAttemptAccountLogin);
    }

    @Override
    public void onDestroy() {
        // Pending analytics events are flushed before the activity is torn down.
        Analytics.flush(this);
        super.onDestroy();
    }

    /**
     * Used both as the authenticator activity extra and as the try-me component. It is not final,
     * so a subclass can point to another login activity.
     */
    public String getLoginActivityName() {
        return IntroductionActivity.class.getName();
    }

    /**
     * Needs the activity_launcher layout to be set, because it looks up that layout's views.
     * Offline, it shows the connectivity text and a toast. Online, it shows the given message, or
     * the default maintenance text with the app name when the message is empty, and logs an event.
     */
    public final void showRetry(boolean isNetworkOnline, String message) {
        String msg = "ShowRetry. isConnected " + isNetworkOnline;
        TextView maintenanceText = ((TextView) findViewById(R.id.activity_launcher_retry_message));
        if (!isNetworkOnline){
            maintenanceText.setText(R.string.data_migration_needs_connectivity_general);
            // Also display warning message (Toast).
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
        } else {
            maintenanceText.setText(TextUtils.isEmpty(message) ? ViewUtils.getAppNameString(getResources(), R.string.error_context_server_maintenance) : message);
            Analytics.logEvent(this, Analytics.Severity.INFO, R.string.analytics_event_name_debug_launcher_maintenance_message_displayed, null);
        }
        findViewById(R.id.activity_launcher_retry).setOnClickListener(new RetryClickListener(this));
        findViewById(R.id.activity_launcher_progress_bar).setVisibility(View.INVISIBLE);
        findViewById(R.id.activity_launcher_retry).setVisibility(View.VISIBLE);
        maintenanceText.setVisibility(View.VISIBLE);
    }

    public final void openPublicLink(final PublicLinkLaunchData launchData) {
        Account account = AppHelper.pickSingleAccount(getApplicationContext(), session);
        // On API 23 and above, the user counts as logged in only with both a session account and a
        // stored account. Below that, the session account alone is enough.
        boolean isLoggedIn = Build.VERSION.SDK_INT >= 23 ? (session.getAccountInfo() != null && account != null) : (session.getAccountInfo() != null);

        if (launchData.isProtected) {
            findViewById(R.id.activity_launcher_progress_bar).setVisibility(View.INVISIBLE);
            // A dialog restored after a rotation is kept and given the listener, which is not saved with it.
            PasswordDialogFragment passwordFragment = (PasswordDialogFragment) getFragmentManager().findFragmentByTag("publicLinkPasswordDialog");
            if (passwordFragment == null) {
                passwordFragment = new PasswordDialogFragment();
                passwordFragment.setCancelable(false);
                getFragmentManager().beginTransaction().add(passwordFragment, "publicLinkPasswordDialog").commit();
            }
            passwordFragment.onPasswordEnteredListener = new PublicLinkLaunchArgs(this, launchData, isLoggedIn);
        } else {
            // Unprotected links are fetched at once with a null password.
            fetchPublicLinkData(launchData, null, isLoggedIn);
        }
    }

    /**
     * A failure with a password shows a wrong-password or unavailable toast and reopens the
     * password dialog. A failure without a password clears launchData, so the main page opens
     * without the link, and starts the flow with a new login if the user is not logged in. On
     * success, the response is stored in the current public-link launch data.
     */
    public final void fetchPublicLinkData(final PublicLinkLaunchData launchData, final String password, final boolean isLoggedIn) {
        final FileOpener fileOpener = new FileOpener();

        Intent intent = StorageService.buildPublicLinkDataIntent(this, launchData.publicId, launchData.hubId, password);

        AppHelper.sendWithCallback(this, intent, new ResultCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                String msg = "getPublicLinkData::onServiceFailure " + errorCode;

                if (password != null) {
                    Toast toast = errorCode == ErrorEnum.FileNotAccessible.getErrorCode() ?
                            Toast.makeText(A360LauncherActivity.this, R.string.public_link_wrong_password_message, Toast.LENGTH_LONG) :
                            Toast.makeText(A360LauncherActivity.this, R.string.fetching_file_is_not_available, Toast.LENGTH_LONG);

                    toast.show();
                    openPublicLink(A360LauncherActivity.this, launchData);
                } else {
                    A360LauncherActivity activity = A360LauncherActivity.this;
                    activity.launchData = null;
                    Toast.makeText(activity, R.string.fetching_file_is_not_available, Toast.LENGTH_LONG).show();
                    A360LauncherActivity.this.startNextActivity(!isLoggedIn);
                }
            }

            @Override
            public void onSuccess(Bundle data) {
                // If the result lacks the public-link key, nothing happens and this activity stays
                // open.
                if (data.containsKey(StorageService.resultPublicLinkData)) {
                    OpenPublicLinkResponse publicLinkData = (OpenPublicLinkResponse) data.getSerializable(StorageService.resultPublicLinkData);
                    AnalyticsTracker.trackPasswordProtected(A360LauncherActivity.this, R.string.analytics_event_name_url_scheme_public_link, publicLinkData.fileInfo, launchData.isProtected);
                    A360LauncherActivity activity = A360LauncherActivity.this;
                    LaunchData currentLaunchData = activity.launchData;
                    // The response is stored only if launchData is still a public link. A
                    // logged-in user then goes to the main page, where the launch data travels in
                    // its extras. Otherwise FileOpener opens the link directly.
                    if (currentLaunchData instanceof PublicLinkLaunchData){
                        ((PublicLinkLaunchData) currentLaunchData).data = publicLinkData;
                        if (isLoggedIn)
                        {
                            activity.continueToNextActivity(false,false);
                        } else {
                            fileOpener.openPublicLink(publicLinkData, activity);
                        }

                    }

                    // Finishes even when launchData changed to another type in the meantime.
                    A360LauncherActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // The downloader messenger is re-bound to this activity before super.onResume, so state
        // callbacks reach the current instance.
        if (downloader != null) {
            ((MessengerService) downloader).bindContext(this);
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        if (downloader != null) {
            MessengerService messengerService = (MessengerService) downloader;
        }
        super.onStop();
    }

    @Override
    public void onStateChanged(int newState) {
        String s = "onDownloadStateChanged = " + newState + " > " + getString(ExpansionFiles.getStatusStringRes(newState));

        Map<String, String> params = new ArrayMap<String, String>();
        switch(newState) {
            case ExpansionFiles.STATE_COMPLETED: {
                params.put(getString(R.string.analytics_key_status), getString(R.string.analytics_value_status_success));
                break;
            }

            case ExpansionFiles.STATE_FAILED:
            case ExpansionFiles.STATE_FAILED_UNLICENSED:
            case ExpansionFiles.STATE_FAILED_FETCHING_URL:
            case ExpansionFiles.STATE_FAILED_SDCARD_FULL:
            case ExpansionFiles.STATE_FAILED_CANCELED: {
                params.put(getString(R.string.analytics_key_status), getString(R.string.analytics_value_status_failure));
                params.put(getString(R.string.analytics_key_error_code), String.valueOf(newState));
                break;
            }

            default:
                return;
        }

        Analytics.dispatchEvent(this, Analytics.Severity.DEBUG, getString(R.string.analytics_event_name_download_expansion_pack_manually), false, params);
    }

    @Override
    public void onProgress(DownloadProgressInfo progress) {
        String msg = "DownloadProgressInfo = " + progress;
    }

    /**
     * continueToNextActivity calls this for upload launches in place of opening the main page. It
     * is public and not final, so a subclass can supply the behavior.
     */
    public void onUploadFileReady() {

    }

    /**
     * The intent must be non-null. URI query parameters are checked in this order: file, public,
     * hub, viewer, then an ACTION_VIEW with a path (upload), then url (external link). Without URI
     * data, the downloaded-file extras need both the entity and the hub id, and ACTION_SEND with a
     * stream means upload. If nothing matches, launchData is left as it was.
     */
    public final void handleLaunchIntent(Intent intent) {
        if (intent.getData() != null) {
            Uri data = intent.getData();
            String publicId = data.getQueryParameter("public");
            String viewerId = data.getQueryParameter("viewer");
            String isProtected = data.getQueryParameter("protected");
            // Only the exact value "1" marks a link as protected; "true" or "yes" does not.
            boolean isProtectedLink = "1".equals(isProtected);
            String url = data.getQueryParameter("url");
            String hubId = data.getQueryParameter("hub");
            String fileId = data.getQueryParameter("file");
            String path = data.getPath();
            try {
                if (!TextUtils.isEmpty(hubId)) {
                    // The hub id is form-encoded before any launch data is built, so file and
                    // public-link data get the encoded value. For example, "a b" becomes "a+b".
                    hubId = URLEncoder.encode(hubId, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(fileId)) {
                String msg = "Launched with File link : " + fileId;
                launchData = new FileLaunchData(fileId, hubId, FileLaunchData.FileLaunchSource.UrlScheme, FileLaunchData.FileLaunchReason.Link);
            } else if (!TextUtils.isEmpty(publicId)) {
                String msg = "Sent public link : " + publicId + " At Hub : "
                        + hubId + " Is protected : " + isProtectedLink;
                launchData = new PublicLinkLaunchData(hubId, publicId, isProtectedLink);
            } else if (!TextUtils.isEmpty(hubId)) {
                String msg = "Launched with HubId : " + hubId;
                launchData = new HubLaunchData(hubId);
            } else if (!TextUtils.isEmpty(viewerId)) {
                String msg = "Launched public viewer : " + viewerId;
                launchData = new PublicViewerLaunchData(viewerId);
            } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW) && !TextUtils.isEmpty(path)) {
                launchData = new UploadFileLaunchData();
            } else if (!TextUtils.isEmpty(url)) {
                launchData = new ExternalLinkLaunchData(url);
            }
        } else if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey(DownloadFileService.downloadedFileEntityExtra)
                    && bundle.containsKey(DownloadFileService.downloadedHubIdExtra)) {
                FileEntity fileEntity = (FileEntity) intent.getSerializableExtra(DownloadFileService.downloadedFileEntityExtra);
                String hubId = intent.getStringExtra(DownloadFileService.downloadedHubIdExtra);
                launchData = new FileLaunchData(fileEntity.id, hubId, FileLaunchData.FileLaunchSource.Intent, FileLaunchData.FileLaunchReason.Link);
            } else if (intent.hasExtra(Intent.EXTRA_STREAM) && Intent.ACTION_SEND.equals(intent.getAction())) {
                launchData = new UploadFileLaunchData();
            }
        }
    }
}
