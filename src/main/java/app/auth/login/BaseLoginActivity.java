/*
 * Runs a web-based sign-in or sign-up flow inside a WebView and ends the Activity with a result
 * code. onCreate picks the mode and login URL from saved state or the intent and sends analytics.
 * setupWebView then wipes stored web state, installs a WebViewClient and loads the URL with app
 * authorization headers. When the page redirects to a login or register callback URL, startLogin
 * passes it to AccountService behind a progress dialog; success finishes with RESULT_OK, and an
 * error alert finishes with RESULT_CANCELED once dismissed. loadingDialog, isSignUp and
 * callbackHandled are shared between the WebView callbacks, the progress receiver that onResume
 * registers and onPause unregisters, and the login callbacks.
 */
package app.auth.login;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.Toast;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import app.ui.util.ViewUtils;
import app.base.WebPageActivity;
import app.account.AppHelper;
import app.analytics.AnalyticsTracker;
import app.analytics.AuthMode;
import app.analytics.ProductLine;
import app.download.analytics.Analytics;
import app.prefs.util.config.BaseNetworkClient;
import app.prefs.util.config.NetworkExecutor;
import app.res.SessionManager;
import app.service.ErrorResultCallback;
import app.ui.validation.InputValidator;
import app.download.AppUtils;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.interfaces.ConnectionStatusInterface;
import com.evrinex.sdk.controller.service.account.AccountService;
import com.evrinex.sdk.model.errors.ErrorEnum;

