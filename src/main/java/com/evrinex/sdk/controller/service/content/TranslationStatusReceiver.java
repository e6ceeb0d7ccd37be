/*
 * Counts alarm deliveries through the EXTRA_CALL_COUNTER extra and cancels the alarm once the
 * count ends. onReceive cancels when the extra is absent, is -1 or has reached 10; otherwise it
 * raises the count in the stored PendingIntent's extras. A file entity extra, when present, is
 * read and onFileReceived, which has an empty body, is called.
 */
package com.evrinex.sdk.controller.service.content;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrinex.sdk.model.entities.FileEntity;

public class TranslationStatusReceiver extends BroadcastReceiver {

    /**
     * Rebuilds the intent with the same component and request code 0 so it matches the scheduled
     * PendingIntent; extras play no part in that match.
     */
    public static void cancelAlarm(Context context) {

        // Cancel the pending alarm.
        Intent intent = new Intent(context, TranslationStatusReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || intent.getExtras() == null || !intent.hasExtra("EXTRA_CALL_COUNTER")) {
            cancelAlarm(context);
            return;
        }

        int callNumber = intent.getIntExtra("EXTRA_CALL_COUNTER", -1);
        new StringBuilder("callNumber ").append(callNumber).toString();

        if (callNumber == -1 || callNumber == 10) {
            cancelAlarm(context);
        } else {
            intent.putExtra("EXTRA_CALL_COUNTER", ++callNumber);
            // FLAG_UPDATE_CURRENT keeps the matching PendingIntent but replaces its extras, so the
            // next delivery carries the raised count, e.g. 3 becomes 4.
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (intent.hasExtra("EXTRA_FILE_ENTITY")) {
            FileEntity entity = (FileEntity) intent.getSerializableExtra("EXTRA_FILE_ENTITY");
            onFileReceived();
        }
    }

    public final void onFileReceived() {

    }
}
