/*
 * Talks to the server: it builds header bundles (consumer key, app version, a timestamp-signed app
 * token, the user token or an OAuth2 header) and sends requests described by server-supplied
 * actions through the inherited NetworkClient methods. It wraps each server call, such as login,
 * files, comments, links, hubs, drive preference and uploads, as one method. Before a request,
 * interceptRequest swaps in the session's current user token and refreshes it once its expiry time
 * has passed. After a response, processResponse handles force-login errors and expired tokens by
 * refreshing, auto-logging-in with the stored password, retrying with the current token, or
 * broadcasting a force-login intent. All token and user state lives in the shared SessionManager
 * singleton, which login, getAccountInfo and refreshToken update.
 */
package a360.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.interfaces.BaseResponseInterface;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;
import com.evrinex.sdk.model.entities.file_comments.FileCommentPointInfo;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.requests.ActiveDirectoryLoginRequest;
import com.evrinex.sdk.model.requests.AddCommentActivityRequest;
import com.evrinex.sdk.model.requests.AddFileCommentRequest;
import com.evrinex.sdk.model.requests.CreateProjectRequest;
import com.evrinex.sdk.model.requests.EditPublicLinkRequest;
import com.evrinex.sdk.model.requests.ExternalLoginRequest;
import com.evrinex.sdk.model.requests.InviteToProjectRequest;
import com.evrinex.sdk.model.requests.LoginRequest;
import com.evrinex.sdk.model.requests.MigrateStorageRequest;
import com.evrinex.sdk.model.requests.NewFolderRequest;
import com.evrinex.sdk.model.requests.NewNitrogenAndBuzzsawFileRequest;
import com.evrinex.sdk.model.requests.UploadFileRequest;
import com.evrinex.sdk.model.responses.AccountInfo;
import com.evrinex.sdk.model.responses.ActivitiesResponse;
import com.evrinex.sdk.model.responses.ActivityResponse;
import com.evrinex.sdk.model.responses.DrivePreferenceResponse;
import com.evrinex.sdk.model.responses.ExternalLoginResponse;
import com.evrinex.sdk.model.responses.FileCommentsResponse;
import com.evrinex.sdk.model.responses.FileInfoResponse;
import com.evrinex.sdk.model.responses.FolderInfoResponse;
import com.evrinex.sdk.model.responses.HubResponse;
import com.evrinex.sdk.model.responses.InviteToProjectResponse;
import com.evrinex.sdk.model.responses.ManifestResponse;
import com.evrinex.sdk.model.responses.MigrateFilesResponse;
import com.evrinex.sdk.model.responses.NodeResponse;
import com.evrinex.sdk.model.responses.PublicLinkResponse;
import com.evrinex.sdk.model.responses.RefreshTokenResponse;
import com.evrinex.sdk.model.responses.RefreshUrlResponse;
import com.evrinex.sdk.model.responses.SingleFileCommentResponse;
import com.evrinex.sdk.model.responses.SingleHubResponse;
import com.evrinex.sdk.model.responses.StorageResponse;
import com.evrinex.sdk.model.responses.ViewingPackageResponse;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import app.util.Log;
import app.account.AppHelper;
import app.download.analytics.Analytics;
import app.prefs.util.config.NetworkClient;
import app.prefs.util.config.NetworkExecutor;
import app.res.ResourceIds2;
import app.res.SessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adds session-aware headers and token recovery on top of NetworkClient; interceptRequest and
 * processResponse are the overridden hooks, and both are synchronized on this instance, so the two
 * flags below are only changed while that lock is held.
 */
public class A360NetworkClient extends NetworkClient {

    /**
     * Set by autoLoginAndRetry before it logs in. processResponse leaves it set while the login or
     * refresh response comes back, then clears it and returns the next other response untouched,
     * so a request retried after auto login cannot start a second auto login.
     */
    public boolean mAttemptedAutoLogin = false;
    /**
     * Set just before a retry that follows a successful refresh; the next response that
     * processResponse sees is returned as is and both flags are cleared, which stops an endless
     * refresh-and-retry cycle.
     */
    public boolean mRetryingAfterRefresh = false;
    public final SessionManager mSdk;
    /**
     * Same singleton as mSdk under a second name.
     */
    public final SessionManager session;

    public A360NetworkClient(Context context) {
        super(context, "A360NetworkClient");
        mSdk = SessionManager.getInstance();
        session = mSdk;
        // baseUrl is inherited; processResponse prefixes it to the login path to recognise login
        // responses.
        baseUrl = mSdk.config.baseUrl;
    }

