/*
 * Answers action intents about hubs, projects, folders and files, fetching them through the
 * session's A360NetworkClient and caching the results through the ContentResolver. The static
 * build…Intent helpers pack ids and flags into extras under the intent… keys. loadData handles
 * one-shot actions such as file info, public links, folder creation, download URL refresh and
 * viewing packages. queryPage pulls the next page of a folder listing or project list through
 * PaginationLoader. The fields folderId, hubId, externalSite, folderLastUpdate and fileLastUpdate
 * are shared between calls: prepareFetch sets folderId, storeSyncedEntries records the sync times
 * of the rows it inserts, and setLastUpdate reads those times to prune older rows in the same
 * folder.
 */
package com.evrinex.sdk.controller.service.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.PaginationEntity;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.UploadStatus;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;
import com.evrinex.sdk.model.requests.GetPublicLinkInfoRequest;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.evrinex.sdk.model.responses.FileInfoResponse;
import com.evrinex.sdk.model.responses.FolderInfoResponse;
import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;
import com.evrinex.sdk.model.responses.ProjectsResponse;
import com.evrinex.sdk.model.responses.PublicLinkResponse;
import com.evrinex.sdk.model.responses.RefreshUrlResponse;
import com.evrinex.sdk.model.responses.StorageResponse;
import com.evrinex.sdk.model.responses.ViewingPackageResponse;
import com.squareup.okhttp.Response;

import app.account.AppHelper;
import app.download.AppUtils;
import app.service.BaseService;
import app.service.ContentService;
import app.service.ServiceResult;
import app.service.response.pagination.PaginatedResponse;
import app.service.response.pagination.PaginationAware;
import app.service.RefreshService.RefreshInfo;
import com.evrinex.bim360team.R;
import app.res.SessionManager;
import a360.network.A360NetworkClient;
import app.prefs.util.config.NetworkClient;
import app.database.upgrade.AppDatabaseHelper;
import app.pagination.PaginationLoader;

import java.util.ArrayList;

/**
 * Controls storage data such as hubs, projects, folders and files
 */
public class StorageService extends ContentService {
	/**
	 * Prefix for every key below, joined without a separator, so intentFolderId becomes
	 * "com.evrinex.sdk.controller.service.contentINTENT_FOLDER_ID".
	 */
	public static final String packageName = StorageService.class.getPackage().getName();
	/**
	 * Extra keys written by the build…Intent helpers and read back in loadData, queryPage,
	 * prepareFetch and getNovaAction.
	 */
	public static final String intentFolderId = packageName + "INTENT_FOLDER_ID";
	public static final String intentFileId = packageName + "INTENT_FILE_ID";
	public static final String intentFileLink = packageName + "INTENT_FILE_LINK";
	public static final String intentFolderName = packageName + "INTENT_FOLDER_NAME";
	public static final String intentParentFolderId = packageName + "INTENT_PARENT_FOLDER_ID";
	public static final String intentHubId = packageName + "INTENT_HUB_ID";
	public static final String intentPublicLinkId = packageName + "INTENT_PUBLIC_LINK_ID";
	public static final String intentPublicViewerLink = packageName + "INTENT_PUBLIC_VIEWER_LINK";
	public static final String intentPublicLinkPassword = packageName + "INTENT_PUBLIC_LINK_PASSWORD";
	public static final String intentExternalSite = packageName + "INTENT_EXTERNAL_SITE";
	public static final String intentIsDriveApp = packageName + "INTENT_IS_DRIVE_APP";
	public static final String intentFileEntity = packageName + "INTENT_EXTRA_FILE_ENTITY";
	public static final String intentSingleAction = packageName + "INTENT_SINGLE_ACTION";
	public static final String intentPublicLinkEnabled = packageName + "INTENT_PUBLIC_LINK_ENABLED";
	public static final String intentPublicLinkDownloadable = packageName + "INTENT_PUBLIC_LINK_DOWNLOADABLE";


	/**
	 * Keys under which loadData puts entities or download data into a ServiceResult bundle.
	 */
	public static final String bundleFolderEntityResponse = packageName + "BUNDLE_FOLDER_ENTITY_RESPONSE";
	public static final String bundleFileDownloadData = packageName + "BUNDLE_FILE_DOWNLOAD_DATA";

	/**
	 * Result bundle keys for public link responses, the auto-created flag, the resolved download
	 * URL and raw responses.
	 */
	public static final String resultPublicLinkData = packageName + "RESULT_PUBLIC_LINK_DATA";
	public static final String resultPublicLinkMetaData = packageName + "RESULT_PUBLIC_LINK_META_DATA";
	public static final String resultPublicLinkIsAutoCreated = packageName + "RESULT_PUBLIC_LINK_IS_AUTO_CREATED";
	public static final String resultFinalDownloadUrl = packageName + "RESULT_FINAL_DOWNLOAD_URL";
	public static final String resultIsRedirectedDownloadUrl = packageName + "RESULT_IS_REDIRECTED_DOWNLOAD_URL";
	public static final String resultResponse = packageName + "RESULT_RESPONSE";
	public static String TAG = "StorageService";


	/**
	 * Set in onCreate, and used by resolveHubId as the fallback hub when an intent carries no hub
	 * id.
	 */
	public SessionManager appSession;
	/**
	 * Client taken from the session in onCreate; every network call in the instance methods goes
	 * through it.
	 */
	public A360NetworkClient apiManager;
	/**
	 * Set only by prepareFetch; storeSyncedEntries writes it as the parent of every synced entry,
	 * and setLastUpdate uses it to limit pruning to that folder.
	 */
	public String folderId;
	/**
	 * Overwritten by loadData, queryPage and prepareFetch on every call, so it always holds the
	 * hub of the latest request.
	 */
	public String hubId;
	/**
	 * Set by queryPage for folder listings and copied onto each entry in storeSyncedEntries.
	 */
	public String externalSite;
	/**
	 * -1 means storeSyncedEntries inserted no folder rows in the latest sync; otherwise it holds
	 * the last-update value read from the inserted folder rows.
	 */
	public long folderLastUpdate = -1;
	/**
	 * Same rule as folderLastUpdate, for the file rows of the latest sync.
	 */
	public long fileLastUpdate = -1;

