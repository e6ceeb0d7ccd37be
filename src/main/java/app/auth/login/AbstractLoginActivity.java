/*
 * Runs a combined sign-in and sign-up screen whose two forms share one layout and are swapped by
 * setSignUpVisible. onCreate wires the fields, buttons and saved state, and it finishes at once
 * when a signed-in account already exists. A sign-in goes through attemptLogin to an
 * account-service intent whose callback ends in completeLogin or handleLoginError. A sign-up is
 * checked field by field in submitRegistration before a register intent is sent. The
 * loginInProgress and signUpInProgress flags block repeat requests until showButtons clears them.
 * A broadcast receiver registered in onResume updates whichever progress dialog is open.
 */
package app.auth.login;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseA360Activity;
import app.account.AppHelper;
import app.analytics.AnalyticsTracker;
import app.analytics.AuthMode;
import app.analytics.ProductLine;
import app.download.AppUtils;
import app.download.analytics.Analytics;
import app.res.SessionManager;
import app.service.ErrorResultCallback;
import app.ui.validation.InputValidator;
import app.ui.validation.MultiFieldValidator;

import app.ui.util.ViewUtils;
import android.support.v7.app.AlertDialog;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.interfaces.ConnectionStatusInterface;
import com.evrinex.sdk.controller.service.account.AccountService;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity which displays a login screen to the user, offering relevant
 * options as well.
 */
public abstract class AbstractLoginActivity extends BaseA360Activity implements ConnectionStatusInterface {

    /**
     * Uses the runtime class, so an instance of a subclass holds the subclass name, not the name
     * of this abstract class.
     */
    public final String className = this.getClass().getName();

    // UI references.
    public AutoCompleteTextView emailField;
    public EditText passwordField;
    /**
     * onCreate sets this to empty and writes it into the sign-in field; attemptLogin overwrites it
     * with that field's text on every attempt.
     */
    public String email;
    public EditText firstNameField;
    public EditText lastNameField;
    /**
     * Shares the autocomplete adapter of device account addresses with the sign-in email field.
     */
    public AutoCompleteTextView signUpEmailField;
    /**
     * onCreate binds this to the same view as signUpEmailField, so the contact value used by the
     * watchers and by submitRegistration is the sign-up email text.
     */
    public EditText signUpContactField;
    public EditText signUpPasswordField;
    public View signInButton;
    /**
     * Built by attemptLogin and not cancelable by the user, so it closes only through a login
     * callback, onDestroy, or code that dismisses it.
     */
    public MaterialDialog loginProgressDialog;
    /**
     * Built by submitRegistration, or by the progress receiver when no dialog exists at all;
     * onDestroy dismisses it if still showing.
     */
    public MaterialDialog signUpProgressDialog;
    /**
     * A new instance is created and registered in each onResume and unregistered in onPause, so it
     * only runs while the activity is in the foreground.
     */
    public BroadcastReceiver progressReceiver;

    /**
     * Read together with emailAlreadyRegistered to pick the sign-up-alert source for login
     * analytics; onBackPressed clears both.
     */
    public boolean fromSignUpAlert;
    public boolean emailAlreadyRegistered;
    /**
     * Mirrors which form setSignUpVisible last showed; saved in onSaveInstanceState and fed back
     * into setSignUpVisible on restore.
     */
    public boolean signUpShowing = false;
    public boolean credentialsShowing;
    /**
     * When true, onBackPressed leaves the activity instead of returning from sign-up to sign-in,
     * and onCreate skips the sign-in screen analytics event.
     */
    public boolean startAsSignUp;
    /**
     * Set by markRequestInProgress before a request starts; cleared only in showButtons.
     */
    public boolean loginInProgress;
    public boolean signUpInProgress;

    /**
     * Taken from the launching intent and answered at most once, in completeLogin, which then sets
     * it back to null.
     */
    public AccountAuthenticatorResponse accountAuthenticatorResponse = null;

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When true, the credential forms are hidden further down and a greeting for the account
        // already known to networkManager is shown instead.
        boolean isShowTryMeWithoutLogin = getIntent().getBooleanExtra("INTENT_EXTRA_SHOW_TRY_ME_WITHOUT_LOGIN", false);
        // Without the extra, startAsSignUp stays false and the screen opens on the sign-in form.
        if (getIntent() != null && getIntent().hasExtra("INTENT_EXTRA_START_AS_SIGNUP")) {
            startAsSignUp = getIntent().getBooleanExtra("INTENT_EXTRA_START_AS_SIGNUP", false);
        } else {
            startAsSignUp = false;
        }

