/*
 * Lets the user pick an existing image and hands it on for processing. onCreate builds the picker
 * intent and, on first start, either asks for storage permission (Android M and later) or opens
 * the picker at once. The permission callback opens that same intent only when every result is
 * granted. The picker's OK result goes to startResolve.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import app.bus.SnackbarBus;
import app.mobile.client.ui.screens.newcontent.BaseProcessFileActivity;

import com.evrinex.bim360team.R;

import java.util.List;

/**
 * Opens the system picker for an existing photo and passes the chosen image to startResolve.
 * Request code 23 is used both for the permission request and for the picker result.
 */
public class NewContentChooseExistingPhotoActivity extends BaseProcessFileActivity {
    /**
     * Rebuilt in every onCreate, so after the screen turns the permission callback still has a
     * picker intent to launch.
     */
    private Intent intent;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 23) {
            finish();
            return;
        }
        // An empty grantResults array counts as denied, and a single denied entry is enough to
        // refuse.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            startActivityForResult(intent, 23);
        } else {
            SnackbarBus.showPermissionDenied(getString(R.string.explain_permission_write_external_storage_choose_photo));
            finish();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a null data intent does nothing here and leaves the activity open.
        if (resultCode == Activity.RESULT_OK && requestCode == 23 && data != null) {
            // The target folder of the launching intent travels on with the picked photo.
            if (getIntent() != null && getIntent().hasExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID)) {
                data.putExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID, getIntent().getStringExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID));
            }
            startResolve(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only a fresh start asks or launches; a recreated activity waits for the result already
        // pending.
        if (savedInstanceState == null) {
            final List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(intent, 0);
            if (activityList != null && activityList.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
                } else {
                    startActivityForResult(intent, 23);
                }
            } else {
                Toast.makeText(this, R.string.create_content_no_photo_application_found, Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }
}