	public StorageService() {
		super("StorageService");
	}

	/**
	 * Prunes cached rows that the latest sync did not touch. For folder listings it works on rows
	 * of folderId only. Other actions delete every project row of the hub whose last_update
	 * differs from the given value.
	 */
	@Override
	public void setLastUpdate(String action, long lastUpdate) {
		if (actionEqual(R.string.Action_StorageService_folderById, action)) {
			// A -1 threshold means nothing was stored, so the current time is used. Every row of
			// the folder older than now then becomes a candidate, which empties the folder after
			// an empty listing.
			if (folderLastUpdate == -1)
				folderLastUpdate = System.currentTimeMillis();
			if (fileLastUpdate == -1)
				fileLastUpdate = System.currentTimeMillis();
			// Deletes an older file only if it is not ready for offline use, has LAST_ACCESSED 0,
			// has upload status NONE and has no local download path. The row is removed through
			// the URI built by buildNotifyFreeUri, which carries the WITHOUT_NOTIFY marker.
			int deleted = getContentResolver().delete(buildNotifyFreeUri(FileEntity.CONTENT_URI,hubId),
				"FileEntity.last_update < ? and IS_READY_FOR_OFFLINE <> ? and upload_status <> ? and LAST_ACCESSED = ? and parent = ? and upload_status = ? and local_download_path IS NULL ",
				new String[]{String.valueOf(fileLastUpdate), "1", "1", "0", folderId, UploadStatus.NONE.getStatusStr()});
			String message = "deleted " + deleted + " files OnRefresh";
			ContentValues contentValues = new ContentValues();
			// Older files that survived the delete above are kept but marked
			// LAST_UPDATE_NOT_FETCHED_YET instead of being removed.
			contentValues.put("last_update", FileEntity.LAST_UPDATE_NOT_FETCHED_YET);
			int updated = getContentResolver().update(A360NetworkClient.appendHubId(FileEntity.CONTENT_URI,hubId),
				contentValues,
				"FileEntity.last_update < ? and parent = ? ",
				new String[]{String.valueOf(fileLastUpdate), folderId});
			message = "updated " +  updated + " files OnRefresh";
			String addedWhere = "";
			// At the root storage id, folders whose entity_source is the Buzzsaw code are kept out
			// of the folder delete.
			if (folderId.equals("A360_Android_root_storage_ID"))
				addedWhere = " and entity_source <> " + StorageEntity.EntitySource.Buzzsaw.getCode();
			// Deletes older folders of this parent only when their upload status is NONE. Folders
			// with an upload state stay.
			deleted = getContentResolver().delete(buildNotifyFreeUri(FolderEntity.CONTENT_URI,hubId), "FolderEntity.last_update < ? and parent = ? and upload_status =? " +addedWhere,
				new String[]{String.valueOf(folderLastUpdate), folderId, UploadStatus.NONE.getStatusStr()});
			message = "deleted " + deleted + " folders OnRefresh";
		}
		else
			getContentResolver().delete(A360NetworkClient.appendHubId(ProjectEntity.CONTENT_URI,hubId), "last_update != ? ",
					new String[]{String.valueOf(lastUpdate)});
	}

    /**
     * Returns the paging action stored on a cached entity. For folderById it reads the folder row
     * from the resolved hub and returns its folderList action. For getProjects it reads the hub
     * row and returns its getProjects action. Any other action gets a new, empty NovaSingleAction.
     * Both lookups require the folder or hub to be cached already.
     */
    public final NovaActions.NovaSingleAction getNovaAction(String action, Bundle extra) {
        NovaActions.NovaSingleAction singleAction = new NovaActions.NovaSingleAction();
        if (actionEqual(R.string.Action_StorageService_folderById, action)) {
            String id = extra.getString(intentFolderId);
            String folderHubId = resolveHubId(appSession, extra.getString(intentHubId));
            FolderEntity folderEntity = BaseHubEntity.queryEntityById(FolderEntity.class,
                    A360NetworkClient.appendHubId(StorageEntity.CONTENT_URI,folderHubId), getContentResolver(),id,folderHubId);
            return folderEntity.getAction(NovaActions.NovaActionsEnum.folderList);
        } else if (actionEqual(R.string.Action_StorageService_getProjects, action)) {
            String id = resolveHubId(appSession,extra.getString(intentHubId));
            HubEntity folderEntity = BaseEntity.queryEntityById(HubEntity.class, HubEntity.CONTENT_URI, getContentResolver(), id);
            return folderEntity.getAction(NovaActions.NovaActionsEnum.getProjects);
        } else
            return singleAction;
    }

