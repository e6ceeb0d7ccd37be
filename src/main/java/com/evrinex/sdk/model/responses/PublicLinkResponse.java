/*
 * Maps a public link's settings from JSON: its URL, the password and download flags, and an
 * actions object kept as raw JSON text.
 */
package com.evrinex.sdk.model.responses;

import android.text.TextUtils;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

public class PublicLinkResponse extends BaseResponse implements Serializable {

    @JsonProperty("public_url")
    public String publicUrl;
    @JsonProperty("is_password_enabled")
    public boolean isPasswordProtected;
    @JsonProperty("is_download_enabled")
    public boolean isDownloadEnabled;
    @JsonIgnore
    public String actionsJson;

    /**
     * Stores the actions node re-serialized as a JSON string instead of mapping it to a type.
     */
    @JsonSetter("actions")
    public void setActions(JsonNode actions) {
        actionsJson = actions.toString();
    }

    /**
     * A link counts as enabled exactly when its URL is non-null and non-empty; JsonIgnore keeps
     * this boolean getter from being written out as a property.
     */
    @JsonIgnore
    public boolean isLinkEnabled () {
        return !TextUtils.isEmpty(publicUrl);
    }
}
