package login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.preference.PreferenceFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.activities.viewpager.IntroductionActivity;
import com.evrinex.bim360team.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.io.PrintStream;

import app.prefs.PreferenceStore;
import app.res.SessionManager;
import host.Host;
import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, sign up and sign out, through the app's own login code against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class SignInTest {
    static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

    static String newEmail(String name) {
        // System.nanoTime makes each address new to the server, which keeps users apart across the
        // tests of one run.
        return name + System.nanoTime() + "@example.com";
    }

    /** Sends a request to the stand-in server as the user whose Authorization header is auth; the answer's code and body. */
    static String request(String method, String path, String auth, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Host.PORT + path).openConnection();
            c.setRequestMethod(method);
            // A null auth sends no Authorization header, which the login call needs.
            if (auth != null)
                c.setRequestProperty("Authorization", auth);
            // A null json sends no body; setDoOutput has to come before getOutputStream, or
            // HttpURLConnection will not allow writing.
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            // HttpURLConnection throws from getInputStream for codes of 400 and up, so those
            // answers are read from the error stream. The code is put first so that callers can
            // test with startsWith("401").
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                return code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the user on the stand-in server (its own login API) and gives its user token header. */
    static String userToken(String email) {
        String answer = request("POST", "/api/v1/login", null, "{\"username\":\"" + email + "\"}");
        // The pattern takes the first quoted value after "user_token". If the answer lacks that
        // key, the assert fails and shows the whole answer as its message.
        Matcher token = Pattern.compile("\"user_token\"\\s*:\\s*\"([^\"]+)\"").matcher(answer);
        assertTrue(answer, token.find());
        // The "UserToken " prefix makes the result ready to pass as request's auth.
        return "UserToken " + token.group(1);
    }

    @Test
    public void signInFromTheStartReachesTheMainPageWithTheUsersNameAndHub() {
        Host host = new Host(QUIET);
        String email = newEmail("ann");
        Activity main = host.signIn(email);

        assertTrue(String.valueOf(main), main instanceof MainPageActivity);
        String first = "A" + email.substring(1, email.indexOf('@'));
        assertEquals(first, ((TextView) main.findViewById(R.id.component_navigation_menu_user_name)).getText().toString());
        assertEquals(first + "'s Hub", ((TextView) main.findViewById(R.id.component_navigation_menu_hub_name)).getText().toString());
        // The app's authenticator added the one account, under the user's e-mail.
        assertEquals(email, AccountManager.get(main).getAccountsByType(SessionManager.getInstance().config.accountType)[0].name);
    }

    @Test
    public void signUpOnTheWebPageReachesTheMainPageUnderTheNewName() {
        Host host = new Host(QUIET);
        // Goes from the launcher through the introduction to the sign-up web page, then fills in
        // its form as a browser would.
        host.launch(A360LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        host.follow().findViewById(R.id.activity_introduction_signup).performClick();
        Activity page = host.follow();
        Map<String, String> fields = new HashMap<>();
        fields.put("email", newEmail("kim"));
        fields.put("first_name", "Kim");
        fields.put("last_name", "Park");
        // The map's keys name the form's fields; no password is among them.
        host.submitForm(page, fields);
        MainPageActivity main = host.followTo(MainPageActivity.class);

        assertEquals("Kim Park", ((TextView) main.findViewById(R.id.component_navigation_menu_user_name)).getText().toString());
        assertEquals("Kim's Hub", ((TextView) main.findViewById(R.id.component_navigation_menu_hub_name)).getText().toString());
    }

    @Test
    public void signOutFromSettingsEndsTheSessionAndOffersSignInAgain() {
        Host host = new Host(QUIET);
        String email = newEmail("bob");
        Activity main = host.signIn(email);
        // Taken before sign-out so the test can check afterwards that the server refuses it.
        String token = SessionManager.getInstance().getAccountInfo().getUserTokenWithPrefix();

        main.findViewById(R.id.component_navigation_menu_footer_settings).performClick();
        Activity settingsPage = host.follow();
        PreferenceFragment settings = (PreferenceFragment) settingsPage.getFragmentManager().findFragmentByTag(MainPageActivity.TAG_PAGE);
        Preference signOut = settings.findPreference(settingsPage.getString(R.string.pref_sign_out));
        ListView list = settings.getView().findViewById(android.R.id.list);
        // A Preference is not a View, so the row whose adapter item is the sign-out preference is
        // clicked by its position.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == signOut)
                list.performItemClick(list.getChildAt(i), i, i);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        assertNull(SessionManager.getInstance().getAccountInfo());
        assertEquals(0, AccountManager.get(main).getAccountsByType(SessionManager.getInstance().config.accountType).length);
        // A 401 shows that the server has revoked the token, not only that the app has dropped it.
        assertTrue(request("GET", "/api/v1/account", token, null).startsWith("401"));
        Activity next = host.followTo(IntroductionActivity.class);
        assertTrue(String.valueOf(next), next instanceof IntroductionActivity);
    }

    /**
     * From the program's start to the app's own sign-up form (LoginActivity): the service's config,
     * read at the start, asks for the app's own sign-in screen instead of the web page, and for a
     * first project for new accounts.
     */
    static Activity signUpScreen(Host host) {
        host.launch(A360LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        PreferenceStore prefs = ((A360Application) Host.app()).getPrefs();
        // The values are written into the app's store between the launch and the sign-up click,
        // taking the place of what the service's config would set.
        prefs.putBoolean(R.string.web_login_enabled, false);
        prefs.putBoolean(R.string.should_create_first_project, true);
        host.follow().findViewById(R.id.activity_introduction_signup).performClick();
        return host.follow();
    }

    static void fillSignUp(Activity login, String first, String last, String email, String password) {
        ((TextView) login.findViewById(R.id.sign_up_name)).setText(first);
        ((TextView) login.findViewById(R.id.sign_up_sur_name)).setText(last);
        ((TextView) login.findViewById(R.id.sign_up_email)).setText(email);
        ((TextView) login.findViewById(R.id.password_sign_up)).setText(password);
        // The button sends whatever the fields hold, so a case can leave one field wrong while the
        // others stay valid.
        login.findViewById(R.id.sign_up_button).performClick();
    }

    @Test
    public void signUpFormShowsTheCodesMessageForTheFirstWrongField() {
        Host host = new Host(QUIET);
        Activity login = signUpScreen(host);
        String email = newEmail("gil");
        // Each row fills every field and names the expected message. Only one field per row is
        // wrong, so the toast must name that field. The two password rows try six characters and
        // then letters with no digit.
        Object[][] cases = {
                {"", "Lee", email, "pass1234", R.string.error_invalid_first_name},
                {"Gil", " ", email, "pass1234", R.string.error_invalid_last_name},
                {"Gil", "Lee", "gil at example", "pass1234", R.string.error_invalid_email},
                {"Gil", "Lee", email, "short1", R.string.error_invalid_password},
                {"Gil", "Lee", email, "lettersonly", R.string.error_invalid_password},
        };
        for (Object[] c : cases) {
            fillSignUp(login, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
            host.settle();
            // ShadowToast gives the newest toast's text, so each case checks the message its own
            // click raised.
            assertEquals(login.getString((Integer) c[4]), ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected forms may leave a session behind.
        assertNull(SessionManager.getInstance().getAccountInfo());
    }

    @Test
    public void signUpWithARegisteredEmailOffersToSignInWithIt() {
        Host host = new Host(QUIET);
        String email = newEmail("hal");
        // Registers the address on the server first, through its login API, so the sign-up meets
        // an existing account.
        userToken(email);
        Activity login = signUpScreen(host);
        fillSignUp(login, "Hal", "Ray", email, "pass1234");
        host.settle();

        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.error_email_already_registered),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button moves the address over to the sign-in fields, as the next two checks
        // show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(email, ((TextView) login.findViewById(R.id.email)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void aLoginCallbackTheServerRejectsShowsAnErrorAndCancels() {
        Host host = new Host(QUIET);
        host.launch(A360LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        host.follow().findViewById(R.id.activity_introduction_login).performClick();
        Activity login = host.follow();
        WebView view = Host.find(login.getWindow().getDecorView(), WebView.class);
        // Calls the login page's WebViewClient as if the page had gone to the callback, with a
        // code the server never issued, so the app's exchange of that code is rejected.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost:" + Host.PORT + "/login/callback?code=never-issued");
        host.settle();

        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.error_unknown), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(login.isFinishing());
        // RESULT_CANCELED tells the activity's caller that no account was added.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertNull(SessionManager.getInstance().getAccountInfo());
    }

    @Test
    public void theAuthenticatorAllowsOneAccount() throws Exception {
        Host host = new Host(QUIET);
        Activity main = host.signIn(newEmail("ida"));
        String type = SessionManager.getInstance().config.accountType;
        // Asks for a second account of the app's own type; getResult blocks until the
        // authenticator answers.
        Bundle answer = AccountManager.get(main).addAccount(type, null, null, new Bundle(), null, null, null).getResult();
        assertEquals(main.getString(R.string.authenticator_one_account_allowed), answer.getString(AccountManager.KEY_ERROR_MESSAGE));
        assertEquals(1, AccountManager.get(main).getAccountsByType(type).length);
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheNextRequest() {
        Host host = new Host(QUIET);
        MainPageActivity main = (MainPageActivity) host.signIn(newEmail("jo"));
        SessionManager session = SessionManager.getInstance();
        String old = session.getAccountInfo().getUserTokenWithPrefix();
        session.getAccountInfo().userTokenExpireDateMillis = System.currentTimeMillis() - 1000; // its lifetime has passed

        // Going to Recent and back to Home makes the app send requests, and the token has to be
        // renewed before them.
        main.findViewById(R.id.component_navigation_menu_action_item_recent).performClick();
        main.findViewById(R.id.component_navigation_menu_action_item_home).performClick();
        host.settle();

        String renewed = session.getAccountInfo().getUserTokenWithPrefix();
        assertNotEquals(old, renewed);
        assertTrue(session.getAccountInfo().userTokenExpireDateMillis > System.currentTimeMillis());
        // The renewed token works on the server, not only in the session.
        assertTrue(request("GET", "/api/v1/account", renewed, null).startsWith("200"));
    }

    @Test
    public void aSessionThatExpiresAgainAfterTheFirstPromptPromptsAgain() {
        Host host = new Host(QUIET);
        Activity main = host.signIn(newEmail("lu"));
        // The action the app's network client broadcasts when the server forces a new login;
        // sending it by hand acts as an expired session.
        Intent expired = new Intent("com.evrinex.helpers.controller.network.BaseNetworkClient.BROADCAST_FORCE_LOGIN");
        LocalBroadcastManager.getInstance(main).sendBroadcast(expired);
        host.settle();
        Dialog first = ShadowDialog.getLatestDialog();
        // button1 is the dialog's positive button; pressing it answers the first prompt before the
        // second broadcast is sent.
        first.findViewById(android.R.id.button1).performClick();
        host.settle();

        LocalBroadcastManager.getInstance(main).sendBroadcast(expired);
        host.settle();

        // The second broadcast must raise a prompt with the session-expired title too, rather than
        // being dropped after the first.
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals(main.getString(R.string.force_login_session_expired_title), ((TextView) again.findViewById(R.id.alertTitle)).getText().toString());
    }
}
