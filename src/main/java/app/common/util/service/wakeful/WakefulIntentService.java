/*
 * Keeps the device awake across a hand-off to a background service. sendWakefulWork takes the
 * shared, reference-counted wake lock before starting the service, onStartCommand takes it again
 * for intents the system redelivers, and onHandleIntent releases it once doWakefulWork returns or
 * throws. getLock creates one static lock per process, so all subclasses share it and each acquire
 * is balanced by a release. onStartCommand always returns START_REDELIVER_INTENT, so an intent
 * whose work was cut short by the process dying is delivered again.
 */
package app.common.util.service.wakeful;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;

import java.util.List;

/**
 * An IntentService that holds a partial wake lock from the moment work is sent to it until
 * doWakefulWork has finished with that intent.
 */
public abstract class WakefulIntentService extends IntentService {

    public static final String LOCK_NAME = "app.common.util.service.wakeful.WakefulIntentService";

    /**
     * volatile and only created inside the synchronized getLock, so every thread sees the one
     * instance.
     */
    private static volatile PowerManager.WakeLock lockStatic = null;

    public WakefulIntentService(String name) {
        super(name);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, with the wake lock held for
     * the whole call.
     */
    public abstract void doWakefulWork(Intent intent);

    public static synchronized PowerManager.WakeLock getLock(Context context) {
        // Created once, lazily, from the application context so the static lock doesn't refer to
        // an activity.
        if (lockStatic == null) {
            PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
            // Reference counted: two acquires need two releases before the lock is actually let
            // go.
            lockStatic.setReferenceCounted(true);
        }
        return lockStatic;
    }

    /**
     * Takes the wake lock and starts the service the intent names. An intent that names only an
     * action is made explicit first, as services can only be started explicitly.
     */
    public static void sendWakefulWork(Context context, Intent intent) {
        PowerManager.WakeLock lock = getLock(context.getApplicationContext());
        // Acquired before startService so the device can't sleep between this call and the service
        // picking up the intent.
        lock.acquire();
        try {
            context.startService(createExplicitFromImplicitIntent(context, intent));
        } catch (RuntimeException e) {
            // If the service can't be started, no onHandleIntent will release the lock, so it is
            // released here before the exception propagates.
            if (lock.isHeld()) {
                lock.release();
            }
            throw e;
        }
    }

    public static void sendWakefulWork(Context context, Class<?> clsService) {
        sendWakefulWork(context, new Intent(context, clsService));
    }

    /**
     * Resolves an implicit intent to the one service of this package that handles it. The intent
     * is returned as it is when it already names a component or when no single service matches.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        if (implicitIntent.getComponent() != null) {
            return implicitIntent;
        }
        PackageManager pm = context.getPackageManager();
        // The query is a copy limited to this package, so the caller's intent is left untouched
        // and services of other apps are never chosen.
        Intent query = new Intent(implicitIntent);
        query.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(query, 0);
        // No match, or more than one, returns the original intent and leaves the choice to the
        // system.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return implicitIntent;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager.WakeLock lock = getLock(getApplicationContext());
        // A redelivered or restarted intent did not pass through sendWakefulWork, so it takes
        // the lock here.
        if (!lock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0) {
            lock.acquire();
        }
        // IntentService queues the intent for onHandleIntent; its own return value is replaced by
        // START_REDELIVER_INTENT.
        super.onStartCommand(intent, flags, startId);
        return START_REDELIVER_INTENT;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock lock = getLock(getApplicationContext());
            if (lock.isHeld()) {
                try {
                    lock.release();
                } catch (Exception e) {
                    // released elsewhere in the meantime
                }
            }
        }
    }
}
