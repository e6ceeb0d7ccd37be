/*
 * Adds an empty-state panel to the list fragment. buildEmptyState supplies an EmptyStateConfig,
 * showEmptyState applies it to the inflated layout, and two optional swipe-refresh views route
 * pull gestures to refresh(false). The base buildEmptyState returns a config only when the network
 * is unavailable, offering a retry button; otherwise it returns null and showEmptyState changes no
 * views. onAttach fills session before onCreateView calls showEmptyState, which reads it. Loader
 * results and refresh requests are intercepted when the session has no active hub, so the fragment
 * shows the empty state or reports a failure instead.
 */
package app.base;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.ui.components.A360SwipeRefresh;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.content_provider.MainContentProvider;

import app.prefs.util.config.NetworkExecutor;
import app.res.SessionManager;
import app.ui.fragment.BaseListFragment;

public abstract class EmptyStateFragment<T extends BaseEntity> extends BaseListFragment<T> {
    public static final String TAG = EmptyStateFragment.class.getSimpleName();

    /**
     * Four names for one application object, all assigned together in onAttach.
     */
    public A360Application app, application, config, settings;
    public SessionManager session;
    /**
     * Optional refresh view supplied by createSwipeRefresh in onViewCreated; null unless a
     * subclass provides one.
     */
    public A360SwipeRefresh swipeRefresh;
    /**
     * Refresh view found in the empty-state layout during onCreateView.
     */
    public A360SwipeRefresh swipeRefreshView;
    /**
     * Last config built by showEmptyState; null when buildEmptyState found nothing to show, which
     * also leaves swipeRefreshView without a listener in onCreateView.
     */
    public EmptyStateConfig emptyState;
    /**
     * True only when the config built at view creation had retryEnabled; the load callbacks touch
     * swipeRefreshView only while it is set.
     */
    public boolean refreshEnabled;

