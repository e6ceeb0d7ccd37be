/*
 * Fetches and stores activity feeds for a project or for the current user, and also loads a single
 * activity, posts a comment, and deletes a local activity whose upload failed. Static builders put
 * ids, entities and comment text into intents; loadData handles the single-activity, comment and
 * local-delete actions and hands any other action to ContentService. The paginated feed path goes
 * through the overridden hooks: shouldRefresh, prepareFetch and queryPage, then getLastUpdate,
 * which saves the page, and setLastUpdate, which prunes stale rows. These hooks share state
 * through the projectId, userId and activitiesResponse fields, so saveActivities only sees the
 * page that queryPage last stored. Comment and activity JSON is produced by a lazily created
 * static ObjectMapper.
 */
package com.evrinex.sdk.controller.service.content.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.PaginationEntity;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.entities.UploadStatus;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.activity.ActivityCommentsEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.FileAct;
import com.evrinex.sdk.model.responses.ActivitiesResponse;
import com.evrinex.sdk.model.responses.ActivityResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.download.AppUtils;
import app.service.BaseService;
import app.service.ContentService;
import app.service.RefreshService.RefreshInfo;
import app.service.ServiceResult;
import app.service.response.pagination.PaginatedResponse;
import app.service.response.pagination.PaginationAware;
import app.res.ResourceIds2;
import app.res.SessionManager;
import a360.network.A360NetworkClient;
import app.pagination.PaginationLoader;
import app.pagination.PaginationLoader.PageFetcher;

import java.io.IOException;
import java.util.ArrayList;

/**
 * {@link ActivitiesService} responsible for fetching activities.
 * User can get activities by user or by project, using user id or project id and service call {@link ActivitiesService#createActivitiesByUserIntent(Context, String, boolean)}
 * or {@link ActivitiesService#createActivitiesByProjectIntent(Context, String, boolean)}.
 * Also the user can post a comment, get a single activity or delete a failed local activity.
 */
public class ActivitiesService extends ContentService {
    /**
     * Every intent key is built from this package name, so senders must use these constants rather
     * than writing the strings by hand.
     */
    public static final String packageName = ActivitiesService.class.getPackage().getName();
    public static final String projectIdKey = packageName + ".INTENT_PROJECT_ID";
    public static final String userIdKey = packageName + ".INTENT_USER_ID";
    public static final String actionsJsonKey =  packageName + ".INTENT_EXTRA_ACTIONS_JSON";
    public static final String activityEntityKey = packageName + ".INTENT_EXTRA_ACTIVITY_ENTITY";
    /**
     * These two keys are joined to the package name with no separator, unlike the keys above.
     */
    public static final String localActivityIdKey = packageName + "INTENT_EXTRA_LOCAL_ACTIVITY_ID";
    public static final String hubKey = packageName + "INTENT_HUB";

    /**
     * Dependency components for the specific service context
     */
    public SessionManager appComponent;
    /**
     * Set from the session in onCreate and used for every network call.
     */
    public A360NetworkClient repository;
    public String projectId = null;
    public String userId = null;
    /**
     * Holds the last page that queryPage loaded; saveActivities reads this field, not its
     * pgResponse argument.
     */
    public ActivitiesResponse activitiesResponse = null;
    /**
     * Created on first use by fillCommentsJson or collectActivity, and shared by every instance of
     * the service.
     */
    public static ObjectMapper objectMapper;

    /**
     * Generating intent for getting activities based on project.
     */
    public static Intent createActivitiesByProjectIntent(Context context, String projectId, boolean forceRefresh) {
        String action = BaseService.getAction(context, ResourceIds2.Action_ActivitiesService_getActivitiesByProject, ActivitiesService.class);
        Intent intent = new Intent(action);
        intent.putExtra(projectIdKey, projectId);
        // The forceRefresh flag is stored under a fully written-out key string, not one of the
        // constants above.
        intent.putExtra("com.evrinex.sdk.controller.service.BaseService.WANTED_REFRESH_RATE",forceRefresh);
        return intent;
    }

