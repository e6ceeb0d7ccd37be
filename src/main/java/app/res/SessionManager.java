/*
 * Keeps one process-wide session: the signed-in user's account info and tokens, the analytics id,
 * the current hub and the configuration. Account info is restored lazily from the PreferenceStore
 * on first access. Login and refresh responses flow through updateUserToken and updateOAuth2Token
 * into saveTokens, the system AccountManager and the static image-loader auth header. logout
 * removes all of it and resets the cached fields. Most methods dereference context, prefs, config
 * and listener without checks, so whoever creates the instance must fill those fields first.
 */
package app.res;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.content_provider.MainContentProvider;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.responses.AccountInfo;
import com.evrinex.sdk.model.responses.RefreshTokenResponse;

import a360.network.A360NetworkClient;
import app.account.AppHelper;
import app.account2.AuthenticatorCallback;
import app.download.AppUtils;
import app.fileui.ImageViewLoader;
import app.prefs.PreferenceStore;
import app.platform.sdk.model.storage.SessionStorage;
import app.prefs.util.config.BaseNetworkClient;
import app.util.Log;
import com.evrinex.bim360team.R;

import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SessionManager {

    /**
     * Every stored session value goes through this store, which the restore, save and logout paths
     * all read and write.
     */
    public PreferenceStore prefs;
    // The same store as prefs, by the name some callers use.
    public PreferenceStore preferences;
    /**
     * A cache of the session. Null means either not yet restored or logged out, and getAccountInfo
     * refills it from prefs when the user id key is present.
     */
    public com.evrinex.sdk.model.responses.AccountInfo accountInfo = null;
    public Context context;
    public boolean initialized;
    public A360NetworkClient apiClient;
    public SessionConfig config;
    public SessionListener listener;
    public SessionStorage storage;
    public HubEntity hub;
    public String analyticsId;

    /**
     * logout sets this to true, and setAccountInfo sets it back to false when given a non-null
     * account.
     */
    public boolean loggedOut = false;
    /**
     * Written only by getUserToken, and only when config.debugMode is set.
     */
    public String userToken = null;

    public static SessionManager instance = null;


    /**
     * logout calls onSyncEnd and then onSyncStart, around clearing the hub.
     */
    public interface SessionListener {
        void onSyncStart();
        void onSyncEnd();

        // The small icon of the app's notifications; 0 for none.
        int getIconResId();
    }

    /**
     * Creates the instance on the first call with every field at its default. The caller must then
     * set context, prefs, config and listener before other methods are used.
     */
    public static SessionManager getInstance() {
        if(instance == null) {
            instance= new SessionManager();
        }
        
        return instance;
    }

    /**
     * The value is cached after the first successful read and only loaded when its key exists, so
     * it stays null until one is stored. logout clears both the key and the cache.
     */
    public String getAnalyticsId() {
        if(analyticsId == null && prefs.preferences.contains(prefs.resources.getString(R.string.pref_analytics_id))) {
            analyticsId = prefs.getDecryptedString(context, R.string.pref_analytics_id);
        }
        return analyticsId;
    }


    public static class SessionConfig {
        public String webViewerVersion;
        public String productName;
        public boolean autoLogin;
        public String language;
        public String consumerKey;
        public int appVersion;
        public boolean filterHubsByProduct;
        public String accountType;
        public Class activityClass;
        public boolean debugMode;
        public String consumerSecret;
        public String baseUrl;
        // Hub type names (see toHubTypeName) and hub switching; not part of the stored config.
        public String hubType;
        public String defaultHubType;
        public boolean hubInfoEnabled;
        public boolean checkForHubSwitch;
        // Hides hub navigation; with no hub, empty states then show the no-hub zero state.
        public boolean hideHubNav;
        // Preference key of the localized product filter applied when filterHubsByProduct is set.
        public int hubProductResId;

        // The stored config value under the given preference key.
        public String getValue(int confKey) {
            // This reads through the singleton's prefs rather than any field of this config, so it
            // works only after SessionManager.getInstance().prefs has been set.
            return SessionManager.getInstance().prefs.getString(confKey);
        }
    }


    public double getRetryFactor() {
        return 0.2;
    }

    /**
     * If no listener has been set, the call throws a NullPointerException.
     */
    public int getIconResId() {
        return listener.getIconResId();
    }

    /**
     * Restores the session only when pref_user_id is stored. Otherwise it returns null, and every
     * later call checks the store again until an id appears.
     */
    public com.evrinex.sdk.model.responses.AccountInfo getAccountInfo() {

        if (accountInfo == null) {

            if (prefs.preferences.contains(prefs.resources.getString(R.string.pref_user_id))) {

                com.evrinex.sdk.model.responses.AccountInfo info = new com.evrinex.sdk.model.responses.AccountInfo();

                UserInfoEntity u = new UserInfoEntity();
                u.id = prefs.getString(R.string.pref_user_id);
                u.avatar = prefs.getString(R.string.pref_user_avatar);
                u.email = prefs.getString(R.string.pref_user_email);
                u.firstName = prefs.getString(R.string.pref_user_first_name);
                u.lastName = prefs.getString(R.string.pref_user_last_name);
                info.userInfo = u;

                info.refreshTokenExpiresIn = prefs.getLong(R.string.pref_refresh_token_expires_in);
                info.refreshTokenExpireDateMillis = prefs.getLong(R.string.pref_refresh_token_expires_in_date);

                info.setUserToken(prefs.getDecryptedString(this.context, R.string.pref_user_token));
                info.userTokenExpiresIn = prefs.getLong(R.string.pref_user_token_expires_in);
                info.userTokenExpireDateMillis = prefs.getLong(R.string.pref_user_token_expires_in_date);

                // The three tokens are stored encrypted and decrypted with the manager's context,
                // while the expiry values are stored as plain longs.
                info.setOAuth2Token(prefs.getDecryptedString(this.context, R.string.pref_oauth2_token));
                info.setOauth2RefreshToken(prefs.getDecryptedString(this.context, R.string.pref_oauth2_refresh_token));
                // The two OAuth2 expiry keys are read crossed over: the lifetime comes from
                // pref_oauth2_expires_in_date and the absolute date from pref_oauth2_expires_in.
                // saveTokens writes them the same way, so both sides must change together.
                info.oAuth2TokenExpiresIn = prefs.getLong(R.string.pref_oauth2_expires_in_date);
                // If no date was ever saved it stays null, and isOAuth2Expired then reports the
                // token as not expired.
                if (prefs.preferences.contains(prefs.resources.getString(R.string.pref_oauth2_expires_in))) {
                    info.oAuth2TokenExpiresInDateMillis = prefs.getLong(R.string.pref_oauth2_expires_in);
                }
                info.oAuth2RefreshTokenExpiresIn = prefs.getLong(R.string.pref_oauth2_refresh_expires_in);

                info.setLoginActions(prefs.getString(R.string.pref_user_login_actions));
                info.setRefreshActions(prefs.getString(R.string.pref_user_refresh_actions));

                // published only once fully restored
                accountInfo = info;

                // With a null argument, updateAuthHeader takes the token from accountInfo, so this
                // call has to follow the assignment above.
                updateAuthHeader(null);

                try {
                    String msg = "---\nUSER INFO\n---\nID = " + u.id + "\nemail = " + u.email + "\nAnalytics id = " + getAnalyticsId() + "\n-----";
                }
                catch(Exception e) {}


            }

        }
        return accountInfo;
    }

    /**
     * The system account is removed first because getAccountInfo still needs the stored keys to
     * rebuild the user. Removing the keys first would leave the account in place.
     */
    public void logout() {
        if(getAccountInfo() != null && getAccountInfo().userInfo != null) {


            Context context = this.context;
            Account account = AppHelper.createAccountFromUser(this, this.getAccountInfo().userInfo);
            if (account != null) {
                AccountManager.get(context).removeAccount(account, null, null);
            }
        }

        prefs.remove(R.string.pref_user_id);
        prefs.remove(R.string.pref_user_avatar);
        prefs.remove(R.string.pref_user_email);
        prefs.remove(R.string.pref_user_first_name);
        prefs.remove(R.string.pref_user_last_name);
        prefs.remove(R.string.pref_analytics_id);


        prefs.remove(R.string.pref_refresh_token_expires_in);
        prefs.remove(R.string.pref_refresh_token_expires_in_date);

        prefs.remove(R.string.pref_user_token);
        prefs.remove(R.string.pref_user_token_expires_in);
        prefs.remove(R.string.pref_user_token_expires_in_date);

        prefs.remove(R.string.pref_oauth2_token);
        prefs.remove(R.string.pref_oauth2_refresh_token);
        prefs.remove(R.string.pref_oauth2_expires_in);
        prefs.remove(R.string.pref_oauth2_refresh_expires_in);
        prefs.remove(R.string.pref_oauth2_expires_in_date);
        prefs.remove(R.string.pref_oauth2_refresh_expires_in_date);


        prefs.remove(R.string.pref_user_login_actions);
        prefs.remove(R.string.pref_user_refresh_actions);

        // With the keys gone and the cache cleared, the next getAccountInfo returns null. Clearing
        // the hub makes the next getHub reload the default hub from the provider.
        accountInfo = null;
        analyticsId = null;
        loggedOut = true;
        listener.onSyncEnd();
        setHub(null);
        loggedOut = true;
        listener.onSyncStart();
    }

    /**
     * A null argument only drops the cached account and leaves the stored keys untouched. A
     * non-null one must carry userInfo.
     */
    public void setAccountInfo(com.evrinex.sdk.model.responses.AccountInfo info) {
        if(info != null) {
            loggedOut = false;
            prefs.commitString(R.string.pref_user_id, info.userInfo.id);
            prefs.commitString(R.string.pref_user_avatar, info.userInfo.avatar);
            prefs.commitString(R.string.pref_user_email, info.userInfo.email);
            prefs.commitString(R.string.pref_user_first_name, info.userInfo.firstName);
            prefs.commitString(R.string.pref_user_last_name, info.userInfo.lastName);

            if(info.userTokenExpiresIn != null) {
                // Turns a lifetime in seconds into an absolute time in epoch milliseconds. For
                // example, 3600 s at now = 1,000,000 ms gives 1,000,000 + 3,600,000 = 4,600,000.
                info.userTokenExpireDateMillis = System.currentTimeMillis() + (info.userTokenExpiresIn * 1000);
            }

            if(info.refreshTokenExpiresIn != null) {
                info.refreshTokenExpireDateMillis = System.currentTimeMillis() + (info.refreshTokenExpiresIn * 1000);
            }

            if(info.oAuth2TokenExpiresIn  != null) {
                info.oAuth2TokenExpiresInDateMillis = System.currentTimeMillis() + (info.oAuth2TokenExpiresIn * 1000);
            }
            saveTokens(info);
        }
        accountInfo = info;
    }

    /**
     * The three encrypted tokens are written on every call. Each long is written only when it is
     * non-null, so a null leaves the previously stored value in place.
     */
    public final void saveTokens(final com.evrinex.sdk.model.responses.AccountInfo info) {
        prefs.putEncryptedString(this.context, R.string.pref_user_token, info.getUserTokenWithoutPrefix());
        prefs.putEncryptedString(this.context, R.string.pref_oauth2_token, info.getOAuth2Token());
        prefs.putEncryptedString(this.context, R.string.pref_oauth2_refresh_token, info.getOAuth2RefreshToken());

        if(info.userTokenExpiresIn  != null) {
            prefs.putLong2(R.string.pref_user_token_expires_in, info.userTokenExpiresIn);
        }
        if(info.userTokenExpireDateMillis  != null) {
            prefs.putLong2(R.string.pref_user_token_expires_in_date, info.userTokenExpireDateMillis);
        }

        if(info.refreshTokenExpiresIn  != null) {
            prefs.putLong2(R.string.pref_refresh_token_expires_in, info.refreshTokenExpiresIn);
        }
        if(info.refreshTokenExpireDateMillis  != null) {
            prefs.putLong2(R.string.pref_refresh_token_expires_in_date, info.refreshTokenExpireDateMillis);
        }

        // These two follow the crossed key pairing that getAccountInfo reads back.
        if(info.oAuth2TokenExpiresInDateMillis  != null) {
            prefs.putLong2(R.string.pref_oauth2_expires_in, info.oAuth2TokenExpiresInDateMillis);
        }

        if(info.oAuth2TokenExpiresIn  != null) {
            prefs.putLong2(R.string.pref_oauth2_expires_in_date, info.oAuth2TokenExpiresIn);
        }
    }

    // Uses the given token if present, otherwise the stored account's OAuth2 token
    public final void updateAuthHeader(final String forgeToken) {
        // Each call installs a new map instead of editing the old one. With a null argument,
        // accountInfo must be non-null, otherwise this throws a NullPointerException.
        ImageViewLoader.authHeaders =  new HashMap<String, String>(){{put("Authorization", forgeToken != null ? com.evrinex.sdk.model.responses.AccountInfo.OAUTH_TOKEN_PREFIX + forgeToken : accountInfo.getOAuth2TokenWithPrefix()); }};
    }
    
    /**
     * A null or empty key is ignored. A non-empty one replaces config.baseUrl, and also the static
     * BaseNetworkClient.baseUrl once apiClient exists.
     */
    public void setAnalyticsKey(String key) {
        if(!TextUtils.isEmpty(key)) {
            config.baseUrl = key;
            if(apiClient != null) BaseNetworkClient.baseUrl = key;
        }
    }

    /**
     * Queues one delete per contract content Uri with a null selection, which matches every row,
     * and applies all the deletes as one batch on the provider authority. It returns true when the
     * result count equals the operation count, so with no contracts it returns true (0 == 0).
     * Batch failures propagate as the declared exceptions.
     */
    public boolean clearCachedContracts() throws OperationApplicationException, RemoteException {
        ArrayList<ContentProviderOperation> oplist = new ArrayList<ContentProviderOperation>();
        ArrayList<Uri> contracts = new ArrayList<Uri>();
        for(BaseEntity e : MainContentProvider.buildDbHelper(context).getContracts()) {
            contracts.add(e.contentUri());
        }

        for(Uri e: contracts) {
            oplist.add(ContentProviderOperation.newDelete(e).withSelection(null, null).build());
        }

        ContentResolver cr = context.getContentResolver();
        ContentProviderResult[] result = cr.applyBatch(MainContentProvider.authority, oplist);

        return (result.length == oplist.size());
    }

    // "AppToken " followed by the SHA-256 hex of secret + timestamp + nonce
    public String createAppToken(long timestamp, String nonce) {

        // A null or empty consumer secret is rejected with InvalidParameterException before any
        // hashing takes place.
        String secret = config.consumerSecret;

        if (TextUtils.isEmpty(secret)) {
            throw new InvalidParameterException("consumerSecret is null");
        }

        StringBuilder b = Log.newBuilder("AppToken ");
        // The hash input is plain string concatenation with the timestamp written in decimal. For
        // example, secret "s", timestamp 12 and nonce "n" give the input "s12n".
        StringBuilder s = b.append(this.sha256Hash(secret + timestamp + nonce));

        return s.toString();
    }


    /**
     * Hashes the UTF-8 bytes and writes each of the 32 bytes as two lowercase hex digits, giving
     * 64 characters. Any exception is rethrown wrapped in a RuntimeException.
     */
    private String sha256Hash(String value) {
        try {
            MessageDigest digest = null;
            digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(value.getBytes("UTF-8"));

            StringBuilder hexString = new StringBuilder();
            for (byte aHash : hash) {
                // Masking with 0xff stops negative bytes from sign-extending: byte -1 becomes 255,
                // which is "ff". A single digit such as "a" is padded to "0a".
                String hex = Integer.toHexString(0xff & aHash);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * An unrecognized productName maps to null, and that null is passed to the provider as the hub
     * name.
     */
    public int getDefaultHubCount(Context context) {
        return queryHubCount(context, toHubTypeName(config.productName));
    }

    public int getHubCountForType(Context context, String appId) {
        return queryHubCount(context, toHubTypeName(appId));
    }

    /**
     * Looks up the localized value from most to least specific: first the key with both language
     * and country, then the key with the language only, then the default key. An empty value
     * counts as missing, and the last lookup is returned as is, even if it is empty or null.
     */
    public String getLocalizedString(int prefId) {
        String key = context.getString(prefId);

        String defKey = Log.withSuffix(key, "_default");
        String languageKey = Log.builderWith(key, "_").append(Locale.getDefault().getLanguage()).toString();
        String countryKey = Log.builderWith(languageKey, "_r").append(Locale.getDefault().getCountry()).toString();

        String value = prefs.getStringByKey(countryKey);
        if(!TextUtils.isEmpty(value)) return value;
        else {
            value = prefs.getStringByKey(languageKey);
            if(!TextUtils.isEmpty(value)) return value;
            else {
                return prefs.getStringByKey(defKey);
            }

        }
    }

    /**
     * The null check is needed because a switch on a null String throws a NullPointerException.
     * Only "a360", "fusion" and "bim360" are mapped, the last one to "bim", and every other id
     * gives null.
     */
    public String toHubTypeName(String appId) {
        if(appId == null) return null;
        String hubName = null;
        switch(appId) {
            case "a360":
                hubName = "a360";
                break;
            case "fusion":
                hubName = "fusion";
                break;
            case "bim360":
                hubName = "bim";
                break;
        }
        return hubName;
    }


    /**
     * A non-null hub has its extra fields set before it becomes current. Passing null makes the
     * next getHub load the default hub again.
     */
    public void setHub(HubEntity hub) {
        if(hub != null) hub.setHubExtraFields();
        this.hub = hub;
    }

    /**
     * Acts on the cached accountInfo only and does not restore it from prefs, so nothing happens
     * before the account is loaded. expiresIn must not be null, since unboxing it throws a
     * NullPointerException. A null refreshTokenExpiresIn keeps the previous refresh expiry.
     */
    public void updateUserToken(Long refreshTokenExpiresIn, String newToken, Long expiresIn) {

        if(accountInfo != null) {
            if(refreshTokenExpiresIn != null) {
                accountInfo.refreshTokenExpiresIn = refreshTokenExpiresIn;
                accountInfo.refreshTokenExpireDateMillis = System.currentTimeMillis() + (refreshTokenExpiresIn * 1000);
            }

            accountInfo.setUserToken(newToken);
            accountInfo.userTokenExpiresIn = expiresIn;
            accountInfo.userTokenExpireDateMillis = System.currentTimeMillis() + (expiresIn * 1000);

            // After saving, the prefixed token is also pushed into the system account, keyed by
            // the user's email.
            saveTokens(accountInfo);

            Context context = this.context;
            String user = accountInfo.userInfo.email;
            String newUserToken = accountInfo.getUserTokenWithPrefix();
            AppHelper.setAuthToken(context, this, user, newUserToken);

        }

    }

    /**
     * With an account loaded, the token and its expiry date are updated, the header is rebuilt
     * from the account, and the tokens are saved. Without an account, only the image-loader header
     * gets the given token and nothing is stored.
     */
    public void updateOAuth2Token(String accessToken, Long expiresIn) {

        if(accountInfo != null) {
            accountInfo.setOAuth2Token(accessToken);
            if (expiresIn != null) {
                accountInfo.oAuth2TokenExpiresInDateMillis = System.currentTimeMillis() + (expiresIn * 1000);
            }
            updateAuthHeader(null);

            saveTokens(accountInfo);
        }
        else  updateAuthHeader(accessToken);
    }


    /**
     * Calls the provider's "getHubCount" method with the hub name as its argument. A null bundle
     * gives 0, and so does a bundle without "hub_count", because Bundle.getInt defaults to 0.
     */
    public int queryHubCount(Context context, String hubName) {
        Bundle result = context.getContentResolver().call(HubEntity.CONTENT_URI, "getHubCount", hubName, null);

        if(result == null) return 0;

        int count = result.getInt("hub_count");
        String msg = "hub count for "+ hubName+"  is :"+ count;
        return count;
    }

    public com.evrinex.sdk.model.responses.AccountInfo getCurrentUser() {
        return getAccountInfo();
    }

    /**
     * Because this delegates to ensureAccount, a false result also starts the add-account flow.
     */
    public boolean hasStoredAccount(UserInfoEntity user) {
        return ensureAccount(user);
    }

    public HubEntity getCurrentHub() {
        return getHub();
    }

    /**
     * The load runs on every call while no hub is found, so an empty hub table costs a provider
     * query each time.
     */
    public HubEntity getHub() {
        if(hub == null) {
            loadDefaultHub();
        }
        return hub;
    }

    /**
     * Throws a NullPointerException when no session is stored.
     */
    public String getOAuth2Header() {
        return getAccountInfo().getOAuth2TokenWithPrefix();
    }

    /**
     * On Android 6.0 (M) and above, the token comes from the system account instead of prefs. If
     * ensureAccount returns false, the result is null and the add-account flow starts. With no
     * stored session, the call to info throws a NullPointerException.
     */
    public String getUserToken() {
        String token = null;
        com.evrinex.sdk.model.responses.AccountInfo info = getAccountInfo();
        token = info.getUserTokenWithPrefix();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean accountCreated = ensureAccount(info.userInfo);
                if (accountCreated) {
                    token = AppHelper.getAuthToken(context, this, getAccountInfo().userInfo);
                    Log.concat("NOVA User Token = ", token);
                }
                   else {
                    token = null;
                }
            }

        if(config.debugMode) {
            this.userToken = token;
        }
        return token;
    }

    /**
     * Returns true only when the system account exists and already has a token. Every false return
     * also launches the add-account flow, which needs config.activityClass and config.accountType
     * to be set.
     */
    public final boolean ensureAccount(UserInfoEntity user) {
        boolean accountExists = false;
        if(user == null) {
            accountExists = false;
        }
        else {
            Context context = this.context;
            Account account = AppHelper.createAccountFromUser(this, user);
            if (account == null) {
                accountExists = false;
            }
            else accountExists = AppHelper.isAccountExists(context, this, account);
        }
        if (accountExists) {
            // The local context above is scoped to the else block, so this context refers to the
            // field.
            if (AppHelper.getAuthToken(context, this, user) != null) {
                return true;
            }
        }
        // No usable account yet: ask the account manager to add one
        Bundle options = new Bundle();
        options.putString("ACCOUNT_AUTHENTICATOR_ACTIVITY", config.activityClass.getName());
        Context context = this.context;
        AccountManager mAccountManager = AccountManager.get(context);
        mAccountManager.addAccount(config.accountType, context.getString(R.string.auth_type), null, options, null,
                new AuthenticatorCallback(context), null);
        return false;
    }

    /**
     * Returns false when there is no account or no stored expiry date. Otherwise the token counts
     * as expired only when its date is strictly earlier than now.
     */
    public boolean isOAuth2Expired() {
        com.evrinex.sdk.model.responses.AccountInfo accountInfo = this.getAccountInfo();
        boolean isExp = false;
        if(accountInfo != null) {
            if (accountInfo.oAuth2TokenExpiresInDateMillis != null && accountInfo.oAuth2TokenExpiresInDateMillis < System.currentTimeMillis()) {
                isExp = true;
            }
        }
        return isExp;
    }

    public void loadDefaultHub() {
        Cursor c = null;
        // Prefers rows whose IS_DEFAULT equals "1" and falls back to every hub when none match.
        // Only the first row is used, and if there are no rows the current hub is left unchanged.
        c = context.getContentResolver().query(HubEntity.CONTENT_URI, null, "IS_DEFAULT =?", new String[]{"1"}, null);
        if(c == null || c.getCount() == 0) {
                c = context.getContentResolver().query(HubEntity.CONTENT_URI, null, null, null, null);
            }

        HubEntity fusHub = null;
        if(c != null && c.moveToFirst()) {
            fusHub = BaseEntity.createFromCursor(HubEntity.class, c);
            AppUtils.closeCursor(c);
            setHub(fusHub);
        }
    }


    /**
     * Only a successful response is applied. The user token is updated before the OAuth2 token,
     * and both leave the stored tokens untouched when no account is loaded, although the OAuth2
     * step still updates the header.
     */
    public void applyRefreshResponse(RefreshTokenResponse info) {
        if(info != null && info.isSuccess()) {
            Long refreshTokenExpiresIn = info.refreshTokenExpiresIn;
            updateUserToken(refreshTokenExpiresIn, info.userToken, info.userTokenExpiresIn);
            updateOAuth2Token(info.oAuth2Token, info.oAuth2ExpiresIn);

            // The in-memory refresh actions are replaced even when the new value is null, but the
            // stored copy is replaced only when the value is non-null.
            String refreshActions = info.actionsFromRefreshJson;
            if(accountInfo != null) {
                accountInfo.setRefreshActions(refreshActions);
            }
            if(refreshActions != null) {
                prefs.commitString(R.string.pref_user_refresh_actions, refreshActions);
            }
        }
    }


    /**
     * The response updates the currently loaded account rather than replacing it with info, so
     * nothing is stored when no account is loaded. The OAuth2 token is applied only if the
     * response carries one.
     */
    public void applyLoginResponse(com.evrinex.sdk.model.responses.AccountInfo info) {
        if(info != null && info.isSuccess()) {

            updateUserToken(info.refreshTokenExpiresIn, info.getUserTokenWithoutPrefix(), info.userTokenExpiresIn);

            if(info.isOAuth2TokenPresent()) {
                Long refreshTokenExpiresIn = info.oAuth2RefreshTokenExpiresIn;
                updateOAuth2Token(info.getOAuth2Token(), info.oAuth2TokenExpiresIn);
            }

            String loginActions = info.actionsFromLoginJson;
            if(accountInfo != null) {
                accountInfo.setLoginActions(loginActions);
            }
            // New login actions also delete the stored refresh actions, so actions from an earlier
            // refresh are not restored alongside them.
            if(loginActions != null) {
                prefs.commitString(R.string.pref_user_login_actions, loginActions);
                prefs.remove(R.string.pref_user_refresh_actions);
            }
        }
    }

}
