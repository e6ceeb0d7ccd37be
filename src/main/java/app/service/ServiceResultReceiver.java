/*
 * Delivers a service result broadcast to the callback registered under the broadcast's accessor
 * token. The callback is looked up and removed from AppHelper.accessorCallbacks, so each token is
 * answered once. When no callbacks remain, the main page's cached pending-services callback is
 * released before the result is dispatched. A failure is signalled by either error key, and a
 * success by the result-bundle key alone.
 */
package app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.account.AppHelper;

import com.evrinex.a360.ui.activities.main.MainPageActivity;

public class ServiceResultReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		//get the extras of the received intent
		Bundle bundle = intent.getExtras();
		
		//get the caller accessor token or throw
		if (!bundle.containsKey("BROADCAST_INTENT_ACCESSOR_TOKEN")) {
			throw new IllegalArgumentException("Service didn't respond with his token as required");
		}
		String token = bundle.getString("BROADCAST_INTENT_ACCESSOR_TOKEN");
		
		//get the listener fitting the token
		ResultCallback callback = AppHelper.accessorCallbacks.get(token);
		// Removing the entry means a second broadcast with the same token finds no callback and
		// returns without dispatching.
		AppHelper.accessorCallbacks.remove(token);
		
		//if there are no more pending service calls
		boolean remainingCallbcks = AppHelper.accessorCallbacks.size() != 0;
		// The UI is released whenever the map is empty, even if this token had no callback.
		if (!remainingCallbcks) {
		    //release the UI held by a cached service call
		    PendingCallback pendingCallback = AppHelper.cachedService;
		    if (pendingCallback != null) {
		        // The cached callback must be a MainPageActivity.PendingServicesCallback, or this
		        // cast throws ClassCastException.
		        MainPageActivity.PendingServicesCallback pending = (MainPageActivity.PendingServicesCallback) pendingCallback;
		        pending.activity.progressDialog.dismiss();
		        MainPageActivity activity = pending.activity;
		        activity.waitingForServices = false;
		        activity.onPendingServicesDone(pending.intent);
		        AppHelper.cachedService = null;
		    }
		}
		
		// get the result Bundle - may be null for failure
		Bundle resultBundle = bundle.getBundle("BROADCAST_INTENT_SERVICE_RESULT_BUNDLE");
		
		// check success or failure
		if (bundle.containsKey("BROADCAST_INTENT_ERROR_CODE") || bundle.containsKey("BROADCAST_INTENT_ERROR_MSG_TO_USER")) {
			String errorMsg = bundle.getString("BROADCAST_INTENT_ERROR_MSG_TO_USER");
			// getInt returns 0 when only the message key is present.
			int errorCode = bundle.getInt("BROADCAST_INTENT_ERROR_CODE");
			
			if (callback == null) {
			    return;
			}
			
			boolean isInterface = false;
			if (callback instanceof BundleListenerBase) {
				isInterface = true;
			}
			
			// Only ErrorResultCallback implementations see the result bundle on failure; other
			// callbacks get just the code and message.
			if (callback instanceof ErrorResultCallback) {
			    ((ErrorResultCallback)callback).onFailureWithResult(errorCode, errorMsg, resultBundle);
			}
			else {
			    callback.onFailure(errorCode, errorMsg);
			}

			// A BundleListenerBase also receives the bundle after its failure handler has run.
			if (isInterface) {
				((BundleListenerBase)callback).onBundleReceived(resultBundle);
			}
		}
		else if (bundle.containsKey("BROADCAST_INTENT_SERVICE_RESULT_BUNDLE")) {
			if (callback == null) {
				return;
			}
			
			boolean isInterface = false;
			if (callback instanceof BundleListenerBase) {
				isInterface = true;
			}

			callback.onSuccess(resultBundle);

			if (isInterface) {
				((BundleListenerBase)callback).onBundleReceived(resultBundle);
			}
		}
		else {
			throw new IllegalArgumentException("Service didn't respond with a fail or success broadcast");
		}
	}
}
