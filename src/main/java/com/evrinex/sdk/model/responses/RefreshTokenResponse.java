/*
 * Holds the result of a token refresh: expiry values and tokens for the user token, the OAuth2
 * token and the refresh token, plus an actions object kept as raw JSON. The JSON keys come from
 * the nested COLUMNS constants, which extend the base model's column set.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.BaseNovaModel;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

public class RefreshTokenResponse extends BaseResponse {

    /**
     * Boxed Long, so a missing key leaves null instead of 0; the same holds for the other expiry
     * fields.
     */
    @JsonProperty(COLUMNS.EXPIRES_IN)
    public Long userTokenExpiresIn;

    @Deprecated
    @JsonProperty(COLUMNS.USER_TOKEN)
    public String userToken;

    @JsonProperty(COLUMNS.OAUTH2_EXPIRES_IN)
    public Long oAuth2ExpiresIn;

    @JsonProperty(COLUMNS.OAUTH2_TOKEN)
    public String oAuth2Token;

    @JsonProperty(COLUMNS.REFRESH_TOKEN_EXPIRES_IN)
    public Long refreshTokenExpiresIn;

    @JsonIgnore
    public String actionsFromRefreshJson;


    /**
     * A null node leaves the previously stored text unchanged.
     */
    @JsonSetter(COLUMNS.ACTIONS)
    public void setRefreshTokenActions(JsonNode actions) {
        if (actions != null) {
            this.actionsFromRefreshJson = actions.toString();
        }
    }

    /**
     * Key names used by the annotations above; they must be compile-time constants to be valid
     * annotation values.
     */
    public static class COLUMNS extends BaseNovaModel.COLUMNS {
        public static final String ACTIONS = "actions";
        public static final String EXPIRES_IN = "expires_in";
        public static final String USER_TOKEN = "user_token";
        public static final String OAUTH2_EXPIRES_IN = "oauth2_expires_in";
        public static final String OAUTH2_TOKEN = "oauth2_token";
        public static final String REFRESH_TOKEN_EXPIRES_IN = "refresh_token_expires_in";
    }
}
