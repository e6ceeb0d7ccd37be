/*
 * Turns the invite_info part of an invite reply into a single InviteToProjectObject. getResult
 * checks its cases in a fixed order: pending moderator approval first, then a clean success, then
 * a failure typed by the first failed user's code, and last a failure with no type.
 * InviteFailureType maps the numeric failure codes to enum values.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Invite to project response
 */
public class InviteToProjectResponse extends BaseResponse {

	@JsonProperty("invite_info")
	public InviteInfo                             inviteInfo;
	
	/**
	 * @return the invite to project result, as {@link InviteToProjectObject}
	 */
	public InviteToProjectObject getResult() {
		InviteToProjectObject ret;
		
		// Checked first, so pending approvals override any mix of results: 2 successes, 1 failure
		// and 1 pending user give WAITING_MODERATOR_APPROVAL.
		if (isRequiredModeratorApproval()) {
			ret = new InviteToProjectObject(InviteToProjectResult.WAITING_MODERATOR_APPROVAL);
		} else if (isInviteSuccessful()) {
			ret = getSuccessResult();
		} else if (inviteInfo != null && inviteInfo.failedUsers != null && inviteInfo.failedUsers.size() > 0){
			// Only the first failed user's code is used, so failure codes [1, 0] give
			// InvalidEmail. A code outside the enum gives a null failure type.
			ret = new InviteToProjectObject(InviteToProjectResult.FAILURE,
					InviteFailureType.getInviteFailureType(inviteInfo.failedUsers.get(0).failureType));
		} else {
			// Reached when inviteInfo is null, or when there is neither a clean success nor a
			// listed failed user, for example 0 successes and 0 failures.
			ret = new InviteToProjectObject(InviteToProjectResult.FAILURE);
		}
		
		return ret;
	}

	/**
	 * @return {@link InviteToProjectObject}
	 */
	public InviteToProjectObject getSuccessResult() {
		return new InviteToProjectObject(InviteToProjectResult.SUCCESS);
	}

	/**
	 * @return true/false if invite is successful or not
	 */
	private boolean isInviteSuccessful(){
		// Needs zero failures and at least one success, so 3 successes with 1 failure is not
		// counted as success.
		return inviteInfo != null && inviteInfo.numOfFailures == 0 && inviteInfo.numOfSuccesses > 0;
	}
	
	/**
	 * @return true/false if the project requires moderator approval
	 */
    private boolean isRequiredModeratorApproval() {
        return inviteInfo != null 
        		&& inviteInfo.pendingModeratorApprovalUsers != null 
        		&& inviteInfo.pendingModeratorApprovalUsers.size() > 0;
    }

    public static class InviteToProjectObject implements Serializable {
    	public InviteToProjectResult mInviteToProjectResult;
		public InviteFailureType mInviteFailureType;

		public InviteToProjectObject(InviteToProjectResult result) {
			mInviteToProjectResult = result;
		}

		public InviteToProjectObject(InviteToProjectResult result, InviteFailureType failureType) {
			mInviteToProjectResult = result;
			mInviteFailureType = failureType;
		}

		public InviteFailureType getInviteFailureType() {
			return mInviteFailureType;
		}

		public InviteToProjectResult getInviteToProjectResult() {
			return mInviteToProjectResult;
		}
	}

	public enum InviteFailureType {
    	UserAlreadyExist(0),
    	InvalidEmail(1),
    	UserInvalidAsGuest(2),
    	UserInvalidAsUser(3),
    	InvalidUserType(4),
		InvalidProject(5);

    	public final int code;

    	InviteFailureType(int code) {
			this.code = code;
		}

		/**
		 * Scans all constants in order. Codes 0 to 5 map to a constant, and any other code returns
		 * null.
		 */
		public static InviteFailureType getInviteFailureType(int code) {
    		for (InviteFailureType failureType : values()) {
    			if (failureType.getCode() == code) {
    				return failureType;
				}
			}
			return null;
		}

		public int getCode() {
			return code;
		}
	}

	public enum InviteToProjectResult {
		SUCCESS,
		FAILURE,
		WAITING_MODERATOR_APPROVAL
	}
}