        new StringBuilder("Starting login activity with ").append(startAsSignUp ? "Signup" : "Login").append(" screen").toString();
        // Leaves at once when the try-me flag is off and either a picked account exists on API 23
        // or later, or the session manager already holds account info. finish() only schedules the
        // close, so the rest of onCreate still runs.
        if (!isShowTryMeWithoutLogin && ( (AppHelper.pickSingleAccount(getApplicationContext(), networkManager) != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        || SessionManager.getInstance().getAccountInfo() != null )) {
            // There is already a valid logged in user account. Get out of this screen so user can
            // continue using the app
            setResult(Activity.RESULT_OK);
            finish();
        }
        AccountAuthenticatorResponse response =
                getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        accountAuthenticatorResponse = response;
        if (accountAuthenticatorResponse != null) {
            // Tells the AccountManager caller that the request is still being handled; the final
            // answer is sent later from completeLogin.
            accountAuthenticatorResponse.onRequestContinued();
        }

        // Set up the login form.
        application = (A360Application) getApplicationContext();
        // In offline mode a non-empty legacy config URL is shown in a debug label; an empty URL
        // leaves the label as the layout has it.
        if(application.isOfflineMode()) {
            String newUrl = application.getLegacyConfigUrl();

            if(!TextUtils.isEmpty(newUrl)) {
                TextView debugServer = findViewById(R.id.application_selected_server_for_debug);
                debugServer.setText(newUrl);
                findViewById(R.id.application_selected_server_for_debug).setVisibility(View.VISIBLE);
            }
        }

        // Passes this activity as the ConnectionStatusInterface whose onConnectionOK,
        // onSlowConnection and onNoConnection methods appear at the end of the class.
        registerConnectionReceiver(this);

        // Hide the credential forms and greet the signed in user
        if (isShowTryMeWithoutLogin) {
            // INVISIBLE rather than GONE keeps the space of the hidden views, so the rest of the
            // layout does not shift.
            findViewById(R.id.sign_in_credentials).setVisibility(View.INVISIBLE);
            findViewById(R.id.sign_up_wrapper).setVisibility(View.INVISIBLE);
            findViewById(R.id.createAccountLable).setVisibility(View.INVISIBLE);
            findViewById(R.id.createAccountBtn).setVisibility(View.INVISIBLE);
            findViewById(R.id.login_forgot_password).setVisibility(View.INVISIBLE);

            UserInfoEntity userInfoEntity = networkManager.getAccountInfo().userInfo;
            if (userInfoEntity != null) {
                String firstName = userInfoEntity.firstName;
                String lastName = userInfoEntity.lastName;
                // Null names become empty strings. For first "Ana" and last null, the greeting is
                // formatted with "Ana" and ""; the greeting is shown unless both names end up
                // empty.
                firstName = (firstName != null) ? firstName : "";
                lastName = (lastName != null) ? lastName : "";

                if (!(TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName))) {
                    TextView textView = findViewById(R.id.welcomeLoggedInUser);
                    textView.setVisibility(View.VISIBLE);
                    String welcomeMessage = getString(R.string.welcome_logged_in_user);
                    welcomeMessage = String.format(welcomeMessage, firstName, lastName);
                    textView.setText(welcomeMessage);
                }
            }
        } else {
            getIntent().getBooleanExtra("INTENT_EXTRA_SHOW_TRY_ME_WITH_LOGIN", false);
        }