	/**
	 * Must run before loadData or queryPage, because both use appSession and apiManager.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		appSession = SessionManager.getInstance();
		apiManager = appSession.apiClient;
	}

	/**
	 * Dispatches one-shot actions by comparing the action string with each resource id. Unmatched
	 * actions fall through to ContentService.loadData. hubId is resolved and stored before any
	 * branch runs.
	 */
	@Override
	public ServiceResult loadData(String action, Bundle extra) {
		String message = "At do work, with action = " + action;
		hubId = resolveHubId(appSession,extra.getString(intentHubId));
		String fileId = extra.getString(intentFileId);
		// File info by id or by link. When an id is given, a cached row supplies externalSite and
		// parent if the extras lack them.
		if (actionEqual(R.string.Action_StorageService_getFileInformation, action)) {
			String externalSite = null;
			String fileLink = null;

			String parent = extra.getString(intentParentFolderId);
			externalSite = extra.getString(intentExternalSite);
			if (fileId != null) {
				FileEntity fileEntity = BaseHubEntity.queryEntityById(FileEntity.class,
					A360NetworkClient.appendHubId(FileEntity.CONTENT_URI,hubId), getContentResolver(),fileId,hubId);
				if (fileEntity != null) {
					if (TextUtils.isEmpty(externalSite))
						externalSite = fileEntity.externalSite;
					if (TextUtils.isEmpty(parent))
						parent = fileEntity.parent;
				}
			} else {
				// The link is read only when no file id is present, so an id always wins over a
				// link.
				if (extra.containsKey(intentFileLink))
					fileLink = extra.getString(intentFileLink);
			}

			// The refresh flag is read under the same literal key that buildFolderIntent writes,
			// and defaults to false when absent.
			ServiceResult serviceResult = fetchFileInfo(apiManager, getContentResolver(), hubId, fileId, fileLink,parent,externalSite,extra.getBoolean("com.evrinex.sdk.controller.service.BaseService.WANTED_REFRESH_RATE",false));
			return serviceResult;
		}else if (actionEqual(R.string.Action_StorageService_getPublicLinkData, action)) {
			String publicLinkId = extra.getString(intentPublicLinkId);
			String password = extra.getString(intentPublicLinkPassword);
			GetPublicLinkInfoRequest request = new GetPublicLinkInfoRequest(publicLinkId,hubId,password);
			OpenPublicLinkResponse response = apiManager.executePostRequest(apiManager.context.getString(R.string.api_file_open_public_link),
					request, OpenPublicLinkResponse.class, apiManager.createPostHeaders());
			if (response != null && response.fileInfo!=null && response.manifest != null) {
				return handlePublicViewerResponse(response);
			}else{
				if (response != null && response.fileInfo != null) {
					// The file is stored as a public-link file that is not offline-ready, under
					// the "DUMMY_PUBLIC_HUB_ID" hub id rather than a user hub.
					response.fileInfo.isPublicLink = true;
					response.fileInfo.isReadyForOffline = false;
					response.fileInfo.hubId = "DUMMY_PUBLIC_HUB_ID";
					getContentResolver().insert(buildNotifyFreeUri(FileEntity.CONTENT_URI,"DUMMY_PUBLIC_HUB_ID"),response.fileInfo.toContentValues());
					Bundle bundle = new Bundle();
					bundle.putSerializable(resultPublicLinkData,response);
					return new ServiceResult(bundle);
				}
				else if (response != null && response.error != null)
					return new ServiceResult(response);
			}
			return new ServiceResult(0, "response is empty");
		} else if (actionEqual(R.string.Action_StorageService_getPublicLinkMetaData, action)) {
			boolean downloadBoolean = extra.getBoolean(intentPublicLinkDownloadable);
			boolean isCreated = false;
			FileEntity file = BaseEntity.queryEntityById(FileEntity.class, FileEntity.CONTENT_URI, getContentResolver(), fileId);
			PublicLinkResponse linkResponse = apiManager.getPublicLink(file);
			if (linkResponse!=null && linkResponse.isSuccess() && !linkResponse.isLinkEnabled()) { // create public link
				linkResponse = apiManager.createPublicLink(linkResponse.actionsJson,downloadBoolean);
				if (linkResponse!=null && linkResponse.isSuccess())
					isCreated = true;
			}
			ServiceResult result = new ServiceResult(linkResponse);
			result.getResultBundle().putSerializable(resultPublicLinkMetaData,linkResponse);
			result.getResultBundle().putBoolean(resultPublicLinkIsAutoCreated,isCreated);
			return result;
		}else if (actionEqual(R.string.Action_StorageService_editPublicLinkMetaData, action)) {
			//update public link
			FileEntity file = BaseEntity.queryEntityById(FileEntity.class, FileEntity.CONTENT_URI, getContentResolver(), fileId);
			// When enabling: create if the link is disabled, update the download flag if it is
			// already enabled, or return the failed read as is. When disabling: delete only a link
			// that is enabled; otherwise return the read response.
			boolean linkEnabled = extra.getBoolean(intentPublicLinkEnabled);
			boolean downloadBoolean = extra.getBoolean(intentPublicLinkDownloadable);

			PublicLinkResponse linkResponse = apiManager.getPublicLink(file);
			if (linkEnabled){ // if turning publicLink on, create it if one wasn't already created
				if (linkResponse != null && linkResponse.isSuccess() && !linkResponse.isLinkEnabled()) { // create if not created yet
					linkResponse = apiManager.createPublicLink(linkResponse.actionsJson,downloadBoolean);
				}
				else if (linkResponse != null && linkResponse.isSuccess()){
					linkResponse = apiManager.updatePublicLink(linkResponse.actionsJson,downloadBoolean);
				}
				ServiceResult result = new ServiceResult(linkResponse);
				result.getResultBundle().putSerializable(resultPublicLinkMetaData,linkResponse);
				return result;

			}else{
				if (linkResponse != null && linkResponse.isSuccess() && linkResponse.isLinkEnabled()){ // if turning publicLink off, and it was created, delete it
					BaseResponse response = apiManager.deletePublicLink(linkResponse.actionsJson);
					return new ServiceResult(response);
				}
				else return new ServiceResult(linkResponse);
			}
		}else if (actionEqual(R.string.Action_StorageService_getPublicViewerLinkInfo, action)){
			// Uses GET headers marked AUTH_NOT_NEEDED, so the viewer link is fetched without
			// requiring login. Only a successful response is cached via
			// handlePublicViewerResponse.
			String publicLinkId = extra.getString(intentPublicViewerLink);
			String url = apiManager.context.getString(R.string.api_file_open_public_viewer_link, publicLinkId);
			Bundle headers = apiManager.createHeaders("GET");
			headers.putBoolean("AUTH_NOT_NEEDED", true);
			OpenPublicLinkResponse response = apiManager.executeRequest(url, null, OpenPublicLinkResponse.class, headers);
			if (response != null && response.isSuccess())
				return handlePublicViewerResponse(response);
            return new ServiceResult(response);
        } else if (actionEqual(R.string.Action_StorageService_createFolder, action)) {
			String folderId = extra.getString(intentFolderId);
			String folderName = extra.getString(intentFolderName);
			// The result is built from the raw response first, so failures are returned unchanged.
			FolderInfoResponse folderInfoResponse = apiManager.createFolder(hubId, folderId, folderName);
            ServiceResult result = new ServiceResult(folderInfoResponse);
			if (folderInfoResponse != null && folderInfoResponse.isSuccess()  && folderInfoResponse.folder_info!=null) {
				// The parent is overwritten with the requested parent folder id before insert, so
				// the new folder lists under that folder.
				folderInfoResponse.folder_info.parent = folderId;
				Uri uri = A360NetworkClient.appendHubId(FolderEntity.CONTENT_URI,hubId);
				getContentResolver().insert(uri, folderInfoResponse.folder_info.toContentValues());
				// Re-reads the inserted row so the bundle carries the entity as stored.
				FolderEntity folderEntity = BaseHubEntity.queryEntityById(FolderEntity.class,uri,getContentResolver(),folderInfoResponse.folder_info.id,hubId);
				result.getResultBundle().putSerializable(bundleFolderEntityResponse, folderEntity);
			}
            return result;
        } else if (actionEqual(R.string.Action_StorageService_refresh_download_data, action)) {
            // Runs the caller's serialized action with auth headers plus the token stored for the
            // external site.
            NovaActions.NovaSingleAction singleAction = (NovaActions.NovaSingleAction) extra.getSerializable(intentSingleAction);
			String extToken = ExternalStorageHelper.getExternalStorageAuthToken(getContentResolver(), extra.getString(intentExternalSite));
			Bundle headers = apiManager.createAuthHeaders();
			apiManager.addExternalToken(headers,extToken);
            RefreshUrlResponse refreshUrlResponse = apiManager.executeOAuthAction(singleAction, RefreshUrlResponse.class, headers);
			ServiceResult result = new ServiceResult(refreshUrlResponse);
			if (refreshUrlResponse != null&& refreshUrlResponse.isSuccess()){
				if (!TextUtils.isEmpty(refreshUrlResponse.downloadFileDataRaw)){
					// The response's raw download JSON is parsed. A null parse result or a missing
					// refresh action leaves the file row and bundle untouched.
					DownloadFileData downloadFileData = AppUtils.readValueSafe(refreshUrlResponse.downloadFileDataRaw,DownloadFileData.class);
					if (downloadFileData!=null && downloadFileData.getRefreshAction()!=null){
						// Stores the raw JSON, not the parsed object, on the file row.
						FileEntity.updateDownloadData(getContentResolver(),fileId,refreshUrlResponse.downloadFileDataRaw);
						result.getResultBundle().putSerializable(bundleFileDownloadData, downloadFileData);
						boolean isRedirectedUrl = false;
						String url = downloadFileData.url;
						// For OAuth2 downloads the URL is fetched once with auth. A 2xx answer
						// yields the final URL and isRedirectedUrl true; otherwise the URL becomes
						// null and the flag stays false. Other auth types keep
						// downloadFileData.url.
						if (downloadFileData.getAuthTypeEnum().isOAuth2()){
							url = resolveDownloadUrl(apiManager,downloadFileData.url);
							if (url != null && !url.isEmpty())
								isRedirectedUrl = true;
						}
						result.getResultBundle().putSerializable(resultFinalDownloadUrl, url);
						result.getResultBundle().putSerializable(resultIsRedirectedDownloadUrl, isRedirectedUrl);
					}
				}
			}
			return result;
        }
		else if (actionEqual(R.string.Action_StorageService_getViewablePackageLink, action)){
			NovaActions.NovaSingleAction action1 = (NovaActions.NovaSingleAction) extra.getSerializable(intentSingleAction);
			ViewingPackageResponse fileResponse = apiManager.getViewingPackage(action1);
			// A null response becomes an empty BaseResponse, so callers always get a response
			// object.
			if (fileResponse==null)
				return new ServiceResult(new BaseResponse());
			Bundle bundle = new Bundle();
			bundle.putSerializable(resultResponse, fileResponse);
			return new ServiceResult(bundle);
		}
		return super.loadData(action, extra);
	}

