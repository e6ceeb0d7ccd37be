/*
 * Launch payload holding a hub id. The one-argument constructor fixes the type to SPECIFIC_HUB_ID;
 * the two-argument one lets subclasses choose it.
 */
package com.evrinex.sdk.model.launch;

public class HubLaunchData extends LaunchData{
    public final String hubId;

    public HubLaunchData(String pHubId){
        super(LaunchType.SPECIFIC_HUB_ID);
        hubId = pHubId;
    }

    public HubLaunchData(LaunchType launchType, String pHubId){
        super(launchType);
        hubId = pHubId;
    }
}
