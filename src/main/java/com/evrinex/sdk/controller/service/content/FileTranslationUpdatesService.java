/*
 * Polls the translation state of files stored in the content provider and reports when each one
 * finishes or fails. scheduleUpdates sends a request-state intent once, after the policy's minimum
 * delay, and also sets an hourly repeating alarm. loadData turns that intent back into a call to
 * checkTranslationUpdates. Each pass queries the files still waiting for a result, aborts those
 * whose next check lies too far ahead, waits on those not yet due, and fetches a manifest for the
 * rest. Due times are folded into the instance field nextCheckTime by rescheduleCheck, which sets
 * the delay of the next one-shot intent; when nothing is left to wait for, the alarm is cancelled
 * instead.
 */
package com.evrinex.sdk.controller.service.content;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.launch.FileLaunchData;
import com.evrinex.sdk.model.responses.FileInfoResponse;
import com.evrinex.sdk.model.responses.TranslationResultInterface;

import app.download.analytics.Analytics;
import app.prefs.util.config.NetworkExecutor;
import app.service.BaseService;
import app.service.RefreshService;
import app.service.ServiceResult;
import com.evrinex.bim360team.R;
import app.res.SessionManager;
import app.intent.IntentRunnable;
import a360.network.A360NetworkClient;
import app.account.AppHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FileTranslationUpdatesService extends RefreshService
{
    /*
     * STATICS
     */
    public static final String PACKAGE_NAME = FileTranslationUpdatesService.class.getPackage().getName();
    public static final String EXTRA_CHECK_META_DATA =  PACKAGE_NAME + "INTENT_EXTRA_CHECK_META_DATA";
    public static final String EXTRA_ACTIVITY_TO_OPEN_FILE = PACKAGE_NAME + "ACTIVITY_TO_OPEN_FILE";

    public static long MIN_CHECK_DELAY = 20000;
    public static long RESCHEDULE_WINDOW = 10000; // checks closer than this are moved out to this delay
    public static long DEFAULT_CHECK_INTERVAL = 86400000; //DateUtils.DAY_IN_MILLIS

    /**
     * Serializable so it can travel as an intent extra and be read back with getSerializable in
     * loadData. minDelay is both the first delay in scheduleUpdates and the floor of the interval
     * in computeNextCheckTime, backoffFactor multiplies that interval, and a file whose next check
     * is more than abortThreshold ms away is aborted.
     */
    public static class RetryPolicy implements Serializable
    {
        public boolean allowRetry;
        public final long minDelay;
        public final double backoffFactor;
        public final long abortThreshold;

        public RetryPolicy(long minDelay, double backoffFactor, long abortThreshold, boolean allow)
        {
            allowRetry = allow;
            this.minDelay = minDelay;
            this.backoffFactor = backoffFactor;
            this.abortThreshold = abortThreshold;
        }
    }

    /**
     * Earliest wake time gathered during a pass through rescheduleCheck; it starts one day ahead,
     * so any due file pulls it earlier.
     */
    public long nextCheckTime = System.currentTimeMillis() + FileTranslationUpdatesService.DEFAULT_CHECK_INTERVAL;;

    /**
     * Starts polling for translation results with the given policy; activityClassName is carried
     * in the intent so a success notification can later open that activity.
     */
    public static void scheduleUpdates(Context context, String activityClassName, RetryPolicy policy)
    {
        Intent intent = createUpdateIntent(context, policy, activityClassName);
        // The first check runs once, minDelay ms from now, on its own executor thread; the hourly
        // alarm below is built from the same intent that checkTranslationUpdates cancels when no
        // file needs a further check.
        Executors.newSingleThreadScheduledExecutor().schedule(new IntentRunnable(context, intent), policy.minDelay, TimeUnit.MILLISECONDS);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        AppHelper.scheduleRepeatingAlarm(context, alarmManager, intent, AlarmManager.INTERVAL_HOUR);
    }


    public FileTranslationUpdatesService()
    {
        super(FileTranslationUpdatesService.class.getSimpleName());
    }

    @Override
    public ServiceResult loadData(String action, Bundle bundle)
    {
        String logMessage = "At do work, with action = " + action;
        // Only the request-state action does any work; every action, handled or not, returns an
        // empty result.
        if (actionEqual(R.string.Action_FileTranslationUpdatesService_requestState, action)) {

            String activityClassName = bundle.getString(EXTRA_ACTIVITY_TO_OPEN_FILE);

            RetryPolicy policy = (RetryPolicy)bundle.getSerializable(EXTRA_CHECK_META_DATA);

            checkTranslationUpdates(this, getContentResolver(), activityClassName, policy);
        }
        return ServiceResult.empty();
    }


    /**
     * Runs one polling pass and decides, through the local reschedule flag, whether another pass
     * is queued or the alarm is cancelled. The flag becomes true only when some file is not yet
     * due or stays in progress.
     */
    public void checkTranslationUpdates(Context context, ContentResolver resolver, String activityToPickMatchingFormat, RetryPolicy policy) {
        boolean reschedule =false;
        SessionManager appComponent = SessionManager.getInstance();
        A360NetworkClient novaClient = appComponent.apiClient;

        // get current time  in milliseconds
        long currentTimeMs = System.currentTimeMillis();

        // Selects files whose update was requested, automatic or from an upload, whose result is
        // still None or InProgress, and whose stored status is InProgress, NoTranslation or
        // Unknown. Once a file is marked Completed by notifyTranslationResult, it drops out of
        // this query.
        Cursor cursor =    resolver.query(FileEntity.CONTENT_URI,
                null,
                "request_translation_update in (?,?,?) AND request_translation_update_result in (?,?) AND translation_status in (?,?, ?) ",
                new String[]{String.valueOf(FileEntity.RequestTranslationType.Requested.code),
                        String.valueOf(FileEntity.RequestTranslationType.Automatic.code),
                        String.valueOf(FileEntity.RequestTranslationType.UploadedFile.code),
                        String.valueOf(FileEntity.RequestTranslationResult.None.code),
                        String.valueOf(FileEntity.RequestTranslationResult.InProgress.code),
                        String.valueOf(FileEntity.TranslationStatus.InProgress.code),
                        String.valueOf(FileEntity.TranslationStatus.NoTranslation.code),
                        String.valueOf(FileEntity.TranslationStatus.Unknown.code)},
                null);
        // On a fresh cursor, moveToNext moves to the first row, so an empty result skips the loop;
        // reschedule then stays false and the alarm is cancelled.
        if (cursor != null && cursor.moveToNext())
        {
            ArrayList<FileEntity> lists = BaseApiEntitiesList.fillFromCursor(FileEntity.class, cursor);
            cursor.close();

            for (FileEntity file : lists) {
                String logMessage = "Check translate file : " + file.name;
            }

            for (FileEntity file : lists)
            {
                TranslationResultInterface manifestResponse = null;
                boolean shouldCheckNow = false;
                long fileCheckTime = file.requestTranslationUpdateStatusNextCheck;
                long timeLeft = fileCheckTime - currentTimeMs;
                FileEntity.TranslationStatus status = file.translatedStatus;
                // Example: with abortThreshold 3,600,000, a file whose next check is two hours
                // away is marked Aborted and not polled.
                if (timeLeft > policy.abortThreshold)
                {
                    FileEntity.setTranslationNotificationResult(resolver, file.id, file,  FileEntity.RequestTranslationResult.Aborted, false);
                    // The query only returns files stored as InProgress, NoTranslation or Unknown,
                    // so passing that status as both values builds no success or failure
                    // notification. The call still records a result and sends analytics.
                    notifyTranslationResult(file, context, activityToPickMatchingFormat, appComponent, status, status);
                }
                else {
                    if (timeLeft > 0) {
                        // One extra second makes the wake land just after the due time, so on that
                        // pass timeLeft is no longer positive and the file is checked.
                        rescheduleCheck(fileCheckTime + 1000, currentTimeMs);
                        reschedule = true;
                    }
                    else {
                        shouldCheckNow = true;
                    }
                }
                if (!shouldCheckNow) {
                    continue;
                }


                FileEntity.TranslationStatus newStatus;
                // if the file has a manifest, don't do file.info
                if (file.getAction(NovaActions.NovaActionsEnum.manifest) == null)
                {
                    // With no manifest action, file info is fetched first. If that fails or has no
                    // manifest link, the file info response itself stands as the result and is
                    // tested with isTranslationStatusAvailable below.
                    FileInfoResponse fileInfoResponse = novaClient.getFileInfo(file, null);
                    manifestResponse = fileInfoResponse;
                    if (fileInfoResponse != null && fileInfoResponse.isSuccess() && fileInfoResponse.getFileInfo() != null
                            && fileInfoResponse.getFileInfo().getAction(NovaActions.NovaActionsEnum.manifest) != null)
                    {
                        manifestResponse  = novaClient.getManifest(fileInfoResponse.getFileInfo(),
                                ExternalStorageHelper.getExternalStorageAuthToken(getContentResolver(), file.externalSite));
                    }
                }
                else
                {
                    manifestResponse  = novaClient.getManifest(file,
                            ExternalStorageHelper.getExternalStorageAuthToken(getContentResolver(), file.externalSite));
                }

                // A null response, or one without a status, goes to one of the two branches below.
                if (manifestResponse != null && manifestResponse.isTranslationStatusAvailable()) {
                    newStatus = manifestResponse.getTranslationStatus();
                    // InProgress keeps polling, Finished and Failed are reported, anything else is left alone
                    switch (newStatus) {
                        // Breaking out of the switch falls through to computing and storing the
                        // file's next check time.
                        case InProgress:
                            break;
                        case Finished:
                        case Failed:
                            final long msec = currentTimeMs - file.requestTranslationUpdateStatusStartTime;
                            long sec = msec / 1000;


                            notifyTranslationResult(file, context, activityToPickMatchingFormat, appComponent, status, newStatus);
                            // The file is now marked Completed, so it is neither rescheduled nor
                            // returned by later queries.
                            continue;
                        default:
                            // Any other status leaves the file in the query but asks for no wake
                            // for it, so it is only picked up by a later alarm or intent.
                            continue;

                    }
                }
                else if (NetworkExecutor.isNetworkAvailable(this))
                {
                    //Cancel notif
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // The network is up but no usable status came back, so this counts as an API
                    // failure. The file's notification is cancelled, FailedAPI is tracked, and no
                    // new check is scheduled. Without a network, control falls through to the
                    // rescheduling below, so the file is retried.
                    mNotificationManager.cancel((int)FileTranslationUpdatesService.getNotificationId(file));

                    // 0 means no error code was found; trackTranslationAnalytics then leaves the
                    // error key out.
                    int errorCode = 0;
                    if (manifestResponse != null && manifestResponse.getResponse() != null
                            && manifestResponse.getResponse().error != null) {
                        errorCode = manifestResponse.getResponse().error.code;
                    }
                    trackTranslationAnalytics(file, status, FileEntity.TranslationStatus.FailedAPI, errorCode);
                    continue;
                }

                //Update next tick time
                long nextTime = computeNextCheckTime(file, currentTimeMs, policy);
                // Stores the backed-off time for the file. The wake request below reads the file's
                // requestTranslationUpdateStatusNextCheck field plus one second.
                file.setNextTranslationCheckTime(resolver, nextTime);
                rescheduleCheck(file.requestTranslationUpdateStatusNextCheck + 1000, currentTimeMs);
                reschedule = true;
            }
        }

        // The cursor was already closed inside the branch when it had rows; this closes it when
        // the query returned none.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        // No file is waiting, so the repeating alarm built from an identical intent is cancelled
        // and polling stops until scheduleUpdates is called again.
        if (!reschedule)
        {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = createUpdateIntent(context, policy, activityToPickMatchingFormat);

            AppHelper.cancelAlarm(context, alarmManager, intent);
        }
        else
        {
            Intent intent = createUpdateIntent(context, policy, activityToPickMatchingFormat);
            // Example: now 0 and nextCheckTime 10,000 give a delay of 11,000 ms. rescheduleCheck
            // keeps nextCheckTime at least RESCHEDULE_WINDOW ahead, so the delay is at least 11
            // seconds.
            long delay = nextCheckTime - currentTimeMs + 1000;
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            executor.schedule(new IntentRunnable(context, intent), delay, TimeUnit.MILLISECONDS);
            // A ScheduledThreadPoolExecutor by default still runs delayed tasks already queued at
            // shutdown, so the intent is sent and the thread then ends.
            executor.shutdown();
        }
    }


    /**
     * Shows a success or failure notification for user-requested and uploaded files that have a
     * notification id, then marks the file Completed and sends analytics. The last two steps
     * happen for every call.
     */
    public final void notifyTranslationResult(FileEntity file, Context context, String activityToPickMatchingFormat,
                                         SessionManager appComponent, FileEntity.TranslationStatus status, FileEntity.TranslationStatus newStatus) {
        String logMessage = "getNotificationId(file) = " + FileTranslationUpdatesService.getNotificationId(file);
        if (file.requestTranslationType == FileEntity.RequestTranslationType.Requested.code ||
                file.requestTranslationType == FileEntity.RequestTranslationType.UploadedFile.code) {
            // An id of 0 from getNotificationId means no notification was assigned.
            if (FileTranslationUpdatesService.getNotificationId(file) != 0) {
                // The notification is built with the success text first; it is then updated with a
                // tap action when the target activity can be resolved.
                if (newStatus.equals(FileEntity.TranslationStatus.Finished)) {
                    NotificationCompat.Builder notifBuilder = AppHelper.showProgressNotification(context, appComponent,
                            FileTranslationUpdatesService.getNotificationId(file),
                            context.getString(R.string.translation_status_file_notification_translation_success, file.name), 0);

                    String successMessage = "Created SUCCESS notification with : " + file.requestTranslationUpdateStatusStartTime + " - "
                            + context.getString(R.string.translation_status_file_notification_translation_success, file.name);

                    PendingIntent pendingIntent = null;
                    try {
                        // The target activity is looked up by its class name. A missing class or a
                        // failing builder step leaves pendingIntent null, and the notification is
                        // still updated, just without a tap action.
                        Class<?> nextActivityClas = Class.forName(activityToPickMatchingFormat);

                        FileLaunchData newLaunchData = new FileLaunchData(file, appComponent.getHub().id, FileLaunchData.FileLaunchSource.Intent,
                                FileEntity.RequestTranslationType.findByCode(file.requestTranslationType).reason);

                        Intent launchIntent = new Intent(context, nextActivityClas);
                        launchIntent.putExtra("com.evrinex.sdk.model.launch.LaunchData.INTENT_EXTRA_LAUNCH_DATA", newLaunchData);
                        // SINGLE_TOP with CLEAR_TOP reuses an open instance of the activity
                        // instead of stacking another copy.
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                        taskStackBuilder.addParentStack(nextActivityClas);
                        taskStackBuilder.addNextIntent(launchIntent);
                        // The notification id doubles as the request code, so each file gets its
                        // own pending intent. FLAG_CANCEL_CURRENT replaces any earlier intent with
                        // the same code.
                        pendingIntent = taskStackBuilder.getPendingIntent((int) FileTranslationUpdatesService.getNotificationId(file), PendingIntent.FLAG_CANCEL_CURRENT);
                    } catch (ClassNotFoundException | IllegalArgumentException | NullPointerException e) {
                        // we just wont set the pending intent.
                        e.printStackTrace();
                    }

                    AppHelper.updateNotification(context, notifBuilder, (int) FileTranslationUpdatesService.getNotificationId(file), context.getString(R.string.translation_status_file_notification_translation_success, file.name),
                            R.string.translation_file_notification_translation_ready_description,
                            pendingIntent, null, true);

                } else if (newStatus.equals(FileEntity.TranslationStatus.Failed)) {
                    NotificationCompat.Builder notifBuilder = AppHelper.showProgressNotification(context, appComponent,
                            FileTranslationUpdatesService.getNotificationId(file),
                            context.getString(R.string.translation_status_file_notification_translation_failure, file.name), 0);

                    String failMessage = "Created FAIL notification with : " + file.requestTranslationUpdateStatusStartTime + " - "
                            + context.getString(R.string.translation_status_file_notification_translation_failure);

                    // The failure notification passes no description resource and no tap action.
                    AppHelper.updateNotification(context, notifBuilder, (int) FileTranslationUpdatesService.getNotificationId(file),
                            context.getString(R.string.translation_status_file_notification_translation_failure, file.name),
                            0, null, null, true);

                } else {
                    String errorString = "Unhandled translation status " + newStatus;
                }
            }
        }

        // Runs whatever the request type or status, so every file passed here leaves the polling
        // query.
        FileEntity.setTranslationNotificationResult(getContentResolver(), file.id, file,  FileEntity.RequestTranslationResult.Completed, false);
        trackTranslationAnalytics(file, status, newStatus, 0);

        // Automatic files also send this notification-sent event, even though the branch above
        // never builds a notification for them.
        if(file.requestTranslationType != FileEntity.RequestTranslationType.UploadedFile.code) {
            // add appropriate analytics data
            android.support.v4.util.ArrayMap<String, String> analyticsData = new android.support.v4.util.ArrayMap<String, String>();
            analyticsData.put(getString(R.string.analytics_key_type), getString(R.string.analytics_value_notification_type_translation_completed));
            Analytics.dispatchEvent(this, Analytics.Severity.INFO, getString(R.string.analytics_event_name_notification_sent), false, analyticsData);
        }
    }

    /**
     * Builds one analytics event from the file's name, mime type, size, model type, source and
     * timings, plus the two statuses and an optional error code.
     */
    public final void trackTranslationAnalytics(FileEntity file, FileEntity.TranslationStatus initialStatus,
                                           FileEntity.TranslationStatus finalStatus, int errorCode) {
        long createdMs = file.created_ms;
        long updateCheckMs = file.requestTranslationUpdateStatusStartTime;

        FileEntity.RequestTranslationType notifyType = FileEntity.RequestTranslationType.findByCode(file.requestTranslationType);


        String extension = "";
        String name = file.name;
        // The dot must come after the last slash. "dir/a.dwg" gives "dwg"; "a.b/c" and ".hidden"
        // give no extension.
        if (!TextUtils.isEmpty(name) && name.lastIndexOf('.') >= name.lastIndexOf('/')) {
            int anal_indexOfDot = name.lastIndexOf('.');
            if (anal_indexOfDot > 0) {
                extension = name.substring(anal_indexOfDot + 1);
            }
        }
        String mimeType = file.getMimeType();
        // Keeps only the subtype, for example "application/pdf" becomes "pdf".
        int anal_indexOfSlash = mimeType.lastIndexOf('/');
        if (anal_indexOfSlash >= 0) {
            mimeType = mimeType.substring(anal_indexOfSlash + 1);
        }


        int size = file.sizeInBytes;
        FileEntity.ModelType viewer = file.modelType;
        StorageEntity.EntitySource searchSource = file.entitySource;
        int action = file.requestTranslationType;

        android.support.v4.util.ArrayMap<String, String> analyticsAttributes = new android.support.v4.util.ArrayMap<String, String>();


        // A zero start or creation time means it is unknown, so that duration pair is left out.
        if (updateCheckMs != 0) {
            long now = System.currentTimeMillis();
            int durationInSeconds = (int) ((now - updateCheckMs) / 1000);//convert ms to seconds
            analyticsAttributes.put(getString(R.string.analytics_key_time), AppHelper.getLongDurationBucket(durationInSeconds));
            analyticsAttributes.put(getString(R.string.analytics_key_time_actual), String.valueOf(durationInSeconds));
        }

        if (createdMs != 0) {
            long now = System.currentTimeMillis();
            int durationInSeconds = (int) ((now - createdMs) / 1000);//convert ms to seconds
            analyticsAttributes.put(getString(R.string.analytics_key_translation_time), AppHelper.getLongDurationBucket(durationInSeconds));
            analyticsAttributes.put(getString(R.string.analytics_key_translation_time_actual), String.valueOf(durationInSeconds));
        }

        String analyticsAction = null;
        FileEntity.RequestTranslationType requestTranslationType = FileEntity.RequestTranslationType.findByCode(action);
        if (requestTranslationType != null) {
            switch (requestTranslationType) {
                // Requested and Automatic count as an open and UploadedFile as an upload. Any other
                // type puts a null action value.
                case Requested:
                case Automatic:
                    analyticsAction = getString(R.string.analytics_value_request_source_open);
                    break;
                case UploadedFile:
                    analyticsAction = getString(R.string.analytics_value_request_source_upload);
                    break;
            }
        }

        analyticsAttributes.put(getString(R.string.analytics_key_action), analyticsAction);


        analyticsAttributes.put(getString(R.string.analytics_key_initial_status), initialStatus != null ? initialStatus.name() : getString(R.string.analytics_value_na));

        // Only Requested counts as a user request for notification; Automatic and UploadedFile
        // report no.
        boolean userRequested = notifyType == FileEntity.RequestTranslationType.Requested;
        analyticsAttributes.put(getString(R.string.analytics_key_request_notify), getString((userRequested) ? R.string.analytics_value_yes : R.string.analytics_value_no));

        analyticsAttributes.put(getString(R.string.analytics_key_final_translation_status), finalStatus.name());


        if (errorCode != 0) {
            analyticsAttributes.put(getString(R.string.analytics_key_error_code), String.valueOf(errorCode));
        }


        if (!TextUtils.isEmpty(extension)) {
            analyticsAttributes.put(getString(R.string.analytics_key_extension), extension.toUpperCase());
        } else {
            analyticsAttributes.put(getString(R.string.analytics_key_extension), getString(R.string.analytics_value_extension_na));
        }

        if (!TextUtils.isEmpty(mimeType)) {
            analyticsAttributes.put(getString(R.string.analytics_mime_type), mimeType.toUpperCase());
        } else {
            analyticsAttributes.put(getString(R.string.analytics_mime_type), getString(R.string.analytics_value_extension_na));
        }

        // Model types other than LMV and FYSC put no translator entry at all.
        if (viewer != null) {
            switch (viewer) {
                case LMV:
                    analyticsAttributes.put(getString(R.string.analytics_key_translator), getString(R.string.analytics_value_viewer_lmv));
                    break;
                case FYSC:
                    analyticsAttributes.put(getString(R.string.analytics_key_translator), getString(R.string.analytics_value_viewer_firefly));
                    break;

            }
        } else {
            analyticsAttributes.put(getString(R.string.analytics_key_translator), getString(R.string.analytics_value_na));
        }

        // Sizes fall into buckets bounded at 1, 10 and 100 MiB. For example, 5,000,000 bytes is
        // under 10,485,760 and is reported as medium.
        analyticsAttributes.put(getString(R.string.analytics_key_size),
                size == 0 ? getString(R.string.analytics_value_size_empty) :
                        (size < 1024 * 1024) ? getString(R.string.analytics_value_size_small) :
                                (size < 1024 * 1024 * 10) ? getString(R.string.analytics_value_size_medium) :
                                        (size < 1024 * 1024 * 100) ? getString(R.string.analytics_value_size_big) :
                                                getString(R.string.analytics_value_size_huge));
        analyticsAttributes.put(getString(R.string.analytics_key_size_actual), String.valueOf(size));

        // add parameter for the source of the search, by entity source
        int searchSourceString = R.string.analytics_value_search_source_unknown;
        if (searchSource == null)
            searchSourceString = R.string.analytics_value_search_source_unknown;
        else {
            // Any source not listed falls back to the same value as Qontext.
            switch (searchSource) {
                case Nitrogen:
                    searchSourceString = R.string.analytics_value_search_source_a360_drive;
                    break;
                case Qontext:
                    searchSourceString = R.string.analytics_value_search_source_a360;
                    break;
                case Fusion:
                    searchSourceString = R.string.analytics_value_search_source_fusion;
                    break;
                case Buzzsaw:
                    searchSourceString = R.string.analytics_value_search_source_buzzsaw;
                    break;
                default:
                    searchSourceString = R.string.analytics_value_search_source_a360;
                    break;
            }
        }
        analyticsAttributes.put(getString(R.string.analytics_key_source), getString(searchSourceString));
        Analytics.dispatchEvent(this, Analytics.Severity.INFO, getString(R.string.analytics_event_name_time_pull_translation), false, analyticsAttributes);
    }

    /**
     * Uploaded files are rechecked a fixed 30 seconds later. Other files use the time between the
     * start and the last scheduled check, raised to minDelay and multiplied by backoffFactor.
     * Example: start 0, next check 20,000, minDelay 20,000 and factor 2 give now + 40,000.
     */
    public static long computeNextCheckTime(FileEntity file, long now, RetryPolicy policy) {
        long interval = 0;
        if (file.requestTranslationType == FileEntity.RequestTranslationType.UploadedFile.code)
        {
            interval = 30000;
        }
        else
        {
            interval = file.requestTranslationUpdateStatusNextCheck - file.requestTranslationUpdateStatusStartTime;
            if (interval < policy.minDelay)
                interval = policy.minDelay;
            interval = (long) (interval * policy.backoffFactor);
        }
        return now + interval;
    }

    /**
     * Lowers nextCheckTime to the earliest requested time, but never to less than
     * RESCHEDULE_WINDOW from now. Example with now 0: a time of 5,000 sets it to 10,000; a later
     * time of 50,000 leaves it at 10,000.
     */
    public final void rescheduleCheck(long time, long now) {
        if (time - now < RESCHEDULE_WINDOW)
        {
            nextCheckTime = now + RESCHEDULE_WINDOW;
        }
        else if (time < nextCheckTime)
        {
            nextCheckTime = time;
        }
    }

    /**
     * Returns 0 for a null file or a file without an id; notifyTranslationResult reads 0 as no
     * notification.
     */
    public static long getNotificationId(FileEntity file) {
        if (file != null && file.translationNotificationId != null) {
            return file.translationNotificationId;
        }

        return 0;
    }

    /**
     * Builds the request-state intent from the same inputs every time, so the intent scheduled,
     * repeated and cancelled by this class carries the same action and extras.
     */
    public static Intent createUpdateIntent(Context context, RetryPolicy policy, String activityClassName)
    {
        String action = BaseService.getAction(context, R.string.Action_FileTranslationUpdatesService_requestState, FileTranslationUpdatesService.class);
        Intent intent = new Intent(action);
        intent.putExtra(FileTranslationUpdatesService.EXTRA_CHECK_META_DATA, policy);
        intent.putExtra(FileTranslationUpdatesService.EXTRA_ACTIVITY_TO_OPEN_FILE, activityClassName);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public RefreshInfo getRefreshInfo(String s) {
        return null;
    }
}