	/**
	 * Loads the next page of a folder listing or of the hub's project list. Other actions return
	 * null. The cast response later reaches getLastUpdate and storeSyncedEntries.
	 */
	@Override
	public PaginatedResponse queryPage(String action, boolean isRefresh,
			Bundle extra) {
		hubId = resolveHubId(appSession,extra.getString(intentHubId));
		PaginatedResponse response = null;
		if (actionEqual(R.string.Action_StorageService_folderById, action)) {
            NovaActions.NovaSingleAction actions = getNovaAction(action, extra);
			externalSite = extra.getString(intentExternalSite);
			// The token is resolved once and captured as a final variable, so every page fetch
			// reuses it.
			final String extToken = ExternalStorageHelper.getExternalStorageAuthToken(getContentResolver(),externalSite);
            response = (StorageResponse) PaginationLoader.loadNextPage(getContentResolver(), isRefresh, actions, new PaginationLoader.PageFetcher() {
                @Override
                public PaginationAware fetch(NovaActions.NovaSingleAction singleAction) {
					Bundle headers = apiManager.createAuthHeaders();
					apiManager.addExternalToken(headers,extToken);
                    return apiManager.executeOAuthAction(singleAction, StorageResponse.class, headers);
                }
            });
		} else if (actionEqual(R.string.Action_StorageService_getProjects, action)) {
            NovaActions.NovaSingleAction actions = getNovaAction(action, extra);
            response = (ProjectsResponse) PaginationLoader.loadNextPage(getContentResolver(), isRefresh, actions, new PaginationLoader.PageFetcher() {
                @Override
                public PaginationAware fetch(NovaActions.NovaSingleAction singleAction) {
                    return apiManager.executeOAuthAction(singleAction,ProjectsResponse.class,apiManager.createAuthHeaders());
                }
            });
			// Only on success: a refresh in the drive app also requests the drive preference, and
			// each returned project is tagged with the Qontext source code before storage.
			if (response != null && response.isSuccess()) {
				boolean isDrive = extra.getBoolean(intentIsDriveApp);
				if (isRefresh && isDrive) {
					apiManager.getDrivePreference();
				}
				ArrayList<ProjectEntity> boxProjectEntities = ((ProjectsResponse) response).entries;
				if (boxProjectEntities != null) {
					for (ProjectEntity projectEntity : boxProjectEntities)
						projectEntity.entitySourceRaw = StorageEntity.EntitySource.Qontext.getCode();
				}
			}
		}

		return response;

	}

