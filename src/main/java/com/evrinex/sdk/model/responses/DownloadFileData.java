/*
 * Describes how to fetch a file from an external service: the URL, HTTP method, authentication
 * type and extra headers parsed from JSON. getHeaders merges the listed headers into a map and,
 * for OAuth2 auth, adds an Authorization header taken from the session. setActions stores the
 * actions node as JSON text. getRefreshAction turns that text into NovaActions on its first call
 * and caches the result.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.sdk.model.entities.NovaActions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import app.res.SessionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class holds data that is part of DownloadDataResponse - DownloadData -
 */
public class DownloadFileData implements Serializable {

    public static final long serialVersionUID = -2359134109176105083L;
    public String url;
    public String authenticationType;
    public String method;
    @JsonProperty("headers")
    public ArrayList<ManifestHeader> headers;

    @JsonIgnore
    public String actionsJson;

    public NovaActions mNovaActions;


    public NovaActions.NovaAuthType getAuthTypeEnum() {
        // Looks up the enum for the auth string; getHeaders checks the result for null before
        // using it.
        return NovaActions.NovaAuthType.getAuthType(authenticationType);
    }

    /**
     * building header list
     *
     * @return list of headers
     */
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> ret = new HashMap<String, String>();
        // With a null or empty list, the map holds at most the Authorization entry added below.
        if (headers != null && headers.size() > 0) {
            for (ManifestHeader eachHeader : headers) {
                // not adding null headers, it will cause 'invalid header exception' from retro fit
                if (eachHeader != null && eachHeader.name != null && eachHeader.value != null) {
                    // Header names are map keys, so a later header with the same name overwrites
                    // an earlier one.
                    ret.put(eachHeader.name, eachHeader.value);
                }
            }
        }
        if (getAuthTypeEnum() != null && getAuthTypeEnum().isOAuth2()) {
            // Added after the listed headers, so it replaces a listed header keyed exactly
            // "Authorization". A differently cased key such as "authorization" stays alongside it.
            ret.put("Authorization", SessionManager.getInstance().getOAuth2Header());
        }
        return ret;
    }

    @JsonIgnore
    public NovaActions.NovaSingleAction getRefreshAction() {
        // Built once and cached, so later changes to actionsJson do not reach the cached actions.
        if (mNovaActions == null) {
            mNovaActions = new NovaActions(actionsJson);
        }
        return mNovaActions.getActionByActionName(NovaActions.NovaActionsEnum.refresh);
    }

    @SuppressWarnings("unused")
    @JsonSetter("actions")
    public void setActions(JsonNode actions) {
        actionsJson = actions.toString();
    }

}
