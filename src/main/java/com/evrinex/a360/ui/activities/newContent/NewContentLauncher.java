/*
 * Handles a file shared into the app from another app. When the launcher reports the upload file
 * is ready, it asks for the storage-write permission and, if that is granted, hands the activity's
 * own intent to a FileUriResolver, closing once resolving finishes. Permission results from the
 * platform callback are forwarded to the selection bus and come back to the subscriber, which
 * either resolves the intent or posts a permission-denied message on the snackbar bus. That
 * message returns as a toast, and then the activity finishes. Both bus registrations last only
 * from onStart to onStop.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import app.bus.SelectionBus;
import app.bus.SnackbarBus;
import app.mobile.client.ui.screens.newcontent.FileUriResolver;
import app.analytics.PermissionRequest;

import app.ui.util.ViewUtils;

import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;

import com.squareup.otto.Subscribe;

public class NewContentLauncher extends A360LauncherActivity {

    private FileUriResolver intentHandler;

    @Subscribe
    public void onRequestPermissionsResult(final SelectionBus.SelectionEvent event) {

        // The selection type is used as an ordinal into PermissionRequest, so it must be a valid
        // index. Constants other than UPLOAD_FILE_FROM_OUTSIDE fall through the switch and are
        // ignored.
        PermissionRequest permissionRequest = PermissionRequest.values()[event.selectionType];
        switch (permissionRequest) {
            case UPLOAD_FILE_FROM_OUTSIDE:
                int[] result = event.selectedIndices;
                // An empty array (a cancelled request) counts as a denial. Only the first result
                // is checked.
                if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                    processIntent();
                } else {
                    // The denial text comes from the enum's messageResId and reaches
                    // showSnackbarMessage below while this activity is registered.
                    SnackbarBus.showPermissionDenied(getString(PermissionRequest.values()[event.selectionType].messageResId));
                }
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        SnackbarBus.BUS.register(this);
        SelectionBus.BUS.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SnackbarBus.BUS.unregister(this);
        SelectionBus.BUS.unregister(this);
    }


    @Override
    public void onUploadFileReady() {
        super.onUploadFileReady();
        final String intentDescription = "Intent Action " + getIntent().getAction() + " with type " + getIntent().getType();
        // When this returns true the intent is processed right away; otherwise processing waits
        // for the permission result path above.
        boolean granted = ViewUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequest.UPLOAD_FILE_FROM_OUTSIDE);
        if (granted) {
            processIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        // Forwards the platform result to the bus so the @Subscribe handler above decides the
        // outcome.
        SelectionBus.postSelection(requestCode, permissions, grantResults);
    }

    @Subscribe
    public void showSnackbarMessage(final SnackbarBus.SnackbarEvent.SnackbarMessageEvent busEvent) {
        switch (busEvent.payload) {
            // A PermissionDenied message shows as a long toast and closes the launcher. Other
            // payloads are ignored.
            case PermissionDenied: {
                Toast.makeText(this, busEvent.message, Toast.LENGTH_LONG).show();
                finish();
            }
            break;
        }
    }

    private void processIntent() {
        intentHandler = new FileUriResolver();
        // onResolving does nothing and onFinished closes the launcher, so the activity stays open
        // until resolving ends.
        intentHandler.resolve(this, getIntent(), getIntent(), null, new FileUriResolver.FileResolveCallback() {
            @Override
            public void onResolving() {
            }

            @Override
            public void onFinished() {
                finish();
            }
        });
        // With the stream extra removed after the hand-off, a later processIntent on this same
        // intent finds no stream.
        getIntent().removeExtra(Intent.EXTRA_STREAM);
    }
}
