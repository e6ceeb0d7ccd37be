/*
 * Background service that runs account actions chosen by intent action string: sign-in by password
 * or login URL, sign-in with a directory token, registration, logout, analytics id sync, login URL
 * lookup and token refresh. The static intent creators pack extras under the class-prefixed keys,
 * and doWork reads them back, calls the session's shared network client and answers with a
 * ServiceResult. A successful sign-in follows one order: drop the old session if the email
 * changed, save tokens, optionally update the platform AccountManager, store the account info,
 * sync analytics, then load hubs. Session and client come from the SessionManager singleton in
 * onCreate, so doWork relies on onCreate having run first.
 */
package com.evrinex.sdk.controller.service.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.controller.service.users.HubService;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.NovaActions.NovaActionsEnum;
import com.evrinex.sdk.model.entities.NovaActions.NovaSingleAction;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.requests.RegisterRequest;
import com.evrinex.sdk.model.responses.AccountInfo;
import com.evrinex.sdk.model.responses.AnalyticsResponse;
import com.evrinex.sdk.model.responses.LoginUrlResponse;
import com.evrinex.sdk.model.responses.SingleHubResponse;

import app.account.AppHelper;
import app.download.analytics.Analytics;
import app.service.BaseService;
import app.service.ServiceResult;
import com.evrinex.bim360team.R;
import app.res.SessionManager;
import a360.network.A360NetworkClient;
import app.ui.validation.InputValidator;
import app.ui.validation.MultiFieldValidator;

import java.util.Map;

/**
 * The service to set all authentication/registration actions.
 */
public class AccountService extends BaseService {

    /**
     * Login progress step.
     */
    public enum LoginStep {
        /**
         * Receivers of the progress broadcast get stepValue as an int extra (1 or 2), not the enum
         * constant, so these numbers are the contract with listeners.
         */
        GetHubs(1),
        CreateFirstProject(2);
        public final int stepValue;
        LoginStep(final int stepValue) {
            this.stepValue = stepValue;
        }

    }

    /**
     * Every extra, result and broadcast key starts with the fully qualified class name plus a dot,
     * e.g. "com.evrinex.sdk.controller.service.account.AccountService.INTENT_LOGIN_TOKEN", so
     * keys can't clash with other services' extras. Moving or renaming the class changes every
     * key.
     */
    public final static String keyPrefix = AccountService.class.getName() + ".";

    /**
     * Registration fields, written by createRegisterIntent from the validator and read only by the
     * register branch of doWork.
     */
    public final static String registerFirstNameKey = keyPrefix + "INTENT_REGISTER_FIRST_NAME";
    public final static String registerLastNameKey = keyPrefix + "INTENT_REGISTER_LAST_NAME";
    public final static String registerEmailKey = keyPrefix + "INTENT_REGISTER_EMAIL";
    public final static String registerUserNameKey = keyPrefix + "INTENT_REGISTER_USER_NAME";
    public final static String registerPasswordKey = keyPrefix + "INTENT_REGISTER_PASSWORD";

    /**
     * Written by createLoginIntent from the InputValidator's title, label and text. A non-null
     * login URL makes the login branch ignore username and password.
     */
    public final static String loginNovaUrlKey = keyPrefix + "INTENT_LOGIN_NOVA_LOGIN_URL";
    public final static String loginUsernameKey = keyPrefix + "INTENT_LOGIN_USERNAME";
    public final static String loginTokenKey = keyPrefix + "INTENT_LOGIN_TOKEN";
    public final static String loginPasswordKey = keyPrefix + "INTENT_LOGIN_PASSWORD";

    /**
     * createRegisterIntent always sets the AccountManager flag to true. An absent hubs-list flag
     * reads as false, which sends fetchHubs down the fixed-id hub path.
     */
    public final static String usingAccountManagerKey = keyPrefix + "INTENT_USING_ACCOUNT_MANAGER";
    public final static String processHubsListKey = keyPrefix + "INTENT_TO_PROCESS_HUBS_LIST";

    /**
     * Action of the local progress broadcast sent by sendLoginProgress; the register branch is its
     * only sender here.
     */
    public final static String registrationSuccessfulAction = keyPrefix + "BROADCAST_REGISTRATION_SUCCESSFUL";