    /**
     * Generating intent for getting activities based on user.
     */
    public static Intent createActivitiesByUserIntent(Context context, String userId, boolean forceRefresh) {
        String action = BaseService.getAction(context, ResourceIds2.Action_ActivitiesService_getActivitiesByUser, ActivitiesService.class);
        Intent intent = new Intent(action);
        intent.putExtra(userIdKey, userId);
        intent.putExtra("com.evrinex.sdk.controller.service.BaseService.WANTED_REFRESH_RATE",forceRefresh);
        return intent;
    }

    /**
     * Generating intent for adding a comment to entity
     */
    public static Intent createAddCommentIntent(Context context, String commentContent, ActivityEntity activityEntity) {
        String action = BaseService.getAction(context, ResourceIds2.Action_ActivitiesService_AddComment, ActivitiesService.class);
        String actionsJson = activityEntity.actionsJson;
        Intent intent = new Intent(action);
        intent.putExtra(actionsJsonKey, actionsJson);
        // The comment text and entity go under literal keys, which loadData reads back with the
        // same literals.
        intent.putExtra("INTENT_EXTRA_COMMENT_CONTENT", commentContent);
        intent.putExtra("INTENT_EXTRA_COMMENT_ACTIVITY_ENTITY", activityEntity);
        return intent;
    }
    /**
     * Generating intent for getting activity by single entity.
     */
    public static Intent createSingleActivityIntent(Context context, ActivityEntity entity) {
        String action = BaseService.getAction(context, ResourceIds2.Action_ActivitiesService_getSingleActivity, ActivitiesService.class);
        Intent intent = new Intent(action);
        intent.putExtra(activityEntityKey, entity);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Context app = getApplicationContext();
        // Session singleton that supplies the API client, the current hub and the account's user
        // info.
        appComponent = SessionManager.getInstance();
        this.repository = this.appComponent.apiClient;
    }

    public ActivitiesService() {
        super("ActivitiesService");
    }

    @Override
    public RefreshInfo getRefreshInfo(String action) {
        if(actionEqual(ResourceIds2.Action_ActivitiesService_getActivitiesByProject, action)
                || actionEqual(ResourceIds2.Action_ActivitiesService_getActivitiesByUser, action)) {
            // 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes. Both branches return this
            // same rate and the ActivityEntity URI.
            return new RefreshInfo(30 * 60 * 1000, ActivityEntity.CONTENT_URI);
        } else {
            return new RefreshInfo(30 * 60 * 1000, ActivityEntity.CONTENT_URI);
        }
    }

