/*
 * Implements the app's navigation menu as a DrawerLayout whose start-side drawer holds the menu
 * list, a user and hub header, a hubs list and a footer. onFinishInflate builds all of it once
 * inflation is done. It fills the list adapter, finds the header views, decides whether the hub
 * arrow and header toggle are offered, fills the user and hub text from SessionManager, and wires
 * the header and footer clicks. Selection state lives in the adapter. The hubs-list toggle state
 * lives in hubsListVisible, which onRestoreInstanceState reapplies. Any method that touches the
 * adapter or the header views needs onFinishInflate to have completed first.
 */
package com.evrinex.a360.ui.components.drawer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.utils.RoundedAvatarImage;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.HubEntity;

import app.fileactions.AppActions;
import app.lib.main.ui.components.navigation.NavigationMenu;
import app.lib.main.ui.components.navigation.menu.NavigationMenuAdapter;
import app.lib.main.ui.components.navigation.menu.NavigationMenuItem;
import app.download.analytics.Analytics;
import app.res.SessionManager;

import java.util.ArrayList;

public class A360DrawerLayout extends DrawerLayout implements NavigationMenu, AdapterView.OnItemSelectedListener {

    /**
     * Created in onFinishInflate; stays null if that method returns early, so setSelectedIndex,
     * getSelectedIndex and setOnItemClickListener need it to have run fully.
     */
    public NavigationMenuAdapter adapter;

    public TextView userNameText;
    public TextView hubNameText;
    public ImageView arrowImage;

    public View headerTextLayout;
    public View hubsWrapper;
    /**
     * Set by the header click handler each time the hubs list is shown or hidden, and read back in
     * onRestoreInstanceState.
     */
    public boolean hubsListVisible;

    public RoundedAvatarImage avatarImage;
    public SessionManager session;

    public A360DrawerLayout(final Context context) {
        super(context);
    }

    public A360DrawerLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public A360DrawerLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isMenuOpen() {
        return super.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public boolean isMenuIdle() {
        // Lock mode 0 is DrawerLayout.LOCK_MODE_UNLOCKED, so the menu counts as idle only while
        // the start drawer is neither locked open nor locked closed.
        return getDrawerLockMode(GravityCompat.START) == 0;
    }

    @Override
    public void openMenu() {
        openDrawer(GravityCompat.START, true);
    }

    @Override
    public void closeMenu() {
        closeDrawer(GravityCompat.START, true);
    }

    public boolean isHubsListVisible() {
        return hubsListVisible;
    }

    @Override
    public void setSelectedIndex(final int selectedIndex) {
        // The adapter draws the highlight from this index, so the list must be notified to redraw
        // with the new selection.
        adapter.selectedIndex = selectedIndex;
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getSelectedIndex() {
        return adapter.selectedIndex;
    }

    @Override
    public void setOnItemClickListener(final View.OnClickListener listener) {
        adapter.onItemClickListener = listener;
    }

    @Override
    public void updateHubInfo(final SessionManager sessionManager) {
        if (sessionManager != null) {
            final HubEntity hubEntity = sessionManager.getHub();
            if (null != hubEntity) {
                final String hubName = hubEntity.name;
                if (hubNameText != null && !TextUtils.isEmpty(hubName)) {
                    hubNameText.setText(hubName);
                    // Compares against the user name already on screen, so onFinishInflate sets
                    // that text before calling here. For example, user "Ann Lee" and hub "Ann Lee
                    // " match after trimming: the hub name turns bold and the user name becomes
                    // INVISIBLE, which keeps its space in the layout.
                    if (hubName.trim().equals(userNameText.getText().toString().trim())) {
                        hubNameText.setTypeface(null, Typeface.BOLD);
                        userNameText.setVisibility(View.INVISIBLE);
                    } else {
                        hubNameText.setTypeface(null, Typeface.NORMAL);
                        userNameText.setVisibility(View.VISIBLE);
                    }
                }

                if (avatarImage != null) {
                    avatarImage.setUserInfo(hubEntity.userInfo);
                }
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Leaves every field null if no context is available, so the drawer stays unpopulated.
        if (getContext() == null || getContext().getApplicationContext() == null) return;

        final A360Application application = (A360Application) getContext().getApplicationContext();
        session = SessionManager.getInstance();
        final View navigationFooterView = LayoutInflater.from(getContext()).inflate(R.layout.component_navigation_menu_footer, null);
        final ListView menuListView = (ListView) findViewById(R.id.component_navigation_menu_actions_list);

        // The footer is added before setAdapter, the order that older ListView versions require
        // for header and footer views.
        menuListView.addFooterView(navigationFooterView);

        ArrayList<NavigationMenuItem> actionItems = new ArrayList<NavigationMenuItem>();

        // notifications and favorites are not shown in the drawer
        for (MainPageActivity.MainMenuEntry it : MainPageActivity.MainMenuEntry.values()) {
            if (it.getMenuItem().actionId != R.id.component_navigation_menu_action_item_notifications
                    && it.getMenuItem().actionId != R.id.component_navigation_menu_action_item_favorites) {
                actionItems.add(it.getMenuItem());
            }
        }

        // The adapter receives this layout, so menu items can reach the NavigationMenu methods
        // above.
        adapter = new NavigationMenuAdapter(getContext(), this, actionItems);
        menuListView.setAdapter(adapter);

        hubsWrapper = findViewById(R.id.component_navigation_menu_actions_hubs_wrapper);

        userNameText = (TextView) findViewById(R.id.component_navigation_menu_user_name);
        hubNameText = (TextView) findViewById(R.id.component_navigation_menu_hub_name);
        arrowImage = (ImageView) findViewById(R.id.component_navigation_menu_arrow);
        headerTextLayout = findViewById(R.id.component_navigation_menu_header_text_layout);
        avatarImage = (RoundedAvatarImage) findViewById(R.id.component_navigation_menu_user_avatar);

        //remove the arrow if there are no hubs
        if(session.getHub() == null) {
            userNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            arrowImage.setVisibility(View.GONE);
        }

        // Hides the arrow again once session setup is done and switching hubs would not offer a
        // different hub. The same flag later keeps the header from toggling the hubs list at all.
        final boolean rootMetadataFetchedAndSwitchDisabled = session.initialized && !isHubSwitchAvailable();
        if (rootMetadataFetchedAndSwitchDisabled) {
            userNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            arrowImage.setVisibility(View.GONE);
        }

        String userName = "";
        if (session != null && session.getAccountInfo() != null) {
            // Without account info the name stays empty, which also affects the equality check in
            // updateHubInfo.
            userName = session.getAccountInfo().userInfo.getFullName();
        }
        userNameText.setText(userName);

        // Must run after the user name is set, because updateHubInfo compares the hub name against
        // it.
        updateHubInfo(session);

        // An empty listener makes the user wrapper clickable, so taps on it are consumed and do
        // nothing.
        findViewById(R.id.component_navigation_user_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            }
        });
        if (!rootMetadataFetchedAndSwitchDisabled) {
            headerTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Keeps the drawer open while the hubs list is toggled.
                    openMenu();
                    int visibility;
                    int anim;
                    // This is a toggle. A visible list becomes INVISIBLE with slide_from_bottom
                    // and the arrow is deselected. Otherwise the list is shown with
                    // slide_from_top, the arrow is selected, and the analytics event is logged on
                    // opening only.
                    if (hubsWrapper.getVisibility() == View.VISIBLE) {
                        visibility = View.INVISIBLE;
                        anim = R.anim.slide_from_bottom;
                        arrowImage.setSelected(false);
                    } else {
                        visibility = View.VISIBLE;
                        anim = R.anim.slide_from_top;
                        arrowImage.setSelected(true);
                        Analytics.logEventNamed(getContext(), Analytics.Severity.DEBUG,
                                getResources().getString(R.string.analytics_event_name_hubs_open));
                    }
                    setHubsListVisibility(visibility == View.VISIBLE);

                    Animation animation = AnimationUtils.loadAnimation(getContext(), anim);

                    // The animation starts before the visibility changes, so the slide plays on
                    // the view as it changes state.
                    hubsWrapper.startAnimation(animation);
                    hubsWrapper.setVisibility(visibility);
                }
            });
        }

