/*
 * Both methods are empty, so an instance keeps no state and one instance can serve any number of
 * calls.
 */
package app.fileactions;

import android.os.Bundle;

import app.service.ResultCallback;

/**
 * A callback for service calls whose result nobody needs: both outcomes are ignored.
 */
public class NoOpCallback implements ResultCallback {

    @Override
    public void onSuccess(Bundle bundle) {
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
    }
}
