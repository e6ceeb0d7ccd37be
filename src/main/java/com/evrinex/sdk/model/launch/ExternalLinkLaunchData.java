/*
 * Launch payload of type EXTERNAL_LINK that carries only the link string; this type is marked as
 * not needing login.
 */
package com.evrinex.sdk.model.launch;

public class ExternalLinkLaunchData extends LaunchData{
    public final String externalLink;

    public ExternalLinkLaunchData(final String externalLink){
        super(LaunchType.EXTERNAL_LINK);
        this.externalLink = externalLink;
    }

    public String getExternalLink() { return externalLink; }
}
