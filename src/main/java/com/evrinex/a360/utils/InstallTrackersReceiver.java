/*
 * Forwards every install broadcast to two analytics SDK receivers, first the Mixpanel one and then
 * the Google Analytics campaign one. Both get the same context and intent.
 */
package com.evrinex.a360.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mixpanel.android.mpmetrics.InstallReferrerReceiver;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallTrackersReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        //chain one receiver after an other
        new InstallReferrerReceiver().onReceive(context, intent);
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
