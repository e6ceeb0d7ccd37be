/*
 * Loads the wiki entries of one project page by page, stores them in the wiki content provider
 * tagged with the project, and deletes entries left over from earlier loads. prepareFetch reads
 * projectId from the intent, and queryPage, saveEntries, setLastUpdate and shouldRefresh all
 * filter on it. queryPage keeps the fetched page in wikiResponse. saveEntries then reads that
 * field rather than its entries argument, stores the user info and entries, and returns their
 * last-update value. setLastUpdate uses that value to delete the other rows of the project.
 */
package com.evrinex.sdk.controller.service.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.activity.WikiEntity;
import com.evrinex.sdk.model.responses.WikiResponse;

import app.service.BaseService;
import app.service.ContentService;
import app.service.RefreshService;
import app.service.response.pagination.PaginatedResponse;
import app.service.response.pagination.PaginationAware;
import app.res.ResourceIds2;
import app.res.SessionManager;
import a360.network.A360NetworkClient;
import app.pagination.PaginationLoader;

public class WikiService extends ContentService {

    public static final String PACKAGE_NAME = WikiService.class.getPackage().getName();

    public static final String intentProjectId = PACKAGE_NAME + ".INTENT_PROJECT_ID";

    public SessionManager appSession;
    public A360NetworkClient apiClient;
    public WikiResponse wikiResponse = null;

    public String projectId = null;

    /**
     * The refresh flag is stored under a full literal key, the same key that UploadFileService
     * reads.
     */
    public static Intent buildWikiIntent(Context context, String projectId, boolean refresh) {
        String action = BaseService.getAction(context, ResourceIds2.Action_WikiService_getWikiByProject, WikiService.class);
        Intent intent = new Intent(action);
        intent.putExtra(intentProjectId, projectId);
        intent.putExtra("com.evrinex.sdk.controller.service.BaseService.WANTED_REFRESH_RATE", refresh);

        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.getApplicationContext();
        this.appSession = SessionManager.getInstance();
        this.apiClient = this.appSession.apiClient;
    }

    public WikiService() {
        super("WikiService");
    }

    @Override
    public long getLastUpdate(String action, PaginatedResponse response) {
        // Saving happens here, so computing the last update also writes the page to the database.
        return saveEntries(action, response);
    }

    public long saveEntries(String action, PaginatedResponse entries) {
        // Saves the users referenced by the page, when there are any, independent of whether the
        // entries succeeded.
        if (wikiResponse != null && wikiResponse.userInfo != null && !wikiResponse.userInfo.isEmpty()) {
            getContentResolver().bulkInsert(UserInfoEntity.CONTENT_URI,
                    wikiResponse.userInfo.toContentValues());
        }

        if (wikiResponse != null && wikiResponse.isSuccess() && wikiResponse.entries.size() > 0) {
            for (WikiEntity wikiEntity : wikiResponse.entries) {
                // Tags each entry with the current project. setLastUpdate and shouldRefresh both
                // match rows on this in_project column.
                wikiEntity.inProjectId = projectId;
            }
            ContentValues[] items = wikiResponse.entries.toContentValues();
            this.getContentResolver().bulkInsert(WikiEntity.CONTENT_URI, items);
            return BaseApiEntitiesList.getContentValueLastUpdate(items);
        } else {
            // Returns -1 for a null or failed response, or for a page with no entries.
            return -1;
        }
    }

    @Override
    public RefreshService.RefreshInfo getRefreshInfo(String action) {
        if (actionEqual(ResourceIds2.Action_WikiService_getWikiByProject, action)) {
            // Both branches give the same refresh info of 15000 ms on the wiki URI.
            return new RefreshService.RefreshInfo(15000L, WikiEntity.CONTENT_URI);
        } else {
            return new RefreshService.RefreshInfo(15000L, WikiEntity.CONTENT_URI);
        }
    }

    @Override
    public PaginatedResponse<WikiEntity> queryPage(final String action, boolean forceRefresh, Bundle params) {
        if (actionEqual(ResourceIds2.Action_WikiService_getWikiByProject, action)) {
            // Looks up the stored project to get its wikis action. This depends on the project row
            // already being in the database.
            ProjectEntity project = BaseEntity.queryEntityById(ProjectEntity.class, ProjectEntity.CONTENT_URI,
                    getContentResolver(), projectId);

            // wikiResponse is overwritten with each page. For any other action, the method returns
            // whatever value the field held from an earlier call.
            wikiResponse = (WikiResponse) PaginationLoader.loadNextPage(getContentResolver(),
                    forceRefresh, project.getAction(NovaActions.NovaActionsEnum.wikis),
                    new PaginationLoader.PageFetcher() {
                        @Override
                        public PaginationAware fetch(NovaActions.NovaSingleAction nextAction) {
                            return (WikiResponse) apiClient.executeOAuthAction(
                                    nextAction, WikiResponse.class, apiClient.createAuthHeaders());
                        }
                    });
        }
        return wikiResponse;
    }


    /**
     * Removes the wiki entries of the current project that were not part of the last update.
     *
     * @param action which action the data is being removed for.
     * @param lastUpdate the last update to keep.
     */
    @Override
    public void setLastUpdate(String action, long lastUpdate) {
        // Keeps only rows of this project stamped with lastUpdate. For example, with lastUpdate
        // 500, a row of the project with last_update 400 is deleted, while rows of other projects
        // are left alone.
        this.getContentResolver().delete(WikiEntity.CONTENT_URI,
                "last_update != ? and in_project = ? ",
                new String[] {String.valueOf(lastUpdate), projectId});
    }

    /**
     * Checks whether the wiki entries of the current project need to be refreshed.
     *
     * @param action which action to check need to refresh
     * @return true if the action needs to be called again
     */
    @Override
    public boolean shouldRefresh(String action, Bundle params) {
        if (actionEqual(ResourceIds2.Action_WikiService_getWikiByProject, action)) {
            // Checks the WikiEntity table, limited to rows whose in_project equals the current
            // projectId.
            return checkRefreshNeeded(action,
                    "WikiEntity", "in_project", projectId);
        } else {
            super.shouldRefresh(action, params);
            // For any other action, the result of super is ignored and true is always returned.
            return true;
        }
    }

    @Override
    public void prepareFetch(String action, Bundle params) {
        // Sets the project used by every later step of this fetch. A missing extra leaves
        // projectId null.
        this.projectId = params.getString(intentProjectId);
    }

}
