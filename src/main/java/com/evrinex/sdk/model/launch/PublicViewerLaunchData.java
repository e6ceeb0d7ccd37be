/*
 * Launch payload of type PUBLIC_VIEWER with a viewer id. data starts null until something assigns
 * it.
 */
package com.evrinex.sdk.model.launch;

import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;

public class PublicViewerLaunchData extends LaunchData {
    public OpenPublicLinkResponse data;

    public String viewerId;

    public PublicViewerLaunchData(final String pViewerId) {
        super(LaunchType.PUBLIC_VIEWER);
        viewerId = pViewerId;
    }
}
