/*
 * Holds login credentials plus a site type and two base URLs. All five fields are final and are
 * set once in the constructor.
 */
package com.evrinex.sdk.model.requests;

public class ExternalLoginRequest {
    public final String username;
    public final String password;

    public ExternalLoginRequest(String pUsername, String pPassword, final String pSiteType, final String pSiteBaseUrl,
            final String pSiteBaseBackendUrl) {
        username = pUsername;
        password = pPassword;
        site = pSiteType;
        site_base_url = pSiteBaseUrl;
        site_backend_base_url = pSiteBaseBackendUrl;
    }

    /**
     * These fields are declared after the constructor but are still assigned there. The site type
     * argument is stored in site.
     */
    public final String site;
    public final String site_base_url;
    public final String site_backend_base_url;
}