import com.afollestad.materialdialogs.MaterialDialog;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base Class for Activities that handle login.
 * It holds a webview and handles all intermediate steps (loading, callback url parsing...)
 * between user's press of the submit button and the moment the app calls
 * {@link Activity#setResult(int)} and {@link Activity#finish()} when the user
 * successfully log in or cancels
 */
public abstract class BaseLoginActivity extends WebPageActivity implements ConnectionStatusInterface {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate, so a recreated
     * Activity reuses the same URL and mode instead of rebuilding them from the locale and intent.
     */
    private static final String SAVED_INSTANCE_URL = "SAVED_INSTANCE_URL";
    private static final String SAVED_INSTANCE_IS_SIGNUP = "SAVED_INSTANCE_IS_SIGNUP";
    /**
     * Obtained from getWebView() in onCreate and configured by setupWebView; onDestroy destroys it
     * and sets it to null.
     */
    public WebView loginWebView;
    /**
     * Created by startLogin or by the progress receiver. While it is showing, onPageFinished
     * neither re-shows the page nor tracks screens. dismissLoadingDialog clears it only if it was
     * showing.
     */
    public MaterialDialog loadingDialog;
    /**
     * At most one error dialog is kept, because showErrorDialog dismisses the previous one before
     * building a new one.
     */
    public AlertDialog alertDialog;
    /**
     * Present only when the intent carries the accountAuthenticatorResponse extra.
     * reportLoginSuccess answers it once and then sets it to null, so it is never answered twice.
     */
    public AccountAuthenticatorResponse authenticatorResponse;
    /**
     * Selects the register or login URL, the dialog text, the no-connection toast and the
     * analytics events. onPageFinished overwrites it when the user moves between the login and
     * register pages.
     */
    public boolean isSignUp;
    /**
     * Set after the first callback URL is passed to startLogin. onPageStarted and
     * shouldOverrideUrlLoading can both see the same callback URL, and this flag lets only the
     * first one start a login.
     */
    public boolean callbackHandled = false;
    public String loginUrl;

    public int getContentLayout() {
        return 0; //don't use a layout here.
    }

    public boolean shouldKeepScreenOn() {
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stopWebView();
        reloadPage();
        loginWebView = getWebView();

        // On recreation the saved URL and mode are reused. On a fresh start the mode comes from
        // the intent extra (false when absent), and the URL is built from the device language.
        if (savedInstanceState != null) {
            loginUrl = savedInstanceState.getString(SAVED_INSTANCE_URL);
            isSignUp = savedInstanceState.getBoolean(SAVED_INSTANCE_IS_SIGNUP);
        } else {

            if (getIntent() != null) {
                if (getIntent().hasExtra("INTENT_EXTRA_START_AS_SIGNUP")) {
                    isSignUp = getIntent().getBooleanExtra("INTENT_EXTRA_START_AS_SIGNUP", false);
                }
            }

            // Any language not listed below keeps "en"; for example, a Dutch locale ("nl")
            // produces the English page.
            String language = "en";

            // getLanguage() returns only the language part of the locale, so for a German device
            // it returns "de", and each listed code is used unchanged.
            switch (Locale.getDefault().getLanguage().toLowerCase()) {
                case "en":
                case "de":
                case "es":
                case "fr":
                case "it":
                case "ja":
                case "ko":
                case "pt":
                case "ru":
                case "tr":
                    language = Locale.getDefault().getLanguage().toLowerCase();
                    break;
                case "zh-cn":
                case "zh-rCN":
                    language = "zh_cn";
                    break;
                // Plain "zh" is sent as zh_cn for Simplified Chinese (Hans script or China), otherwise zh_tw.
                case "zh":
                    language = ("Hans".equals(Locale.getDefault().getScript())
                                || "CN".equals(Locale.getDefault().getCountry())) ? "zh_cn" : "zh_tw";
                    break;
            }

            // The chosen template string is formatted with the language code and appended to
            // BaseNetworkClient.baseUrl. For example, German sign-in formats the login template
            // with "de".
            loginUrl = BaseNetworkClient.baseUrl +
                       String.format(getString(isSignUp?R.string.api_register_web:R.string.api_login_web), language);
        }

        // Read on every creation, including after recreation. onRequestContinued tells
        // AccountManager that this UI is still handling the request.
        authenticatorResponse = getIntent().getParcelableExtra("accountAuthenticatorResponse");
        if (authenticatorResponse != null) {
            authenticatorResponse.onRequestContinued();
        }

        // Passes this Activity as the listener for the connection callbacks onSlowConnection,
        // onNoConnection and onConnectionOK below.
        registerConnectionReceiver(this);

        // Sits outside the savedInstanceState branch, so this screen event is sent again whenever
        // the Activity is recreated in sign-in mode.
        if (!isSignUp) {
            // Track SignIn screen
            ArrayMap<String, String> eventParams = new ArrayMap<>();
            eventParams.put(getString(R.string.analytics_key_login_type), getString(R.string.analytics_value_login_type_web));
            eventParams.put(getString(R.string.analytics_key_source), getString(R.string.analytics_value_source_welcome));

            Analytics.dispatchEvent(BaseLoginActivity.this,
                                    Analytics.Severity.INFO,
                                    getString(R.string.analytics_event_name_screen_sign_in),
                                    false,
                                    eventParams);
        }

        // Both button events carry the onboarding slide number and a last-slide flag from the
        // intent extras, defaulting to 0 and false when the intent has no extras.
        if (isSignUp) {
            int slideNumber = 0;
            boolean isLastSlide = false;
            if (getIntent().getExtras() != null) {
                slideNumber = getIntent().getExtras().getInt("INTENT_EXTRA_SLIDE_NUMBER", 0);
                isLastSlide = getIntent().getExtras().getBoolean("INTENT_EXTRA_IS_LAST_SLIDE", false);
            }
            ViewUtils.sendSignUpButtonEvent(BaseLoginActivity.this, -1, slideNumber, isLastSlide, R.string.analytics_value_login_type_web);
        } else {
            int slideNumber = 0;
            boolean isLastSlide = false;
            if (getIntent().getExtras() != null) {
                slideNumber = getIntent().getExtras().getInt("INTENT_EXTRA_SLIDE_NUMBER", 0);
                isLastSlide = getIntent().getExtras().getBoolean("INTENT_EXTRA_IS_LAST_SLIDE", false);
            }
            ViewUtils.sendSignInButtonEvent(BaseLoginActivity.this, slideNumber, isLastSlide, R.string.analytics_value_login_type_web);
        }//endif

        // Must run after loginWebView is assigned above, because resetWebView clears and configures
        // that instance.
        setupWebView();
    }

    @Override
    public void onDestroy() {
        // Guarded because loginWebView is set to null after destroy.
        if (loginWebView != null) {
            loginWebView.clearHistory();
            loginWebView.clearCache(true);
            // Loads a blank page before destroy so the login page stops running. loginWebView is then
            // set to null, so this block runs only once.
            loginWebView.loadUrl("about:blank");
            loginWebView.destroy();
            loginWebView = null;
        }
        // Dismisses a progress dialog that is still showing so it does not outlive the Activity
        // window.
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * Configures the WebView this Activity holds and the WebViewClient that will
     * should be used to handle the login steps.
     */
    public void setupWebView() {

        // resetWebView returns the same loginWebView after clearing cookies, stored credentials,
        // cache and history, so no session from an earlier login carries over.
        loginWebView = resetWebView();
        // Override WebViewClient to intercept the login callback redirects and report load errors
        loginWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, final String url) {
                String whatHappened = "onPageFinished " + url;

                // URL matching sets the mode: a login or oauth2 page means sign-in, and the
                // register page means sign-up. Once startLogin has shown its dialog, later page
                // loads leave the hidden WebView and the analytics alone.
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    if (url.contains(getString(R.string.login_page_loaded))
                        || url.contains(getString(R.string.login_page_oauth2))) {
                        isSignUp = false;
                        showLoadedPage();
                        trackScreen(isSignUp);
                    } else if (url.contains(getString(R.string.register_page_loaded))) {
                        isSignUp = true;
                        showLoadedPage();
                        trackScreen(isSignUp);
                    }
                }//endif
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(final WebView view,final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                String whatHappened = "onPageStarted " + url;
                // Only the first callback URL is acted on; a later callback URL is passed through
                // unchanged.
                if (!callbackHandled && (url.contains(getString(R.string.api_login_web_callback))
                                         || url.contains(getString(R.string.api_register_web_callback)))) {
                    startLogin(url);
                    callbackHandled = true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                String whatHappened = "shouldOverrideUrlLoading " + url;
                // For URLs containing "@google.com", the system user agent is applied and the URL
                // is loaded directly into the view.
                if (url.contains("@google.com")) {
                    // check if the user is trying to use a google acc and apply correct user-agent
                    applyUserAgent();
                    view.loadUrl(url);
                    return false;
                } else if (!callbackHandled && (url.contains(getString(R.string.api_login_web_callback))
                           || url.contains(getString(R.string.api_register_web_callback)))) {
                    startLogin(url);
                    callbackHandled = true;
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                String whatHappened = String.format("onReceivedError request = 1$%s Error = 2$%s", request.getUrl(),
                                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M? error.getDescription(): error.toString());
                // Uses the unknown-error code when the real code is unavailable (below API 23 or a
                // null error). With no network, the code becomes the no-network code and an alert
                // is shown. The failure event is sent in every case.
                int errorCode =  ErrorEnum.OnReceivedError_Unknown.getErrorCode();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error != null) {
                    errorCode = error.getErrorCode();
                }
                if (!NetworkExecutor.isNetworkAvailable(getBaseContext())) {
                    errorCode = ErrorEnum.OnReceivedError_NoNetwork.getErrorCode();
                    showErrorDialog(getString(R.string.network_no_internet_connection));
                }
                ViewUtils.sendSignInFailedEvent(getBaseContext(),errorCode, false
                                                , R.string.analytics_value_source_login_screen, R.string.analytics_value_step_webview
                                                , R.string.analytics_value_no,R.string.analytics_value_login_type_web);
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler,
                                                  final String host, final String realm) {
                try {
                    // Clears the WebView's stored HTTP auth credentials, passwords and form data,
                    // then reloads the page. A disk I/O error while clearing is ignored, so the
                    // reload still happens.
                    String whatHappened = String.format("onReceivedHttpAuthRequest =%1$s  Host p %2$s", host, handler.toString());

                    WebViewDatabase.getInstance(getApplicationContext()).clearHttpAuthUsernamePassword();
                    WebViewDatabase.getInstance(getApplicationContext()).clearUsernamePassword();
                    WebViewDatabase.getInstance(getApplicationContext()).clearFormData();
                } catch (SQLiteDiskIOException e) {
                }
                view.reload();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                String whatHappened = "onReceivedHttpError " + request;

                // The response headers are checked for an OAuth problem, which may show a
                // timed-out dialog; a failure event is always sent.
                handleOAuthError(errorResponse.getResponseHeaders());

            }
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                // The failure event carries the SslError primary error, or the ReceivedSslError
                // code when the error is null. handler.cancel() stops the load, and the alert ends
                // the Activity with RESULT_CANCELED.
                int errorCode = ErrorEnum.ReceivedSslError.getErrorCode();
                if (error != null) {
                    errorCode = error.getPrimaryError();
                }
                ViewUtils.sendSignInFailedEvent(getBaseContext(),errorCode, false, R.string.analytics_value_source_login_screen
                                                , R.string.analytics_value_step_webview, R.string.analytics_value_no, R.string.analytics_value_login_type_web);


                Analytics.logError(getBaseContext(),"0",String.format("Login Error URL = %s", error.getUrl()),new Analytics.AnalyticsException(String.format("onReceivedSslError primaryError = %s", error.getPrimaryError())),null);
                handler.cancel();
                showErrorDialog(getString(R.string.error_unknown));
            }
        });

        // X-Timestamp and the Authorization token are built from the same timeStamp value with the
        // GET method, so the header value and the token agree. String.valueOf(0.2) sends "0.2".
        // Only this first request, made through the inherited loadUrlWithHeaders, carries these
        // headers.
        String url = loginUrl;
        HashMap<String, String> headers = new HashMap<String, String>();
        SessionManager sessionManager = SessionManager.getInstance();
        long timeStamp = System.currentTimeMillis();
        headers.put("X-Timestamp", String.valueOf(timeStamp));
        headers.put("X-Authorization-Version", "V3");
        headers.put("Authorization", sessionManager.createAppToken(timeStamp, "GET"));
        headers.put("X-Consumer-Key", sessionManager.config.consumerKey);
        headers.put("X-App-Version", String.valueOf(sessionManager.config.appVersion));
        headers.put("accept_language", sessionManager.config.language);
        headers.put("X-Server-Version", String.valueOf(0.2));
        loadUrlWithHeaders(url, headers);
    }

    public WebView resetWebView() {
        // Turns cookies off and wipes them, clears form data and HTTP auth credentials, and
        // deletes the app's webview.db database. The same sequence runs again after the settings
        // below, this time ending with cookies accepted again for the new login.
        CookieManager.getInstance().setAcceptCookie(false);
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().removeSessionCookies(null);
        try {
            WebViewDatabase.getInstance(BaseLoginActivity.this).clearFormData();
            WebViewDatabase.getInstance(BaseLoginActivity.this).clearHttpAuthUsernamePassword();
        } catch (SQLiteDiskIOException e) {
        }
        // Context.deleteDatabase returns false, without throwing, when no such database exists.
        deleteDatabase("webview.db");
        // Authenticator.setDefault replaces the handler for every java.net connection in the
        // process, not only this WebView, and answers with empty credentials.
        Authenticator.setDefault(new Authenticator() {
            @Override
            public PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication("", "".toCharArray());
            }
        });
        // Requires loginWebView to be non-null already; this method configures the existing view and
        // does not create one.
        loginWebView.clearCache(true);
        loginWebView.clearFormData();
        loginWebView.clearHistory();
        loginWebView.clearMatches();
        loginWebView.clearSslPreferences();
        loginWebView.clearFocus();
        // Enables JavaScript and pinch zoom without the on-screen controls. Turns off caching,
        // geolocation, app cache and form saving, so page data is not kept between logins.
        WebSettings webSettings = loginWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setGeolocationEnabled(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setSaveFormData(false);

        CookieManager.getInstance().setAcceptCookie(false);
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().removeSessionCookies(null);
        CookieManager.getInstance().setAcceptCookie(true);
        try {
            WebViewDatabase.getInstance(BaseLoginActivity.this).clearFormData();
            WebViewDatabase.getInstance(BaseLoginActivity.this).clearHttpAuthUsernamePassword();
        } catch (SQLiteDiskIOException e) {
        }
        deleteDatabase("webview.db");
        Authenticator.setDefault(new Authenticator() {
            @Override
            public PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication("", "".toCharArray());
            }
        });
        return loginWebView;
    }

    /**
     * May be called any number of times. Only a showing dialog is dismissed and cleared; a dialog
     * that exists but is not showing stays referenced.
     */
    public final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The http.agent system property holds the runtime's default user agent. When it is null, the
     * WebView keeps its current user agent.
     */
    public final void applyUserAgent() {
        String newUA = System.getProperty("http.agent");
        if (newUA != null) {
            getWebView().getSettings().setUserAgentString(newUA);
        }
    }

    /**
     * Starts the account login for the callback URL the login page redirected to, showing a
     * progress dialog meanwhile. On success the login is reported and the Activity finishes.
     *
     * @param url the callback URL
     */
    public final void startLogin(String url) {
        // Captured before the dialog is shown; onSuccess passes it with the event parameters to
        // AnalyticsTracker.withElapsedTime.
        final long startTime = System.currentTimeMillis();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // The dialog cannot be cancelled by the user, so it closes only through
        // dismissLoadingDialog or when the Activity finishes.
        builder.content(isSignUp ? getString(R.string.register_booting_your_account) :
                  ViewUtils.getAppNameString(getResources(),R.string.login_to_your_account));
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.progress(true, 0);
        loadingDialog = builder.show();

        // Hidden for the rest of the flow. After a failure only the alert follows, and its OK
        // button finishes the Activity.
        loginWebView.setVisibility(View.GONE);
        boolean isAddingNewAccount = getIntent().getBooleanExtra("ARG_IS_ADDING_NEW_ACCOUNT", false);
        // The callback URL is wrapped in an InputValidator, with every other field null, empty or
        // zero, and passed to AccountService.createLoginWithHubIntent.
        InputValidator inputValidator = new InputValidator(getResources(), url, null, null, null, null, false, 0, null);
        boolean shouldAddSample = application.getPrefs().getBoolean(R.string.should_create_first_project);
        boolean shouldConnect = "BIM360".equals(ProductLine.Fusion.name());

        AppHelper.sendWithCallback(BaseLoginActivity.this, AccountService.createLoginWithHubIntent(BaseLoginActivity.this, inputValidator, isAddingNewAccount, shouldConnect, shouldAddSample),
        new ErrorResultCallback() {
                    @Override
                    public void onSuccess(Bundle data) {
                        // The hub-created flag returned by the service, not isSignUp, decides
                        // whether the auth event reports SIGN_UP or SIGN_IN.
                        boolean isHubCreated = data.getBoolean(AccountService.hubCreatedKey, false);

                        ViewUtils.sendAuthEvent(BaseLoginActivity.this,
                                                R.string.analytics_value_type_manual,
                                                isHubCreated ? AuthMode.SIGN_UP : AuthMode.SIGN_IN,
                                                R.string.analytics_value_source_login_screen,
                                                R.string.analytics_value_login_type_web);

                        if (isHubCreated) {
                            ViewUtils.sendSignUpUserProperty(BaseLoginActivity.this);
                        }

                        // send SignIn/SignUp screen spent time event
                        ArrayMap<String, String> eventParams = new ArrayMap<>();
                        eventParams.put(getString(R.string.analytics_key_login_type), getString(R.string.analytics_value_login_type_web));

                        AnalyticsTracker.withElapsedTime(BaseLoginActivity.this, eventParams, startTime);

                        Analytics.dispatchEvent(BaseLoginActivity.this,
                                                Analytics.Severity.INFO,
                                                getString(R.string.analytics_event_name_time_sign_in),
                                                false,
                                                eventParams);

                        // Answers the authenticator, if any, and finishes the Activity with
                        // RESULT_OK.
                        reportLoginSuccess();
                    }

                    @Override
                    public void onFailureWithResult(int errorCode, String errorMessage, Bundle data) {
                        String whatHappened = "Login Failed " + data;
                        // The failure step defaults to sign-in. It becomes the hub-list step when
                        // the result data contains either of the two hub-creation failure keys.
                        int step = R.string.analytics_value_step_sign_in;
                        if (data != null
                            && (data.containsKey("HubServiceRESPONSE_ACCOUNT_CREATION_FAILED_ON_GET_HUBS")
                                || data.containsKey("HubServiceBUNDLE_EXTRA_ACCOUNT_CREATION_FAILED_ON_CREATE_FIRST_HUB"))) {
                            step = R.string.analytics_value_step_get_hubs_list;
                        }

                        ViewUtils.sendSignInFailedEvent(getBaseContext(),errorCode,false,R.string.analytics_value_source_login_screen,
                                                        step,
                                                        R.string.analytics_value_no,R.string.analytics_value_login_type_web);
                        // The error alert is shown first and the progress dialog is then
                        // dismissed. The alert's OK button finishes with RESULT_CANCELED.
                        showLoginError(errorCode, errorMessage);

                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                    }
                });
    }

    public final void showErrorDialog(final String onScreenMessage) {
        // Replacing the previous dialog keeps a second error from stacking a new alert over an old
        // one.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        // Dismissing through OK cancels the whole login, so every error dialog ends the Activity
        // with RESULT_CANCELED.
        alertDialog = AppUtils.buildAlertDialog(this, null, onScreenMessage, getString(android.R.string.ok),
                                                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        finishWithResult(RESULT_CANCELED);
                    }
                });
        alertDialog.show();
    }

    public void showLoginError(int errorCode, String message) {
        // findByCode can return null for an unrecognised code, which falls through to the generic
        // message. A code that maps to InvalidFirstLastName instead shows the caller's message.
        ErrorEnum errorEnum = ErrorEnum.findByCode(errorCode);
        // only two error kinds show their own message, all others a generic one
        if (errorEnum != null) {
            if (errorEnum == ErrorEnum.UnavailableAutodeskId || errorEnum == ErrorEnum.InvalidFirstLastName) {
                showErrorDialog(message);
                return;
            }
        }
        showErrorDialog(getString(R.string.error_unknown));
    }

    /**
     * setResult runs before finish so the caller receives the code; any progress dialog is
     * dismissed on the way out.
     */
    public final void finishWithResult(int result) {
        setResult(result);
        dismissLoadingDialog();
        finish();
    }

    /**
     * Sets the ever-logged-in property on every success. The first-sign-up timestamp, taken from
     * Date.toString() of the current time, is set only while the preference flag is false, and the
     * flag is then set to true.
     */
    public void reportLoginSuccess() {
        // the first step of the onboarding process was successful -> flag that user completed this
        // step or not
        Analytics.setUserProperty(this,
                                  getString(R.string.analytics_key_user_property_ever_logged_in),
                                  getString(R.string.analytics_value_yes));

        // if the first sign up was not yet reported then report it
        if (!networkManager.prefs.getBoolean(R.string.pref_first_signup_reported)) {
            Date date = new Date();
            Analytics.setUserProperty(this,
                                      getString(R.string.analytics_key_user_property_first_sign_up_timestamp),
                                      date.toString());
            networkManager.prefs.putBoolean(R.string.pref_first_signup_reported, true);
        }

        // The authenticator receives the launching intent's extras, or ERROR_CODE_CANCELED when
        // there are none, and is then cleared.
        Bundle extras = getIntent().getExtras();
        if (authenticatorResponse != null) {
            if (extras != null) {
                authenticatorResponse.onResult(extras);
            } else {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            authenticatorResponse = null;
        }
        finishWithResult(RESULT_OK);
    }

    /**
     * Handle an oAuth-related error.
     *
     * @param headers The headers provided by the server.
     */
    public final void handleOAuthError(final Map<String, String> headers) {
        // Starts as ReceivedHttpError for any HTTP error and becomes XOAUTH_PROBLEM when the
        // xoauth_problem header is present. A problem value containing "expired" or "rejected",
        // such as "token_expired", also hides the WebView and shows the timed-out dialog. The
        // failure event is sent in every case.
        int ErrorCode = ErrorEnum.ReceivedHttpError.getErrorCode();
        if (headers != null ) {
            if (headers.containsKey("xoauth_problem")) {
                String problem = headers.get("xoauth_problem");
                if (problem != null && (problem.contains("expired") || problem.contains("rejected"))) {
                    loginWebView.setVisibility(View.GONE);
                    showErrorDialog(getString(R.string.error_login_timed_out));
                }
                ErrorCode =  ErrorEnum.XOAUTH_PROBLEM.getErrorCode();
            }
        }
        ViewUtils.sendSignInFailedEvent(getBaseContext(),ErrorCode, false, R.string.analytics_value_source_login_screen,
                                        R.string.analytics_value_step_webview, R.string.analytics_value_no, R.string.analytics_value_login_type_web);
    }

    @Override
    public void onSlowConnection() {
    }

    @Override
    public void onNoConnection() {
        // The toast text matches the current mode, sign-up or sign-in.
        Toast.makeText(this, isSignUp ? R.string.error_no_internet_sign_up: R.string.error_no_internet_sign_in,
                       Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionOK() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each onResume registers a new receiver, and onPause unregisters it, so registrations
        // stay paired.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
    }

    public BroadcastReceiver progressReceiver;

    @Override
    public void onResume() {
        super.onResume();

        setTitle("");

        // The first broadcast creates the dialog with the booting text whatever its step. Later
        // broadcasts change the text for the GetHubs and CreateFirstProject steps and leave it
        // unchanged for any other step, where a missing extra counts as 0.
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context,final Intent intent) {
                if (loadingDialog == null) {
                    // no loading dialog yet: create it with the first progress message
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(BaseLoginActivity.this);
                    builder.content(R.string.register_booting_your_account);
                    builder.cancelable(false);
                    builder.canceledOnTouchOutside(false);
                    builder.progress(true, 0);
                    loadingDialog = builder.show();
                } else {
                    if (intent != null &&
                        intent.getIntExtra("INTENT_EXTRA_LOGIN_PROGRESS_STEP", 0) == AccountService.LoginStep.GetHubs.stepValue) {
                        loadingDialog.setContent(getString(R.string.register_booting_your_account));
                    } else if (intent != null &&
                               intent.getIntExtra("INTENT_EXTRA_LOGIN_PROGRESS_STEP", 0) == AccountService.LoginStep.CreateFirstProject.stepValue) {
                        loadingDialog.setContent(getString(R.string.login_creating_first_project));
                    }
                }
            }
        };

        // Receives only local broadcasts for AccountService.registrationSuccessfulAction.
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver,
                                                                 new IntentFilter(AccountService.registrationSuccessfulAction));
        // Finishes with RESULT_OK when account info already exists and either the device is below
        // API 23 or an account is found. pickSingleAccount runs whether or not account info
        // exists.
        Account savedAccount = AppHelper.pickSingleAccount(getApplicationContext(), networkManager);
        if (networkManager.getAccountInfo() != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                                        || savedAccount != null)) {
            finishWithResult(RESULT_OK);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves the URL and mode that onCreate restores after recreation.
        outState.putString(SAVED_INSTANCE_URL, loginUrl);
        outState.putBoolean(SAVED_INSTANCE_IS_SIGNUP, isSignUp);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Cancels the whole login instead of going back in the WebView's page history.
        finishWithResult(RESULT_CANCELED);
    }

    /**
     * The parameter alone chooses between the sign-up and sign-in screen events; the isSignUp
     * field is not read here.
     */
    public final void trackScreen(boolean isSignup) {
        ArrayMap<String, String> eventParams = new ArrayMap<>();
        eventParams.put(getString(R.string.analytics_key_login_type), getString(R.string.analytics_value_login_type_web));

        Analytics.dispatchEvent(BaseLoginActivity.this,
                                Analytics.Severity.INFO,
                                getString(isSignup ? R.string.analytics_event_name_screen_sign_up :
                                          R.string.analytics_event_name_screen_sign_in),
                                false,
                                eventParams);

    }
}
