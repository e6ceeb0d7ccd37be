/*
 * Implements ResultCallback with empty success and failure handlers, so the outcome of an action
 * using it is ignored, and the fragment passed to the constructor is not kept.
 */
package app.files.info;

import android.os.Bundle;

import app.service.ResultCallback;

public class FileActionCallback implements ResultCallback {
    @Override
    public void onSuccess(final Bundle data) {
        
    }

    public FileActionCallback(final InfoPanelFragment fragment) {
        
    }

    @Override
    public void onFailure(final int errorCode, final String errorDetails) {
        
    }
}