    /**
     * Static so it can run outside the service. With an id, it needs a cached row, otherwise it
     * returns a general error; with only a link, it opens the link URL; with neither, it returns a
     * general error.
     */
    public static ServiceResult fetchFileInfo(NetworkClient apiManager, ContentResolver contentResolver,String hubId,
                                              String fileId, String fileLink, String parent, String externalSite, boolean wantedRefresh) {
		long last_update = System.currentTimeMillis();
		FileInfoResponse fileInfoResponse;
		String extToken = ExternalStorageHelper.getExternalStorageAuthToken(contentResolver, externalSite);
		if (!TextUtils.isEmpty(fileId)) {
			FileEntity existingFile = BaseHubEntity.queryEntityById(FileEntity.class,
				StorageEntity.CONTENT_URI, contentResolver,fileId,hubId);
			if (existingFile!=null) {
				// The cached row's last_update is kept and passed to toContentValues at the final
				// insert. The link path uses the current time.
				last_update = existingFile.last_update;
				fileInfoResponse = apiManager.getFileInfo(existingFile,extToken);
			}
			else{
				String error = "Attempt to get file information for a missing file? ID = "+fileId;
				return ServiceResult.generalError();
			}
		} else if (!TextUtils.isEmpty(fileLink)) {
			String message = "Attempt to get file information using Link = " + fileLink;
			String url = apiManager.context.getString(R.string.api_file_open_by_link, fileLink);
			Bundle headers = apiManager.createAuthHeaders();
			apiManager.addExternalToken(headers,extToken);
			fileInfoResponse = apiManager.executeRequest(url, null, FileInfoResponse.class, headers);
		} else
			return ServiceResult.generalError();

		// On success, parent and externalSite are overwritten only when given, and a null hubId
		// falls back to the hub in the response. Failures return the response wrapped.
		if (fileInfoResponse != null && fileInfoResponse.isSuccess() && fileInfoResponse.file_info!=null) {
			if (parent!=null)
				fileInfoResponse.file_info.parent = parent;
			fileInfoResponse.file_info.extendedInfoLastUpdate = System.currentTimeMillis();
			if (externalSite!=null)
				fileInfoResponse.file_info.externalSite = externalSite;
			if (hubId==null)
				hubId = fileInfoResponse.file_info.hubId;
			// saveLastUpdate false means this call only saves the owner and carries over local
			// data; the insert below is the single row write.
			saveFileEntity(contentResolver, fileInfoResponse.file_info, wantedRefresh, hubId, false);
			fileInfoResponse.file_info.OnInitiatingFromCursor();
			// Model files load their sheets from the resolver. Every other file gets the current
			// database version code as responseVersion.
			if (fileInfoResponse.file_info.isModelFile())
				fileInfoResponse.file_info.setSheets(contentResolver);
			if (!fileInfoResponse.file_info.isModelFile())
				fileInfoResponse.file_info.responseVersion = AppDatabaseHelper.currentVersion.code;
			contentResolver.insert(A360NetworkClient.appendHubId(FileEntity.CONTENT_URI,hubId), fileInfoResponse.file_info.toContentValues(last_update));
			Bundle bundle = new Bundle();
			bundle.putSerializable(intentFileEntity, fileInfoResponse.file_info);
			return new ServiceResult(bundle);
		} else return new ServiceResult(fileInfoResponse);
	}

	/**
	 * Caches a public viewer file and, for models with sheets, starts sheet processing. Requires
	 * both fileInfo and manifest; without them it returns code 0 with an error message.
	 */
	public final ServiceResult handlePublicViewerResponse(OpenPublicLinkResponse response) {
		if (response != null && response.fileInfo != null){
			response.fileInfo.setPublicLinkFile();
		}
		if (response != null && response.fileInfo != null && response.manifest != null){
			// Maps the raw source code to the enum before setModelFields runs.
			if (response.fileInfo.entitySourceRaw!=null)
				response.fileInfo.entitySource = StorageEntity.EntitySource.findByCode(response.fileInfo.entitySourceRaw);
			response.fileInfo.setModelFields();
			Intent serviceIntent = null;
			if (response.fileInfo.modelType !=null) {
				if (response.manifest.sheets != null) {
					// A file without an id gets "Viewer" plus the current milliseconds, for
					// example "Viewer" followed by 13 digits. Each sheet then points to that id.
					if (response.fileInfo.id == null)
						response.fileInfo.id = "Viewer" + String.valueOf(System.currentTimeMillis());
					for (SheetEntity sheetEntity : response.manifest.sheets) {
						sheetEntity.fileId = response.fileInfo.id;
						sheetEntity.hubId = "DUMMY_PUBLIC_HUB_ID";
						sheetEntity.setSheetType();
					}
					response.fileInfo.setDownloadResult();
					response.fileInfo.manifestRequestTimeStamp = System.currentTimeMillis();
					serviceIntent = DownloadFileService.createProcessSheetsIntent(this, response.fileInfo.id, response.fileInfo.version_id, response.fileInfo.name,
							"DUMMY_PUBLIC_HUB_ID", response.fileInfo.modelType, System.currentTimeMillis(), response.fileInfo.entitySource, response.manifest.sheets);
				}
			}
			response.fileInfo.hubId = "DUMMY_PUBLIC_HUB_ID";
			// The file row takes the manifest's messages and is inserted before the process-sheets
			// intent is sent.
			response.fileInfo.messagesRaw = response.manifest.messagesRaw;
			getContentResolver().insert(buildNotifyFreeUri(FileEntity.CONTENT_URI, "DUMMY_PUBLIC_HUB_ID"), response.fileInfo.toContentValues());
			if (serviceIntent!=null)
				AppHelper.sendWithCallback(this,serviceIntent,null);
			Bundle bundle = new Bundle();
			bundle.putSerializable(resultPublicLinkData,response);
			return new ServiceResult(bundle);
		}else
			return new ServiceResult(0,"public viewer link response missing response data");
	}