    /**
     * Load data depending on the action.
     */
    @Override
    public ServiceResult loadData(String action, Bundle args) {
        ActivityResponse activityResponse = null;
        // Decides the result at the end: true gives ServiceResult.empty(), false gives
        // generalError().
        boolean operationSuceeded = false;

        if (actionEqual(ResourceIds2.Action_ActivitiesService_getSingleActivity, action)) {
            ActivityEntity activityEntity = (ActivityEntity) args.getSerializable(activityEntityKey);
            if (activityEntity != null) {
                activityResponse = repository.getSelfActivity(activityEntity);
                // saveResponse returns true only if the response succeeded and the activity was
                // collected and stored.
                operationSuceeded = saveResponse(activityResponse);
            }
        }
        else if (actionEqual(ResourceIds2.Action_ActivitiesService_AddComment, action))
        {
            String commentContent = args.getString("INTENT_EXTRA_COMMENT_CONTENT");
            // Null or empty comment text skips all work, so the result is generalError.
            if (!TextUtils.isEmpty(commentContent)) {
                ActivityEntity activityEntity = (ActivityEntity) args.getSerializable("INTENT_EXTRA_COMMENT_ACTIVITY_ENTITY");
                if (activityEntity != null && activityEntity.canComment()) {
                    ActivityCommentsEntity activityCommentEntity = new ActivityCommentsEntity();
                    activityCommentEntity.activityId = activityEntity.id;
                    activityCommentEntity.ownerId = appComponent.getAccountInfo().userInfo.id;
                    activityCommentEntity.content = commentContent;
                    // The current time in milliseconds serves as a temporary local id; the same id
                    // is used later to delete this placeholder row.
                    activityCommentEntity.id = String.valueOf(System.currentTimeMillis());
                    // The date is set one minute ahead, e.g. now = 1,000,000 gives dateMs
                    // "1060000".
                    activityCommentEntity.dateMs = String.valueOf(System.currentTimeMillis() + 60 * 1000);
                    activityCommentEntity.isSyncing = true;
                    getContentResolver().insert(ActivityCommentsEntity.CONTENT_URI, activityCommentEntity.toContentValues());
                    // The current user's info is stored so that fillCommentsJson can find this
                    // comment's owner by ownerId.
                    getContentResolver().insert(UserInfoEntity.CONTENT_URI, appComponent.getAccountInfo().userInfo.toContentValues());
                    /**
                     * Adding comment locally
                     */
                    try {
                        // An activity that had no comment list gets an empty one before the new
                        // comment is added.
                        if (activityEntity.commentsFullStructure == null)
                            activityEntity.commentsFullStructure = new BaseApiEntitiesList<ActivityCommentsEntity>();
                        activityEntity.commentsFullStructure.add(activityCommentEntity);
                        activityEntity.numOfComments++;
                        // If JSON writing fails, the exception is caught below: the local activity
                        // insert is skipped, but the comment is still sent.
                        fillCommentsJson(activityEntity);
                        getContentResolver().insert(ActivityEntity.CONTENT_URI, activityEntity.toContentValues());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The server call runs whether or not the local update above succeeded.
                    activityResponse = repository.addComment(activityEntity,commentContent);
                    Uri uri = ActivityCommentsEntity.CONTENT_URI;
                    if (activityResponse != null && activityResponse.isSuccess()) {
                        // The placeholder comment is deleted in both cases; on success the URI
                        // carries a WITHOUT_NOTIFY query, and on failure the plain URI is used.
                        uri = Uri.parse(ActivityCommentsEntity.CONTENT_URI + "?WITHOUT_NOTIFY");
                    }
                    getContentResolver().delete(uri, "_id =? ", new String[]{activityCommentEntity.id});
                    // On success the server's copy of the activity and its comments replaces the
                    // local one.
                    operationSuceeded = saveResponse(activityResponse);
                }
            }
        }
        else if (actionEqual(ResourceIds2.Action_ActivitiesService_DeleteLocalActivity, action))
        {
            String localActivityId = args.getString(localActivityIdKey);
            String hubForOperation = args.getString(hubKey);
            if (TextUtils.isEmpty(hubForOperation)) {
                // With no hub given in the extras, the session's current hub is used.
                hubForOperation = appComponent.getHub().id;
            }

            Uri uri = Uri.parse(ActivityEntity.CONTENT_URI + "?hub_id=" + hubForOperation);
            // Only a row with this id and FAILED upload status is deleted. Success needs exactly
            // one deleted row, so zero rows gives generalError.
            if (getContentResolver().delete(uri, "_id =? AND upload_status =? ",
                    new String[]{localActivityId, UploadStatus.FAILED.getStatusStr()}) == 1) {
                operationSuceeded = true;
            }
        }
        else{
            // Any other action, including the feed actions, is handled by ContentService.
            return super.loadData(action, args);
        }

        return operationSuceeded ? ServiceResult.empty() : ServiceResult.generalError();
    }
    public final boolean saveResponse(ActivityResponse activityResponse) {
        boolean operationSucceeded = false;
        if (activityResponse != null && activityResponse.isSuccess())
        {
            // User info is saved before anything is collected, whether or not collecting succeeds.
            saveUserInfo(activityResponse.userInfo);
            BaseApiEntitiesList<ActivityCommentsEntity> commentsList = new BaseApiEntitiesList<ActivityCommentsEntity>();
            /**
             * In case we got data from getSelf we can iterate on comments.
             */
            if (collectActivity(commentsList, activityResponse.activityInfo, true, false))
            {
                /**
                 * Inserting the collected comments and the activity itself
                 */
                if (commentsList.size() > 0)
                    getContentResolver().bulkInsert(ActivityCommentsEntity.CONTENT_URI, commentsList.toContentValues());
                // The activity row is inserted after its comments.
                getContentResolver().insert(ActivityEntity.CONTENT_URI, activityResponse.activityInfo.toContentValues());
                operationSucceeded = true;
            }
        }
        return operationSucceeded;
    }
    public final void fillCommentsJson(ActivityEntity activity) throws JsonProcessingException {
		/**
		 * Filling the owner info of each comment
		 */
        for (ActivityCommentsEntity ace : activity.commentsFullStructure) {
            Cursor cursor = null;
            try {
                // One user lookup per comment; with no matching row, the comment's ownerEntity
                // keeps its current value.
                cursor = getContentResolver().query(UserInfoEntity.CONTENT_URI, null, "UserInfoEntity__id = ?", new String[]{ace.ownerId}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    ace.ownerEntity = BaseEntity.createFromCursor(UserInfoEntity.class, cursor);
                }
            } finally {
                // The cursor is closed even if the query or reading from it throws.
                AppUtils.closeCursor(cursor);
            }
        }

		/**
		 * Creating comments json
		 */
        if (objectMapper == null)
            objectMapper = new ObjectMapper();
        // The whole comment list, including any owner entities filled in above, is written into
        // rawCommentsJson.
        activity.rawCommentsJson = objectMapper.writeValueAsString(activity.commentsFullStructure);
    }

    /**
     * Fetches the next page of activities from the server for the given action.
     */
    @Override
    public PaginatedResponse<ActivityEntity> queryPage(String action, boolean forceRefresh, Bundle extras){

        if (actionEqual(ResourceIds2.Action_ActivitiesService_getActivitiesByProject, action)) {
            // findNovaAction also sets projectId from the extras as a side effect.
            NovaActions.NovaSingleAction paginatedActivity = findNovaAction(action, extras);

            // PaginationLoader decides which page to load; the fetcher only runs the network
            // request for the page action it is given.
            activitiesResponse = (ActivitiesResponse) PaginationLoader.loadNextPage(getContentResolver(), forceRefresh, paginatedActivity, new PageFetcher() {
                @Override
                public PaginationAware fetch(NovaActions.NovaSingleAction pageAction) {
                    return repository.getActivities(pageAction);
                }
            });
        }
        else if (actionEqual(ResourceIds2.Action_ActivitiesService_getActivitiesByUser, action)) {
            NovaActions.NovaSingleAction paginatedActivity = findNovaAction(action, extras);

            activitiesResponse = (ActivitiesResponse) PaginationLoader.loadNextPage(getContentResolver(), forceRefresh, paginatedActivity, new PageFetcher() {
                @Override
                public PaginationAware fetch(NovaActions.NovaSingleAction pageAction) {
                    return repository.getActivities(pageAction);
                }
            });
        }
        // Entries are stamped with whatever userId and projectId prepareFetch or findNovaAction
        // last set, so a user feed may carry an earlier projectId.
        if (activitiesResponse != null && activitiesResponse.activityInfo != null && activitiesResponse.isSuccess()) {
            for (ActivityEntity entity : activitiesResponse.activityInfo.entries) {
                entity.fetchedForUserId = userId;
                entity.fetchedForProjectId = projectId;
            }
        }
        // The page list is returned to ContentService; it is null when there is no response.
        return (activitiesResponse != null) ? activitiesResponse.activityInfo : null;
    }
    @Override
    public long getLastUpdate(String action, PaginatedResponse response) {
        return saveActivities(action, response);
    }

    public long saveActivities(String action, PaginatedResponse pgResponse) {
        if (activitiesResponse != null && activitiesResponse.userInfo != null)
            saveUserInfo(activitiesResponse.userInfo);

        // Stays -1 when there is no stored response, and that value is then passed to
        // setLastUpdate.
        long lastUpdate = -1;
        BaseApiEntitiesList<ActivityCommentsEntity> commentsList = new BaseApiEntitiesList<ActivityCommentsEntity>();
        if (activitiesResponse != null && activitiesResponse.activityInfo != null) {
            ArrayList<ActivityEntity> entries = activitiesResponse.activityInfo.entries;
            BaseApiEntitiesList<ActivityEntity> activitiesList =  new BaseApiEntitiesList<ActivityEntity>();
            for (ActivityEntity entity : entries) {
                // Comments are collected for every entry, including entries that the type and file
                // checks below leave out.
                collectActivity(commentsList, entity, false, false);
                String dbType = entity.getEntityType();
                boolean validFileAct =  true;
                if(entity instanceof FileAct)
                {
                    validFileAct = ((FileAct) entity).isValidFileAct();
                }
                // Only entity types whose string is one of "0" through "6" are kept; any other
                // string, e.g. "7", is dropped.
                boolean isActivityValid=  (dbType.equals("1") || dbType.equals("0") ||
                        dbType.equals("3") ||
                        dbType.equals("4") ||
                        dbType.equals("2") ||
                        dbType.equals("6") ||
                        dbType.equals("5"));

                // A FileAct must also pass isValidFileAct; any other activity passes that check by
                // default.
                if(validFileAct && isActivityValid) {
                    activitiesList.add(entity);
                }
            }
            ContentValues[] valuesArr = activitiesList.toContentValues();
            getContentResolver().bulkInsert(ActivityEntity.CONTENT_URI, valuesArr);
            // The last-update value is read from the inserted content values, and setLastUpdate
            // later uses it to prune older rows.
            lastUpdate = BaseApiEntitiesList.getContentValueLastUpdate(valuesArr);
        }
        if (commentsList.size() > 0)
            getContentResolver().bulkInsert(ActivityCommentsEntity.CONTENT_URI, commentsList.toContentValues());

        return lastUpdate;
    }

    /**
     * Collection of the activity to commentsList and getting users related
     * @param commentsList
     * @param entity
     * @param overrideContent - passed on when saving the previous data of the activity
     * @param shouldDifferentiate - when true the activity is marked as fetched for the current project
     * @return true if OK
     */
    public final boolean collectActivity(BaseApiEntitiesList<ActivityCommentsEntity> commentsList, ActivityEntity entity, boolean overrideContent,
                                    boolean shouldDifferentiate) {
        try {
            /**
             * Collecting comments
             */
            if (entity.numOfComments != null && entity.numOfComments > 0) {
                for (ActivityCommentsEntity ce : entity.commentsFullStructure) {
                    // Each comment is tied to its activity's id before it is queued for bulk
                    // insert.
                    ce.activityId = entity.id;
                    commentsList.add(ce);
                }
                fillCommentsJson(entity);
            }

            /**
             * Signing extra information to activity entity
             */
            entity.typeInDb = entity.getEntityType();
            // Hub and fetching user always come from the session, not from the response.
            entity.hubId = appComponent.getHub().id;
            entity.fetchedForUserId = appComponent.getAccountInfo().userInfo.id;
            if (shouldDifferentiate)
                entity.fetchedForProjectId = projectId;

            /**
             * Collecting file data
             */
            if (entity instanceof FileAct && ((FileAct) entity).files != null) {
                FileAct fileAct = (FileAct) entity;
                for (FileEntity file : fileAct.files) {
                    // A file is inserted only if no row with its id exists yet; existing rows are
                    // left as they are.
                    FileEntity isExists = BaseEntity.queryEntityById(FileEntity.class, FileEntity.CONTENT_URI, getContentResolver(), file.id);
                    if (isExists == null)
                        getContentResolver().insert(FileEntity.CONTENT_URI, file.toContentValues());
                }
            }

            /**
             * Adding activity entity json data
             */
            if (objectMapper == null)
                objectMapper = new ObjectMapper();
            // Serialized only after the fields above have been set on the entity.
            entity.contentJsonAll = objectMapper.writeValueAsString(entity);
            // Passes overrideContent on to the entity's own handling of its earlier stored data.
            entity.savePreviousData(getContentResolver(), overrideContent);
            return true;
        } catch (IOException e) {
            // A JSON failure makes this method return false, which saveResponse treats as not
            // saved.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Saving user info
     * @param userInfo
     */
    public final void saveUserInfo(BaseApiEntitiesList<UserInfoEntity> userInfo) {
        getContentResolver().bulkInsert(UserInfoEntity.CONTENT_URI, userInfo.toContentValues());
    }

    @Override
    public void setLastUpdate(String action, long lastUpdate) {
        // Deletes activities whose last_update differs from the new value and whose upload status
        // is NONE. Example: with lastUpdate 500, a NONE row at 400 is removed, while a FAILED row
        // at 400 is kept.
        getContentResolver().delete(ActivityEntity.CONTENT_URI, "last_update != ? and upload_status =? ",  new String[]{String.valueOf(lastUpdate), UploadStatus.NONE.getStatusStr()});
    }

    /**
     * Checks whether the refresh rate of the action has passed since the last update.
     *
     * @param paginationInfo
     * @return if we should refresh
     */
    public boolean isRefreshNeeded(String action, PaginationEntity paginationInfo) {
        // With no pagination record the result is always a refresh.
        boolean doRefresh = true;
        if (paginationInfo != null) {
            RefreshInfo refreshInfo = getRefreshInfo(action);
            // Example: last_update 1,000,000 and now 2,900,000 give 1,900,000, which is more than
            // 1,800,000, so the feed refreshes.
            doRefresh = System.currentTimeMillis() - paginationInfo.last_update > refreshInfo.refreshRate;
        }
        return doRefresh;
    }

    @Override
    public boolean shouldRefresh(String action, Bundle extras) {
        if (actionEqual(ResourceIds2.Action_ActivitiesService_getActivitiesByProject, action)) {
            NovaActions.NovaSingleAction paginatedActivity = findNovaAction(action, extras);
            // The stored pagination record is looked up by the rel of the feed's action.
            return isRefreshNeeded(action, PaginationEntity.getNextPageAction(getContentResolver(), paginatedActivity.rel));
        }
        else if (actionEqual(ResourceIds2.Action_ActivitiesService_getActivitiesByUser, action)){
            NovaActions.NovaSingleAction novaActions = findNovaAction(action, extras);
            return isRefreshNeeded(action, PaginationEntity.getNextPageAction(getContentResolver(), novaActions.rel));
        }
        // Any other action falls back to the overload that takes the key string "Activities".
        return isRefreshNeeded(action, "Activities");
    }
    @Override
    public void prepareFetch(String action, Bundle extras) {
        if (actionEqual(ResourceIds2.Action_ActivitiesService_getActivitiesByProject, action)) {
            // Stores the id that queryPage later stamps onto fetched entries.
            projectId = extras.getString(projectIdKey);
        }
        else if (actionEqual(ResourceIds2.Action_ActivitiesService_getActivitiesByUser, action)) {
            userId = extras.getString(userIdKey);
        }
    }
    public final NovaActions.NovaSingleAction findNovaAction(String action, Bundle extras) {
        if (actionEqual(ResourceIds2.Action_ActivitiesService_getActivitiesByProject, action)) {
            projectId = extras.getString(projectIdKey);
            // The project is loaded from the local database; its activities action is the link
            // used to fetch the feed.
            ProjectEntity thisProject = BaseEntity.queryEntityById(ProjectEntity.class, ProjectEntity.CONTENT_URI, getContentResolver(), projectId);
            return thisProject.getAction(NovaActions.NovaActionsEnum.activities);
        } else if (actionEqual(ResourceIds2.Action_ActivitiesService_getActivitiesByUser, action)) {
            // The user feed comes from the hubActivities action of the session's current hub.
            HubEntity hub = BaseEntity.queryEntityById(HubEntity.class, HubEntity.CONTENT_URI, getContentResolver(), appComponent.getHub().id);
            return hub.getAction(NovaActions.NovaActionsEnum.hubActivities);
        }
        // An action matching neither feed gets a new, empty NovaSingleAction.
        return new NovaActions.NovaSingleAction();
    }
}
