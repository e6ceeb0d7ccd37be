/*
 * Holds one request token, stored in the request_token field.
 */
package com.evrinex.sdk.model.requests;

public class ActiveDirectoryLoginRequest {
    public final String request_token;

    public ActiveDirectoryLoginRequest(String requestToken) {
        this.request_token = requestToken;
    }
}
