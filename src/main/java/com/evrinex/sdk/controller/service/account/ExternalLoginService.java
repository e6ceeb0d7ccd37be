/*
 * Background service for one action: signing in to an external storage site and recording it
 * locally. createLoginIntent packs credentials, site data and storage type under class-prefixed
 * keys; doWork reads them, calls the shared network client's external login and, on success,
 * inserts a storage row and a root folder row through the content resolver. The root folder entity
 * is returned in the result bundle under loginResponseKey. Failures give the server's error code
 * and description, or the general error when there is none or the action does not match.
 */
package com.evrinex.sdk.controller.service.account;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.responses.ExternalLoginResponse;

import app.service.BaseService;
import app.service.ServiceResult;
import com.evrinex.bim360team.R;
import app.res.SessionManager;
import a360.network.A360NetworkClient;

/**
 * The service to set all external login actions.
 */
public class ExternalLoginService extends BaseService {

    /** External Storage Provider type. */
    public enum StorageType
    {
        /**
         * The only storage type, with code 3 kept in storageTypeCode.
         */
        Buzzsaw(3);
        public int storageTypeCode;
        StorageType(final int value)
        {
            this.storageTypeCode = value;
        }
    }

    /**
     * Keys are private, so intents must be built with createLoginIntent.
     */
    private static final String INTENT_LOGIN_USERNAME =
            ExternalLoginService.class.getName() + ".INTENT_LOGIN_USERNAME";

    private static final String INTENT_LOGIN_PASSWORD =
            ExternalLoginService.class.getName() + ".INTENT_LOGIN_PASSWORD";

    private static final String INTENT_LOGIN_SITE_NAME =
            ExternalLoginService.class.getName() + ".INTENT_LOGIN_SITE_NAME";

    // The storage type.
    private static final String INTENT_LOGIN_STORAGE_TYPE =
            ExternalLoginService.class.getName() + ".INTENT_LOGIN_STORAGE_TYPE";

    private static final String INTENT_LOGIN_SITE_BASE_URL =
            ExternalLoginService.class.getName() + ".INTENT_LOGIN_SITE_BASE_URL";

    private static final String INTENT_LOGIN_SITE_BACKEND_BASE_URL =
            ExternalLoginService.class.getName() + ".INTENT_LOGIN_SITE_BACKEND_BASE_URL";

    /**
     * Package-private, so other classes in this package can read the root folder out of the result
     * bundle.
     */
    final static String loginResponseKey =
            ExternalLoginService.class.getName() + ".INTENT_SUCCESSFUL_LOGIN_FOLDER_ENTITY";

    /**
     * Application's session manager
     */
    public SessionManager session;
    /** The API client to set API requests. */
    public A360NetworkClient apiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        session = SessionManager.getInstance();
        // Must run before doWork, which uses apiClient.
        apiClient = session.apiClient;
    }

    public ExternalLoginService() {
        super(ExternalLoginService.class.getSimpleName());
    }

    @Override
    public ServiceResult doWork(String action, Bundle extras) {
        if (actionEqual(R.string.Action_ExternalLoginService_login, action)) {

            final String username = extras.getString(INTENT_LOGIN_USERNAME);
            final String password = extras.getString(INTENT_LOGIN_PASSWORD);
            final String siteName = extras.getString(INTENT_LOGIN_SITE_NAME);
            final String siteBaseUrl = extras.getString(INTENT_LOGIN_SITE_BASE_URL);
            final String siteBackendBaseUrl = extras.getString(INTENT_LOGIN_SITE_BACKEND_BASE_URL);
            // The enum travels as a Serializable extra, which lets this cast work; a missing extra
            // gives null.
            final StorageType storageType = (StorageType)extras.getSerializable(INTENT_LOGIN_STORAGE_TYPE);

            ExternalLoginResponse response = apiClient.externalLogin(username,
                    password, siteName, siteBaseUrl, siteBackendBaseUrl);
            if (response != null && response.isSuccess()) {

                // Builds the storage entity from the intent data plus the external token, then the
                // root folder from its site name and storage id, the response's actions JSON and
                // the current time in milliseconds.
                ExternalStorageEntity externalStorage = ExternalStorageHelper.createExternalStorageEntity(siteName,
                        username, siteBaseUrl, siteBackendBaseUrl, response.externalToken, storageType);

                BaseEntity rootFolder = ExternalStorageHelper.createExternalStorageFolder(externalStorage.siteName,
                        externalStorage.storageId, response.actionsJson,
                        System.currentTimeMillis());
                ContentResolver cr = getContentResolver();
                // Both rows are inserted before the result is returned, so the folder is stored by
                // the time the caller receives it.
                cr.insert(ExternalStorageEntity.CONTENT_URI, externalStorage.toContentValues());
                cr.insert(FolderEntity.CONTENT_URI, rootFolder.toContentValues());

                Bundle loginResponseBundle = new Bundle();
                loginResponseBundle.putSerializable(loginResponseKey, rootFolder);
                return new ServiceResult(loginResponseBundle);

            } else if (response != null && response.error != null) {
                // A response with an error keeps its code and description; a null response, or one
                // that fails without an error, falls to the general error.
                BaseResponse.Error error = response.error;
                return new ServiceResult(error.code, error.description);
            }
        }
        return ServiceResult.generalError();
    }

    /*
     * Intent creators
     */

    /**
     * Creates an intent for initializing the login operation.
     * @param context the calling context
     * @param  username - The user name.
     * @param  password - The password credentials associated with the user.
     * @param  siteName - The site name
     * @param  storageType - The external storage type- Example - buzzsaw.
     * @param  siteBaseUrl - The site base URL.
     * @param siteBackendBaseUrl - The site backend base URL.
     * @return an intent for the given context and the given extras
     */
    public static Intent createLoginIntent(final Context context, final String username,
                                           final String password, final String siteName,
                                           final StorageType storageType, final String siteBaseUrl,
                                           final String siteBackendBaseUrl) {
        String action = getAction(context, R.string.Action_ExternalLoginService_login,
                ExternalLoginService.class);

        Intent intent = new Intent(action);

        intent.putExtra(INTENT_LOGIN_USERNAME, username);
        intent.putExtra(INTENT_LOGIN_SITE_NAME, siteName);
        intent.putExtra(INTENT_LOGIN_PASSWORD, password);
        // Enum values are Serializable, so putExtra stores the type as a Serializable, matching
        // getSerializable in doWork.
        intent.putExtra(INTENT_LOGIN_STORAGE_TYPE, storageType);
        intent.putExtra(INTENT_LOGIN_SITE_BASE_URL, siteBaseUrl);
        intent.putExtra(INTENT_LOGIN_SITE_BACKEND_BASE_URL, siteBackendBaseUrl);

        return intent;
    }
}
