/*
 * Captures a photo with an external camera app and feeds it to the base class's resolve step as a
 * shared stream. A fresh start checks that some app handles ACTION_IMAGE_CAPTURE. If one does,
 * then on API 23 and above it requests camera and storage-write permissions together under code
 * 105 before launching; if none does, it shows a toast, sets RESULT_CANCELED and finishes. The
 * camera writes to a FileProvider URI under the app's external pictures directory, kept in the
 * inherited fileUri field and carried across recreation in the saved instance state. A successful
 * result with code 70 puts that URI on this activity's own intent as EXTRA_STREAM and starts
 * resolving.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import app.bus.SnackbarBus;
import app.mobile.client.ui.screens.newcontent.BaseProcessFileActivity;
import app.account.AppHelper;

import com.evrinex.a360.contentproviders.FileProvider;
import com.evrinex.bim360team.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewContentTakePhotoActivity extends BaseProcessFileActivity {

    /**
     * Bundle key under which fileUri survives recreation while the camera app is in front.
     */
    private static final String SAVED_INSTANCE_FILE_URI = "SAVED_INSTANCE_FILE_URI";

    private void launchCamera() {
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String folderName = getString(R.string.app_name).replaceAll(" ", "");
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // Get path to save file
        File path = storageDir;
        // If the directory is missing and mkdirs fails, path becomes null; File(File, String) with
        // a null parent then uses the child string alone.
        if (!path.exists()) {
            if (!path.mkdirs()) {
                path = null;
            }
        }

        // The file name comes from AppHelper with a jpg extension.
        final File fileFolder = new File(path, File.separator + AppHelper.buildUploadFileName(NewContentTakePhotoActivity.this, "jpg"));
        // fileUri is set before launching so onActivityResult can find the photo; EXTRA_OUTPUT
        // tells the camera to write to this content URI.
        fileUri = FileProvider.getUriForFile(NewContentTakePhotoActivity.this, fileFolder);

        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // If no app resolves the capture intent, nothing is launched and this method leaves the
        // activity open.
        if (cameraintent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(cameraintent, 70);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean shouldFinish = true;
        switch (requestCode) {
            case 105: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    boolean permissionsGranted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        // Any single denied entry makes the combined camera and storage request
                        // fail, even if the other was granted.
                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permissionsGranted = false;
                            break;
                        }
                    }
                    if (permissionsGranted) {
                        // permission was granted, open the camera
                        shouldFinish = false;
                        launchCamera();
                    }
                }
                if (shouldFinish) {
                    // permission denied, explain why it is needed and close
                    SnackbarBus.showPermissionDenied(getString(R.string.explain_permission_of_camera_to_take_photo));
                    finish();
                }
                break;
            }
            default:
                // Request codes other than 105 just close the activity.
                finish();
                break;
        }
    }

    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Both permissions share one request, so a single callback with code 105 reports both
            // results.
            requestPermissions(permissions.toArray(new String[permissions.size()]), 105);
            return;
        }
        launchCamera();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fileUri check skips resolving when no output URI is remembered.
        if (resultCode == Activity.RESULT_OK && requestCode == 70 && fileUri != null) {
            Intent intent = getIntent();
            // With EXTRA_OUTPUT set, the photo lives at fileUri, so the URI is added to the
            // activity's own launch intent instead of reading the result data.
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            startResolve(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Intent checkCameraApp = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            final PackageManager packageManager = getPackageManager();
            final List<ResolveInfo> activityList = packageManager.queryIntentActivities(checkCameraApp, 0);

            if (activityList != null && activityList.size() > 0) {
                requestCameraPermission();
            } else {
                Toast.makeText(NewContentTakePhotoActivity.this,
                        R.string.create_content_no_camera_application_found, Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } else {
            // Recreation restores the pending output URI so a camera result arriving after the
            // restart can still be resolved.
            if (savedInstanceState.containsKey(SAVED_INSTANCE_FILE_URI)) {
                fileUri = Uri.parse(savedInstanceState.getString(SAVED_INSTANCE_FILE_URI));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null fileUri is stored as the text "null" by String.valueOf, and onCreate parses
        // whatever string is stored.
        outState.putString(SAVED_INSTANCE_FILE_URI, String.valueOf(fileUri));
    }
}
