/*
 * Immutable request body; the constructor sets both values once, and they are read through the
 * public final fields.
 */
package com.evrinex.sdk.model.requests;

/**
 * Native login body: the user name and the RSA-encrypted password.
 */
public class LoginRequest {
    public final String username;
    public final String password;

    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
