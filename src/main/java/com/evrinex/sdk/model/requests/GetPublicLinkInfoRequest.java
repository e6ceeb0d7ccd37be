/*
 * Holds the share id, hub id and password for a public link lookup, each stored once in a final
 * field.
 */
package com.evrinex.sdk.model.requests;

public class GetPublicLinkInfoRequest {
    public final String share_id;
    public final String hub_id;
    public final String password;

    public GetPublicLinkInfoRequest(String shareId, String hubId, String pass) {
        share_id = shareId;
        hub_id = hubId;
        password = pass;
    }
}
