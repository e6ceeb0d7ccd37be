package com.evrinex.sdk.model.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Certain failure message provided via invite process
 */
public class FailedUser {

    @JsonProperty("id")
    public String id;

    /**
     * Codes map through InviteToProjectResponse.InviteFailureType. An unknown code maps to null
     * there.
     */
    @JsonProperty("failure_type")
    public int failureType;
}