    /**
     * Logs in again as the current user and then either returns the login result or repeats the
     * failed request. Returns null after broadcasting force login when auto login is off in the
     * config or the login does not succeed. The current user must be non-null, since its email is
     * read first.
     */
    public final BaseResponseInterface autoLoginAndRetry(Request request, Object body, Class responseClass) {
        String url = request.urlString();
        Log.info("autoLoginAndRetry. url: ", url);
        // try to auto login
        if ( mSdk.config.autoLogin ) {
            Log.info("Set mAttemptedAutoLogin = TRUE ", url);
            mAttemptedAutoLogin = true;
            String userName = mSdk.getCurrentUser().userInfo.email;
            AccountInfo currentUser = mSdk.getCurrentUser();
            String password;
            // The password comes from the Android AccountManager only when the session has a
            // stored account for this user; otherwise login is called with a null password.
            if (mSdk.hasStoredAccount(currentUser.userInfo)) {
                Context sdkContext = mSdk.context;
                Account account = AppHelper.getAccount(mSdk, currentUser.userInfo);
                password = AccountManager.get(sdkContext).getPassword(account);
            } else {
                password = null;
            }
            AccountInfo newAccountInfo = login(userName, password);

            // notify SDK of new token
            mSdk.applyLoginResponse(newAccountInfo);

            NovaActions.NovaSingleAction refreshAction = mSdk.getCurrentUser().getRefreshAction();
            boolean isRefreshTokenUrl = false;
            // Equality here is NovaSingleAction.equals against the URL string; a match means the
            // failed request was the refresh call itself.
            if ( refreshAction != null && refreshAction.equals(url) ) {
                isRefreshTokenUrl = true;
            }

            // For a failed refresh call the fresh login result is returned in place of the refresh
            // response, rather than sending the refresh request again.
            if ( newAccountInfo != null && newAccountInfo.isSuccess() && isRefreshTokenUrl) {
                return  newAccountInfo;
            } else if ( newAccountInfo != null && newAccountInfo.isSuccess() ) {
                // retry
                Map<String, String> eventParams = new ArrayMap<String, String>();
                // Analytics parameters mark this as an automatic login caused by an expired token
                // before the original request is sent again.
                eventParams.put(context.getString(ResourceIds2.analytics_key_type),
                        context.getString(ResourceIds2.analytics_value_type_auto));
                eventParams.put(context.getString(ResourceIds2.analytics_key_source),
                        context.getString(ResourceIds2.analytics_value_type_token_expired));
                eventParams.put(context.getString(ResourceIds2.analytics_key_action),
                        context.getString(ResourceIds2.analytics_value_action_auth_login));
                Analytics.dispatchEvent(context, Analytics.Severity.INFO,
                        context.getString(ResourceIds2.analytics_event_name_authenticate), false,
                        eventParams);
                return retryWithCurrentToken(request, body, responseClass);
            } else {
                // case: login failed - redirect to login screen

                Map<String, String> eventParams = new ArrayMap<String, String>();
                eventParams.put(context.getString(ResourceIds2.analytics_key_type),
                        context.getString(ResourceIds2.analytics_value_type_auto));
                // The error code is added only when the failed login returned a response with an
                // error object; a null login result records just the type.
                if (newAccountInfo != null && newAccountInfo.error != null) {
                    eventParams.put(context.getString(ResourceIds2.analytics_key_error_code),
                            String.valueOf(newAccountInfo.error.code));
                }
                Analytics.dispatchEvent(context, Analytics.Severity.INFO,
                        context.getString(ResourceIds2.analytics_event_name_auth_sign_in_failed), false,
                        eventParams);
            }
        }

        // If we are here, we found we need to forceLogin (not auto-login or there was a problem during auto login)
        broadcastForceLogin();
        return null;
    }

