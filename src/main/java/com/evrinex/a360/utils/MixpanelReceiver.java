/*
 * Turns a Mixpanel push broadcast into a system notification. The broadcast is ignored when it has
 * no extras or an empty "mp_message". A campaign id, when present, is reported to analytics. A
 * payload, when present, becomes the data URI of the launcher intent that the notification opens
 * when tapped.
 */
package com.evrinex.a360.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import android.support.v4.app.NotificationCompat;

import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.bim360team.R;

import app.analytics.AnalyticsTracker;

public class MixpanelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null) return;

        final String message = intent.getExtras().getString("mp_message");
        final String messageLog = "mp_message " + message;

        if (!TextUtils.isEmpty(message)) {
            final String payload = intent.getExtras().getString("payload");
            final String payloadLog = "payload " + payload;

            final String campaign = intent.getExtras().getString("mp_campaign_id");
            // Only tracking depends on the campaign id. A missing or empty id is still passed on
            // to newPushIntent.
            if (!TextUtils.isEmpty(campaign)) {
                AnalyticsTracker.trackNotificationReceive(context, campaign, message);
            }

            Intent launcherIntent = A360LauncherActivity.newPushIntent(context, campaign, message);
            if (!TextUtils.isEmpty(payload)) {
                launcherIntent.setData(Uri.parse(payload));
            }

            final NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final String channelId = "mixpanel_push";
            // Notification channels exist only from Android 8 (API 26). Creating a channel that
            // already exists with the same values does nothing, so doing it for each message is
            // harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mgr.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(message);
            final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(message);
            builder.setStyle(style);
            builder.setSmallIcon(R.drawable.ic_status_a360_white);
            builder.setColor(context.getResources().getColor(R.color.notification_background_circle_color));
            builder.setAutoCancel(true);

            // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 or later.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // The id comes from the current time truncated to int, so messages that arrive at
            // different times generally get separate notifications instead of replacing each
            // other.
            mgr.notify((int) System.currentTimeMillis(), builder.build());
        }
    }
}
