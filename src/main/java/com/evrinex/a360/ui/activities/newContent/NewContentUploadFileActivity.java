/*
 * Lets the user browse storage folders and choose where to upload a file whose path comes from the
 * launching intent. A NewContentStorageFragment fills the main container. Moving into a folder
 * replaces it and pushes a back-stack entry, and its callbacks update the select button and the
 * selectedFolder field. Tapping select checks the folder's allowed actions; onFolderClick then
 * builds an UploadFileService intent, sends it with an analytics callback and finishes the
 * activity, even when the folder has no upload action. The hub, the selected folder and the
 * assembly-dialog flag survive recreation through the saved state. A create-folder bus listener is
 * active only between onResume and onPause, and onResume warns about assembly files with a dialog.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.bus.SnackbarBus;
import app.base.BaseA360Activity;
import app.storage.browser.FolderCell;
import app.storage.browser.StorageCell;
import app.ui.newcontent.dialog.CreateFolderFragment;
import app.home.ui.HomeBus;
import app.storage.content.NewContentStorageFragment;
import app.mobile.client.ui.screens.newcontent.UploadAssemblyClickListener;
import app.mobile.client.ui.screens.newcontent.CancelUploadClickListener;
import app.mobile.client.ui.screens.newcontent.UploadAnalyticsCallback;
import app.mobile.client.ui.screens.newcontent.UploadSource;
import app.analytics.FileTypeUtils;
import app.analytics.TextSanitizer;
import app.account.AppHelper;
import app.download.AppUtils;
import app.prefs.util.config.NetworkExecutor;
import app.network.file.task.FileOpenParams;

import android.support.v4.app.FragmentTransaction;
import app.ui.util.ViewUtils;
import android.support.v7.app.AlertDialog;

import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.FileTranslationUpdatesService;
import com.evrinex.sdk.controller.service.content.UploadFileService;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.NovaActions;

import com.squareup.otto.Subscribe;

public class NewContentUploadFileActivity extends BaseA360Activity implements
        FolderCell.OnFolderClickListener,
        NewContentStorageFragment.ContentStorageCallbacks, NewContentStorageFragment.HubSelectListener, CreateFolderFragment.DismissListener, StorageCell.Callbacks
{
    /**
     * Extra keys are prefixed with this class's package name, e.g. the file path key ends in
     * ".INTENT_EXTRA_FILE_PATH".
     */
    private final static String PACKAGE_NAME = NewContentUploadFileActivity.class.getPackage().getName();
    public final static String EXTRA_FILE_PATH = PACKAGE_NAME + ".INTENT_EXTRA_FILE_PATH";
    public final static String EXTRA_FILE_NAME = PACKAGE_NAME + ".INTENT_EXTRA_FILE_NAME";
    /**
     * Set by NewContentPickFileActivity.createIntent and copied onto its picker result; this class
     * itself never reads it.
     */
    public final static String EXTRA_FOLDER_ID = PACKAGE_NAME + ".INTENT_EXTRA_FOLDER_ID";
    /**
     * When present and non-null in onCreate, the upload goes straight into this folder and the
     * activity finishes during creation.
     */
    public final static String EXTRA_FOLDER_ENTITY = PACKAGE_NAME + ".INTENT_EXTRA_FOLDER_ENTITY";

    private static final String SAVED_INSTANCE_STATE_HUB_ENTITY = "SAVED_INSTANCE_STATE_HUB_ENTITY";
    private static final String SAVED_INSTANCE_STATE_FOLDER_ENTITY = "SAVED_INSTANCE_STATE_FOLDER_ENTITY";

    private static final String SAVED_INSTANCE_SHOULD_SHOW_ASSEMBLY_DIALOG = "SAVED_INSTANCE_SHOULD_SHOW_ASSEMBLY_DIALOG";
    /**
     * True on a fresh start or when no value was saved, and kept across recreation. Nothing in
     * this class clears it.
     */
    public boolean shouldShowAssemblyDialog;

    /**
     * Last folder reported by onFolderSelected; null until a folder is chosen, and restored from
     * saved state.
     */
    private FolderEntity selectedFolder;
    private HubEntity hubEntity;

    /**
     * Kept in a field so the same subscriber instance is registered in onResume and unregistered
     * in onPause.
     */
    private Object folderCreationListener;

    private String folderNameInput;

    /**
     * Read from EXTRA_FILE_PATH in onCreate; when it is null, onResume skips the assembly check.
     */
    private String filePath;

    /**
     * Kept so onPause can dismiss a showing dialog; onResume builds a new one as long as
     * shouldShowAssemblyDialog stays true.
     */
    private AlertDialog assemblyDialog;

    @Override
    public int getMenuResId() {
        return 0;
    }

    private void finishCancelled() {
        // An empty result intent goes back with RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // if not portrait only, make sure we size the dialog appropriately
        if (!isPortraitOnly()) {
            applyTabletDialogSize();
        }

        super.onCreate(savedInstanceState);

        Toolbar uploadFileToolbar = (Toolbar)findViewById(R.id.activity_upload_file_toolbar);
        setSupportActionBar(uploadFileToolbar);

        // Make the storage control visible
        View buttonsContainer = findViewById(R.id.new_content_storage_buttons_container);
        AppUtils.showView(buttonsContainer);
        // collapse the select button so we don't see it at load time
        View folderContainer = findViewById(R.id.fragment_new_content_storage_select);
        AppUtils.collapseView(folderContainer);

        // hook up the cancel button
        View cancelButton = findViewById(R.id.fragment_new_content_storage_cancel);
        // Click on cancel button closes the activity with a cancelled result.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelButtonClicked(NewContentUploadFileActivity.this);
            }
        });

        // Saved values come first; only a missing hub falls back to the network manager below.
        if (savedInstanceState != null) {
            hubEntity = (HubEntity)savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_HUB_ENTITY);
            selectedFolder = (FolderEntity)savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_FOLDER_ENTITY);
        }

        if (hubEntity == null) {
            hubEntity = networkManager.getHub();
        }

        folderCreationListener = new Object() {
            @Subscribe
            public void onCreateNewFolder(final HomeBus.BusEvent.CreateFolderEvent event) {
                switch (event.type) {
                    // Only CreateNewFolder is handled. Other event types are ignored.
                    case CreateNewFolder:
                        final String folderName = getFolderNameInput(NewContentUploadFileActivity.this);
                        // only add the create folder fragment if it is not showing yet
                        if (getSupportFragmentManager().findFragmentByTag("CREATE_NEW_FOLDER_FRAGMENT_TAG") == null) {
                            CreateFolderFragment fragment = CreateFolderFragment.newInstance(event.parentId, event.name,
                                    R.string.analytics_value_source_upload_dialog, event.source);
                            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            // On the back stack, back closes the dialog fragment, and onFinished
                            // pops it the same way.
                            fragmentTransaction.addToBackStack((String) null);
                            android.support.v4.app.FragmentTransaction backStackRecord = fragmentTransaction;
                            backStackRecord.add(fragment, "CREATE_NEW_FOLDER_FRAGMENT_TAG");
                            backStackRecord.commit();
                        }
                        break;
                }
            }
        };

        // The select button, collapsed at load and shown by onFolderSelected, starts the upload
        // into the selected folder through onNewFolderRequested.
        findViewById(R.id.fragment_new_content_storage_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNewFolderRequested();
            }
        });

        // The root fragment is added only when no fragment has this tag, so recreation keeps the
        // restored stack instead of resetting it.
        if (getSupportFragmentManager().findFragmentByTag("NewContentStorageFragment") == null) {
            NewContentStorageFragment fragment = NewContentStorageFragment.newInstance("A360_Android_root_storage_ID",
                    getStorageRootName(), 0, hubEntity, isExternalUpload(), null, null);
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.new_content_main_fragment_container, fragment, "NewContentStorageFragment");
            fragmentTransaction.commit();
        }

        // read the path of the file to upload
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra(EXTRA_FILE_PATH)) {
                filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
            }
        }

        // For example, a fresh start gives true, a saved bundle without the key gives true, and a
        // saved false stays false.
        shouldShowAssemblyDialog = savedInstanceState == null || !savedInstanceState.containsKey(SAVED_INSTANCE_SHOULD_SHOW_ASSEMBLY_DIALOG) || savedInstanceState.getBoolean(SAVED_INSTANCE_SHOULD_SHOW_ASSEMBLY_DIALOG);

        if (getIntent() != null && getIntent().hasExtra(EXTRA_FOLDER_ENTITY)) {
            final FolderEntity folder = (FolderEntity)getIntent().getSerializableExtra(EXTRA_FOLDER_ENTITY);
            if (folder != null) {
                // upload into this folder right away
                onFolderClick(folder);
            }
        }
    }

    @Override
    public void onPause() {
        // Unregistering on pause means create-folder events posted while the activity is not in
        // front are not handled here.
        if (folderCreationListener != null) {
            HomeBus.bus.unregister(folderCreationListener);
        }
        super.onPause();

        if (assemblyDialog != null && assemblyDialog.isShowing()) {
            assemblyDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (folderCreationListener != null) {
            HomeBus.bus.register(folderCreationListener);
        }

        if (filePath != null) {
            // Math.max keeps the whole path when there is no '/'; otherwise the name keeps its
            // leading slash, e.g. "/a/b/model.iam" gives "/model.iam", which does not affect the
            // suffix test.
            final int separatorIndex = filePath.lastIndexOf('/');
            final String fileName = filePath.substring(Math.max(0, separatorIndex));

            // assembly check
            if (shouldShowAssemblyDialog && isAssemblyFileName(fileName)) {
                // show assembly dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Takes the text after the last dot, e.g. "iam"; with no dot, lastIndexOf gives -1
                // and the whole name is used.
                String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                final String message = ViewUtils.getFormattedString(getResources(), R.string.uploading_assembly_file, new int[]{R.string.app_name_param, R.string.app_website_param});

                builder.setMessage(message);
                builder.setPositiveButton(R.string.yes, new UploadAssemblyClickListener(this, extension));
                builder.setNegativeButton(R.string.no, new CancelUploadClickListener(this, extension));
                assemblyDialog = builder.create();
                assemblyDialog.show();
            }
        }
    }

    /**
     * Case-insensitive suffix test, e.g. "Part.SLDASM" matches after lowering; a null name returns
     * false. Only ".iam" includes the dot in its suffix.
     */
    private static boolean isAssemblyFileName(final String fileName) {
        boolean isAssemblyFile = false;
        if (fileName != null) {
            final String fileNameLowerCase = fileName.toLowerCase();
            isAssemblyFile = fileNameLowerCase.endsWith(".iam") || fileNameLowerCase.endsWith("sldasm") || fileNameLowerCase.endsWith("asm") || fileNameLowerCase.endsWith("catproduct");
        }
        return isAssemblyFile;
    }

    private boolean hasIntentAction(final String action) {
        // action is the receiver of equals, so a launch intent without an action simply gives
        // false.
        return getIntent() != null && action.equals(getIntent().getAction());
    }

    /**
     * Protected so subclasses can redefine what counts as external; here it is true for VIEW or
     * SEND launches.
     */
    protected boolean isExternalUpload() {
        // if it's an external intent, it counts as external
        return isExternalIntent();
    }

    protected String getStorageRootName() {
        return ViewUtils.getAppNameString(getResources(), R.string.new_content_upload_to_a360);
    }

    private boolean isExternalIntent() {
        return hasIntentAction(Intent.ACTION_VIEW) || hasIntentAction(Intent.ACTION_SEND);
    }

    @Override
    public void onFolderSelected(final int actionStringResource, final FolderEntity folderEntity) {
        // when folder selected, show action in folder
        TextView selectButton = (TextView)findViewById(R.id.fragment_new_content_storage_select);
        // A zero resource id hides the button; any other id becomes its label.
        if (actionStringResource == 0) {
            selectButton.setVisibility(View.GONE);
        } else {
            selectButton.setText(actionStringResource);
            selectButton.setVisibility(View.VISIBLE);
        }
        // The button and the up arrow are enabled only when a folder is selected.
        selectButton.setEnabled(folderEntity != null);

        // also update display home visibility
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(folderEntity != null);
        }
        selectedFolder = folderEntity;
    }

    @Override
    public void onHubSelected(final HubEntity hubEntity) {
        // Replaces the root without a back-stack entry and with no-op animations. It always passes
        // true for the external flag, while onCreate passes isExternalUpload().
        this.hubEntity = hubEntity;
        NewContentStorageFragment fragment = NewContentStorageFragment.newInstance("A360_Android_root_storage_ID",
                getStorageRootName(),
                0, this.hubEntity, true, null, null);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.nothing, R.anim.nothing, R.anim.nothing, R.anim.nothing);

        fragmentTransaction.replace(R.id.new_content_main_fragment_container, fragment, "NewContentStorageFragment");
        fragmentTransaction.commit();
    }

    @Override
    public void onFolderActionRequested(final String folderUrn, final String title, final int actionStringResource, final FolderEntity folderEntity) {
        // show another folder in storage using the same hub
        NewContentStorageFragment fragment = NewContentStorageFragment.newInstance(folderUrn,
                title,
                actionStringResource, hubEntity, isExternalUpload(), folderEntity, folderEntity.externalSite);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_left,
                android.R.anim.slide_in_left,
                R.anim.slide_out_to_right);
        // add to back stack since it's an interior navigation
        fragmentTransaction.addToBackStack((String) null);
        // The interior fragment has no tag, so the lookup in onCreate still finds only the root.
        fragmentTransaction.replace(R.id.new_content_main_fragment_container, fragment, null);
        fragmentTransaction.commit();
    }

    @Override
    public void onNewFolderRequested() {
        // Only a selected folder's action list is checked. Without uploadFile the user gets a
        // toast and the activity stays open.
        if (selectedFolder != null) {
            final NovaActions actions = new NovaActions(selectedFolder.actionsJson);
            if (!actions.isActionAvailable(NovaActions.NovaActionsEnum.uploadFile)) {
                Toast.makeText(this,
                        R.string.create_content_upload_file_no_permissions,
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        onFolderClick(selectedFolder);
    }

    @Override
    public void onFolderClick(FolderEntity folderEntity) {
        // Without an upload action the user only gets a toast; either way the activity finishes at
        // the end.
        if (folderEntity.getUploadFileAction() != null) {
            // Offline, the upload intent is still sent; only the uploading notice is skipped.
            if (NetworkExecutor.isNetworkAvailable(this)) {
                if (isExternalUpload()){
                    Toast.makeText(this,
                            R.string.new_content_upload_external_file_file_is_being_uploaded,
                            Toast.LENGTH_LONG).show();
                } else {
                    final String message = getString(R.string.create_content_upload_file_your_file_is_being_uploaded, folderEntity.name);
                    SnackbarBus.BUS.post(new SnackbarBus.SnackbarEvent.SnackbarMessageEvent(SnackbarBus.SnackbarEvent.SnackbarMessageEvent.Type.FileIsBeingUploaded, message));
                }
            }

            // work out where the upload came from
            final UploadSource source;
            // An explicit source extra wins. Otherwise a SEND launch, or any launch that is not
            // VIEW (including one with no action), counts as SEND_ACTION, and only a VIEW launch
            // gives VIEW_ACTION.
            if (getIntent().hasExtra("EXTRA_UPLOAD_FILE_SOURCE")) {
                source = (UploadSource)getIntent().getSerializableExtra("EXTRA_UPLOAD_FILE_SOURCE");
            }
            else if (hasIntentAction(Intent.ACTION_SEND) || !hasIntentAction(Intent.ACTION_VIEW)) {
                source = UploadSource.SEND_ACTION;
            } else {
                source = UploadSource.VIEW_ACTION;
            }

            final HubEntity hub = hubEntity;
            final String path = filePath;
            FileTranslationUpdatesService.RetryPolicy retryPolicy = application.getTranslationUpdateSettings();

            // Start time for the analytics callback, taken before the intent is built and sent.
            final long startTime = System.currentTimeMillis();
            // The name is cut after the last '/' (keeping the slash, as in onResume) and passed
            // through sanitizeFileName.
            final String fileName = TextSanitizer.sanitizeFileName(path.substring(Math.max(0, path.lastIndexOf('/'))), true);

            // The check against the supported_model_extensions resource becomes the service's
            // shouldResetTranslation flag.
            final boolean shouldResetTranslation = FileTypeUtils.isInStoredList(fileName,
                    null,
                    this,
                    R.string.supported_model_extensions);

            final Intent intent = UploadFileService.createUploadIntentNow(NewContentUploadFileActivity.this,
                    folderEntity.getUploadFileAction(),
                    hub.id,
                    folderEntity.id,
                    path,
                    fileName,
                    folderEntity.entitySource,
                    folderEntity.externalSite,
                    new FileOpenParams(MainPageActivity.class.getName(),
                            "com.evrinex.sdk.model.launch.LaunchData.INTENT_EXTRA_LAUNCH_DATA"),
                    shouldResetTranslation,
                    retryPolicy);

            // The analytics callback gets the source, folder, sanitized name, start time and raw
            // path.
            AppHelper.sendWithCallback(
                    this,
                    intent,
                    new UploadAnalyticsCallback(this, source, folderEntity, fileName, startTime, path));
        } else {
            Toast.makeText(NewContentUploadFileActivity.this,
                    R.string.create_content_upload_file_no_permissions,
                    Toast.LENGTH_LONG).show();
        }

        // Finishes on every path through this method, including the no-permission toast.
        finish();
    }

    @Override
    public void onFinished() {
        // The same tag the create-folder subscriber uses. The back stack is popped only while that
        // fragment is present.
        final String createFolderFragmentTag = "CREATE_NEW_FOLDER_FRAGMENT_TAG";
        final android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            if (fragmentManager.findFragmentByTag(createFolderFragmentTag) != null) {
                fragmentManager.popBackStack();
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_new_content_storage;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so no exit animation plays; every finish in this class goes
        // through here.
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow behaves like back, popping one interior folder level.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // keep these in the outState so we can navigate back
        outState.putSerializable(SAVED_INSTANCE_STATE_HUB_ENTITY, hubEntity);
        // The selected folder and the dialog flag are restored in onCreate along with the hub.
        outState.putSerializable(SAVED_INSTANCE_STATE_FOLDER_ENTITY, selectedFolder);
        outState.putBoolean(SAVED_INSTANCE_SHOULD_SHOW_ASSEMBLY_DIALOG, shouldShowAssemblyDialog);
    }

    @Override
    public void setTitle(final CharSequence title) {
        final TextView titleView = (TextView)findViewById(R.id.activity_upload_file_title);
        CharSequence toolbarSequence = title;
        // When the layout has its own title view, the toolbar title is cleared so the text shows
        // only once.
        if (titleView != null) {
            titleView.setText(title);
            // if we found the title-view, show the title there instead of the toolbar
            toolbarSequence = null;
        }
        super.setTitle(toolbarSequence);
    }

    /**
     * Static accessor for the private folderNameInput field.
     */
    public static String getFolderNameInput(final NewContentUploadFileActivity activity) {
        return activity.folderNameInput;
    }

    /**
     * Static entry point that closes the given activity with a cancelled result.
     */
    public static void onCancelButtonClicked(final NewContentUploadFileActivity activity) {
        activity.finishCancelled();
    }
}
