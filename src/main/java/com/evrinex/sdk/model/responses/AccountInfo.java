/*
 * Holds the session data parsed from a login or refresh reply: token lifetimes, user info, the
 * user and OAuth2 tokens, and the set of server actions. The JSON "actions" node is kept as text,
 * and a NovaActions object is built from the stored refresh text and login text together. Each
 * actions setter builds that object at once, and getAction builds it on first use if no setter has
 * done so. Token getters return either the bare token or the token with its "Bearer " or
 * "UserToken " prefix, ready for use as a header value.
 */
package com.evrinex.sdk.model.responses;

import android.text.TextUtils;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.BaseNovaModel;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * Account Information response
 */
public class AccountInfo extends BaseResponse implements Serializable {
    /**
     * Each prefix ends in its own space because it is joined straight onto the token, so token
     * "abc" gives "Bearer abc".
     */
    static public String OAUTH_TOKEN_PREFIX = "Bearer ";
    static public String USER_TOKEN_PREFIX = "UserToken ";
    public static final long serialVersionUID = 1315362709565541097L;
    @JsonProperty("expires_in")
    public Long userTokenExpiresIn;
    @JsonProperty("oauth2_expires_in")
    public Long oAuth2TokenExpiresIn;
    @JsonProperty("oauth2_refresh_token_expires_in")
    public Long oAuth2RefreshTokenExpiresIn;
    @JsonProperty("refresh_token_expires_in")
    public Long refreshTokenExpiresIn;
    @JsonProperty("user_info")
    public UserInfoEntity userInfo;
    /**
     * Raw JSON text of the actions from a refresh reply. It is combined with the login text
     * whenever setActions rebuilds the action set.
     */
    @JsonIgnore
    public String actionsFromRefreshJson;
    /**
     * Raw JSON text of the actions from a login reply, set by either setLoginActions overload.
     */
    @JsonIgnore
    public String actionsFromLoginJson;
    @JsonIgnore
    public NovaActions actions;
    @JsonIgnore
    public Long userTokenExpireDateMillis;
    @JsonIgnore
    public Long refreshTokenExpireDateMillis;
    @JsonIgnore
    public String userToken;
    @JsonIgnore
    public String oauth2RefreshToken;
    @JsonIgnore
    public Long oAuth2TokenExpiresInDateMillis;
    @JsonIgnore
    public String oauth2Token;

    /**
     * get action using Json type
     *
     * @param actionsEnum - {@link com.evrinex.sdk.model.entities.NovaActions.NovaActionsEnum}
     * @return - {@link com.evrinex.sdk.model.entities.NovaActions.NovaSingleAction}
     */
    public NovaActions.NovaSingleAction getAction(NovaActions.NovaActionsEnum actionsEnum) {
        // Builds the action set on first use when no setter has built it yet, using whichever
        // action texts are stored at that moment.
        if(actions == null) {
            setActions();
        }

        return actions.getActionByActionName(actionsEnum);
    }

    /**
     * @return refresh token
     */
    @JsonProperty("oauth2_refresh_token")
    public String getOAuth2RefreshToken() {
        return oauth2RefreshToken;
    }

    /**
     * @return oauth token without prefix
     */
    @JsonProperty("oauth2_token")
    public String getOAuth2Token() {
        return oauth2Token;
    }

    /**
     * @return oauth token with the "Bearer " prefix
     */
    @JsonIgnore
    public String getOAuth2TokenWithPrefix() {
        // String concatenation turns a null token into the text "Bearer null", so
        // isOAuth2TokenPresent tells whether this value is meaningful.
        return OAUTH_TOKEN_PREFIX + oauth2Token;
    }

    /**
     * @return refresh action
     */
    public NovaActions.NovaSingleAction getRefreshAction() {
        // Goes through getAction, so this call also triggers the lazy build of the action set.
        return getAction(NovaActions.NovaActionsEnum.refresh);
    }

    /**
     * @return user token with the "UserToken " prefix
     */
    @JsonIgnore
    public String getUserTokenWithPrefix() {
        // A null userToken likewise yields "UserToken null", which isUserTokenEmpty can detect
        // beforehand.
        return USER_TOKEN_PREFIX + userToken;
    }

    /**
     * @return user token without prefix
     */
    @JsonProperty("user_token")
    public String getUserTokenWithoutPrefix() {
        return userToken;
    }

    /**
     * @return true/false if all mandatory actions exist or not (Currently only we mandatory actions - 'refresh')
     */
    public boolean isMissingMandatoryActions() {
        // refresh is mandatory action
        return getRefreshAction() == null;
    }

    /**
     * @return true/false if oauth token exist or not
     */
    public boolean isOAuth2TokenPresent() {
        // Both null and "" count as absent. A whitespace-only token counts as present.
        return oauth2Token != null && !oauth2Token.isEmpty();
    }

    /**
     * @return true/false if user token exist or not
     */
    public boolean isUserTokenEmpty() {
        // TextUtils.isEmpty is true for both null and zero length, matching the check in
        // isOAuth2TokenPresent.
        return (TextUtils.isEmpty(userToken));
    }

    /**
     * set action
     */
    public void setActions() {
        // Replaces any earlier NovaActions with a new one on every call, passing the refresh text
        // first and the login text second.
        actions = new NovaActions(actionsFromRefreshJson, actionsFromLoginJson);
    }

    /**
     * set user login action
     */
    @JsonSetter("actions")
    public void setLoginActions(JsonNode actionsJson) {
        // A null node leaves the stored texts and actions as they were. Unlike the String
        // overload, this overload keeps any stored refresh text.
        if (actionsJson != null) {
            actionsFromLoginJson = actionsJson.toString();
            setActions();
        }
    }

    /**
     * set login action
     */
    public void setLoginActions(String actionsJson) {
        if (actionsJson != null) {
            actionsFromLoginJson = actionsJson;
            // Clearing the refresh text makes the rebuilt action set come from the login text
            // alone.
            actionsFromRefreshJson = null;
            setActions();
        }
    }

    /**
     * set oauth2 token
     */
    @JsonSetter("oauth2_token")
    public void setOAuth2Token(String oauth2Token) {
        this.oauth2Token = oauth2Token;
    }

    /**
     * set oauth2 refresh token
     */
    @JsonSetter("oauth2_refresh_token")
    public void setOauth2RefreshToken(String oauth2RefreshToken) {
        this.oauth2RefreshToken = oauth2RefreshToken;
    }

    /**
     * set refresh action
     */
    public void setRefreshActions(String actionsJson) {
        if (actionsJson != null) {
            // Keeps the stored login text, so the rebuilt set draws on both texts.
            actionsFromRefreshJson = actionsJson;
            setActions();
        }
    }

    /**
     * set user token
     */
    @JsonSetter("user_token")
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * Key names matching the JSON properties bound in this class, added to the base model's column
     * set.
     */
    public static class COLUMNS extends BaseNovaModel.COLUMNS {
        public static final String ACTIONS = "actions";
        public static final String EXPIRES_IN = "expires_in";
        public static final String OAUTH2_EXPIRES_IN = "oauth2_expires_in";
        public static final String OAUTH2_REFRESH_TOKEN = "oauth2_refresh_token";
        public static final String OAUTH2_REFRESH_TOKEN_EXPIRES_IN = "oauth2_refresh_token_expires_in";
        public static final String OAUTH2_TOKEN = "oauth2_token";
        public static final String REFRESH_TOKEN = "refresh_token";
        public static final String REFRESH_TOKEN_EXPIRES_IN = "refresh_token_expires_in";
        public static final String USER_TOKEN = "user_token";
    }
}
