/*
 * Base activity typed by its Application subclass. It inflates the layout and menu returned by
 * subclasses and keeps a typed reference to the application. On destroy it walks and detaches the
 * whole view tree. A connection-status receiver created through registerConnectionReceiver is
 * registered with the local broadcast manager on resume and unregistered on pause. That receiver
 * forwards no-connection, slow and OK states to a weakly held ConnectionStatusInterface.
 */
package app.ui.activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import app.account.AppHelper;
import app.download.AppUtils;
import app.prefs.util.config.NetworkExecutor;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.evrinex.helpers.model.interfaces.ConnectionStatusInterface;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public abstract class BaseActivity<T extends Application> extends AppCompatActivity {
    public ConnectionStatusReceiver connectionReceiver;
    /**
     * The simple name of the runtime subclass, not of BaseActivity.
     */
    public final String tag = getClass().getSimpleName();

    public T application;

    /**
     * True only between onResume and onPause.
     */
    public boolean resumed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // walk the view tree breadth first and detach every view group
        LinkedList<View> views = new LinkedList<>();
        // Breadth-first walk: each group's children are queued before removeAllViews detaches
        // them, so they are still visited. Listeners are cleared on view groups only; leaf views
        // are dequeued and skipped.
        try {
            View root = this.findViewById(android.R.id.content);
            if (root != null) {
                views.addLast(root);
            }
            while (!views.isEmpty()) {
                View view = views.removeFirst();
                if (view instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) view;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        View child = group.getChildAt(i);
                        if (child != null) {
                            views.addLast(child);
                        }
                    }
                    // A failure while detaching is swallowed so that the walk goes on with the
                    // children already queued.
                    try {
                        group.removeAllViews();
                    }
                    catch (Throwable t) {
                    }
                    AppHelper.clearViewListeners(view);
                }
            }
        }
        catch (Throwable t) {
            AppUtils.getDefaultLabel();
        }
        // This only requests a collection; the runtime may ignore it.
        System.gc();
    }

    /**
     * Clearing the field also stops onResume from registering the receiver again.
     */
    public void unregisterConnectionReceiver() {
        if (connectionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
    }

    /**
     * The new receiver overwrites the field without unregistering an earlier one, so call
     * unregisterConnectionReceiver first when replacing it. onResume later registers it with the
     * connection-status action filter.
     */
    public void registerConnectionReceiver(ConnectionStatusInterface i) {
        connectionReceiver = new ConnectionStatusReceiver(new WeakReference<ConnectionStatusInterface>(i));
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, new IntentFilter());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutResId = getLayoutResId();
        // A layout id of zero or below skips setContentView and leaves the content to the
        // subclass.
        if (layoutResId > 0) {
            setContentView(layoutResId);
        }

        //init the application
        application = (T) getApplication();

        getSupportActionBar();
    }

    /**
     * get the options menu resource to show. return 0 if non
     */
    public abstract int getMenuResId();

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false when the id is 0 keeps the menu from being shown.
        if (getMenuResId() != 0) {
            getMenuInflater().inflate(getMenuResId(), menu);
            return true;
        }
        return false;
    }

    /**
     * get the parent layout resource id
     */
    public abstract int getLayoutResId();

    @Override
    public void onPause() {
        super.onPause();

        // Paired with onResume, so status broadcasts reach the receiver only while the activity is
        // resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Registered only if registerConnectionReceiver was called and
        // unregisterConnectionReceiver has not cleared it.
        if (connectionReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, new IntentFilter("com.evrinex.helpers.controller.service.BROADCAST_CONNECTION_STATUS"));
        }
    }

    // ConnectionStatusReceiver:
    //

    public static class ConnectionStatusReceiver extends BroadcastReceiver {
        /**
         * The weak reference keeps the listener collectable; once it is cleared, broadcasts are
         * ignored.
         */
        public final WeakReference<ConnectionStatusInterface> activityRef;

        public ConnectionStatusReceiver(WeakReference<ConnectionStatusInterface> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evrinex.helpers.controller.service.BROADCAST_CONNECTION_STATUS")) {
                if (activityRef != null && activityRef.get() != null) {
                    NetworkExecutor.ConnectionStatus status = (NetworkExecutor.ConnectionStatus) intent.getExtras().getSerializable("com.evrinex.helpers.controller.service.CONNECTION_STATUS");
                    switch (status) {
                        case NO_CONNECTION:
                            activityRef.get().onNoConnection();
                            break;
                        case SLOW_CONNECTION:
                            activityRef.get().onSlowConnection();
                            break;
                        case OK_CONNECTION:
                            activityRef.get().onConnectionOK();
                            break;
                        // Any other status value is ignored.
                        default:
                            break;
                    }
                }
            }
        }
    }
}