    public final static String hubCreatedKey = keyPrefix + "RESPONSE_IS_HUB_CREATED";
    /**
     * Set to true, together with the login response, in the bundle that a fully successful
     * registration returns.
     */
    public final static String accountAddedKey = keyPrefix + "RESPONSE_IS_ACCOUNT_ADDED_SUCCESSFULLY";

    /**
     * The URL and request token come from the getLoginUrl branch.
     */
    public final static String loginResponseKey = keyPrefix + "RESPONSE_LOGIN";
    public final static String loginUrlResponseKey = keyPrefix + "RESPONSE_LOGIN_URL";
    public final static String loginRequestTokenKey = keyPrefix + "RESPONSE_LOGIN_REQUEST_TOKEN";

    /**
     * Application's session manager
     */
    public SessionManager session;
    /**
     * The API client to set API requests.
     */
    public A360NetworkClient apiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must follow super.onCreate, and must run before any doWork call, which dereferences both
        // fields.
        session = SessionManager.getInstance();
        apiClient = session.apiClient;
    }

    public AccountService() {
        super(AccountService.class.getSimpleName());
    }

    @Override
    public ServiceResult doWork(String action, Bundle extras) {
        ServiceResult res = null;

        // Absent key reads as true. Login intents always set it, but register intents never do, so
        // registration always fetches hubs with fusionApp true.
        Boolean fusionApp = extras.getBoolean("IS_FUSION_APP", true); // fallback to true

        if (actionEqual(R.string.Action_AccountService_login, action)) {
            String novaLoginUrl = extras.getString(loginNovaUrlKey);

            String username = extras.getString(loginUsernameKey);
            String password = extras.getString(loginPasswordKey);

            // createLoginIntent puts input.title under the URL key, so a null title means username
            // and password sign-in, and any non-null title means sign-in from the URL.
            AccountInfo response = (novaLoginUrl != null) ?
                    apiClient.getAccountInfo(novaLoginUrl) : apiClient.login(username, password);

            if (response != null && response.isSuccess()) {

                // Must run before setAccountInfo, because it compares the new email with the
                // account info the session still holds.
                switchAccountIfChanged(response);
                session.saveTokens(response);

                // Needs API 23 or later and only the presence of the key; a false value still
                // enters here. createLoginIntent alone never sets it, so plain logins skip
                // AccountManager.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && extras.containsKey("ARG_IS_ADDING_NEW_ACCOUNT")) {
                    // A URL login has no password, so the fixed literal is stored in its place;
                    // otherwise the password is RSA-encrypted by AppHelper before storing.
                    String packedPwd = password != null ? AppHelper.rsaEncrypt(password) : "dummypwd"; // fallback is dummy pwd
                    // True adds a new account. False updates the password of the account built
                    // from the response email, which the code takes as already existing.
                    if (extras.getBoolean("ARG_IS_ADDING_NEW_ACCOUNT", false)) {
                        AppHelper.addAccount(getApplicationContext(), session, response.userInfo.email, packedPwd);
                    } else {
                        Context applicationContext = getApplicationContext();
                        Account account = AppHelper.createAccountFromName(session, response.userInfo.email);
                        AccountManager.get(applicationContext).setPassword(account, packedPwd);
                    }
                    AppHelper.setAuthToken(getApplicationContext(), session, response.userInfo.email, response.getUserTokenWithPrefix());
                }

                session.setAccountInfo(response);
                syncAnalytics(apiClient, this);

                // An absent hubs-list flag gives false, so the hub is set locally with a fixed id
                // and no network call is made.
                res = fetchHubs(extras.getBoolean(processHubsListKey), fusionApp);

            } else if (response != null && response.error != null) {
                // A response that failed with an error object keeps its code and user-facing
                // message. A null response, or one with no error, gets the general error.
                res = new ServiceResult(response.error.code, response.getErrorToUser());
            } else {
                res = ServiceResult.generalError();
            }
        } else if (actionEqual(R.string.Action_AccountService_activeDirectoryLogin, action)) {

            // directory-token sign-in
            String token = extras.getString(loginTokenKey);
            // Absent key reads as false.
            boolean driveApp = extras.getBoolean("INTENT_IS_DRIVE_APP");

            // Uses the login action from the account info already in the session, so the session
            // must hold account info, as after a login-URL sign-in.
            NovaSingleAction loginAction = session.getAccountInfo().getAction(NovaActionsEnum.login);
            AccountInfo response = apiClient.loginActiveDirectory(loginAction, token);

            if (response != null && response.isSuccess()) {

                switchAccountIfChanged(response);
                session.saveTokens(response);

                Bundle bundle = new Bundle();
                bundle.putSerializable(loginResponseKey, response);

                session.setAccountInfo(response);
                syncAnalytics(apiClient, this);

                // If no account exists in AccountManager, then add the account.
                if (!AppHelper.isAccountExists(getApplicationContext(), session,
                        AppHelper.createAccountFromName(session, response.userInfo.email)))
                {
                    AppHelper.addAccount(getApplicationContext(), session, response.userInfo.email, null);
                    AppHelper.setAuthToken(getApplicationContext(), session, response.userInfo.email, response.getUserTokenWithPrefix());
                }

                // Always asks for only the default hub, whatever the hubs-list flag says.
                res = HubService.fetchHubs(apiClient, this.getContentResolver(), session, HubService.HubListMode.OnlyDefaultHub, fusionApp);

                // Runs after the hub fetch whether the fetch succeeded or not.
                apiClient.refreshDrivePreference(driveApp);
            } else {
                res = new ServiceResult(response);
            }
        } else if (actionEqual(R.string.Action_AccountService_register, action)) {

            String firstName = extras.getString(registerFirstNameKey);
            String lastName = extras.getString(registerLastNameKey);
            String email = extras.getString(registerEmailKey);
            String password = extras.getString(registerPasswordKey);
            String userName = extras.getString(registerUserNameKey);
            boolean driveApp = extras.getBoolean("INTENT_IS_DRIVE_APP");
            boolean shouldCreateFirstProject = extras.getBoolean("INTENT_SHOULD_CREATE_FIRST_PROJECT");

            // The server gets the client-encoded password, while AccountManager gets the raw
            // password RSA-encrypted, so the two stored forms differ.
            String encodedPassword = apiClient.encodePassword(password);
            RegisterRequest request = new RegisterRequest(userName, encodedPassword, firstName,
                    lastName, email);
            AccountInfo response = (AccountInfo) apiClient.sendRequest(R.string.api_register, request,
                    AccountInfo.class, apiClient.getBasicHeaders());

            apiClient.session.saveTokens(response);

            if (response != null && response.isSuccess()) {

                if (extras.getBoolean(usingAccountManagerKey)) {
                    String packedPwd = AppHelper.rsaEncrypt(password);
                    AppHelper.addAccount(getApplicationContext(), session, email, packedPwd);
                    AppHelper.setAuthToken(getApplicationContext(), session, email, response.getUserTokenWithPrefix());
                }

                session.setAccountInfo(response);
                syncAnalytics(apiClient, this);
                // Step 1 goes out before hubs are fetched; step 2 follows only if a first project
                // is created.
                sendLoginProgress(LoginStep.GetHubs);
                res = fetchHubs(extras.getBoolean(processHubsListKey, false), fusionApp);

                if (res.isSuccess()) {

                    // If cannot fetch any hub, try to create default one
                    String loginStep2 = null;
                    // An empty hub list is signalled by the presence of this bundle key. The hub
                    // actions JSON in the same bundle supplies the createHub action used to make a
                    // first hub.
                    if (res.getResultBundle().containsKey("HubServiceBUNDLE_EXTRA_EMPTY_HUBS_LIST")) {

                        String hubActions = res.getResultBundle().getString("HubServiceBUNDLE_EXTRA_HUBS_ACTIONS");

                        NovaActions actions = new NovaActions(hubActions);
                        NovaSingleAction createHubAction = actions.getActionByActionName(NovaActionsEnum.createHub);

                        SingleHubResponse resHub = HubService.fetchSingleHub(apiClient, this.getContentResolver(), session, createHubAction);

                        // In case failed to create the hub, delete the account and report an error
                        if (resHub == null || !resHub.isSuccess()) {
                            // Removes every account of the configured account type, not only the
                            // one just added, then marks the result so callers can tell this
                            // failure apart.
                            Account[] accounts = AccountManager.get(this).getAccountsByType(session.config.accountType);
                            for (Account account : accounts) {
                                AccountManager.get(this).removeAccount(account, null, null);
                            }
                            loginStep2 = "Failed to create first hub";
                            res = new ServiceResult(ErrorEnum.FailedToCreateFirstHub.getErrorCode(), loginStep2);
                            res.getResultBundle().putBoolean("HubServiceBUNDLE_EXTRA_ACCOUNT_CREATION_FAILED_ON_CREATE_FIRST_HUB", true);
                        } else {
                            if (shouldCreateFirstProject) {
                                sendLoginProgress(LoginStep.CreateFirstProject);
                                // The project name comes from formatting the resource string with
                                // the first name. The project response does not change res, and
                                // the analytics event below is logged whatever its outcome.
                                BaseResponse projectResponse = apiClient.createProject(resHub.hubEntity.getAction(NovaActionsEnum.createProject), String.format(getString(R.string.create_first_project_name), firstName));
                                if (projectResponse != null) {
                                    projectResponse.isSuccess();
                                }
                                Map<String, String> params = new ArrayMap<>();
                                params.put(getString(R.string.analytics_key_type),
                                        getString(R.string.analytics_value_type_auto));
                                params.put(getString(R.string.analytics_key_source),
                                        getString(R.string.analytics_value_source_sign_up));
                                Analytics.logEvent(this, Analytics.Severity.INFO,
                                        R.string.analytics_event_name_create_new_project, params);
                            }
                            res = new ServiceResult(resHub);
                        }
                    }

                    // Reached whenever the hub fetch succeeded, including after a failed first-hub
                    // creation.
                    apiClient.refreshDrivePreference(driveApp);
                    // On success the hub result is replaced by a new bundle with only the
                    // account-added flag and the login response, so hub bundle keys are not passed
                    // on.
                    if (res.isSuccess()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(accountAddedKey, true);
                        bundle.putSerializable(loginResponseKey, response);
                        res = new ServiceResult(bundle);
                    }
                }
            } else {
                // A failed registration returns a result built from the response itself.
                res = new ServiceResult(response);
            }
        } else if (actionEqual(R.string.Action_AccountService_logout, action)) {
            // The server logout response is not checked; the result depends only on whether the
            // local session could be cleared.
            BaseResponse response = apiClient.performAction(
                    apiClient.session.getAccountInfo().getAction(NovaActionsEnum.logout),
                    BaseResponse.class, apiClient.getAuthHeaders());
            if (clearSession(true)) {
                res = ServiceResult.empty();
            } else {
                res = ServiceResult.generalError();
            }
        } else if (actionEqual(R.string.Action_AccountService_getAnalyticsId, action)) {
            // No result is built here, so this action always ends in the general error return
            // below.
            syncAnalytics(apiClient, this);
        } else if (actionEqual(R.string.Action_AccountService_getLoginUrl, action)) {
            // Sends an empty bundle with basic, unauthenticated headers and returns the login URL
            // and its request token.
            LoginUrlResponse response = (LoginUrlResponse) apiClient.requestUrl(
                    apiClient.context.getString(R.string.api_login_url), new Bundle(),
                    LoginUrlResponse.class, apiClient.getBasicHeaders());
            if (response != null && response.isSuccess()) {
                Bundle bundle = new Bundle();
                bundle.putString(loginUrlResponseKey, response.url);
                bundle.putString(loginRequestTokenKey, response.requestToken);

                res = new ServiceResult(bundle);
            } else {
                res = ServiceResult.generalError();
            }
        } else if (actionEqual(R.string.Action_AccountService_refresh, action)) {
            // Only calls the server when the OAuth2 token has expired. Otherwise it answers with
            // an empty bundle.
            if (session.isOAuth2Expired()) {
                BaseResponse loginToken = apiClient.refreshToken();
                res = new ServiceResult(loginToken);
            } else {
                res = new ServiceResult(new Bundle());
            }
        }

        if (res != null) {
            return res;
        }

        return ServiceResult.generalError();
    }


    /**
     * Collect and send analytics info
     *
     * @param apiClient API client
     * @param context   service context
     */
    public static void syncAnalytics(A360NetworkClient apiClient, final Context context) {
        SessionManager session = SessionManager.getInstance();
        if (TextUtils.isEmpty(session.getAnalyticsId())) {
            AnalyticsResponse response = apiClient.performAction(
                    apiClient.session.getAccountInfo().getAction(NovaActionsEnum.getAnalyticsId),
                    AnalyticsResponse.class, apiClient.getAuthHeaders());
            if (response != null && response.isSuccess()) {
                String analyticsId = response.analyticsId;
                session.preferences.putString(session.context, R.string.pref_analytics_id, analyticsId);
                session.analyticsId = analyticsId;
                Analytics.logScreen(context, response.analyticsId);
            }

            // check if the user is an employee
            if (session.getAccountInfo() != null && !TextUtils.isEmpty(session.getAccountInfo().userInfo.email)
                    && session.getAccountInfo().userInfo.email.endsWith("@company.example")) {
                Analytics.setUserProperty(context,
                        context.getString(R.string.analytics_key_user_property_employee), context.getString(R.string.analytics_value_yes));
            }
        }
    }

    /**
     * Sent with LocalBroadcastManager, so only receivers registered in this app's process get it.
     */
    public final void sendLoginProgress(final LoginStep loginProgressStep) {
        Intent intent = new Intent(registrationSuccessfulAction);
        intent.putExtra("INTENT_EXTRA_LOGIN_PROGRESS_STEP", loginProgressStep.stepValue);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * With processHubsList true, a failed fetch clears the session without clearing cached
     * contracts, and a successful one loads the default hub. With false, no request is made and
     * the session gets a new hub with a fixed id, returned as an empty result.
     */
    public final ServiceResult fetchHubs(boolean processHubsList, boolean fusionApp) {
        ServiceResult res;
        if (processHubsList) { // collect updated hubs list
            res = HubService.fetchBasicHubs(apiClient, this.getContentResolver(), session, fusionApp);

            if (!res.isSuccess()) { // force logout to clean up resources
                clearSession(false);
            } else {
                session.loadDefaultHub();
            }
        } else { // set a placeholder hub
            HubEntity hub = new HubEntity();
            hub.id = "DUMMY_HUB_ID";
            session.setHub(hub);

            res = ServiceResult.empty();
        }

        return res;
    }

    /**
     * Be sure to logout from current session if user signed in with another email.
     */
    public final void switchAccountIfChanged(AccountInfo data) {
        // An empty session, or any email that differs under case-sensitive equals, clears the
        // session and its cached contracts before the new login is stored.
        if (session.getAccountInfo() == null || !data.userInfo.email.equals(session.getAccountInfo().userInfo.email)) {
            // user account is changed
            // clean up current session
            clearSession(true);
        }
    }

    /**
     * Returns false if either exception is thrown. If clearing the cached contracts throws, the
     * session data is not cleared. The analytics screen is reset to null before anything else.
     */
    public final boolean clearSession(boolean isApiSuccess) {
        boolean success = false;
        try {
            Analytics.logScreen(this, null);
            // With isApiSuccess false, cached contracts are left alone and success is true before
            // logout runs. success is set before logout, so if only logout throws, the earlier
            // value is returned.
            success = isApiSuccess ? session.clearCachedContracts() : true;
            session.logout();
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
        return success;
    }

    /*
 * Intent creators
 */

    /**
     * Creates an intent for initializing the refresh operation.
     *
     * @param context the calling context
     * @return an intent for the given context and the given extras
     */
    public static Intent createRefreshIntent(Context context) {
        // No extras; the refresh branch needs nothing but the session.
        String action = getAction(context, R.string.Action_AccountService_refresh, AccountService.class);

        return new Intent(action);
    }

    /**
     * Creates an intent for initializing the logout operation.
     *
     * @param context the calling context
     * @return an intent for the given context and the given extras
     */
    public static Intent createLogoutIntent(Context context) {
        String action = getAction(context, R.string.Action_AccountService_logout, AccountService.class);

        return new Intent(action);
    }

    /**
     * Creates an intent for initializing the register operation.
     *
     * @param context       the calling context
     * @param validation    the validation information
     * @param isDrivingApp  whether or not to fetch the hubs list
     * @param processProfile whether or not to create the first project
     * @param driveApp      True if it's drive app
     * @return an intent for the given context and the given extras
     */
    public static Intent createRegisterIntent(Context context, MultiFieldValidator validation,
                                              boolean isDrivingApp, boolean processProfile, boolean driveApp) {

        // Throws IllegalArgumentException on invalid input, so callers must validate first.
        if (!validation.isValid()) {
            throw new IllegalArgumentException("Input validation failed");
        }

        String action = getAction(context, R.string.Action_AccountService_register,
                AccountService.class);

        Intent intent = new Intent(action);

        intent.putExtra(AccountService.registerFirstNameKey, validation.firstName);
        intent.putExtra(AccountService.registerLastNameKey, validation.lastName);
        intent.putExtra(AccountService.registerEmailKey, validation.email);
        intent.putExtra(AccountService.registerPasswordKey, validation.password);
        intent.putExtra(AccountService.registerUserNameKey, validation.userName);
        intent.putExtra("INTENT_SHOULD_CREATE_FIRST_PROJECT", processProfile);
        intent.putExtra("INTENT_IS_DRIVE_APP", driveApp);
        // The hubs flag is only put when true; when absent the service reads false and sets the
        // fixed-id hub. IS_FUSION_APP is never put, so the service uses its default of true.
        intent.putExtra(AccountService.usingAccountManagerKey, true);

        if (isDrivingApp) {
            intent.putExtra(AccountService.processHubsListKey, true);
        }

        return intent;
    }

    /**
     * To create account intent. Hubs list won't be fetched.
     *
     * @param context the context.
     * @param input   the user input.
     * @param isAdding should create account. Valid on Marshmallow and later OS versions.
     *                 Ignored on older OS versions.
     * @return the intent.
     */
    public static Intent createAddAccountIntent(final Context context,
                                                final InputValidator input,
                                                final boolean isAdding) {
        if (!input.isValid()) {
            throw new IllegalArgumentException("Input validation failed");
        }

        // Passes true as the fusion flag and sets no hubs-list key, so this login uses the
        // fixed-id hub.
        Intent intent = createLoginIntent(context, input, true);

        intent.putExtra("ARG_IS_ADDING_NEW_ACCOUNT", isAdding);
        return intent;
    }

    /**
     * Creates an intent for initializing the login operation.
     *
     * @param context the calling context
     * @param input   input.
     * @return an intent for the given context and the given extras
     */
    public static Intent createLoginIntent(Context context, InputValidator input, final boolean isFusionApp) {
        String action = getAction(context, R.string.Action_AccountService_login,
                AccountService.class);

        Intent intent = new Intent(action);

        // The validator's title, label and text become login URL, username and password; nothing
        // is validated here.
        intent.putExtra(loginNovaUrlKey, input.title);
        intent.putExtra(loginUsernameKey, input.label);
        intent.putExtra(loginPasswordKey, input.text);
        intent.putExtra("IS_FUSION_APP", isFusionApp);

        return intent;
    }

    /**
     * Creates an intent for initializing the login operation.
     *
     * @param context the calling context
     * @param input   input.
     * @param isDriveApp whether or not this is drive app
     * @return an intent for the given context and the given extras
     */
    public static Intent createLoginWithHubIntent(Context context, InputValidator input, final boolean isAdding, final boolean isDriveApp, final boolean enableFirstProject) {
        // Validation runs only when title is null, so a login-URL intent is never checked.
        if (!(input.title != null) && !input.isValid()) {
            throw new IllegalArgumentException("Input validation failed");
        }

        Intent intent = createLoginIntent(context, input, isDriveApp);
        intent.putExtra("ARG_IS_ADDING_NEW_ACCOUNT",isAdding);
        intent.putExtra(processHubsListKey, true);
        intent.putExtra("INTENT_SHOULD_CREATE_FIRST_PROJECT", enableFirstProject);
        // Writes IS_FUSION_APP again with the same isDriveApp value that createLoginIntent already
        // put.
        intent.putExtra("IS_FUSION_APP", isDriveApp);

        return intent;
    }

}
