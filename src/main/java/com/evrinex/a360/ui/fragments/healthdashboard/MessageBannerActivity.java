/*
 * Shows a blocking banner while the health status reports an outage. The message includes the
 * outage end time, and a link opens the dashboard URL stored in preferences. A five-minute
 * CountDownTimer fetches the status again when it finishes. The callback then either closes the
 * activity, once the end time has passed or no end time is reported, or restarts the timer for
 * another round. endTime comes from saved state or the launching intent and is saved back, and the
 * back key is ignored.
 */
package com.evrinex.a360.ui.fragments.healthdashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evrinex.a360.model.HealthStatus;
import com.evrinex.bim360team.R;

import app.analytics.HealthStatusFetcher;
import app.base.BaseA360Activity;
import app.ui.util.ViewUtils;

import java.util.Date;

public class MessageBannerActivity extends BaseA360Activity {

    public void onHealthDashboardHyperLinkClick() {
        // Nothing happens without a stored URL or when no installed app can handle the view
        // intent.
        final String hyperLink = application.getPrefs().preferences.getString("health_dashboard_status_url", null);
        if (hyperLink != null) {
            final Uri uri = Uri.parse(hyperLink);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    public TextView messageText;

    public TextView hyperLinkText;

    public CountDownTimer timer;

    /**
     * Five minutes, 1000 × 60 × 5 = 300000 ms, between status checks.
     */
    private final long IN_MILLIS = 1000L * 60 * 5;

    private final long ONE_SECOND = 1000L;

    private final long END_TIME = 0L;

    private final String HEALTH_STATUS_END_TIME = "HEALTH_STATUS_END_TIME";

    public final HealthStatusFetcher.HealthStatusCallback statusCallback = new HealthStatusFetcher.HealthStatusCallback() {
        @Override
        public void onStatusUnavailable() {
            // When the status cannot be fetched, the end time passed at launch decides whether to
            // close.
            final long currentDateInMills = new Date().getTime();
            if (currentDateInMills >= endTime) {
                finishActivity(MessageBannerActivity.this);
            } else {
                timer.start();
            }
        }

        @Override
        public void onStatusLoaded(final HealthStatus healthStatus) {
            final Date currentDate = new Date();
            // A missing end time counts as over, so the banner closes.
            if (healthStatus.endTime == null || currentDate.getTime() >= healthStatus.endTime.getTime()) {
                finishActivity(MessageBannerActivity.this);
            } else {
                timer.start();
            }
        }
    };

    public long endTime = END_TIME;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_message_banner;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public boolean shouldLoadHealthStatus() {
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Saved state takes priority over the intent extras. getLong returns 0 when the key is
        // absent, so the banner then shows the epoch date and the first check closes it.
        Bundle bundle = savedInstanceState;

        if (bundle == null) {
            bundle = getIntent().getExtras();
        }

        if (bundle != null) {
            endTime = bundle.getLong(HEALTH_STATUS_END_TIME);
        }

        // Ticks do nothing, so only onFinish matters. Each fetch result either restarts this same
        // timer or finishes the activity.
        timer = new CountDownTimer(IN_MILLIS, ONE_SECOND) {
            public void onTick(final long millisUntilFinished) {
            }

            public void onFinish() {
                HealthStatusFetcher.fetch(MessageBannerActivity.this, statusCallback);
            }
        };
        timer.start();

        messageText.setText(getString(R.string.banner_view_message, getString(R.string.app_name_param), ViewUtils.formatDate(new Date(endTime))));
        hyperLinkText.setText(R.string.banner_view_redirect_message);
    }

    public static void finishActivity(final MessageBannerActivity activity) {
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending fetch from firing after the activity is gone.
        timer.cancel();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(HEALTH_STATUS_END_TIME, endTime);
    }
}
