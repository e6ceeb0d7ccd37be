package app.service;

import android.os.Bundle;

import app.service.response.pagination.PaginatedResponse;

/**
 * Fetches one page per call. The fetch state in the request bundle decides between a full and an
 * incremental query, and whether the stored update time moves.
 */
abstract public class ContentService extends RefreshService {

    public enum FetchState {
        CREATED, FULL_REFRESH, NEXT_PAGE, UPDATE_PAGE
    }

    public ContentService(String TAG) {
        super(TAG);
    }

    /**
     * Fetch the last update for the given action
     *
     * @param action the action the service works on
     * @param data   the paginated service response
     * @return The last update time stamp
     */
    public abstract long getLastUpdate(String action, PaginatedResponse data);

    public abstract void setLastUpdate(String action, long timestamp);

    public abstract PaginatedResponse queryPage(String action, boolean fullFetch, Bundle requestBundle);

    /**
     * Use this to perform logic based on the requestBundle before fetching
     */
    public abstract void prepareFetch(String action, Bundle requestBundle);

    @Override
    public ServiceResult loadData(String action, Bundle requestBundle) {

        PaginatedResponse responseObject;

        prepareFetch(action, requestBundle);

        // A missing state counts as CREATED, which means a full fetch.
        FetchState fetchState = FetchState.CREATED; //Created is the default state

        if (requestBundle.containsKey("com.evrinex.sdk.controller.service.BaseContentService.INTENT_FETCH_STATE")) {
            fetchState = (FetchState) requestBundle.getSerializable("com.evrinex.sdk.controller.service.BaseContentService.INTENT_FETCH_STATE");
        }

        // This is gated on the fetch-state key, not the start-time key. A start time sent without
        // a state is ignored, and the value reads -1.
        long fetchStartTime = (requestBundle.containsKey("com.evrinex.sdk.controller.service.BaseContentService.INTENT_FETCH_STATE")) ? requestBundle.getLong("com.evrinex.sdk.controller.service.BaseContentService.INTENT_FETCH_START_TIME") : -1;

        // CREATED and FULL_REFRESH query with fullFetch true; NEXT_PAGE and UPDATE_PAGE query with
        // false.
        responseObject = queryPage(action, FetchState.FULL_REFRESH.equals(fetchState) || FetchState.CREATED.equals(fetchState), requestBundle);

        // A null or failed response returns before any timestamp is stored, so the last update
        // time stays as it was.
        if (responseObject == null || !responseObject.isSuccess()) {
            return new ServiceResult(responseObject);
        }

        long latestUpdateTimestamp = getLastUpdate(action, responseObject);

        // -1 means no timestamp is known, so the current time is used instead.
        if (latestUpdateTimestamp == -1) {
            latestUpdateTimestamp = System.currentTimeMillis();
        }

        // do pagination logic
        boolean isNextPageExist = responseObject.isNextPageExist();
        String moreDataMessage = "Is more data? " + isNextPageExist;

        // Only full fetches store the timestamp. UPDATE_PAGE never triggers onNoMorePages.
        if (fetchState == FetchState.FULL_REFRESH || fetchState == FetchState.CREATED) {
            // a full fetch stores the new update time stamp
            setLastUpdate(action, latestUpdateTimestamp);

        } else if (fetchState == FetchState.NEXT_PAGE && !isNextPageExist) { //Finished calling queries.
            onNoMorePages();
        }

        ServiceResult result = new ServiceResult(responseObject);
        // Tells the caller whether to ask for NEXT_PAGE.
        result.getResultBundle().putBoolean("com.evrinex.sdk.controller.service.BaseContentService.RESULT_MORE_DATA", isNextPageExist);

        return result;
    }

    /**
     * Override this method to perform actions when you know that there are no more pages to query.
     */
    public void onNoMorePages() {
    }
}