        findViewById(R.id.component_navigation_menu_footer_settings).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        AppActions.openSettings(getContext(), R.string.analytics_value_source_navigation);
                    }
                });

        findViewById(R.id.component_navigation_menu_footer_sign_out).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Sign-out needs an Activity context; with any other context it only logs
                        // an error, and the user stays signed in.
                        if (getContext() instanceof Activity) {
                            AppActions.signOut((Activity) getContext(), R.string.analytics_value_source_navigation);
                        } else {
                            Analytics.logError(getContext(), "SignoutFailed", "SignoutFailed",
                                    new Analytics.AnalyticsException("Context it not Activity! can't perform sign out!"), null);
                        }
                    }
                }
        );

        final View footerHelpButton = findViewById(R.id.component_navigation_menu_footer_help);
        // The help entry is shown and wired only when a help desk exists.
        if (!AppActions.hasHelpDesk()) {
            footerHelpButton.setVisibility(View.GONE);
        } else {
            footerHelpButton.setVisibility(View.VISIBLE);
            footerHelpButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    AppActions.openHelp(getContext(), R.string.analytics_value_source_navigation);
                }
            });
        }
    }

    /**
     * Only records the flag; it does not change any view.
     */
    public void setHubsListVisibility(boolean hubsListVisible) {
        this.hubsListVisible = hubsListVisible;
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        super.onRestoreInstanceState(state);
        // Only re-shows the list when the flag is set. A hidden list keeps whatever visibility the
        // layout gives it.
        if (isHubsListVisible()) {
            arrowImage.setSelected(true);
            hubsWrapper.setVisibility(VISIBLE);
        }
    }

    public boolean isHubSwitchAvailable() {
        final Context context = getContext();

        // Switching is reported unavailable whenever the config turns the check off, without
        // querying hub counts.
        if (!session.config.checkForHubSwitch) {
            return false;
        }
        final int totalNumOfHubs = session.getHubCountForType(context, null);
        final int numOfDifferentHubs = session
                .queryHubCount(context, session.toHubTypeName(session.config.defaultHubType));
        // Switching is available only when the counts differ. For example, 3 hubs in total and 3
        // of the default type gives false, while 3 in total and 2 of the default type gives true.
        return totalNumOfHubs != numOfDifferentHubs;
    }
}