	/**
	 * Delegates to storeSyncedEntries. The value returned is the project rows' last update, or -1
	 * for folder listings and other actions.
	 */
	@Override
	public long getLastUpdate(String action, PaginatedResponse response) {
		return storeSyncedEntries(action, response);
	}

	/**
	 * Resets both thresholds to -1 first, so a sync that stores no folders or files leaves
	 * setLastUpdate to substitute the current time.
	 */
	public long storeSyncedEntries(String action, PaginatedResponse response) {
		folderLastUpdate = -1;
		fileLastUpdate = -1;
		if (actionEqual(R.string.Action_StorageService_getProjects, action)) {
			ContentValues[] contentValues = response.entries.toContentValues();
			getContentResolver().bulkInsert(A360NetworkClient.appendHubId(ProjectEntity.CONTENT_URI,hubId), contentValues);
			return BaseApiEntitiesList.getContentValueLastUpdate(contentValues);
		} else if (actionEqual(R.string.Action_StorageService_folderById, action)) {
			if (response!=null && response.isSuccess()) {
				BaseApiEntitiesList<FileEntity> files = new BaseApiEntitiesList<>();
				BaseApiEntitiesList<FolderEntity> folders = new BaseApiEntitiesList<>();
				// Every entry is re-parented to folderId. Entries that are neither folders nor
				// projects are treated as files.
				for (StorageEntity entity : ((StorageResponse) response).entries) {
					entity.parent = folderId;
					if (entity.type != StorageEntity.STORAGE_TYPE_FOLDER  && entity.type != StorageEntity.STORAGE_TYPE_PROJECT) {
						// wantedRefresh true and saveLastUpdate false: local data is carried over,
						// and the row itself is written by the bulk insert below.
						saveFileEntity(getContentResolver(), (FileEntity) entity, true, hubId, false);
						files.add((FileEntity) entity);
					} else {
						saveFolderEntity(getContentResolver(), (FolderEntity) entity);
						folders.add((FolderEntity) entity);
					}
					// For files, saveFileEntity has already called saveOwner before externalSite
					// is set here. The second saveOwner call writes the owner only when
					// externalSite is null.
					entity.externalSite = externalSite;
					saveOwner(getContentResolver(), entity);
				}
				int numFoldersAndFiles = files.size() + folders.size();
				// insert folder static entity
				if (numFoldersAndFiles>0){
					FolderEntity currentFolder = BaseEntity.queryEntityById(FolderEntity.class, StorageEntity.CONTENT_URI, getContentResolver(), folderId);
					FolderEntity insertableEntity = null;
					if (!currentFolder.isFolderLevelProject() && currentFolder.parent != null
							&&  currentFolder.parent.equals("A360_Android_root_storage_ID") && (currentFolder.type==StorageEntity.STORAGE_TYPE_FOLDER || currentFolder.type == StorageEntity.STORAGE_TYPE_PROJECT)
							&& currentFolder.entitySource== StorageEntity.EntitySource.Qontext){
						insertableEntity = new FolderEntity();
						insertableEntity.id = "wiki_" + currentFolder.id;
						insertableEntity.parent = folderId;
						insertableEntity.type = -1;
						insertableEntity.rootFolderId = currentFolder.rootFolderId;
						insertableEntity.entitySourceRaw = StorageEntity.EntitySource.Qontext.getCode();
						insertableEntity.syncingType = currentFolder.syncingType;
						insertableEntity.hubId = hubId;
						insertableEntity.name = "Wiki Folder";
					}
					if (insertableEntity!=null)
						folders.add(insertableEntity);
				}
				// Bulk inserts only non-empty lists, so a threshold stays -1 when its list is
				// empty.
				if (folders.size() > 0) {
					ContentValues[] cv = folders.toContentValues();
					getContentResolver().bulkInsert(buildNotifyFreeUri(FolderEntity.CONTENT_URI,hubId), cv);
					folderLastUpdate = BaseApiEntitiesList.getContentValueLastUpdate(cv);
				}
				if (files.size() > 0) {
					ContentValues[] cv = files.toContentValues();
					getContentResolver().bulkInsert(buildNotifyFreeUri(FileEntity.CONTENT_URI,hubId), cv);
					fileLastUpdate = BaseApiEntitiesList.getContentValueLastUpdate(cv);
				}
			}
		}
		return -1L;
	}

    /**
     * Builds intent with all necessary parameters to call for folder data of given folder/hub id
     *
     * @param context
     * @param folderId folder or hub id
     * @param wantedRefresh wanted for refresh
     * @return intent
     */
    public static Intent buildFolderIntent(Context context, String folderId, String externalSite, boolean isDriveApp, boolean wantedRefresh) {
        Intent intent;
        // The root storage id switches the action to getProjects, so the root shows projects and
        // not a folder listing. No hub id is put, so the session hub is used.
        int Action_StorageService_folderById = R.string.Action_StorageService_folderById;
        if ("A360_Android_root_storage_ID".equals(folderId))
            Action_StorageService_folderById = R.string.Action_StorageService_getProjects;
        intent = new Intent(BaseService.getAction(context, Action_StorageService_folderById, StorageService.class));
        intent.putExtra(intentFolderId, folderId);
		intent.putExtra(intentExternalSite, externalSite);
		intent.putExtra(intentIsDriveApp,isDriveApp);
		intent.putExtra("com.evrinex.sdk.controller.service.BaseService.WANTED_REFRESH_RATE", wantedRefresh);
        return intent;
    }

