/*
 * Holds the outcome of a service call as either an error code and message or a result bundle, and
 * flattens it into a broadcast extras bundle. A result counts as a success exactly when both error
 * fields are null; toBundle writes the keys that ServiceResultReceiver checks.
 */
package app.service;

import android.os.Bundle;

import com.evrinex.helpers.model.responses.BaseResponse;

import java.io.Serializable;

public class ServiceResult implements Serializable {
	public Integer errorCode;
	public String errorMessage;
	public Bundle resultBundle;

	//// failure result
	public ServiceResult(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	
	//// success result
	public ServiceResult(Bundle resultBundle) {
		this.resultBundle = resultBundle;
	}
	
	/**
	 * A successful response starts with an empty bundle; a failed one copies its error, or falls
	 * back to the same code and message as generalError() when no error object is present.
	 */
	public ServiceResult(BaseResponse res) {
		if (res != null) {
			//success: start with an empty result bundle
			if (res.isSuccess()) {
				resultBundle = new Bundle();
			}
			else {
				if (res.error != null) {
					errorCode = res.error.code;
					errorMessage = res.error.message;
				}
				else {
					errorCode = 99999;
					errorMessage = "General Error";
				}
			}
		}
		else {
			errorCode = 99998;
			errorMessage = "Null response error";
		}
	}
	
	public static ServiceResult generalError() {
		return new ServiceResult(99999, "General Error");
	}

	public static ServiceResult empty() {
		return new ServiceResult(new Bundle());
	}
	
	/**
	 * On a failure this replaces the stored bundle with a new empty one on every call, so callers
	 * never get null.
	 */
	public Bundle getResultBundle() {
		if (!isSuccess() || resultBundle == null) {
			resultBundle = new Bundle();
		}
		return resultBundle;
	}

	public boolean isSuccess() {
		if (errorCode == null && errorMessage == null) {
			return true;
		}
		return false;
	}
	
	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putBundle("BROADCAST_INTENT_SERVICE_RESULT_BUNDLE", resultBundle);
		// The error keys are written only for failures, and the receiver treats their presence as
		// failure; the result-bundle key is always written, even when its value is null.
		if (errorCode != null || errorMessage != null) {
			b.putInt("BROADCAST_INTENT_ERROR_CODE", errorCode);
			b.putString("BROADCAST_INTENT_ERROR_MSG_TO_USER", errorMessage);
		}
		return b;
	}
};
