/*
 * Runs work as a wakeful intent service and reports each outcome through local broadcasts. Callers
 * look up a service's action in its manifest meta-data with getAction, optionally registering a
 * receiver for it, then call start with an intent carrying that action. On the worker thread,
 * doWakefulWork calls the subclass's doWork with the intent's action and extras. It always
 * broadcasts a success flag on that same action. When the extras carry INTENT_ACCESSOR_TOKEN, it
 * also broadcasts the result bundle with that token on BROADCAST_ACTION_ACCESSOR_BROADCAST.
 */
package app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.common.util.service.wakeful.WakefulIntentService;

public abstract class BaseService extends WakefulIntentService {


    /**
     * This is one action shared by every service; receivers tell replies apart by
     * BROADCAST_INTENT_ACCESSOR_TOKEN.
     */
    public static final String BROADCAST_ACTION_ACCESSOR_BROADCAST = "BROADCAST_ACTION_ACCESSOR_BROADCAST";


    public static final String BROADCAST_INTENT_ACCESSOR_TOKEN = "BROADCAST_INTENT_ACCESSOR_TOKEN";

    public static final String BROADCAST_INTENT_ERROR_CODE = "BROADCAST_INTENT_ERROR_CODE";
    public static final String BROADCAST_INTENT_ERROR_MSG_TO_USER = "BROADCAST_INTENT_ERROR_MSG_TO_USER";
    public static final String BROADCAST_INTENT_SERVICE_RESULT_BUNDLE = "BROADCAST_INTENT_SERVICE_RESULT_BUNDLE";

    @Deprecated
    public static final String BROADCAST_FINISHED_IS_SUCCESS = "com.evrinex.sdk.controller.service.BaseService.BROADCAST_FINISHED_IS_SUCCESS";

    /**
     * A caller puts this extra on the start intent to ask for the result bundle. Its value is sent
     * back under BROADCAST_INTENT_ACCESSOR_TOKEN.
     */
    public static final String INTENT_ACCESSOR_TOKEN = "INTENT_ACCESSOR_TOKEN";

    public final String TAG;


    public BaseService(String TAG) {
        super(TAG);

        this.TAG = TAG;

        // pending intents are not redelivered after the process is killed
        setIntentRedelivery(false);
    }

    /**
     * The resource string becomes the meta-data key, and the class name identifies the service
     * component.
     */
    public static String getAction(Context context, int serviceTagResourceId, Class serviceClass) {
        return getAction(context, context.getString(serviceTagResourceId), serviceClass.getName());
    }

    /**
     * Returns the intent action for a concrete service class.
     * Need to be declared in the service meta data, otherwise won't work.
     */
    public static String getAction(Context context, String tappingPointName, String className) {
        // Stays empty when the component has no meta-data or cannot be found. A component with
        // meta-data but without the key yields null from getString.
        String filter = "";

        try {
            PackageManager packageManager = context.getPackageManager();
            ComponentName cn = new ComponentName(context.getPackageName(), className);

            if (packageManager != null) {
                ServiceInfo serviceInfo = packageManager.getServiceInfo(cn, PackageManager.GET_META_DATA);

                if (serviceInfo != null && serviceInfo.metaData != null) {
                    filter =  serviceInfo.metaData.getString(tappingPointName);

                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return filter;
    }

    /**
     * The receiver is registered on the returned action, so it hears the success-flag broadcast.
     * It does not hear the accessor broadcast, which uses a different action.
     */
    public static String getActionAndRegisterReceiver(Context context, int serviceTagResourceId, Class serviceClass, BroadcastReceiver broadcastReceiver) {

        String action = getAction(context, serviceTagResourceId, serviceClass);

        if (broadcastReceiver != null) {
            IntentFilter actionIntentFilter = new IntentFilter(action);
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, actionIntentFilter);
        }

        return action;
    }

    /**
     * Rejects a null or empty action, which is what getAction yields when the meta-data entry is
     * missing, before queueing the intent as wakeful work.
     */
    public static void start(Context context, Intent intent) {
        if (TextUtils.isEmpty(intent.getAction())) {
            throw new IllegalArgumentException("Can't send an empty action to service. Are you sure the action is in your manifest?");
        }
        sendWakefulWork(context, intent);
    }

    public abstract ServiceResult doWork(String action, Bundle requestBundle);

    /**
     * Lets doWork compare the incoming action with the one declared for a resource string. Returns
     * false when no action is declared.
     */
    public boolean actionEqual(int resourceStringIdentifier, String action) {

        String serviceIntentAction = getServiceIntentAction(resourceStringIdentifier);

        return (serviceIntentAction != null && serviceIntentAction.equals(action));
    }

    public String getServiceIntentAction(int resourceStringIdentifier) {
        return getServiceIntentAction(getString(resourceStringIdentifier));
    }

    public String getServiceIntentAction(String tappingPointName) {
        return getAction(this, tappingPointName, getClass().getName());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_NOT_STICKY replaces whatever the superclass returned, matching
        // setIntentRedelivery(false).
        return Service.START_NOT_STICKY; // We don't want to restart intent on android process kill
    }

    @Override
    public void doWakefulWork(Intent intent) {

        // The token's presence decides whether the accessor broadcast is sent after the work.
        boolean returnToCallingActivity = intent.getExtras() != null && intent.getExtras().containsKey(INTENT_ACCESSOR_TOKEN);

        Bundle returnedBundle = null;
        ServiceResult serviceResult = null;

        // Lowers this worker thread's priority for the rest of the work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        boolean success = false;

        // Built from the start action so that receivers registered by getActionAndRegisterReceiver
        // get it.
        Intent broadcastIntent = new Intent(intent.getAction());

        try {
            // Any exception from doWork is caught and counts as failure, and the broadcasts in
            // finally still go out.
            serviceResult = doWork(intent.getAction(), intent.getExtras());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            //Leave default value (fail)
            success = (serviceResult != null && serviceResult.isSuccess());

            // broadcast the finished flag on the service action
            broadcastIntent.putExtra(BROADCAST_FINISHED_IS_SUCCESS, success);

            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

            if (returnToCallingActivity) {

                if (serviceResult == null) {
                    // A non-null failed result is sent as is. Only a null result, whether returned
                    // or caused by an exception, becomes ServiceResult.generalError().
                    serviceResult = ServiceResult.generalError();
                }

                returnedBundle = serviceResult.toBundle();

                Intent accessorIntent = new Intent(BROADCAST_ACTION_ACCESSOR_BROADCAST);

                accessorIntent.putExtras(returnedBundle);
                // Sends back the caller's token so it can pick its reply out of the shared
                // accessor action.
                accessorIntent.putExtra(BROADCAST_INTENT_ACCESSOR_TOKEN, intent.getExtras().getString(INTENT_ACCESSOR_TOKEN));

                LocalBroadcastManager.getInstance(this).sendBroadcast(accessorIntent);
            }
        }

    }
}