	/**
	 * builds uri with the WITHOUT_NOTIFY query param and, if given, the hub id
	 */
	public static Uri buildNotifyFreeUri(Uri uri, String hubId){
		String res = uri+"?WITHOUT_NOTIFY";
		if (!TextUtils.isEmpty(hubId))
			res+="?hub_id="+hubId;
		return Uri.parse(res);
	}
	/**
	 * Builds intent with parameters for getting file info using its file version ID
	 * @param context
	 * @param fileId
	 */
	public static Intent buildFileInfoIntent(Context context, String fileId) {
		Intent fileInfoIntent;
		// Only the file id is put, so loadData resolves the hub from the session and takes the id
		// path.
		fileInfoIntent = new Intent(BaseService.getAction(context, R.string.Action_StorageService_getFileInformation, StorageService.class));
		fileInfoIntent.putExtra(intentFileId, fileId);
		return fileInfoIntent;
	}

	public static Intent buildViewablePackageIntent(Context context, NovaActions.NovaSingleAction action) {
		Intent fileInfoIntent;
		// The serialized action is read back under intentSingleAction and run by
		// getViewingPackage.
		fileInfoIntent = new Intent(BaseService.getAction(context, R.string.Action_StorageService_getViewablePackageLink, StorageService.class));
		fileInfoIntent.putExtra(intentSingleAction, action);
		return fileInfoIntent;
	}

    /**
     * Builds intent with parameters for getting file info using link
     * @param context
     * @param fileLink
     */
    public static Intent buildFileLinkIntent(Context context, String fileLink) {
        Intent fileInfoIntent;
        // Without a file id, loadData takes the link path of fetchFileInfo.
        fileInfoIntent = new Intent(BaseService.getAction(context, R.string.Action_StorageService_getFileInformation, StorageService.class));
        fileInfoIntent.putExtra(intentFileLink, fileLink);
        return fileInfoIntent;
    }

	/**
	 * Builds intent with parameters for getting public link
	 * @param context
	 * @param publicLinkId
	 */
	public static Intent buildPublicLinkDataIntent(Context context, String publicLinkId, String hubId, String password) {
		Intent intent;
		// The password may be null; it is passed into GetPublicLinkInfoRequest as given.
		intent = new Intent(BaseService.getAction(context, R.string.Action_StorageService_getPublicLinkData, StorageService.class));
		intent.putExtra(intentPublicLinkId, publicLinkId);
		intent.putExtra(intentPublicLinkPassword, password);
		intent.putExtra(intentHubId, hubId);
		return intent;
	}

	/**
	 * Builds intent with parameters for getting public link by viewer link
	 * @param context
	 * @param publicLinkViewerLink
	 */
	public static Intent buildPublicViewerIntent(Context context, String publicLinkViewerLink) {
		Intent intent;
		// The viewer link id is formatted into the public viewer URL in loadData.
		intent = new Intent(BaseService.getAction(context, R.string.Action_StorageService_getPublicViewerLinkInfo, StorageService.class));
		intent.putExtra(intentPublicViewerLink, publicLinkViewerLink);
		return intent;
	}

	/**
	 * creates new folder using hub id, parent folder id and name
	 */
	public static Intent buildCreateFolderIntent(Context context, String hubId, String folderId, String folderName) {
		Intent intent;
		// The folder id given here becomes the parent of the created folder.
		intent = new Intent(BaseService.getAction(context, R.string.Action_StorageService_createFolder, StorageService.class));
		intent.putExtra(intentHubId, hubId);
		intent.putExtra(intentFolderId, folderId);
		intent.putExtra(intentFolderName, folderName);
		return intent;
	}

	/**
	 * Builds intent with parameters for getting public link meta
	 * @param context
	 * @param fileId
	 */
	public static Intent buildPublicLinkMetaIntent(Context context, String fileId, boolean downloadBoolean) {
		Intent intent;
		// The download flag is used only when loadData has to create a new link.
		intent = new Intent(BaseService.getAction(context, R.string.Action_StorageService_getPublicLinkMetaData, StorageService.class));
		intent.putExtra(intentFileId, fileId);
		intent.putExtra(intentPublicLinkDownloadable,downloadBoolean);
		return intent;
	}

	public static Intent buildEditPublicLinkIntent(Context context, String fileId, boolean enabled, boolean downloadBoolean) {
		Intent intent;
		// enabled selects between the create/update and the delete paths in loadData.
		intent = new Intent(BaseService.getAction(context, R.string.Action_StorageService_editPublicLinkMetaData, StorageService.class));
		intent.putExtra(intentFileId, fileId);
		intent.putExtra(intentPublicLinkEnabled, enabled);
		intent.putExtra(intentPublicLinkDownloadable,downloadBoolean);
		return intent;
	}

	public static Intent buildRefreshDownloadIntent(Context context, String fileId, NovaActions.NovaSingleAction singleAction, String externalSite) {
		Intent intent;
		// fileId names the row that receives the refreshed download data; externalSite selects the
		// stored auth token.
		intent = new Intent(BaseService.getAction(context, R.string.Action_StorageService_refresh_download_data, StorageService.class));
		intent.putExtra(intentFileId, fileId);
		intent.putExtra(intentSingleAction, singleAction);
		intent.putExtra(intentExternalSite, externalSite);
		return intent;
	}

	/**
	 * A null or empty hub id is replaced by the session's current hub id when one exists.
	 * Otherwise the input is returned as given.
	 */
	public static String resolveHubId(SessionManager sessionManager,String hubId){
		if (TextUtils.isEmpty(hubId) && sessionManager!=null && sessionManager.getHub()!=null)
			hubId = sessionManager.getHub().id;
		return hubId;
	}

