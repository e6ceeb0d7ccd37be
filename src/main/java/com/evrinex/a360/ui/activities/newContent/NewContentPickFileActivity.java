/*
 * Lets the user pick any openable file through an ACTION_GET_CONTENT chooser and passes the picked
 * result to the base class's resolve step. On a fresh start it first checks that some app can
 * handle the picker intent. If none can, it shows a toast, sets RESULT_CANCELED and finishes. On
 * API 23 and above it requests the storage-write permission with request code 22 before opening
 * the picker, and the picker's activity result uses the same code 22. A folder id given to
 * createIntent is copied onto the picker's result data before resolving.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import app.bus.SnackbarBus;
import app.mobile.client.ui.screens.newcontent.BaseProcessFileActivity;

import com.evrinex.bim360team.R;

import java.util.ArrayList;
import java.util.List;

public class NewContentPickFileActivity extends BaseProcessFileActivity {
    /**
     * Built in onCreate on every start; both the permission callback and
     * requestStoragePermissionAndPick launch it, so it must exist before either runs.
     */
    private Intent intent;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts true, so every path except a full grant ends with the explanation and finish.
        boolean shouldFinish = true;
        switch (requestCode) {
            case 22: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    boolean permissionsGranted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        // One denied entry fails the whole request; for example {GRANTED, DENIED}
                        // stops at index 1 with permissionsGranted false.
                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permissionsGranted = false;
                            break;
                        }
                    }
                    if (permissionsGranted) {
                        // permission was granted, pick the file
                        shouldFinish = false;
                        startActivityForResult(intent, 22);
                    }
                }
                if (shouldFinish) {
                    final String message = getString(R.string.explain_permission_write_external_storage_choose_file);
                    // permission denied, explain why it is needed and close
                    SnackbarBus.showPermissionDenied(message);
                    finish();
                }
                break;
            }
            // Any request code other than 22 simply closes the activity.
            default:
                finish();
                break;
        }
    }

    /**
     * The folder urn goes under the upload screen's folder-id extra, and onActivityResult reads it
     * back from this activity's intent.
     */
    public static Intent createIntent(final Context context, final String folderUrn) {
        Intent intent = new Intent(context, NewContentPickFileActivity.class);
        intent.putExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID, folderUrn);
        return intent;
    }

    private void requestStoragePermissionAndPick() {
        // Below API 23 there are no runtime permissions, so the picker opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestPermissions(permissions.toArray(new String[permissions.size()]), 22);
            return;
        }
        startActivityForResult(intent, 22);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the picker's code 22 is resolved.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            if (getIntent() != null) {
                if (getIntent().hasExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID)) {
                    // data is the picker's result, so the folder id from this activity's own
                    // launch intent is copied onto it for the resolve step.
                    data.putExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID, getIntent().getStringExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID));
                }
            }

            startResolve(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The picker intent is built on every start, so a permission granted after recreation can
        // still open it.
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The app check and permission request run only on a fresh start, so recreation does not
        // ask again.
        if (savedInstanceState == null) {
            final PackageManager packageManager = getPackageManager();
            final List<ResolveInfo> activityList = packageManager.queryIntentActivities(intent, 0);
            // A null list counts as zero matching apps.
            int size = activityList != null ? activityList.size() : 0;
            if (size > 0) {
                requestStoragePermissionAndPick();
            } else {
                Toast.makeText(this, R.string.create_content_no_file_application_found, Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }
}
