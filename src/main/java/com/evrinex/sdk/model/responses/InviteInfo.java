/*
 * Outcome of a project invite: how many invitees succeeded or failed, the project, each failed
 * user with its failure code, and the users waiting for moderator approval.
 * InviteToProjectResponse reads these fields to choose a result.
 */
package com.evrinex.sdk.model.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class InviteInfo {
    @JsonProperty("num_of_successes")
    public int numOfSuccesses;
    @JsonProperty("num_of_failures")
    public int numOfFailures;
    @JsonProperty("project_id")
    public String projectId;
    @JsonProperty("project_name")
    public String projectName;
    @JsonProperty("failed_users")
    public ArrayList<FailedUser> failedUsers;
    @JsonProperty("pending_moderator_approval_users")
    public ArrayList<String> pendingModeratorApprovalUsers;

}