        email = "";
        emailField = findViewById(R.id.email);
        emailField.setText(email);

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Collects the device account names that look like email addresses. The HashSet drops
        // duplicates, and its iteration order sets the order of the dropdown.
        Set<String> mail = new HashSet<>();
        Account[] accounts = AccountManager.get(this).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                mail.add(account.name);
            }
        }
        String[] emailAddress = mail.toArray(new String[mail.size()]);
        final ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, emailAddress);
        emailField.setAdapter(autoCompleteAdapter);
        // A tap opens the suggestion list at once, without the user first typing a character.
        emailField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailField.showDropDown();
            }
        });

        ViewGroup signInCredentials = findViewById(R.id.sign_in_credentials);
        ViewGroup signUpCredentials = findViewById(R.id.signUpContainer);
        // The sign-in watchers toggle the enabled state of the sign-in button; the sign-up
        // watchers only recolor the sign-up button.
        attachTextWatchers(signInCredentials, true);
        attachTextWatchers(signUpCredentials, false);

        passwordField = findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id,
                    KeyEvent keyEvent) {
                // Reacts either to an Enter key-down event or to the IME Done action. Returning
                // false when a field is empty lets the keyboard handle the action normally.
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                        || id == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(emailField.getText().toString())
                            && !TextUtils.isEmpty(passwordField.getText().toString())) {
                        attemptLogin();
                        return true;
                    }
                }

                return false;
            }
        });

        signUpEmailField = findViewById(R.id.sign_up_email);
        signUpEmailField.setAdapter(autoCompleteAdapter);
        signUpEmailField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUpEmailField.showDropDown();
            }
        });

        signUpPasswordField = findViewById(R.id.password_sign_up);

        signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same empty-field guard as the keyboard path, so a tap while either field is
                // empty does nothing.
                if (!TextUtils.isEmpty(emailField.getText().toString())
                        && !TextUtils.isEmpty(passwordField.getText()
                        .toString())) {
                    attemptLogin();
                }
            }
        });

        firstNameField = findViewById(R.id.sign_up_name);
        lastNameField = findViewById(R.id.sign_up_sur_name);
        // This reads the same view ID as signUpEmailField, so both fields point to one widget.
        signUpContactField = findViewById(R.id.sign_up_email);

        signUpPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Unlike the sign-in password field, only a hardware Enter key-down submits here;
                // the IME Done action is not handled.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    submitRegistration(AbstractLoginActivity.this);
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.sign_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration(AbstractLoginActivity.this);
            }
        });

        findViewById(R.id.createAccountBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEventNamed(AbstractLoginActivity.this, Analytics.Severity.DEBUG,
                        getString(R.string.sign_up_button_clicked_from_sign_in));
                // Animated switch; setSignUpVisible also sends the sign-up screen event unless
                // emailAlreadyRegistered is set.
                setSignUpVisible(true, true);
            }
        });

        findViewById(R.id.login_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEventNamed(getBaseContext(), Analytics.Severity.DEBUG, getString(R.string.analytics_event_name_auth_forgot_password));
                // The forgot-password page opens in an external viewer only when the application
                // has a non-empty URL for it.
                if (!TextUtils.isEmpty(application.getForgotPasswordUrl())){
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(application.getForgotPasswordUrl()));
                    startActivity(intent);
                }
            }
        });


        // Reset before the restore block, so only a saved true value can mark the credentials as
        // already shown.
        credentialsShowing = false;

        // The five keys checked here are the ones written in onSaveInstanceState. Each is read
        // only if present, so a missing key keeps the default set above. The in-progress flags
        // start cleared, since a request begun before recreation reports to the previous instance.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("INTENT_EXTRA_IS_CREDENTIALS_SHOWING")) {
                credentialsShowing = savedInstanceState.getBoolean("INTENT_EXTRA_IS_CREDENTIALS_SHOWING");
                if (credentialsShowing) {
                    findViewById(R.id.login_credentials).setVisibility(View.VISIBLE);
                }
            }

            if (savedInstanceState.containsKey("INTENT_EXTRA_IS_SIGN_UP_SHOWING")) {
                signUpShowing = savedInstanceState.getBoolean("INTENT_EXTRA_IS_SIGN_UP_SHOWING");
                setSignUpVisible(signUpShowing, false);
            }

            if (savedInstanceState.containsKey("INTENT_EXTRA_START_WITH_SIGN_UP_SCREEN")) {
                startAsSignUp = savedInstanceState.getBoolean("INTENT_EXTRA_START_WITH_SIGN_UP_SCREEN");
            }

            if (savedInstanceState.containsKey("SAVED_INSTANCE_LOGIN_IN_PROGRESS")) {
                loginInProgress = false;
            }

            if (savedInstanceState.containsKey("SAVED_INSTANCE_SIGN_UP_IN_PROGRESS")) {
                signUpInProgress = false;
            }
        }

        final TextView termsLink = findViewById(R.id.terms_link);
        if (termsLink != null) {
            // The terms text is built from a string resource with the app name filled in and is
            // then rendered as HTML.
            termsLink.setText(Html.fromHtml(ViewUtils.getFormattedString(this.getResources(), R.string.sign_up_terms, new int[]{R.string.app_name_param})));
        }
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(application.getTermsOfUseUrl())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(application.getTermsOfUseUrl()));
                    startActivity(intent);
                }
            }
        });

        // Runs on a fresh start, or when the saved state had credentials hidden. On a restore with
        // credentials shown it is skipped, so the visible form comes only from the restored
        // sign-up flag.
        if(!credentialsShowing) {
            credentialsShowing = true;
            if(startAsSignUp) {
                setSignUpVisible(true, false);
            }
            View loginCredentials = findViewById(R.id.login_credentials);
            if(loginCredentials != null) {
                loginCredentials.setVisibility(View.VISIBLE);
            }
        }

        // If we are in offline mode, tell the developer about it
        if(application.isOfflineMode()) {
            Toast.makeText(this, "DEBUG MODE!", Toast.LENGTH_LONG).show();
        }

        // OR-ing the flag into the existing input type keeps the email or name input class from
        // the layout and only turns off keyboard suggestions.
        emailField.setInputType(emailField.getInputType()
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        firstNameField.setInputType(firstNameField.getInputType()
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        lastNameField.setInputType(lastNameField.getInputType()
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        signUpContactField.setInputType(signUpContactField.getInputType()
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Track screen
        if(!startAsSignUp) {
            android.support.v4.util.ArrayMap<String, String> loginParam = new android.support.v4.util.ArrayMap<>();
            loginParam.put(getString(R.string.analytics_key_source), getString(R.string.analytics_value_source_welcome));
            loginParam.put(getString(R.string.analytics_key_login_type), getString(R.string.analytics_value_login_type_native));
            Analytics.dispatchEvent(this, Analytics.Severity.INFO, getString(R.string.analytics_event_name_screen_sign_in), false, loginParam);
        }

        // A resource flag hides sign-up and forgot-password together, leaving only the sign-in
        // form usable.
        if(this.getResources().getBoolean(R.bool.app_hide_sign_up)) {
            findViewById(R.id.createAccountBtn).setVisibility(View.INVISIBLE);
            findViewById(R.id.createAccountLable).setVisibility(View.INVISIBLE);
            findViewById(R.id.login_forgot_password).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume; each resume creates a fresh receiver, so this
        // call always targets the one currently registered.
        android.support.v4.content.LocalBroadcastManager.getInstance(AbstractLoginActivity.this).unregisterReceiver(progressReceiver);

        // Clearing the listeners here means the ones added in onResume do not pile up across pause
        // and resume cycles.
        emailField.setOnFocusChangeListener(null);
        signUpEmailField.setOnFocusChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The email focus listeners are installed only below Android O (API 26); on newer versions
        // the fields get none.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            emailField.setOnFocusChangeListener(new SignInEmailFocusListener(this));
            signUpEmailField.setOnFocusChangeListener(new SignUpEmailFocusListener(this));
        }

        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Uses the login dialog while it is showing and otherwise the sign-up dialog. If
                // the sign-up dialog is null too, a new sign-up dialog is built and the step in
                // the intent is ignored for that broadcast.
                MaterialDialog dialog = loginProgressDialog != null && loginProgressDialog.isShowing() ? loginProgressDialog : signUpProgressDialog;
                if (dialog == null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(AbstractLoginActivity.this);
                    builder.content(R.string.register_booting_your_account);
                    builder.cancelable(false);
                    builder.canceledOnTouchOutside(false);
                    builder.progress(true, 0);
                    signUpProgressDialog = builder.show();
                } else if (intent != null && intent.getIntExtra("INTENT_EXTRA_LOGIN_PROGRESS_STEP", 0) == AccountService.LoginStep.GetHubs.stepValue) {
                    dialog.setContent(getString(R.string.register_booting_your_account));
                } else if (intent != null && intent.getIntExtra("INTENT_EXTRA_LOGIN_PROGRESS_STEP", 0) == AccountService.LoginStep.CreateFirstProject.stepValue) {
                    dialog.setContent(getString(R.string.login_creating_first_project));
                }
            }
        };
        // LocalBroadcastManager only delivers broadcasts sent inside this process for the
        // registration-successful action.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver,
                new IntentFilter(AccountService.registrationSuccessfulAction));

        Account account = AppHelper.pickSingleAccount(getApplicationContext(), networkManager);
        // The finish rule differs from the one in onCreate. Here the network manager must hold
        // account info, and from API 23 on a picked account is also required. This covers a
        // sign-in completed while the activity was paused.
        if ((networkManager.getAccountInfo() != null) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || account != null)) {

            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    /**
     * Shows exactly one of the two form containers and can slide them in. It is called from
     * onCreate, the create-account button, the already-registered dialog and onBackPressed.
     */
    public final void setSignUpVisible(boolean visible, boolean animate) {
        // After the user accepts the already-registered dialog, both the sign-up and sign-in
        // screen events are suppressed until onBackPressed resets the flag.
        if (!emailAlreadyRegistered) {
            final android.support.v4.util.ArrayMap<String, String> loginParam = new android.support.v4.util.ArrayMap<>();
            loginParam.put(getString(R.string.analytics_key_login_type), getString(R.string.analytics_value_login_type_native));
            String analyticsName = visible ? getString(R.string.analytics_event_name_screen_sign_up) : getString(R.string.analytics_event_name_screen_sign_in);
            Analytics.dispatchEvent(this, Analytics.Severity.INFO, analyticsName, false, loginParam);
        }

        signUpShowing = visible;
        Animation slideInBottom = AnimationUtils.loadAnimation(this, R.anim.fast_slide_in_bottom);
        Animation slideInTop = AnimationUtils.loadAnimation(this, R.anim.fast_slide_in_top);

        final View loginWrapper = findViewById(R.id.signInContainer);
        final View signupWrapper = findViewById(R.id.sign_up_wrapper);
        // GONE on the hidden container removes it from the layout, so the visible form takes its
        // place.
        signupWrapper.setVisibility(signUpShowing ? View.VISIBLE : View.GONE);
        loginWrapper.setVisibility(signUpShowing ? View.GONE : View.VISIBLE);
        if (animate) {
            signupWrapper.setAnimation(signUpShowing ? slideInBottom : slideInTop);
            loginWrapper.setAnimation(signUpShowing ? slideInTop : slideInBottom);
        }
        // The cast requires the sign-up wrapper to be a ViewGroup. Each call adds one more watcher
        // to every EditText below it, on top of those added by onCreate.
        ViewGroup signUpCredentials = (ViewGroup) signupWrapper;
        attachTextWatchers(signUpCredentials, false);
    }

    /**
     * Sends the sign-in request through AppHelper.sendWithCallback. It first sets the in-progress
     * flag and opens a blocking progress dialog. The callback reports analytics, then calls
     * completeLogin or handleLoginError, then dismisses the dialog.
     */
    public void attemptLogin() {
        // A login that is already running blocks new attempts until showButtons clears the flag.
        if (loginInProgress) {
            return;
        }

        // Kept for the callback, which reports the time from this tap to a successful sign-in.
        final long startTime = System.currentTimeMillis();
        email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        // An empty password returns without setting the in-progress flag or showing any feedback.
        if (!password.isEmpty()) {
            markRequestInProgress(true);

            // The adding-new-account extra from the launching intent is passed on unchanged to the
            // login intent.
            boolean isAddingNewAccount = getIntent().getBooleanExtra("ARG_IS_ADDING_NEW_ACCOUNT", false);
            InputValidator.LengthRule rule =
                new InputValidator.LengthRule(R.string.error_field_required, R.string.error_invalid_password, R.string.error_invalid_email);
            InputValidator inputValidator =
                    new InputValidator(getResources(), email, password, emailField, passwordField, false, 0, rule);

            AppUtils.hideKeyboard(this);

            // The slide number and last-slide flag default to 0 and false when the intent has no
            // extras.
            int slidePosition = 0;
            boolean lastSlide = false;
            if (getIntent().getExtras() != null) {
                slidePosition = getIntent().getExtras().getInt("INTENT_EXTRA_SLIDE_NUMBER", 0);
                lastSlide = getIntent().getExtras().getBoolean("INTENT_EXTRA_IS_LAST_SLIDE", false);
            }
            //send sign in clicked event
            ViewUtils.sendSignInButtonEvent(this, slidePosition, lastSlide,
                    R.string.analytics_value_login_type_native);

            MaterialDialog.Builder loginDialogBuilder = new MaterialDialog.Builder(this);
            loginDialogBuilder.content(ViewUtils.getAppNameString(getResources(), R.string.login_to_your_account));
            loginDialogBuilder.cancelable(false);
            loginDialogBuilder.canceledOnTouchOutside(false);
            loginDialogBuilder.progress(true, 0);
            // The dialog cannot be cancelled by back or by an outside touch, so it stays up until
            // a callback or onDestroy dismisses it.
            loginProgressDialog = loginDialogBuilder.show();

            boolean isBim360DocsEnabled = application.getPrefs().getBoolean(R.string.should_create_first_project);
            AppHelper.sendWithCallback(
                            this,
                            AccountService.createLoginWithHubIntent
                                    (this,
                                            inputValidator,
                                            isAddingNewAccount,
                                            "BIM360".equals(ProductLine.Fusion.name()),
                                            isBim360DocsEnabled),
                            new ErrorResultCallback() {
                                @Override
                                public void onFailure(int code, String message) {
                                }

                                @Override
                                public void onFailureWithResult(int code, String message, Bundle result) {
                                    // Either hub-failure key in the result marks the failure as a
                                    // get-hubs-list step in analytics; with no key, or a null
                                    // result, it counts as a sign-in step.
                                    boolean getHubFailed = false;
                                    if (result != null) {
                                        getHubFailed = result.containsKey("HubServiceRESPONSE_ACCOUNT_CREATION_FAILED_ON_GET_HUBS") ||
                                                        result.containsKey("HubServiceBUNDLE_EXTRA_ACCOUNT_CREATION_FAILED_ON_CREATE_FIRST_HUB");
                                    }
                                    ViewUtils.sendSignInFailedEvent(getBaseContext(),
                                            code,
                                            false,
                                            fromSignUpAlert || emailAlreadyRegistered ? R.string.analytics_value_source_sign_up_alert : R.string.analytics_value_source_login_screen,
                                            getHubFailed ? R.string.analytics_value_step_get_hubs_list : R.string.analytics_value_step_sign_in,
                                            emailAlreadyRegistered ? R.string.analytics_value_yes : R.string.analytics_value_no,
                                            R.string.analytics_value_login_type_native);

                                    // Called before the dialog is dismissed; handleLoginError
                                    // shows the message and ends in showButtons, which clears the
                                    // in-progress flags.
                                    handleLoginError(code, message);
                                    if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
                                        loginProgressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onSuccess(Bundle result) {
                                    // A result with the hub-created flag set is reported as a
                                    // sign-up and also records the sign-up user property.
                                    boolean isSignUp = result.getBoolean(AccountService.hubCreatedKey, false);
                                    //send sign in success event
                                    ViewUtils.sendAuthEvent(AbstractLoginActivity.this,
                                            R.string.analytics_value_type_manual,
                                            isSignUp ? AuthMode.SIGN_UP : AuthMode.SIGN_IN,
                                            fromSignUpAlert || emailAlreadyRegistered ? R.string.analytics_value_source_sign_up_alert : R.string.analytics_value_source_login_screen,
                                            R.string.analytics_value_login_type_native);
                                    if(isSignUp) {
                                        ViewUtils.sendSignUpUserProperty(AbstractLoginActivity.this);
                                    }

                                    // send login time
                                    android.support.v4.util.ArrayMap<String, String> params = new android.support.v4.util.ArrayMap<>();
                                    params.put(getString(R.string.analytics_key_login_type),
                                            getString(R.string.analytics_value_login_type_native));
                                    // Adds the time elapsed since startTime to params before the
                                    // timing event is sent.
                                    AnalyticsTracker.withElapsedTime(AbstractLoginActivity.this, params, startTime);
                                    Analytics.dispatchEvent(AbstractLoginActivity.this, Analytics.Severity.INFO,
                                            getString(R.string.analytics_event_name_time_sign_in), false, params);

                                    // completeLogin finishes the activity, and the dismiss that
                                    // follows closes the dialog that would otherwise stay on the
                                    // finishing screen.
                                    completeLogin();
                                    if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
                                        loginProgressDialog.dismiss();
                                    }
                                }
                            });

        }
    }

    /**
     * isLogin true marks a login as running and false marks a sign-up as running. Neither branch
     * clears a flag. Both flags are reset only in showButtons.
     */
    public void markRequestInProgress(boolean isLogin) {
        if (isLogin) {
            loginInProgress = true;
        } else {
            signUpInProgress = true;
        }
    }

    /**
     * Maps an error code to a toast and a focus target, and clears the in-progress flags through
     * showButtons. Login errors and sign-up errors both come through here.
     */
    public void handleLoginError(int code, String message) {
        boolean setFocusPassword = false;
        // A code with no matching enum value falls to the generic unknown-error toast.
        ErrorEnum errorEnum = ErrorEnum.findByCode(code);
        if (errorEnum != null) {
            switch (errorEnum) {
                case WrongCredentials:
                    Toast.makeText(this, R.string.error_incorrect_password, Toast.LENGTH_LONG).show();
                    setFocusPassword = true;
                    break;
                case MissingCredentials:
                    Toast.makeText(this, R.string.error_field_required, Toast.LENGTH_LONG).show();
                    setFocusPassword = true;
                    break;
                // Moves focus to the sign-up password field and returns early, so the
                // password-focus step at the end is skipped.
                case InvalidPassword:
                    Toast.makeText(this, R.string.error_invalid_password, Toast.LENGTH_LONG).show();
                    signUpPasswordField.requestFocus();
                    showButtons();
                    return;
                // Both errors show the same dialog. Yes copies the sign-up email into the
                // sign-in field, sets emailAlreadyRegistered and switches back to sign-in without
                // animation. That flag then suppresses screen analytics in setSignUpVisible and
                // makes the next login report the sign-up-alert source.
                case UnavailableAutodeskId:
                case EmailAlreadyRegistered:
                    AlertDialog.Builder builder = new AlertDialog.Builder(AbstractLoginActivity.this);
                    builder.setMessage(R.string.error_email_already_registered);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            emailField.setText(signUpEmailField.getText());
                            emailAlreadyRegistered = true;
                            setSignUpVisible(false, false);
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
                // Shows the message text from the failure callback itself instead of a fixed
                // string resource.
                case InvalidFirstLastName:
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    showButtons();
                    setFocusPassword = true;
                    break;
                // Registration failure and the default case change no focus; the method only ends
                // in showButtons.
                case RegistrationFailed:
                    Toast.makeText(this, R.string.error_registration_failed, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_LONG).show();
                    break;
            }
        } else {
            Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_LONG).show();
        }

        // Wrong or missing credentials move focus to the sign-in password field.
        if (setFocusPassword) {
            passwordField.requestFocus();
        }
        showButtons();
    }

    /**
     * Makes the sign-in and sign-up buttons visible and stops their animations. It is the only
     * method here that clears both in-progress flags, so a new request is possible only after it
     * runs.
     */
    public void showButtons() {
        if (signInButton != null) {
            signInButton.setVisibility(View.VISIBLE);
            if (findViewById(R.id.sign_in_button) != null) {
                findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            }
            signInButton.clearAnimation();
        }
        View signUpButton = findViewById(R.id.sign_up_button);
        if (signUpButton != null) {
            signUpButton.setVisibility(View.VISIBLE);
            signUpButton.clearAnimation();
        }

        loginInProgress = false;
        signUpInProgress = false;
    }

    /**
     * Walks the view tree depth first and adds a watcher to every EditText found, including ones
     * inside nested groups. Each watcher rechecks all the fields of its form on any change.
     */
    public final void attachTextWatchers(ViewGroup parent, final boolean signin) {
        int childCount = parent.getChildCount();
        for(int i = 0; i < childCount; i++) {
            if (parent.getChildAt(i) instanceof EditText) {
                EditText editText = (EditText) parent.getChildAt(i);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        if (signin) {
                            String email = emailField.getText().toString();
                            String password = passwordField.getText().toString();
                            findViewById(R.id.sign_in_button).setEnabled(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password));
                        } else {
                            // Trimming makes a value of only spaces count as empty; the password
                            // alone is taken untrimmed.
                            String email = signUpEmailField.getText().toString().trim();
                            String password = signUpPasswordField.getText().toString();
                            String firstName = firstNameField.getText().toString().trim();
                            String lastName = lastNameField.getText().toString().trim();
                            String contactField  = signUpContactField.getText().toString().trim();
                            TextView signUpButton = findViewById(R.id.sign_up_button);
                            // Only the background color changes; the button stays clickable, and
                            // submitRegistration repeats the checks itself.
                            if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(email)
                                    && !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(contactField)) {
                                signUpButton.setBackgroundColor(getResources().getColor(R.color.login_button_enabled_color));
                            } else {
                                signUpButton.setBackgroundColor(getResources().getColor(R.color.login_button_disabled_color));
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            } else if (parent.getChildAt(i) instanceof ViewGroup) {
                attachTextWatchers((ViewGroup) parent.getChildAt(i), signin);
            }
        }
    }

    /**
     * Static, and reads all its state through the passed activity. It checks first name, last
     * name, email and password in that order, and each failure toasts and records the failing
     * field. When all pass, it marks sign-up in progress and sends the register intent.
     */
    public static void submitRegistration(final AbstractLoginActivity activity) {
        if (activity.signUpInProgress) {
            return;
        }
        long startTime = System.currentTimeMillis();
        String email = activity.signUpEmailField.getText().toString().trim();
        String password = activity.signUpPasswordField.getText().toString();
        String firstName = activity.firstNameField.getText().toString().trim();
        String lastName = activity.lastNameField.getText().toString().trim();
        // Each '+' becomes '_' before trimming, so "+1 555" becomes "_1 555".
        String contactField  = (activity.signUpContactField.getText().toString().replace('+','_')).trim();

        if (firstName.isEmpty()) {
            Toast.makeText(activity, R.string.error_invalid_first_name, Toast.LENGTH_LONG).show();
            activity.trackLoginStep(R.string.analytics_value_name);
            return;
        }
        if (lastName.isEmpty()) {
            Toast.makeText(activity, R.string.error_invalid_last_name, Toast.LENGTH_LONG).show();
            activity.trackLoginStep(R.string.analytics_value_name);
            return;
        }

        boolean passwordValid = false;
        // Rejects any email containing a space before the platform email pattern is tried.
        if (!email.contains(" ") && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            //password validation
            if (!TextUtils.isEmpty(password) && password.length() >= 8
                    && password.length() <= 12 && !password.contains(" ")) {
                // The set holds each distinct character once, so its size is the count of
                // different characters.
                HashSet<Character> chars = new HashSet<>();
                for (char c : password.toCharArray()) {
                    chars.add(c);
                }
                if (chars.size() >= 3) {
                    //contains at least one number
                    Pattern numberPattern = Pattern.compile("[0-9]");
                    Matcher hasNumber = numberPattern.matcher(password);

                    //contains at least one letter
                    Pattern letterPattern = Pattern.compile("[a-zA-Z]");
                    Matcher hasLetter = letterPattern.matcher(password);
                    if (hasNumber.find() && hasLetter.find()) {
                        passwordValid = true;
                    }
                }
            }

            if (!passwordValid) {
                Toast.makeText(activity, R.string.error_invalid_password, Toast.LENGTH_LONG).show();
                activity.trackLoginStep(R.string.analytics_value_password);
                return;
            }
        } else {
            Toast.makeText(activity, R.string.error_invalid_email, Toast.LENGTH_LONG).show();
            activity.trackLoginStep(R.string.analytics_value_email);
            return;
        }

        // -1 is sent instead of a field string ID once every client-side check has passed.
        activity.trackLoginStep(-1);

        // The validator receives each value with its field, and its validate result gates the
        // request. Its email, text and lengthRule fields are then read back for two more checks.
        MultiFieldValidator inputValidator = new MultiFieldValidator(activity.getResources(),
                firstName, activity.firstNameField,
                lastName, activity.lastNameField,
                email, activity.signUpEmailField,
                password, activity.signUpPasswordField,
                contactField, activity.signUpContactField, true);
        if (inputValidator.validate()) {
            String inputEmail = inputValidator.email;
            InputValidator.LengthRule rule = inputValidator.lengthRule;
            boolean emailValid = false;
            // When the validator's email fails the pattern, the rule's maxLength, if non-zero, is
            // passed to Toast as a string resource ID.
            if (!Patterns.EMAIL_ADDRESS.matcher(inputEmail).matches()) {
                if (rule != null && rule.maxLength != 0) {
                    Toast.makeText(activity, rule.maxLength, Toast.LENGTH_LONG).show();
                }
            } else {
                emailValid = true;
            }

            boolean inputValid = false;
            if (emailValid) {
                String pass = inputValidator.text;
                rule = inputValidator.lengthRule;
                boolean passwordLengthValid = false;
                // The password is rechecked against the same minimum of 8 characters; a shorter
                // one shows the rule's minLength resource, if non-zero, and stops here.
                if (pass.length() < 8) {
                    if (rule != null && rule.minLength != 0) {
                        Toast.makeText(activity, rule.minLength, Toast.LENGTH_LONG).show();
                    }
                } else {
                    passwordLengthValid = true;
                }
                inputValid = passwordLengthValid;
            }
            if (inputValid) {
                // The sign-up flag is set only at this point, so every earlier return leaves a new
                // attempt possible.
                activity.markRequestInProgress(false);
                MaterialDialog.Builder signUpDialogBuilder = new MaterialDialog.Builder(activity);
                signUpDialogBuilder.content(ViewUtils.getAppNameString(activity.getResources(), R.string.register_creating_your_account));
                signUpDialogBuilder.cancelable(false);
                signUpDialogBuilder.canceledOnTouchOutside(false);
                signUpDialogBuilder.progress(true, 0);
                activity.signUpProgressDialog = signUpDialogBuilder.show();
                AppUtils.hideKeyboard(activity);
                // One value comes from the app preferences and one from the app settings, and both
                // are passed straight into the register intent.
                boolean bim360DocsDisabled = activity.application.getPrefs().getBoolean(R.string.should_create_first_project);
                boolean showA360DriveToggle = activity.application.appSettings.getBoolean(R.string.display_show_a360_drive_toggle);
                AppHelper.sendWithCallback(
                        activity,
                        AccountService.createRegisterIntent(
                                activity,
                                inputValidator,
                                true,
                                bim360DocsDisabled,
                                showA360DriveToggle),
                        new SignUpResultHandler(activity, startTime));
            }
        }
    }

    /**
     * Sends the sign-up button event with the given step text and the slide data from the intent
     * extras, which default to 0 and false when absent.
     */
    public final void trackLoginStep(int textId) {
        int slidePosition = 0;
        boolean lastSlide = false;
        if (getIntent().getExtras() != null) {
            slidePosition = getIntent().getExtras().getInt("INTENT_EXTRA_SLIDE_NUMBER", 0);
            lastSlide = getIntent().getExtras().getBoolean("INTENT_EXTRA_IS_LAST_SLIDE", false);
        }
        ViewUtils.sendSignUpButtonEvent(this, textId, slidePosition, lastSlide,
                R.string.analytics_value_login_type_native);
    }

    /**
     * Sets the ever-logged-in property and answers any pending AccountManager request. It then
     * finishes with RESULT_OK, so it must run only after a successful sign-in.
     */
    public void completeLogin() {
        Analytics.setUserProperty(this, getString(R.string.analytics_key_user_property_ever_logged_in), getString(R.string.analytics_value_yes));
        String signUpTimeProperty = getString(R.string.analytics_key_user_property_first_sign_up_timestamp);
        // The preference flag makes the first-sign-up timestamp be recorded once per install, no
        // matter how many logins follow.
        if (!networkManager.prefs.getBoolean(R.string.pref_first_signup_reported)) {
            Date now = new Date();
            Analytics.setUserProperty(AbstractLoginActivity.this, signUpTimeProperty, now.toString());
            networkManager.prefs.putBoolean(R.string.pref_first_signup_reported, true);
        }

        final Bundle extras = getIntent().getExtras();
        // respond to the account manager if necessary
        final AccountAuthenticatorResponse response = accountAuthenticatorResponse;
        // The caller receives the launching intent's extras as the result. With no extras, the
        // request is answered as cancelled instead.
        if (response != null) {
            if (extras != null) {
                response.onResult(extras);
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Clearing the field keeps a second completeLogin call from answering the same request
            // again.
            accountAuthenticatorResponse = null; // we are done with it.
        }
        setResult(RESULT_OK, null);
        finish();
    }

    @Override
    public void onBackPressed() {
        // From a sign-up form opened through the sign-in screen, back returns to sign-in and
        // clears both sign-up-alert flags; otherwise the activity closes with RESULT_CANCELED.
        if (signUpShowing && !startAsSignUp) {
            fromSignUpAlert = false;
            emailAlreadyRegistered = false;
            setSignUpVisible(false, true);
            return;
        }
        this.setResult(RESULT_CANCELED, null);
        super.onBackPressed();
    }

    @Override
    public void onConnectionOK() {
    }

    @Override
    public void onSlowConnection() {
    }

    @Override
    public void onNoConnection() {
        // Chooses the sign-up or sign-in wording from whichever form container is visible at that
        // moment.
        Toast.makeText(this,
                (findViewById(R.id.sign_up_wrapper).getVisibility() == View.VISIBLE ?
                        R.string.error_no_internet_sign_up :
                        R.string.error_no_internet_sign_in), Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean shouldCheckAppRetirement() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These five keys are the ones onCreate looks for; the saved in-progress values are only
        // checked for presence there and never restore a running request.
        outState.putBoolean("INTENT_EXTRA_IS_CREDENTIALS_SHOWING", credentialsShowing);
        outState.putBoolean("INTENT_EXTRA_IS_SIGN_UP_SHOWING", signUpShowing);
        outState.putBoolean("INTENT_EXTRA_START_WITH_SIGN_UP_SCREEN", startAsSignUp);
        outState.putBoolean("SAVED_INSTANCE_LOGIN_IN_PROGRESS", loginInProgress);
        outState.putBoolean("SAVED_INSTANCE_SIGN_UP_IN_PROGRESS", signUpInProgress);

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed and set to null so that a request still running cannot leave
        // a window attached to the destroyed activity.
        if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
            loginProgressDialog.dismiss();
            loginProgressDialog = null;
        }

        if (signUpProgressDialog != null && signUpProgressDialog.isShowing()) {
            signUpProgressDialog.dismiss();
            signUpProgressDialog = null;
        }
    }
}
