/*
 * Reads or writes the user's drive preference through the session's network client. The two static
 * builders create intents carrying a boolean extra, and doWork matches the action, checks that
 * extra, and wraps the client's reply in a ServiceResult. doWork returns null when the action is
 * unknown or the needed extra is absent or false.
 */
package com.evrinex.sdk.controller.service.users;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.service.BaseService;
import app.service.ServiceResult;
import app.res.ResourceIds2;
import app.res.SessionManager;
import a360.network.A360NetworkClient;

public class PreferenceService extends BaseService {
    static {
        PreferenceService.class.getPackage().getName();
    }

    /**
     * Keys for the boolean extras written by the intent builders and read back in doWork.
     */
    private static final String INTENT_IS_DRIVE_APP = "INTENT_IS_DRIVE_APP";
    private static final String INTENT_SHOW_DRIVE = "INTENT_SHOW_DRIVE";

    /**
     * Default constructor.
     */
    public PreferenceService() {
        super(PreferenceService.class.getSimpleName());
    }

    /**
     * Static and shared across instances. Both fields are set in onCreate, so doWork needs
     * onCreate to have run first.
     */
    public static SessionManager session = null;
    public A360NetworkClient client = null;

    @Override
    public void onCreate() {
        super.onCreate();
        final Application application = (Application) getApplicationContext();
        session = SessionManager.getInstance();
        client = session.apiClient;
    }

    public static Intent getDrivePreferenceIntent(Context context, boolean isDriveApp) {
        String action = BaseService.getAction(context, ResourceIds2.Action_PreferenceService_getDrivePreference, PreferenceService.class);
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_IS_DRIVE_APP, isDriveApp);
        return intent;
    }

    public static Intent setDrivePreferenceIntent(Context context, boolean enable) {
        String action = BaseService.getAction(context, ResourceIds2.Action_PreferenceService_setDrivePreference, PreferenceService.class);
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_SHOW_DRIVE, enable);
        return intent;
    }

    @Override
    public ServiceResult doWork(String action, Bundle intent) {
        ServiceResult ret = null;
        if (actionEqual(ResourceIds2.Action_PreferenceService_getDrivePreference, action)) {
            // getBoolean yields false for a missing key, so the preference is fetched only when
            // the caller marked this as the drive app; otherwise ret stays null.
            if (intent.getBoolean(INTENT_IS_DRIVE_APP)) {
                ret = new ServiceResult(client.getDrivePreference());
            }
        } else if (actionEqual(ResourceIds2.Action_PreferenceService_setDrivePreference, action)) {
            // Requires the key to be present, so a missing extra never gets treated as a request
            // to disable.
            if (intent != null && intent.containsKey(INTENT_SHOW_DRIVE)) {
                boolean enable = intent.getBoolean(INTENT_SHOW_DRIVE);
                ret = new ServiceResult(client.setDrivePreference(enable));
            }
        }
        return ret;
    }
}
