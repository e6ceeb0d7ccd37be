/*
 * Enum of new-content actions, each carrying title, icon and view id resources. startFlow either
 * posts a create-folder request on HomeBus or builds an upload intent, first looking the folder up
 * in the content provider when a real folder id is given, and launchSelected then picks the screen
 * for the type. For the three upload types a storage-write permission is requested. If that
 * permission is not granted yet, the constant registers on SelectionBus, and
 * onRequestPermissionsResult starts the saved intent when the answer arrives. The activity and
 * intent fields are shared state on each constant, set by startFlow and read by the later steps.
 */
package app.ui.newcontent.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import app.analytics.PermissionType;
import app.bus.SelectionBus;
import app.bus.SnackbarBus;
import app.home.ui.HomeBus;
import app.mobile.client.ui.screens.newcontent.BaseProcessFileActivity;
import app.mobile.client.ui.screens.newcontent.UploadSource;
import app.ui.util.ViewUtils;

import android.support.v4.app.FragmentActivity;

import com.evrinex.a360.ui.activities.newContent.NewContentChooseExistingPhotoActivity;
import com.evrinex.a360.ui.activities.newContent.NewContentPickFileActivity;
import com.evrinex.a360.ui.activities.newContent.NewContentTakePhotoActivity;
import com.evrinex.a360.ui.activities.newContent.NewContentUploadFileActivity;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

import com.squareup.otto.Subscribe;

public enum NewContentType {
    UploadFile(R.string.create_content_upload_file, R.drawable.ic_add_uploadfile, R.id.new_content_item_upload_file),
    TakePhoto(R.string.create_content_take_photo, R.drawable.ic_add_takephoto, R.id.new_content_item_take_photo),
    ChooseExisting(R.string.create_content_choose_existing_photo, R.drawable.ic_add_choosephoto, R.id.new_content_item_choose_existing),
    CreateFolder(R.string.create_content_create_folder, R.drawable.ic_add_folder, R.id.new_content_item_create_folder);

    /**
     * titleRes also identifies the constant: startFlow and launchSelected compare it with each
     * constant's titleRes.
     */
    public final int titleRes;
    public final int iconRes;
    public final int idRes;
    /**
     * Overwritten on each startFlow call and kept on the constant, so launchSelected and the
     * permission callback use the latest caller's activity and intent.
     */
    public Activity activity;
    public Intent intent;

    NewContentType(int titleRes, int iconRes, int idRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.idRes = idRes;
    }

    public void startFlow(final FragmentActivity a, final String folderId, StorageEntity.EntitySource entitySource) {
        activity = a;

        // A zero icon resource means there is nothing to start.
        if (getIconRes() == 0) {
            return;
        }

        // request folder creation
        if (getTitleRes() == CreateFolder.getTitleRes()) {
            HomeBus.createFolder(folderId, entitySource);
        } else {
            // An empty id or the fixed root-storage id has no folder row to look up, so the intent
            // is built without a folder entity. For an empty id no folder extra is added at all.
            if (TextUtils.isEmpty(folderId) || "A360_Android_root_storage_ID".equals(
                    folderId)) {
                intent = createIntent(a, null, folderId);
                launchSelected();
            } else {
                // start other activities
                AsyncQueryHandler handler = new AsyncQueryHandler(activity.getContentResolver()) {
                    @Override
                    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                        super.onQueryComplete(token, cookie, cursor);
                        FolderEntity fr = null;
                        // get folder entity from the cursor
                        if (cursor != null && cursor.moveToFirst()) {
                            fr = BaseEntity.createFromCursor(FolderEntity.class, cursor);
                        }

                        intent = createIntent(a, fr, folderId);
                        launchSelected();
                    }
                };

                // Matches the row whose _id equals folderId. The callback does not read the token
                // or the cookie.
                String selection = "_id = ? ";
                handler.startQuery(0, null, StorageEntity.CONTENT_URI, null, selection, new String[]{folderId}, null);

            }
        }

    }

    /**
     * Needs startFlow to have set intent and activity first. CreateFolder, and any other title
     * that matches no upload type, returns without launching.
     */
    public final void launchSelected() {
        if (getIconRes() == 0) {
            return;
        }

        // determine the activity to launch
        Class activityClass = null;
        NewContentType selectedType = null;
        UploadSource source = null;
        if (getTitleRes() == TakePhoto.getTitleRes()) {
            activityClass = NewContentTakePhotoActivity.class;
            source = UploadSource.TAKE_PHOTO;
            selectedType = TakePhoto;
        } else if (getTitleRes() == ChooseExisting.getTitleRes()) {
            activityClass = NewContentChooseExistingPhotoActivity.class;
            source = UploadSource.CHOOSE_PHOTO;
            selectedType = ChooseExisting;
        } else if (getTitleRes() == UploadFile.getTitleRes()) {
            activityClass = NewContentPickFileActivity.class;
            source = UploadSource.UPLOAD_FILE;
            selectedType = UploadFile;
        } else {
            return;
        }

        // Replaces the BaseProcessFileActivity component set by createIntent with the screen for
        // this type, while keeping the folder extras.
        intent.setComponent(new ComponentName(activity, activityClass));
        intent.putExtra("EXTRA_UPLOAD_FILE_SOURCE", source);

        if (selectedType == TakePhoto || selectedType == ChooseExisting || selectedType == UploadFile) {
            // Registering before the request lets a permission result posted on SelectionBus reach
            // onRequestPermissionsResult. If permission is already granted, the constant
            // unregisters at once and starts the activity directly.
            SelectionBus.SelectionEvent.register(this);

            PermissionType type = null;

            if(selectedType == TakePhoto) {
                type = PermissionType.TAKE_PHOTO;
            } else if (selectedType == ChooseExisting) {
                type = PermissionType.CHOOSE_FILE;
            } else if (selectedType == UploadFile) {
                type = PermissionType.UPLOAD_FILE;
            }

            boolean allowed = false;

            if (type != null) {
                allowed = ViewUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, type);
            }

            // When permission is not granted, the launch waits for onRequestPermissionsResult.
            if(!allowed) {
                return;
            } else {
                SelectionBus.SelectionEvent.unregister(this);
            }
        }

        activity.startActivity(intent);
    }


    @Subscribe
    public void onRequestPermissionsResult(SelectionBus.SelectionEvent event){
        // The event's selectionType indexes PermissionType. Only ordinals 1, 3 and 4 are handled;
        // any other event is ignored and the subscription stays.
        int ordinal = PermissionType.values()[event.selectionType].ordinal();
        if (ordinal == 1 || ordinal == 3 || ordinal == 4) {
            SelectionBus.SelectionEvent.unregister(this);
            if (activity != null) {
                // A first selected index of 0 is taken as granted and starts the saved intent.
                // Otherwise a snackbar shows the permission type's denial message.
                if (event.selectedIndices.length > 0 && event.selectedIndices[0] == 0) {
                    activity.startActivity(intent);
                } else {
                    SnackbarBus.showPermissionDenied(activity.getString(PermissionType.values()[event.selectionType].messageRes));
                }

            }
        }
    }



    /**
     * Builds the base upload intent, preferring the full folder entity and falling back to the id
     * string. With neither, the intent carries no folder extra.
     */
    public static Intent createIntent(Context context,
                                      final FolderEntity folder,
                                      final String folderId) {
        final Intent intent = new Intent(context, BaseProcessFileActivity
                .class);

        if (folder != null) {
            intent.putExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ENTITY, folder);
        } else if (!TextUtils.isEmpty(folderId)) {
            intent.putExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID, folderId);
        }

        return intent;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIdRes() {
        return idRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
