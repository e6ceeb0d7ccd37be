/*
 * Launch payload of type PUBLIC_LINK holding a hub id, a public id and a protected flag. The
 * constructor does not set data, so it starts null.
 */
package com.evrinex.sdk.model.launch;

import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;

public class PublicLinkLaunchData extends LaunchData {
    public OpenPublicLinkResponse data;

    public boolean isProtected;
    public String publicId;
    public String hubId;

    public PublicLinkLaunchData(final String pHubId, String pPublicId, boolean pIsProtected) {
        super(LaunchType.PUBLIC_LINK);
        hubId = pHubId;
        publicId = pPublicId;
        isProtected = pIsProtected;
    }
}
