/*
 * Base activity that listens for the network layer's local broadcasts of server errors and forced
 * sign-in, but only between onResume and onPause. It hands these broadcasts to the abstract
 * onServerError and onAuthenticationRequired. The receivers are created once in onCreate and hold
 * the activity only through weak references, so a pending broadcast does not keep a destroyed
 * activity reachable. Analytics is initialised in onStart and flushed in onStop.
 */
package app.ui.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.evrinex.helpers.model.responses.BaseResponse;

import app.res.ResourceIds2;
import app.res.SessionManager;
import app.download.analytics.Analytics;
import app.ui.activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Activity which catches server errors and forced sign-in
 * broadcasts sent by the network layer while it is resumed.
 */
public abstract class BaseNetworkActivity<T extends Application>
    extends BaseActivity<T> {

  public ServerErrorReceiver errorReceiver;
  public ForceLoginReceiver forceLoginReceiver;
  public SessionManager networkManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both receivers are built here, before onResume first registers them, and onResume relies on
    // them already existing.
    this.networkManager = SessionManager.getInstance();
    this.forceLoginReceiver = new ForceLoginReceiver(this, this.networkManager);
    this.errorReceiver = new ServerErrorReceiver(this, this.networkManager);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unregistering here matches the registration in onResume, so broadcasts sent while the
    // activity is paused are not delivered to it.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.errorReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.forceLoginReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();
    LocalBroadcastManager.getInstance(this).registerReceiver(errorReceiver,
        new IntentFilter("com.evrinex.helpers.controller.network.BaseNetworkClient.BROADCAST_SERVER_ERROR"));
    LocalBroadcastManager.getInstance(this).registerReceiver(forceLoginReceiver,
        new IntentFilter("com.evrinex.helpers.controller.network.BaseNetworkClient.BROADCAST_FORCE_LOGIN"));
  }

  public abstract void onServerError(BaseResponse.Error error);

  public abstract void onAuthenticationRequired();

  @Override
  public void onStart() {
    super.onStart();
    // This runs on every start, not only the first, and is paired with the flush in onStop.
    Analytics.init(getApplicationContext());
  }

  @Override
  public void onStop() {
    super.onStop();
    Analytics.flush(getApplicationContext());
  }

  public static class ForceLoginReceiver extends BroadcastReceiver {
    public final WeakReference<BaseNetworkActivity> activityRef;

    public ForceLoginReceiver(BaseNetworkActivity activity, SessionManager networkManager) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // The action is compared again even though the registered filter only admits this one
      // action.
      if (intent.getAction().equals("com.evrinex.helpers.controller.network.BaseNetworkClient.BROADCAST_FORCE_LOGIN")) {
        // A cleared reference means the activity is gone, so the broadcast is dropped.
        if (activityRef != null && activityRef.get() != null) {
          // The analytics event is sent only when the intent carries an error code other than the
          // -1 default, while onAuthenticationRequired is called either way.
          if (intent.hasExtra("FORCE_LOGIN_ERROR_CODE")) {
            int careGeneralErrorMessage = intent.getIntExtra("FORCE_LOGIN_ERROR_CODE", -1);
            if (careGeneralErrorMessage != -1) {
              // The event data maps the localized type key to the automatic value and the
              // error-code key to the code as text, so a code of 7 is stored as "7".
              Map<String, String> data = new ArrayMap<>();
              data.put(activityRef.get().getString(ResourceIds2.analytics_key_type),
                  activityRef.get().getString(ResourceIds2.analytics_value_type_auto));
              data.put(activityRef.get().getString(ResourceIds2.analytics_key_error_code),
                  String.valueOf(careGeneralErrorMessage));
              Analytics.dispatchEvent(activityRef.get(), Analytics.Severity.INFO,
                  activityRef.get().getString(ResourceIds2.analytics_event_name_auth_sign_in_failed),
                  false, data);
            }
          }
          activityRef.get().onAuthenticationRequired();
        }
      }
    }
  }

  public static class ServerErrorReceiver extends BroadcastReceiver {
    public final WeakReference<BaseNetworkActivity> activityRef;

    public ServerErrorReceiver(BaseNetworkActivity activity, SessionManager networkManager) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // The live activity replaces the given context when it can still be reached.
      if (activityRef != null && activityRef.get() != null) {
        context = activityRef.get();
      }
      if (intent.getAction().equals("com.evrinex.helpers.controller.network.BaseNetworkClient.BROADCAST_SERVER_ERROR")) {
        // The error is read as a Serializable extra and passed on unchanged.
        BaseResponse.Error serverError = (BaseResponse.Error) intent.getExtras()
            .getSerializable("com.evrinex.helpers.controller.network.SERVER_ERROR_CODE");
        activityRef.get().onServerError(serverError);
      }
    }
  }
}