	/**
	 * Makes an authenticated request. A 2xx status returns the URL of the final request, which
	 * after a followed redirect differs from the input. Any other status, for example 404, returns
	 * null.
	 */
	public static String resolveDownloadUrl(NetworkClient apiManager, String url){
		Response response = apiManager.fetchWithAuth(url);
		String code = "" + response.code();
		Boolean redirected = 200 <= response.code() && response.code() < 300;
		return redirected?response.request().urlString():null;// new url
	}

	@Override
	public void onNoMorePages() {
	}

	/**
	 * Does nothing and returns false for a null entity. Otherwise it saves the owner and carries
	 * over earlier local data, returning savePreviousLocalData's flag. It inserts the row only
	 * when saveLastUpdate is true.
	 */
	public static boolean saveFileEntity(ContentResolver contentResolver,FileEntity fileEntity,
										 boolean wantedRefresh, String hubId, boolean saveLastUpdate){
		boolean localLinkWasReset = false;
		if (fileEntity!=null) {
			StorageService.saveOwner(contentResolver, fileEntity);
			localLinkWasReset = fileEntity.savePreviousLocalData(contentResolver, wantedRefresh);
			if (saveLastUpdate)
				contentResolver.insert(A360NetworkClient.appendHubId(FileEntity.CONTENT_URI, hubId), fileEntity.toContentValues());
		}
		return localLinkWasReset;
	}
	/**
	 * Folders carry over earlier local data only. A null entity returns false.
	 */
	public static boolean saveFolderEntity(ContentResolver contentResolver,FolderEntity folderEntity){
		boolean localLinkWasReset = false;
		if (folderEntity!=null) {
			localLinkWasReset = folderEntity.savePreviousLocalData(contentResolver);
		}
		return localLinkWasReset;
	}

	/**
	 * For project lists, sets the more-data flag from the pagination row of the hub's getProjects
	 * action. The flag is put only when that row exists, and is true when its next page action is
	 * non-empty.
	 */
	@Override
	public void onResultReady(ServiceResult result, String action, Bundle extra) {
		super.onResultReady(result, action, extra);
		if (actionEqual(R.string.Action_StorageService_getProjects, action)) {
			String id = resolveHubId(appSession,extra.getString(intentHubId));
			HubEntity folderEntity = BaseEntity.queryEntityById(HubEntity.class, HubEntity.CONTENT_URI, getContentResolver(), id);
			NovaActions.NovaSingleAction nextPage = null;
			if (folderEntity!=null)
				nextPage = folderEntity.getAction(NovaActions.NovaActionsEnum.getProjects);
			boolean hasMore = false;
			if (nextPage != null) {
				PaginationEntity pageEntity = PaginationEntity.getNextPageAction(getContentResolver(), nextPage.rel);
				if (pageEntity != null) {
					hasMore = !TextUtils.isEmpty(pageEntity.nextPageAction);
					result.getResultBundle().putBoolean("com.evrinex.sdk.controller.service.BaseContentService.RESULT_MORE_DATA", hasMore);
				}
			}
		}
	}
	/**
	 * A missing pagination row always counts as stale. Otherwise the row is stale when its age
	 * exceeds the refresh rate: 5,400,000 ms (90 minutes) against 3,600,000 is stale.
	 */
	public boolean isStale(String action, PaginationEntity pageEntity ){
		boolean isStale = true;
		if (pageEntity != null) {
			RefreshInfo refreshInfo = getRefreshInfo(action);
			isStale = System.currentTimeMillis()-pageEntity.last_update>refreshInfo.refreshRate;
		}
		return isStale;
	}
	/**
	 * Only folder and project actions look up a pagination row. Every other action passes null and
	 * therefore always refreshes.
	 */
	@Override
	public boolean shouldRefresh(String action, Bundle bundle){
		boolean refresh;
		PaginationEntity pageEntity = null;
		if (actionEqual(R.string.Action_StorageService_folderById, action) || actionEqual(R.string.Action_StorageService_getProjects, action)) {
			NovaActions.NovaSingleAction singleAction = getNovaAction(action,bundle);
			pageEntity = PaginationEntity.getNextPageAction(getContentResolver(),singleAction.rel);
		}
		refresh = isStale(action,pageEntity);
		return refresh;
	}


	/**
	 * Both actions use 60 * 60 * 1000 = 3,600,000 ms, one hour. Other actions get null.
	 */
	@Override
	public RefreshInfo getRefreshInfo(String action) {
		RefreshInfo refreshInfo = null;
		if (actionEqual(R.string.Action_StorageService_folderById, action))
			refreshInfo = new RefreshInfo(60 * 60 * 1000, StorageEntity.CONTENT_URI);
		else if (actionEqual(R.string.Action_StorageService_getProjects, action)) {
			refreshInfo = new RefreshInfo(60 * 60 * 1000, ProjectEntity.CONTENT_URI);
		}
		return refreshInfo;
	}

	/**
	 * Runs before the page is stored, giving storeSyncedEntries and setLastUpdate the folderId and
	 * hubId they write and prune by.
	 */
	@Override
	public void prepareFetch(String action, Bundle extra){
		folderId = extra.getString(intentFolderId);
		hubId = resolveHubId(appSession,extra.getString(intentHubId));
	}
	/**
	 * Writes the owner row only when the owner has an id and the entity has no external site, then
	 * links the entity to it through ownerId.
	 */
	public static void saveOwner(ContentResolver contentResolver,StorageEntity entity){
		if (entity.ownerEntity!=null && entity.ownerEntity.id!=null && entity.externalSite==null) {
			// save owner
			contentResolver.insert(UserInfoEntity.CONTENT_URI,entity.ownerEntity.toContentValues());
			entity.ownerId = entity.ownerEntity.id;
		}
	}
}
