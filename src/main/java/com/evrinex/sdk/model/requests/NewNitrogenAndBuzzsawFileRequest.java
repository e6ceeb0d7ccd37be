/*
 * Stores the given string argument in body.
 */
package com.evrinex.sdk.model.requests;

public class NewNitrogenAndBuzzsawFileRequest {
    public String body;

    public NewNitrogenAndBuzzsawFileRequest(String part) {
        this.body = part;
    }
}