    /**
     * Subclasses may override this to describe other empty states, and returning null means no
     * panel is configured. The base covers only the offline case: an image and a title, no light
     * or dark button, and a bottom retry button with an icon, whose retryEnabled comes from
     * supportsRefresh.
     */
    public EmptyStateConfig buildEmptyState() {
        //Check and handle no internet connectivity
        if (!NetworkExecutor.isNetworkAvailable(getActivity()) ) {
            return new EmptyStateConfig(
                    R.drawable.no_general,
                    R.string.no_internet,
                    0,
                    0,
                    null,
                    0,
                    null,
                    R.drawable.ic_viewer_retry,
                    R.string.try_again,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap is ignored while the inherited serviceRunning flag is set,
                            // so a retry cannot start a second load; refresh(false) requests a
                            // non-forced refresh.
                            if (!serviceRunning) {
                                refresh(false);
                            }
                        };
                    },
                    supportsRefresh());
        }

        return null;
    }

    /**
     * Sets retryEnabled on the offline config, and so decides whether pull-to-refresh on
     * swipeRefreshView stays enabled.
     */
    public abstract boolean supportsRefresh();

    /**
     * Rebuilds the config on every call and stores it in emptyState. With a null config the layout
     * is left as it is. Otherwise one of two branches runs: if the session config hides hub
     * navigation and there is no default hub, a fixed zero state with its own button replaces the
     * config's texts and buttons. In every other case each text and button is shown or hidden by
     * its resource id.
     */
    public final void showEmptyState(View parent) {
        if (parent == null) {
            return;
        }

        emptyState = buildEmptyState();

        // Both views are looked up before the branch; button is the bottom button seen as a
        // TextView and is used only to attach its icon.
        ImageView image = (ImageView) parent.findViewById(R.id.fragment_empty_state_image_view);

        TextView button = (TextView) parent.findViewById(R.id.fragment_empty_state_button_bottom);

        if (emptyState != null) {

            // Check if hidehubnav = true and hubcount is 0
            if (session.config.hideHubNav && session.getDefaultHubCount(getContext()) == 0) {

                image.setImageDrawable(getResources().getDrawable(R.drawable.icon_zero_state_app));

                // Hide the regular empty state buttons
                Button lightButton = (Button) parent.findViewById(R.id.fragment_empty_state_button_light);
                lightButton.setVisibility(View.GONE);

                Button darkButton = (Button) parent.findViewById(R.id.fragment_empty_state_button_dark);
                darkButton.setVisibility(View.GONE);

                Button bottomButton = (Button) parent.findViewById(R.id.fragment_empty_state_button_bottom);
                bottomButton.setVisibility(View.GONE);

                // Show the no-hub zero state

                TextView titleView = (TextView) parent.findViewById(R.id.fragment_empty_state_title);
                TextView subtitleView = (TextView) parent.findViewById(R.id.fragment_empty_state_subtitle);
                Button btnZeroState = (Button) parent.findViewById(R.id.fragment_empty_state_no_hub_button);
                btnZeroState.setVisibility(View.VISIBLE);

                // Declared final so the click listener below can capture it; each branch assigns
                // it exactly once.
                final Intent buttonIntent;

                // Users with hubs get the filtered-hub zero state (store link),
                // otherwise the hubless zero state (login link)
                if (SessionManager.getInstance().getHubCountForType(getContext(), null) > 0) {
                    titleView.setText(getString(R.string.zero_state_filter_hub_title_text));
                    subtitleView.setText(getString(R.string.zero_state_filter_hub_subtitle_text));
                    btnZeroState.setText(getString(R.string.zero_state_filter_hub_button_text));
                    buttonIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                            getString(R.string.play_store_app_name)));

                } else {
                    titleView.setText(getString(R.string.zero_state_title_text));
                    // The two subtitle strings are joined with a blank line between them.
                    subtitleView.setText(getString(R.string.zero_state_subtitle_text) + "\n\n" + getString(R.string.zero_state_subtitle_text2));
                    btnZeroState.setText(getString(R.string.zero_state_button_text));
                    // The login address comes from the session's prefs, keyed by the string
                    // resource.
                    buttonIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SessionManager.getInstance().prefs.getUrl(R.string.login)));
                }

                btnZeroState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(buttonIntent);
                    }
                });
                
            } else {

                // Regular empty state
            
                if (emptyState.imageResId != 0) {
                    // An id of 0 keeps whatever image the view already shows, for example one set
                    // by an earlier call.
                    image.setImageResource(emptyState.imageResId);
                }

                // The title and subtitle get a null listener. Every element here is hidden when
                // its resource id is 0, so the offline config shows only the image, the title and
                // the bottom retry button.
                setTextOrHide(parent, R.id.fragment_empty_state_title, emptyState.titleResId, null);
                setTextOrHide(parent, R.id.fragment_empty_state_subtitle, emptyState.subtitleResId, null);
                setTextOrHide(parent, R.id.fragment_empty_state_button_light,
                        emptyState.lightButtonTextResId, emptyState.lightButtonListener);
                setTextOrHide(parent, R.id.fragment_empty_state_button_dark,
                        emptyState.darkButtonTextResId, emptyState.darkButtonListener);
                setTextOrHide(parent, R.id.fragment_empty_state_button_bottom,
                        emptyState.bottomButtonTextResId, emptyState.bottomButtonListener);

                // Only the bottom button can carry an icon. It is placed on the left, with padding
                // taken from dimens.
                if (emptyState.bottomIconResId != 0) {
                    button.setCompoundDrawablesWithIntrinsicBounds(emptyState.bottomIconResId, 0, 0, 0);
                    button.setCompoundDrawablePadding(
                            parent.getResources().getDimensionPixelSize(R.dimen.no_data_cta_3_drawable_left_padding));
                }

            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty state is built right after the superclass returns the view, so emptyState
        // below reflects the network state at creation time.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        new MainContentProvider();
        showEmptyState(view);

        swipeRefreshView = (A360SwipeRefresh) view.findViewById(R.id.fragment_empty_state_swipe_refersh);
        swipeRefreshView.setProgressBarColors();

        // With no config, as when the device is online, no listener is set and refreshEnabled
        // keeps its earlier value, which is false for a new fragment.
        if (swipeRefreshView != null && emptyState != null) {
            if (emptyState.retryEnabled) {
                swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh(false);
                    }
                });
                refreshEnabled = true;
            } else {
                // Disabled so that a pull gesture does nothing when the config does not allow a
                // retry.
                swipeRefreshView.setEnabled(false);
                refreshEnabled = false;
            }
        }
        return view;
    }

    /**
     * Treats any textId above 0 as a string resource and hides the view for 0 or below. A view
     * missing from the layout is skipped. The listener is set even when it is null, which clears
     * any listener set by an earlier call.
     */
    public final void setTextOrHide(View parent, int viewId, int textId, View.OnClickListener listener) {
        TextView view = (TextView) parent.findViewById(viewId);
        if (view != null) {
            if (textId > 0) {
                view.setText(textId);
                view.setOnClickListener(listener);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The session and the application are cached here so that showEmptyState and onCreateView
        // can use them.
        session = SessionManager.getInstance();
        // The cast requires the application context to be an A360Application.
        app = application = config = settings = (A360Application) getActivity().getApplicationContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The base createSwipeRefresh returns null, so no listener is installed unless a subclass
        // supplies a view.
        swipeRefresh = createSwipeRefresh();

        if (swipeRefresh != null) {
            swipeRefresh.setProgressBarColors();

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh(false);
                }
            });
        }
    }

    public A360SwipeRefresh createSwipeRefresh() {
        return null;
    }

    @Override
    public int getAnimatedViewId() {
        return R.id.fragment_empty_state_image_view;
    }

    @Override
    public void onLoadStarted() {
        // Stops the spinner on both views; swipeRefreshView is touched only when refreshEnabled,
        // since otherwise it was disabled in onCreateView.
        if (swipeRefreshView != null && refreshEnabled) {
            swipeRefreshView.setRefreshing(false);
        }

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onRefreshStarted() {
        // Mirrors onLoadStarted and starts the spinner on the same views under the same
        // conditions.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }

        if (swipeRefreshView != null && refreshEnabled) {
            swipeRefreshView.setRefreshing(true);
        }
    }


    @Override
    public int getLabelLayoutId() {
        // The layout that holds every fragment_empty_state id looked up in this class.
        return R.layout.fragment_empty_state;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Without an active hub, show the empty state instead of the loaded data
        if (SessionManager.getInstance().getHub() == null){
            // The loaded cursor is ignored: the fragment view is made visible and onEntityLoaded
            // receives null for both arguments.
            getView().setVisibility(View.VISIBLE);

            // showNothing, which redraws the empty state, is skipped while serviceRunning is set.
            if (!serviceRunning)
                showNothing();

            onEntityLoaded(null, null);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void refresh(boolean forceRefresh) {
        // Without an active hub, report a general error instead of refreshing
        if (SessionManager.getInstance().getHub() == null) {
            onFailure(99999, "General Error");
            return;
        }
        // With a hub present, forceRefresh is passed through to the superclass.
        super.refresh(forceRefresh);
    }

    @Override
    public void showNothing() {
        // The empty state is rebuilt before the superclass showNothing runs, so the panel reflects
        // the current network and hub state.
        showEmptyState(getView());
        super.showNothing();
    }

    /**
     * Holder for the resource ids and listeners that showEmptyState applies. A resource id of 0
     * hides that element or, for the image, leaves it unchanged. As a non-static inner class it
     * can only be created through a fragment instance.
     */
    public class EmptyStateConfig {
        public int imageResId;
        public int titleResId;
        public int subtitleResId;
        public int lightButtonTextResId;
        public View.OnClickListener lightButtonListener;
        public int darkButtonTextResId;
        public View.OnClickListener darkButtonListener;
        public int bottomIconResId;
        public int bottomButtonTextResId;
        public View.OnClickListener bottomButtonListener;
        /**
         * Read only in onCreateView, where it decides whether swipeRefreshView gets a refresh
         * listener or is disabled.
         */
        public boolean retryEnabled;

        public EmptyStateConfig(int imageResId,
                                int titleResId,
                                int subtitleResId,
                                int lightButtonTextResId,
                                View.OnClickListener lightButtonListener,
                                int darkButtonTextResId,
                                View.OnClickListener darkButtonListener,
                                int bottomIconResId,
                                int bottomButtonTextResId,
                                View.OnClickListener bottomButtonListener,
                                final boolean retryEnabled) {
            this.imageResId = imageResId;
            this.titleResId = titleResId;
            this.subtitleResId = subtitleResId;
            this.lightButtonTextResId = lightButtonTextResId;
            this.lightButtonListener = lightButtonListener;
            this.darkButtonTextResId = darkButtonTextResId;
            this.darkButtonListener = darkButtonListener;
            this.bottomIconResId = bottomIconResId;
            this.bottomButtonTextResId = bottomButtonTextResId;
            this.bottomButtonListener = bottomButtonListener;
            this.retryEnabled = retryEnabled;
        }

        /**
         * Leaves out the bottom button: its icon id and text id are 0 and its listener is null.
         */
        public EmptyStateConfig(int imageResId,
                                int titleResId, int subtitleResId,
                                int lightButtonTextResId, View.OnClickListener lightButtonListener,
                                int darkButtonTextResId, View.OnClickListener darkButtonListener,
                                final boolean retryEnabled) {
            this(imageResId,
                    titleResId, subtitleResId,
                    lightButtonTextResId, lightButtonListener,
                    darkButtonTextResId, darkButtonListener,
                    0, 0, null,
                    retryEnabled);
        }

        /**
         * Image and texts only: all three buttons get id 0, so setTextOrHide hides them.
         */
        public EmptyStateConfig(int imageResId, int titleResId, int subtitleResId, final boolean retryEnabled) {
            this(imageResId, titleResId, subtitleResId,
                    0, null, 0, null,
                    retryEnabled);
        }
    }
}
