/*
 * Adds endless scrolling to a cursor list fragment. onActivityCreated sorts the AbsListView into a
 * ListView or GridView and installs a scroll listener. When scrolling stops near the end with
 * network available, loadNextPage shows a loading footer, disables the listener and sends a
 * NEXT_PAGE fetch. onSuccess reads the service's more-data flag to decide whether paging is
 * re-enabled, and both outcomes remove the footer. A client listener set with setScrollListener is
 * forwarded to, or stands alone, while paging is off.
 */
package app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.account.AppHelper;
import app.prefs.LayoutIds;
import app.prefs.util.config.NetworkExecutor;
import app.service.ContentService;

import com.evrinex.helpers.model.entities.BaseEntity;

public abstract class BaseListFragment<T extends BaseEntity> extends BaseCursorFragment<T> {

    public ListView listView;
    public GridView gridView;
    /**
     * Set from getAbsListView(); listView or gridView is assigned from its concrete type.
     */
    public AbsListView absListView;
    public View footerView;
    public LinearLayout footerContainer;
    /**
     * Recomputed by the paging listener on every onScroll.
     */
    public boolean atBottom;
    /**
     * Client listener; it receives every scroll event while paging is on and becomes the sole
     * listener when paging is off.
     */
    public AbsListView.OnScrollListener scrollListener;

    /**
     * Same as the base handling, plus removing the loading footer; the scroll listener is not
     * re-enabled here, so paging resumes only after a later success.
     */
    @Override
    public void onFailure(int errorCode, String errorMessage){
        lastRefreshTime = 0;
        serviceRunning = false;
        notifyDataChanged();
        onLoadStarted();
        serviceRunning = false;
        updateFooter(false);
    };

    // check if can load more and that we have an abs list view
    public boolean canLoadMore() { return true; }

    public abstract AbsListView getAbsListView();

    public LinearLayout createFooterContainer() {
        return null;
    }

    /**
     * Adding inflates the footer at most once and attaches it: to the ListView as a non-selectable
     * footer, or otherwise to footerContainer if it is not already there. Removing detaches it and
     * drops the reference, so the next add inflates a fresh view.
     */
    public void updateFooter(boolean add) {
        if (canLoadMore() && (listView != null || gridView != null)) {
            if (add) {
                if (footerView == null) {
                    footerView = getActivity().getLayoutInflater().inflate(LayoutIds.list_item_footer, null, false);
                }
                if (listView != null) {
                    listView.addFooterView(footerView, null, false);
                }
                else if (footerContainer != null) {
                    if (footerView.getParent() != footerContainer) {
                        try {
                            footerContainer.addView(footerView);
                        } catch (IllegalStateException exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }
            else {
                if (footerView != null) {
                    // The ListView path applies only when an adapter is set and a footer exists;
                    // otherwise the container path is used.
                    if (listView != null && listView.getAdapter() != null && listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }
                    else if (footerContainer != null) {
                        try {
                            footerContainer.removeView(footerView);
                        }
                        catch (IllegalStateException exception) {
                            // already removed and added again
                            exception.printStackTrace();
                        }
                        catch (IndexOutOfBoundsException e) {
                            // already removed
                        }
                    }
                }
                footerView = null;
            }
        }
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // A missing flag defaults to true, so paging stays on unless the service reports false.
        boolean moreData = bundle.getBoolean("com.evrinex.sdk.controller.service.BaseContentService.RESULT_MORE_DATA", true);
        // Without more data, the paging listener is replaced by the client listener or by none, so
        // no further pages load.
        if (!moreData) {
            setScrollListenerEnabled(false);
        }
        else {
            setScrollListenerEnabled(true);
        }
        updateFooter(false);
        serviceRunning = false;
        // The base onSuccess notifies the content URI, so the newly stored page is shown.
        super.onSuccess(bundle);
    }
    public void loadNextPage() {
        if (canLoadMore()) {
            // Mark service is running:
            setScrollListenerEnabled(false);
            if (gridView != null || listView != null) {
                updateFooter(true);
            }
            serviceRunning = true;

            // Get & configure intent:
            Intent intent = createIntentWithState(false, ContentService.FetchState.NEXT_PAGE);
            // This sends the time of the last non-forced refresh, not the current time.
            intent.putExtra("com.evrinex.sdk.controller.service.BaseContentService.INTENT_FETCH_START_TIME", lastRefreshTime);
            AppHelper.sendWithCallback(this.getActivity(), intent, this);
        }
    }

    @Override
    public Intent createIntentWithState(boolean forced, ContentService.FetchState state) {
        Intent intent = createIntent(forced);
        if (intent != null) {
            // The state goes in as a Serializable extra; a null intent from createIntent is
            // returned unchanged.
            intent.putExtra("com.evrinex.sdk.controller.service.BaseContentService.INTENT_FETCH_STATE", state);
        }
        return intent;
    }

    public void setScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setScrollListenerEnabled (boolean enable){
        if (canLoadMore()) {
            if (enable) {
                absListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Example: 20 items, first visible 15, 4 visible gives 19 >= 19, which
                        // counts as the bottom. With 0 items it is never the bottom.
                        atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
                        if (scrollListener != null) {
                            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                        }
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Any other state change, including idle away from the bottom or with no
                        // network, removes the footer.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atBottom && NetworkExecutor.isNetworkAvailable(getActivity())) {
                            loadNextPage();
                        } else {
                            updateFooter(false);
                        }
                        if (scrollListener != null) {
                            scrollListener.onScrollStateChanged(view, scrollState);
                        }
                    }
                });
            } else {
                if (scrollListener != null) {
                    absListView.setOnScrollListener(scrollListener);
                }
                else {
                    absListView.setOnScrollListener(null);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // absListView must be non-null while canLoadMore() is true, since setScrollListenerEnabled
        // uses it directly.
        absListView = getAbsListView();
        if (absListView instanceof ListView) {
            listView = (ListView)absListView;
            // A ListView shows the loading footer from the start.
            updateFooter(true);
        }
        else if (absListView instanceof GridView) {
            gridView = (GridView)absListView;
            // The default container is null, so a grid shows no footer unless
            // createFooterContainer is overridden.
            footerContainer = createFooterContainer();
        }
        setScrollListenerEnabled(true);
    }
}
