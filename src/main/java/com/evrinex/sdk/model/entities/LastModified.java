/*
 * Holds when something was last modified, in milliseconds, and the user info attached to that
 * change, bound to the JSON keys modified_ms and user_info.
 */
package com.evrinex.sdk.model.entities;

import com.evrinex.sdk.model.responses.AccountInfo;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.res.SessionManager;

import java.io.Serializable;

public class LastModified implements Serializable {
    public static final long serialVersionUID = -9145465714022213340L;
    @JsonProperty("modified_ms")
    public  Long modified_ms;

    @JsonProperty("user_info")
    public UserInfoEntity userInfo;

    public LastModified() {
    }

    public LastModified(Long modified_ms, UserInfoEntity userInfoEntity) {
        this.modified_ms = modified_ms;
        this.userInfo = userInfoEntity;
    }

    /**
     * Takes the user from the current session's account info, and leaves userInfo null when no
     * account info is loaded.
     */
    public LastModified(Long modified_ms) {
        this.modified_ms = modified_ms;
        AccountInfo accountInfo = SessionManager.getInstance().getAccountInfo();
        this.userInfo = accountInfo != null ? accountInfo.userInfo : null;
    }
}