    /**
     * Sends an in-process broadcast through LocalBroadcastManager; only receivers registered for
     * this action string in the same app get it.
     */
    public final void broadcastForceLogin() {
        Intent intent = new Intent("com.evrinex.helpers.controller.network.BaseNetworkClient.BROADCAST_FORCE_LOGIN");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * True only when an Authorization header exists and starts with the user-token prefix,
     * compared case-insensitively, so a lower-case or upper-case prefix both match; app-signed or
     * OAuth2 headers return false.
     */
    public final boolean hasUserToken(Bundle headers) {
        if (headers != null && headers.containsKey("Authorization")) {
            String authHeaders = headers.getString("Authorization");
            if ((authHeaders != null) && authHeaders.toLowerCase().startsWith(AccountInfo.USER_TOKEN_PREFIX.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A non-null response is cast to BaseResponse, so it must be one. Two error codes count as
     * expiry: the user-token one and the OAuth one.
     */
    public final boolean isTokenExpired(BaseResponseInterface response) {
        if ( response != null &&
                (((BaseResponse) response).error != null) &&
                ( ((BaseResponse) response).error.code == ErrorEnum.TokenExpired.getErrorCode()
                        || ((BaseResponse) response).error.code == ErrorEnum.OauthTokenExpired.getErrorCode()) ) {

            return true;
        }
        return false;
    }

    /**
     * Copies the original request's headers into a Bundle, replaces only Authorization with the
     * session's current prefixed user token, and sends the same URL, method and body again; the
     * returned parsed response becomes the result of the failed call.
     */
    public final BaseResponseInterface retryWithCurrentToken(Request request, Object body, Class responseClass) {
        // retry
        Bundle headers = NetworkExecutor.headersToBundle(request.headers());
        Log.message("RETRY using - mSdk.getCurrentUser().getUserTokenWithPrefix()").toString();
        headers.putString("Authorization", mSdk.getCurrentUser().getUserTokenWithPrefix());

        return super.requestWithMethod(request.urlString(), body, responseClass, request.method(), headers);
    }

    @Override
    public synchronized boolean interceptRequest(Uri uri, Object body, Bundle headers) {
        boolean skipAuth = false;
        if (headers != null) {
            String authHeaders = headers.getString("Authorization");
            skipAuth = headers.getBoolean("AUTH_NOT_NEEDED");
            // An existing Authorization header also counts as skipping auth, so requests already
            // carrying credentials keep them instead of getting another added.
            if ((authHeaders != null || skipAuth)) {
                skipAuth = true;    // In case headers contains AUTH_NOT_NEEDED
            }
        }
        // Strip off internal header
        if (headers != null && headers.containsKey("AUTH_NOT_NEEDED")) {
            headers.remove("AUTH_NOT_NEEDED");
        }

        boolean isRefeshTokenUrl = false;

        // Recognising the refresh URL matters below: refreshing from inside the refresh request
        // itself would start another refresh request.
        if (mSdk.getCurrentUser() != null) {
            NovaActions.NovaSingleAction refreshAction = mSdk.getCurrentUser().getRefreshAction();
            if (refreshAction != null && refreshAction.equals(uri.toString())) {
                isRefeshTokenUrl = true;
            }
        }
        String loginApi = context.getString(ResourceIds2.api_login);
        boolean isLoginUrl = uri.toString().contains(loginApi);

        // Only requests that already hold an Authorization header take part in token swapping and
        // proactive refresh.
        if ( headers != null && headers.containsKey("Authorization") ) {
            // A request built earlier with an older user token is brought up to the session's
            // current token; app-signed headers are left alone because hasUserToken rejects them.
            if ( hasUserToken(headers) ) {
                setUserTokenHeader(headers);
            }
            // Refreshes before sending when the stored expiry lies in the past, for example an
            // expiry of 1000 ms ago with the current clock; login and refresh URLs are excluded so
            // the refresh call cannot recurse, and a null expiry skips the check.
            if ( !isRefeshTokenUrl && !isLoginUrl && mSdk != null && mSdk.getCurrentUser() != null && mSdk.getCurrentUser().userTokenExpireDateMillis != null && mSdk.getCurrentUser().userTokenExpireDateMillis < System.currentTimeMillis() ) {
                refreshToken();
                // After refreshToken stores the new token in the session, the header is rewritten
                // so this request goes out with it.
                if ( hasUserToken(headers)) {
                    setUserTokenHeader(headers);
                }
            }
        }

        return !skipAuth;
    }

    /**
     * Writes the current user's prefixed token into Authorization whenever there are headers and a
     * current user, even when no Authorization header was present before.
     */
    public final void setUserTokenHeader(Bundle headers) {
        if (headers != null && mSdk.getCurrentUser() != null) {
            String newUserToken = mSdk.getCurrentUser().getUserTokenWithPrefix();
            String header = headers.getString("Authorization");
            if (header != null) {
                if (!mSdk.getCurrentUser().isUserTokenEmpty() && !header.equals(newUserToken)) {
                    String message = "interceptRequest - setUserTokenHeader : Old " + header + ", New " + newUserToken;
                }
            }
            headers.putString("Authorization", newUserToken);
        }
    }

    /**
     * Intercept response
     *
     * @param response        Raw response
     * @param parsedResponse  Parsed response
     * @param responseClass   Response class. In case of error, return appropriate response class.
     * @param body            Request's body. In case we need to retry
     * @return Parsed response that should be sent to response listener
     */
    @Override
    public synchronized BaseResponseInterface processResponse(Response response, BaseResponseInterface parsedResponse, Class responseClass, Object body) {
        boolean forceLogin = false;
        // The ForceLogin error code is checked first and short-circuits everything else: the app
        // is told to show login and the error response is returned unchanged.
        if ( parsedResponse != null && ((BaseResponse) parsedResponse).error != null &&
                ((BaseResponse) parsedResponse).error.code == ErrorEnum.ForceLogin.getErrorCode() ) {
            forceLogin = true;
        }

        if ( forceLogin ) {
            String loggedTxt = "Received " + ErrorEnum.ForceLogin.getErrorCode() + " from server. Call force login";
            broadcastForceLogin();
            return parsedResponse;
        }


        // Built from baseUrl plus the login path so it can be compared with the response URL as a
        // Uri.
        Uri loginUrl = Uri.parse(baseUrl + context.getString(ResourceIds2.api_login));

        boolean isTokenExpired = isTokenExpired(parsedResponse);
        Request mRequest = response.request();
        String url = mRequest.urlString();

        boolean isRefreshTokenUrl = false;
        boolean isLogoutUrl = false;
        // Both URL checks need a current user, since the refresh and logout addresses come from
        // that user's actions; with no user both stay false.
        if (mSdk.getCurrentUser() != null) {
            NovaActions.NovaSingleAction refreshAction = mSdk.getCurrentUser().getRefreshAction();
            NovaActions.NovaSingleAction logoutAction = mSdk.getCurrentUser().getAction(NovaActions.NovaActionsEnum.logout);
            if (refreshAction != null && refreshAction.equals(url)) {
                isRefreshTokenUrl = true;
            }
            if ( logoutAction != null && logoutAction.equals(url) ) {
                isLogoutUrl = true;
            }
        }
        Uri uri = Uri.parse(url);

        // Pass-through after recovery: once auto login was tried, the first response from any URL
        // other than refresh or login (such as the retried request) is returned as is, or after a
        // refresh-based retry the next response is. Both flags are cleared here, so another expiry
        // later starts recovery afresh.
        if ( (!isRefreshTokenUrl && !uri.equals(loginUrl) && mAttemptedAutoLogin) || mRetryingAfterRefresh ) {
            String message = "InterceptResponse. reset mAttemptedAutoLogin = FALSE : " + url;
            mAttemptedAutoLogin = false;
            mRetryingAfterRefresh = false;
            return parsedResponse;
        }
        // case: token expired - refresh, auto login or retry
        else if (isTokenExpired && !isLogoutUrl) {
            String startMessage = "InterceptResponse start token expired process " + url;
            // Equal tokens mean the request used the session's current token, so that token really
            // expired; a different token means the session already holds a newer one. The current
            // user must be non-null here.
            if (mSdk.getCurrentUser().getUserTokenWithPrefix().equals(mRequest.header("Authorization"))) {
                // When the refresh call itself reports expiry, refreshing again could loop, so
                // auto login is used instead.
                if (isRefreshTokenUrl) {
                    String message = "Got token expired error in refresh token api. Call autologin " + url;
                    // Not retry to prevent reach to endless loop
                    return autoLoginAndRetry(mRequest, body, responseClass);
                } else {
                    String message = "Got token expired error in other api. Call handle expired " + url;
                    String handleMessage = "handleTokenExpired. url: " + mRequest.url();
                    BaseResponseInterface result = null;
                    BaseResponse refreshTokenResponse = refreshToken();
                    // A successful refresh has already stored the new token, so the request is
                    // retried; a refresh that failed with some other error leads to auto login; a
                    // null refresh result or one that is itself expired leaves result null, and
                    // null is returned.
                    if ( refreshTokenResponse != null && refreshTokenResponse.isSuccess() ) {
                        // retry with refresh token or auto login
                        mRetryingAfterRefresh = true;
                        result = retryWithCurrentToken(mRequest, body, responseClass);

                    } else if ( refreshTokenResponse != null && !isTokenExpired(refreshTokenResponse) ) {
                        result = autoLoginAndRetry(mRequest, body, responseClass);
                    }

                    return result;
                }
            } else {
                String message = "InterceptResponse - used a different user token than the one that is currently set : " + url;
                // The request was sent with a stale token while a newer one is stored, so it is
                // simply resent with the current token and no refresh is made.
                return retryWithCurrentToken(mRequest, body, responseClass);
            }
        } else {
            return parsedResponse;
        }
    }

    /**
     * Creates a project with the community type fixed to Secret; the action supplies URL and
     * method, and the user-token headers are replaced by the OAuth2 header when the action
     * requires it.
     */
    public BaseResponse createProject(NovaActions.NovaSingleAction action, String projectName) {
        CreateProjectRequest request = new CreateProjectRequest(projectName, ProjectEntity.CommunityType.Secret.getCode());
        return (BaseResponse)executeOAuthActionWithBody(action, BaseResponse.class, request, createAuthHeaders());
    }

    /**
     * Execute action
     *
     * @param action        Action to execute
     * @param actionName    Action name, used when the action is missing
     * @param responseClass Response class
     * @param body          Request's body
     * @param headers       Request's headers
     * @return Parsed response, or null if the action is invalid
     */
    public final BaseResponseInterface executeAction(NovaActions.NovaSingleAction action, NovaActions.NovaActionsEnum actionName, Class responseClass, Object body, Bundle headers) {
        // validateAndInit must pass before the action's rel is used as the URL and its method as
        // the HTTP verb; a null or invalid action gives null, and actionName only feeds the
        // message text.
        if (action != null && action.validateAndInit()) {
            return requestWithMethod(action.rel, body, responseClass, action.method, headers);
        }
        String message = "There was a problem get the action " + actionName + " from the actions array";
        return null;
    }

    /**
     * Execute OAuth user action, automatically adds the OAuth2 token
     *
     * @param action        Action to execute
     * @param responseClass Response class
     * @return Parsed response
     */
    public final <T> T executeOAuthAction(NovaActions.NovaSingleAction action, Class<T> responseClass, Bundle headers) {
        // headers must be non-null for OAuth2 actions; the OAuth2 header overwrites any
        // Authorization already in the bundle, such as the user token put there by
        // createAuthHeaders. No body is sent, and the result is cast unchecked to T.
        if (action != null && action.getAuthTypeEnum() != null && action.getAuthTypeEnum().isOAuth2()) {
            headers.putString("Authorization", mSdk.getOAuth2Header());
        }
        return (T) executeAction(action, null, responseClass, null, headers);
    }

    /**
     * Execute OAuth user action, automatically adds the OAuth2 token
     *
     * @param action        Action to execute
     * @param responseClass Response class
     * @return Parsed response
     */
    public final BaseResponseInterface executeOAuthActionWithBody(NovaActions.NovaSingleAction action, Class responseClass, Object body, Bundle headers) {
        // Same header rule as executeOAuthAction, but the body is passed on for the base class to
        // send.
        if (action != null && action.getAuthTypeEnum() != null && action.getAuthTypeEnum().isOAuth2()) {
            headers.putString("Authorization", mSdk.getOAuth2Header());
        }
        return executeAction(action, null, responseClass, body, headers);
    }

    public final Bundle createPostHeaders() {
        return createSignedHeaders("POST");
    }
    // Signed app headers for the given HTTP method.
    public final Bundle createHeaders(String method) {
        return createSignedHeaders(method);
    }

    /**
     * Base headers plus the bare user token from getUserToken; unlike createSignedHeaders it adds
     * no timestamp, signature or Content-Type.
     */
    public final Bundle createAuthHeaders() {
        Bundle headers = createHeaders();
        headers.putString("Authorization", mSdk.getUserToken());
        return headers;
    }

    /**
     * The timestamp is stored first and read back so the signature from createAppToken and the
     * X-Timestamp header use the same value; the method passed in must match the HTTP verb
     * actually used.
     */
    public final Bundle createSignedHeaders (String method) {
        Bundle headers = createHeaders();
        headers.putLong("X-Timestamp", System.currentTimeMillis());
        headers.putString("X-Authorization-Version", "V3");
        headers.putString("Content-Type", "application/json");
        headers.putString("Authorization", mSdk.createAppToken(headers.getLong("X-Timestamp"), method));
        return headers;
    }

    /**
     * Common headers for every call: consumer key, app version and language from the session
     * config, a fixed server version of 0.2 and the Android user agent.
     */
    public final Bundle createHeaders() {
        Bundle headers = new Bundle();
        headers.putString("X-Consumer-Key", mSdk.config.consumerKey);
        headers.putInt("X-App-Version", mSdk.config.appVersion);
        headers.putString("accept_language", mSdk.config.language);
        mSdk.getRetryFactor();
        headers.putDouble("X-Server-Version", 0.2);
        headers.putString("User-Agent", "Android");
        return headers;
    }

    /**
     * Sends a GET with the OAuth2 header and returns the raw OkHttp Response instead of a parsed
     * one, leaving body reading to the caller.
     */
    public Response fetchWithAuth(String url){
        Uri u = Uri.parse(url);
        Bundle headers = createHeaders();
        headers.putString("Authorization", mSdk.getOAuth2Header());
        return sendGet(u, null, headers);
    }

    /**
     * Return the account info for the logged in user.
     *
     * @return Account info
     */
    public AccountInfo getAccountInfo(String url) {
        // Builds the same headers as createSignedHeaders for GET, setting the common ones a second
        // time. The parsed AccountInfo is applied to the session before being returned.
        Uri u = Uri.parse(url);
        Bundle headers = createHeaders();
        long timeStamp = System.currentTimeMillis();
        String method = "GET";
        headers.putLong("X-Timestamp", timeStamp);
        headers.putString("X-Authorization-Version", "V3");
        String signature = mSdk.createAppToken(timeStamp, method);
        headers.putString("Authorization", signature);
        headers.putString("X-Consumer-Key", mSdk.config.consumerKey);
        headers.putInt("X-App-Version", mSdk.config.appVersion);
        headers.putString("accept_language", mSdk.config.language);
        mSdk.getRetryFactor();
        headers.putDouble("X-Server-Version", 0.2);
        headers.putString("User-Agent", "Android");
        headers.putString("Content-Type", "application/json");

        AccountInfo response = (AccountInfo)requestUri(u, null, AccountInfo.class, headers);

        mSdk.applyLoginResponse(response);

        return response;
    }

    public AccountInfo login(String userName, String password) {
        AccountInfo response = null;
        // The password is RSA-encrypted by AppHelper before it goes into the request body; the
        // request is signed for POST.
        String encryptedPass = AppHelper.rsaEncrypt(password);

        LoginRequest request = new LoginRequest(userName, encryptedPass);

        Bundle headers = createPostHeaders();

        response = (AccountInfo)requestByResourceId(ResourceIds2.api_login, request, AccountInfo.class, headers);

        // store the data
        mSdk.applyLoginResponse(response);

        return response;
    }

    /**
     * Posts the code with POST-signed headers, swapped for the OAuth2 header if the action
     * requires it; unlike login, the result is not applied to the session here.
     */
    public AccountInfo loginActiveDirectory(NovaActions.NovaSingleAction action, String code) {
        AccountInfo response = null;

        ActiveDirectoryLoginRequest request = new ActiveDirectoryLoginRequest(code);
        Bundle headers = createPostHeaders();
        response = (AccountInfo) executeOAuthActionWithBody(action, AccountInfo.class, request, headers);

        return response;
    }

    public final String encryptPassword(String password) {
        return AppHelper.rsaEncrypt(password);
    }

    /**
     * Same as encryptPassword; both return the RSA-encrypted form.
     */
    public final String encodePassword(String password) {
        return encryptPassword(password);
    }

    // Signed app headers, for calls made without a user token.
    public final Bundle getBasicHeaders() {
        return createPostHeaders();
    }

    public final Bundle getAuthHeaders() {
        return createAuthHeaders();
    }

    public final BaseResponseInterface sendRequest(int postUriResId, Object request, Class responseClass, Bundle headers) {
        return requestByResourceId(postUriResId, request, responseClass, headers);
    }

    /**
     * Uses the current user's login action for external storage, so a current user must exist; the
     * request is sent with user-token headers, or OAuth2 ones if the action requires it.
     */
    public ExternalLoginResponse externalLogin(String accessToken, String refreshToken, String domain, String microdata, String externalSessionToken) {
        ExternalLoginResponse response = null;
        ExternalLoginRequest request = new ExternalLoginRequest(accessToken, refreshToken, domain, microdata, externalSessionToken);
        response = (ExternalLoginResponse)executeOAuthActionWithBody(mSdk.getCurrentUser().getAction(NovaActions.NovaActionsEnum.buzzsawLogin),ExternalLoginResponse.class, request, createAuthHeaders());

        return response;
    }

    /**
     * Return activities per item
     * @param action Activities action
     * @return Activities response
     */
    public ActivitiesResponse getActivities(NovaActions.NovaSingleAction action) {
        Bundle headers = createAuthHeaders();
        return executeOAuthAction(action, ActivitiesResponse.class,headers);
    }

    /**
     * Get activity by its self action
     * @param entity Activity entity
     * @return Activity response
     */
    public ActivityResponse getSelfActivity(ActivityEntity entity) {
        NovaActions.NovaSingleAction action = entity.getSelfAction();
        Bundle headers = createAuthHeaders();
        return executeOAuthAction(action, ActivityResponse.class, headers);
    }

    /**
     * createAuthHeaders sets no Content-Type, so JSON is declared here for the comment body.
     */
    public ActivityResponse addComment(ActivityEntity entity, String commentMessageValue) {
        NovaActions.NovaSingleAction action = entity.getPostCommentAction();
        AddCommentActivityRequest request = new AddCommentActivityRequest(commentMessageValue);

        Bundle headers = createAuthHeaders();
        headers.putString("Content-Type", "application/json");

        return (ActivityResponse)executeOAuthActionWithBody(action, ActivityResponse.class, request, headers);
    }

    /**
     * Invite user to project
     * @param action Invite action
     * @param inviteEmail E-mail of the invited user
     * @return Invite response
     */
    public InviteToProjectResponse inviteToProject(NovaActions.NovaSingleAction action, String inviteEmail) {
        // Wraps the single email in a one-element invite list, as the request type expects a list.
        ArrayList<InviteToProjectRequest.Invite> invite = new ArrayList<InviteToProjectRequest.Invite>();
        InviteToProjectRequest.Invite inviteObj = new InviteToProjectRequest.Invite(inviteEmail, 0);
        invite.add(inviteObj);
        InviteToProjectRequest body = new InviteToProjectRequest(invite);
        Bundle headers = createAuthHeaders();
        return (InviteToProjectResponse)executeOAuthActionWithBody(action, InviteToProjectResponse.class, body, headers);
    }

    /**
     * Mutates and returns the same bundle; a null or empty token adds nothing, so callers can pass
     * one that may be missing.
     */
    public final Bundle addExternalToken(Bundle headers, String externalToken) {

        if (externalToken != null && !externalToken.isEmpty()) {
            headers.putString("X-External-Token", externalToken);

        }

        return headers;

    }

    public static Uri appendHubId(Uri uri, String hubId) {
        return !TextUtils.isEmpty(hubId) ? Uri.parse(uri + "?hub_id=" + hubId) : uri;
    }

    /**
     * The external token is added when present, which storage sources that need it rely on.
     */
    public FileInfoResponse getFileInfo(FileEntity fileEntity, String externalToken) {
        NovaActions.NovaSingleAction action = fileEntity.getAction(NovaActions.NovaActionsEnum.selfFile);
        Bundle headers = createAuthHeaders();
        headers = addExternalToken(headers, externalToken);
        return executeOAuthAction(action, FileInfoResponse.class, headers);
    }

    public ViewingPackageResponse getViewingPackage(NovaActions.NovaSingleAction action) {
        Bundle headers = createAuthHeaders();
        return executeOAuthAction(action, ViewingPackageResponse.class, headers);
    }

    public StorageResponse searchStorage(NovaActions.NovaSingleAction action, String searchString) {
        // The search text is sent as a Bundle body under the key search_text; turning it into the
        // wire format is left to the base class.
        Bundle data = new Bundle();
        data.putString("search_text", searchString);
        return (StorageResponse)executeOAuthActionWithBody(action, StorageResponse.class, data, createAuthHeaders());
    }

    public FileCommentsResponse getFileComments(NovaActions.NovaSingleAction action) {
        return executeOAuthAction(action, FileCommentsResponse.class, createAuthHeaders());
    }

    public SingleFileCommentResponse addFileComment(String commentMessageValue, NovaActions.NovaSingleAction action) {
        // A plain text comment: the viewable fields and object and point info are null.
        return (SingleFileCommentResponse)executeOAuthActionWithBody(action, SingleFileCommentResponse.class, AddFileCommentRequest.createFileCommentRequest(commentMessageValue, null, null, null, null), createAuthHeaders());
    }

    public SingleFileCommentResponse addFileCommentWithMarkup(String commentMessageValue, String viewableType, String viewableData, byte[] markupImageThumbnail, byte[] markupImage, List<FileCommentObjectInfo> objectInfos, List<FileCommentPointInfo> pointInfos, NovaActions.NovaSingleAction action) {
        AddFileCommentRequest request;
        // A thumbnail selects the markup request, which is built from the viewable data, images
        // and object infos but not from the message text or point infos; without one a plain
        // comment with viewable and point data is built.
        if (markupImageThumbnail == null) {
            request = AddFileCommentRequest.createFileCommentRequest(commentMessageValue, viewableType, viewableData, objectInfos, pointInfos);
        } else {
            request = AddFileCommentRequest.createFileMarkupCommentRequest(viewableType, viewableData, markupImageThumbnail, markupImage, objectInfos);
        }
        return (SingleFileCommentResponse)executeOAuthActionWithBody(action, SingleFileCommentResponse.class, request, createAuthHeaders());
    }

    // The names the comments service calls these by.
    public FileCommentsResponse getComments(NovaActions.NovaSingleAction action) {
        return getFileComments(action);
    }

    public SingleFileCommentResponse postComment(String commentMessageValue, String viewableType, String viewableData, byte[] markupImageThumbnail, byte[] markupImage, List<FileCommentObjectInfo> objectInfos, List<FileCommentPointInfo> pointInfos, NovaActions.NovaSingleAction action) {
        return addFileCommentWithMarkup(commentMessageValue, viewableType, viewableData, markupImageThumbnail, markupImage, objectInfos, pointInfos, action);
    }

    public SingleFileCommentResponse postReply(String commentMessageValue, NovaActions.NovaSingleAction action) {
        return addFileComment(commentMessageValue, action);
    }

    /**
     * Same as executeOAuthAction.
     */
    public final <T> T executeSingleAction(NovaActions.NovaSingleAction action, Class<T> responseClass, Bundle headers) {
        return executeOAuthAction(action, responseClass, headers);
    }

    /**
     * Same as executeOAuthAction.
     */
    public final <T> T performAction(NovaActions.NovaSingleAction action, Class<T> responseClass, Bundle headers) {
        return executeOAuthAction(action, responseClass, headers);
    }

    /**
     * Returns fresh user-token headers, as createAuthHeaders does.
     */
    public final Bundle getRequestConfig() {
        return createAuthHeaders();
    }

    public FolderInfoResponse createFolder(String hubId, String parent, String folderName) {
        FolderEntity parentFolder = null;
        String message = "createFolder root folder id = " + parent + " folder name = " + folderName;
        NewFolderRequest request = new NewFolderRequest(folderName);
        // Looks the parent folder up in the local content provider by id, scoped to the hub; the
        // parent must be stored locally, since its createFolder action is read straight from the
        // result.
        parentFolder = BaseEntity.queryEntityById(FolderEntity.class, appendHubId(StorageEntity.CONTENT_URI, hubId), context.getContentResolver(), parent);
        NovaActions.NovaSingleAction action = parentFolder.getAction(NovaActions.NovaActionsEnum.createFolder);
        Bundle headers = createAuthHeaders();
        return (FolderInfoResponse) executeOAuthActionWithBody(action, FolderInfoResponse.class, request, headers);
    }

    /**
     * Uploads in three requests: ask the server where to upload, send the file there with the
     * headers the server gave, then report the upload through the uploadedFileInfo action. One
     * storage source also polls until the file becomes a model file. Returns null when selfUrl or
     * the name is missing or any step before the report fails.
     */
    public FileInfoResponse uploadFile(NovaActions.NovaSingleAction action, String selfUrl, String fileFullName, boolean convert, StorageEntity.EntitySource source, String externalSite) {
        if(selfUrl == null) {
            return null;
        }
        if (fileFullName == null || fileFullName.isEmpty()) {
            Log.info("Invalid file name: ", fileFullName);
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        String externalToken = ExternalStorageHelper.getExternalStorageAuthToken(contentResolver, externalSite);
        Bundle headers = createAuthHeaders();
        headers = addExternalToken(headers, externalToken);

        Bundle data = new Bundle();
        data.putString("file_name", fileFullName);
        UploadFileRequest uploadFileResp = null;
        // The first call returns the upload target: URL, method, a list of name/value headers and
        // the actions for the later step.
        uploadFileResp = (UploadFileRequest)executeOAuthActionWithBody(action, UploadFileRequest.class, data, headers);

        if (uploadFileResp != null && uploadFileResp.isSuccess()) {
            Bundle headers2 = new Bundle();
            // The upload goes to the URL the server returned, so the session's auth is kept off:
            // interceptRequest strips the flag and leaves only the server-given headers.
            headers2.putBoolean("AUTH_NOT_NEEDED", true);
            if (uploadFileResp.headers != null) {
                for (Map<String, String> headerMap : uploadFileResp.headers) {
                    headers2.putString(headerMap.get("name"), headerMap.get("value"));
                }
            }

            Bundle data2 = new Bundle();
            data2.putString("HEADER_FILE_NAME", fileFullName);
            // One storage source expects the local file under "file" with a separate "name"; every
            // other source sends it under "body". HEADER_FILE_NAME is always set.
            if (StorageEntity.EntitySource.Qontext.equals(source)) {
                data2.putString("file", selfUrl);
                data2.putString("name", fileFullName);
            } else {
                data2.putString("body", selfUrl);
            }

            Response r = null;
            r = executeRequest(uploadFileResp.url, data2, uploadFileResp.method, headers2);

            if (r != null) {
                String uploadFileInfoXMLString = "";
                // Only these two sources answer the upload with an XML body that the server needs
                // back; other sources report an empty string.
                if (StorageEntity.EntitySource.Nitrogen.equals(source) ||
                        StorageEntity.EntitySource.Qontext.equals(source)) {
                    try {
                        uploadFileInfoXMLString = r.body().string();
                        Log.info("Received XML response for upload file\n", uploadFileInfoXMLString);
                    } catch (IOException e) {
                        return null;
                    }
                }
                // The follow-up action comes from the upload response, not from the original file,
                // and is sent with the first headers, which still carry the external token.
                NovaActions uploadedFileActions = new NovaActions(uploadFileResp.actions);
                action = uploadedFileActions.getActionByActionName(NovaActions.NovaActionsEnum.uploadedFileInfo);
                FileInfoResponse fileInfoResp = (FileInfoResponse)executeOAuthActionWithBody(action, FileInfoResponse.class, new NewNitrogenAndBuzzsawFileRequest(uploadFileInfoXMLString), headers);
                if (fileInfoResp != null && fileInfoResp.isSuccess()) {
                    // wait for the uploaded Buzzsaw file to become a model file
                    if (source == StorageEntity.EntitySource.Buzzsaw && convert && fileInfoResp.file_info != null) {
                        // Polls getFileInfo up to 10 times, 30 s apart, so the calling thread can
                        // block for about five minutes; if the file never turns into a model file,
                        // the earlier report response is returned.
                        for (int i=0; i<10; i++) {
                            FileInfoResponse getFileInfo = getFileInfo(fileInfoResp.file_info, externalToken);
                            if (getFileInfo != null && getFileInfo.isSuccess() && getFileInfo.file_info.isModelFile()) {
                                fileInfoResp = getFileInfo;
                                break;
                            }
                            try {
                                Thread.sleep(30*1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The external site is copied onto the returned file info so later calls can
                    // fetch that site's token again.
                    if (externalSite != null && fileInfoResp.file_info != null) {
                        fileInfoResp.file_info.externalSite = externalSite;
                    }
                }

                return fileInfoResp;
            } else {
                return null;
            }
        }

        return null;
    }

    public PublicLinkResponse getPublicLink(FileEntity fileEntity) {
        NovaActions.NovaSingleAction getPublicLinkAction = fileEntity.getAction(NovaActions.NovaActionsEnum.getPublicLink);
        Bundle headers = createAuthHeaders();
        return executeOAuthAction(getPublicLinkAction, PublicLinkResponse.class, headers);
    }

    /**
     * The action argument is a serialized set of actions; NovaActions parses it and the
     * createPublicLink entry is picked out. The flag says whether emails are sent.
     */
    public PublicLinkResponse createPublicLink(String action, boolean sendEmail) {
        NovaActions.NovaSingleAction createPublicLinkAction;
        EditPublicLinkRequest request = new EditPublicLinkRequest(sendEmail);
        NovaActions actions = new NovaActions(action);
        createPublicLinkAction = actions.getActionByActionName(NovaActions.NovaActionsEnum.createPublicLink);
        return (PublicLinkResponse)executeOAuthActionWithBody(createPublicLinkAction, PublicLinkResponse.class, request, createAuthHeaders());
    }

    public BaseResponse deletePublicLink(String action) {
        NovaActions.NovaSingleAction deletePublicLinkAction;
        NovaActions actions = new NovaActions(action);
        deletePublicLinkAction = actions.getActionByActionName(NovaActions.NovaActionsEnum.deletePublicLink);
        // The response is parsed as PublicLinkResponse and returned as its BaseResponse base type.
        return (BaseResponse)executeOAuthAction(deletePublicLinkAction, PublicLinkResponse.class, createAuthHeaders());
    }

    public PublicLinkResponse updatePublicLink(String action, boolean sendEmails) {
        NovaActions.NovaSingleAction updatePublicLinkAction;
        EditPublicLinkRequest request = new EditPublicLinkRequest(sendEmails);
        NovaActions actions = new NovaActions(action);
        updatePublicLinkAction = actions.getActionByActionName(NovaActions.NovaActionsEnum.updatePublicLink);
        return (PublicLinkResponse)executeOAuthActionWithBody(updatePublicLinkAction, PublicLinkResponse.class, request, createAuthHeaders());
    }

    public ManifestResponse getManifest(FileEntity fileEntity, String externalToken) {
        NovaActions.NovaSingleAction action = fileEntity.getAction(NovaActions.NovaActionsEnum.manifest);
        Bundle headers = createAuthHeaders();
        // Adds the web viewer version from the config; addExternalToken changes the same bundle in
        // place, so its return value is not needed.
        headers.putString("X-Web-Viewer-Version", mSdk.config.webViewerVersion);
        addExternalToken(headers, externalToken);
        return executeOAuthAction(action, ManifestResponse.class, headers);
    }

    public HubResponse getHubs(AccountInfo userInfo) {
        NovaActions.NovaSingleAction action = userInfo.getAction(NovaActions.NovaActionsEnum.getHubs);
        return executeOAuthAction(action, HubResponse.class, createAuthHeaders());
    }

    public SingleHubResponse getHub(NovaActions.NovaSingleAction action) {
        return executeOAuthAction(action, SingleHubResponse.class, createAuthHeaders());
    }

    public HubResponse getHubsExtended(AccountInfo userInfo) {
        NovaActions.NovaSingleAction action = userInfo.getAction(NovaActions.NovaActionsEnum.getHubsExtended);
        return executeOAuthAction(action, HubResponse.class, createAuthHeaders());
    }

    public NodeResponse getNode(String nodeUrl) {
        Uri u = Uri.parse(nodeUrl);
        Bundle headers = new Bundle();
        headers.putBoolean("AUTH_NOT_NEEDED", true);
        // Sends only the AUTH_NOT_NEEDED marker, so none of the app, user or OAuth2 headers are
        // added; interceptRequest strips the marker before sending.
        return (NodeResponse)requestUri(u, null, NodeResponse.class, headers);
    }

    public NodeResponse getNodes(String nodesUrl) {
        return getNode(nodesUrl);
    }

    public MigrateFilesResponse migrateFiles(ArrayList<FileEntity> fileEntity, String action) {
        // The action string is passed as a format argument to the migration URL resource, and the
        // files go in the posted body.
        String url = context.getString(ResourceIds2.api_wip2_migration, action);

        MigrateStorageRequest migrateStorageRequest = new MigrateStorageRequest(fileEntity);

        return (MigrateFilesResponse)postAndParse(url, migrateStorageRequest, MigrateFilesResponse.class, createAuthHeaders());
    }

    public RefreshUrlResponse refreshUrl(NovaActions.NovaSingleAction refreshAction) {
        return executeOAuthAction(refreshAction, RefreshUrlResponse.class, createAuthHeaders());
    }

    public BaseResponse refreshToken() {
        BaseResponse response = null;
        // Uses the current user's refresh action, so a current user must exist. Only a successful
        // RefreshTokenResponse is applied to the session; any other successful type is returned
        // without updating stored tokens.
        response = (BaseResponse) executeOAuthAction(mSdk.getCurrentUser().getRefreshAction(), RefreshTokenResponse.class, createAuthHeaders());
        if (response != null) {
            if (response.isSuccess()) {
                if (response instanceof RefreshTokenResponse) {
                    RefreshTokenResponse refreshResponse = (RefreshTokenResponse)response;
                    mSdk.applyRefreshResponse(refreshResponse);
                } else {
                    boolean isAccountInfo = response instanceof AccountInfo;
                }
            }
        }

        return response;
    }

    /** UpdateDrivePreference (GET/POST) and parse {@link DrivePreferenceResponse} */
    public final DrivePreferenceResponse updateDrivePreference(NovaActions.NovaActionsEnum actionName, Boolean requestedShowDrive) {
        // Needs the session's current hub, whose actions hold the preference endpoints; with no
        // hub or no matching action the result is null.
        HubEntity hubEntity = mSdk.getHub();
        if (hubEntity == null) {
            return null;
        }
        NovaActions.NovaSingleAction actionUri = hubEntity.getAction(actionName);
        if (actionUri != null) {
            DrivePreferenceResponse response;
            if (requestedShowDrive != null) {
                boolean showDrive = requestedShowDrive.booleanValue();
                // The action is cloned so the show_drive parameter is added only to this request
                // and not stored on the hub's action.
                actionUri = NovaActions.NovaSingleAction.clone(actionUri);
                String lastDelimiter = "?";
                // Uses "&" when the URL already has a query, for example ".../pref?x=1" becomes
                // ".../pref?x=1&show_drive=true" while ".../pref" becomes
                // ".../pref?show_drive=true".
                if (actionUri.rel.contains("?")) {
                    lastDelimiter = "&";
                }
                actionUri.rel += lastDelimiter + "show_drive=" + showDrive;
                response = executeOAuthAction(actionUri, DrivePreferenceResponse.class,
                        createAuthHeaders());
            } else {
                response = executeOAuthAction(actionUri, DrivePreferenceResponse.class,
                        createAuthHeaders());
            }
            if (response != null && response.isSuccess()) {
                // On success the server's value wins: it is committed to shared preferences
                // synchronously and recorded as an analytics user property with yes or no.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(ResourceIds2.pref_show_a360_drive), response.showDrive).commit();
                boolean showDrive2 = response.showDrive;
                Analytics.setUserProperty(context, context.getString(ResourceIds2
                                .analytics_key_user_property_a360_drive_enabled),
                        context.getString(
                                showDrive2 ? ResourceIds2.analytics_value_yes : ResourceIds2.analytics_value_no));
                // When the drive is shown its folder is inserted under the fixed root id in the
                // hub-scoped folder table; otherwise storage observers are only notified so lists
                // reload.
                if (response.showDrive) {
                    FolderEntity driveFolder = response.driveFolder;
                    driveFolder.parent = "A360_Android_root_storage_ID";
                    ContentValues values = driveFolder.toContentValues();
                    context.getContentResolver().insert(appendHubId(FolderEntity.CONTENT_URI, hubEntity.id), values);
                } else {
                    context.getContentResolver().notifyChange(StorageEntity.CONTENT_URI, null);
                }
            }
            // A failed response is returned too, without touching preferences or storage.
            return response;
        }
        return null;
    }

    /**
     * Sends the requested value as the show_drive query parameter.
     */
    public BaseResponse setDrivePreference(boolean showDrive) {
        return updateDrivePreference(NovaActions.NovaActionsEnum.setDrivePreference, Boolean.valueOf(showDrive));
    }

    /**
     * A null value means no query parameter is added, so this only reads the stored setting.
     */
    public DrivePreferenceResponse getDrivePreference() {
        return updateDrivePreference(NovaActions.NovaActionsEnum.getDrivePreference, null);
    }

    /**
     * Fetches only when alreadyShown is true; the response is dropped and only its side effects on
     * preferences, analytics and storage remain.
     */
    public void refreshDrivePreference(boolean alreadyShown) {
        if (alreadyShown) {
            getDrivePreference();
        }
    }
}
