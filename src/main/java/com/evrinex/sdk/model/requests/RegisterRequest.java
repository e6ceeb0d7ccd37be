/*
 * Immutable sign-up body whose public final fields are in snake_case, while the constructor takes
 * camelCase parameters in the same order: user name, password, first name, last name, email.
 */
package com.evrinex.sdk.model.requests;

/**
 * Native sign-up body. The password is the encoded one.
 */
public class RegisterRequest {
    public final String user_name;
    public final String password;
    public final String first_name;
    public final String last_name;
    public final String email;

    public RegisterRequest(String userName, String password, String firstName, String lastName, String email) {
        this.user_name = userName;
        this.password = password;
        this.first_name = firstName;
        this.last_name = lastName;
        this.email = email;
    }
}
