/*
 * Base fragment that loads the comments of one file from the comment content provider and keeps
 * them as a list. newInstance packs sheet, file, version, action and markup settings, plus the
 * model URLs and auth headers, into the arguments. onCreate reads them back and registers on both
 * event buses, which onDestroy undoes. Each load rebuilds the list, hands the new and old lists to
 * onCommentListChanged, then calls onCommentsLoaded and finally onLoadComplete. createIntent
 * builds the service request that fetches comments, reusing the stored URLs and headers for a
 * download request.
 */
package app.viewer.comments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.bim360team.R;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.sdk.controller.service.content.comments.FileCommentsService;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

import app.bus.CommentsBus;
import app.download.AssetDownloader;
import app.ui.fragment.BaseDataFragment;

import java.util.HashMap;
import java.util.LinkedList;

public abstract class BaseViewerCommentsFragment extends BaseDataFragment {

	/**
	 * Bundle key under which pinsShowing survives recreation of the fragment.
	 */
	protected static final String SAVED_INSTANCE_STATE_ARE_PINS_SHOWING = "SAVED_INSTANCE_STATE_ARE_PINS_SHOWING";

	public String fileId;
	public String versionId;
	public String sheetGuid;
	public boolean showMarkup;
	public boolean markupCreatable;
	public String actionsJson;
	public NovaActions actions;

	/**
	 * Defaults to shown, and is overwritten from saved state in onCreate when present.
	 */
	public boolean pinsShowing = true;
	/**
	 * When true, an empty load clears the list. When false, an empty load leaves the previous
	 * comments in place.
	 */
	public boolean finishIfEmpty = false;

	public LinkedList<FileCommentEntity> comments = new LinkedList<>();

    /**
     * Takes an already built subclass instance, so every subclass shares these argument keys. The
     * same instance is returned with its arguments set.
     */
    public static BaseViewerCommentsFragment newInstance(BaseViewerCommentsFragment fragment, SheetEntity sheetEntity, final String actionsJson, final String versionId, final boolean showMarkup, final boolean markupCreatable) {
		final Bundle args = new Bundle();
		args.putString("ARGS_SHEET_GUID", sheetEntity.sheetGuid);
		args.putString("ARGS_FILE_ID", sheetEntity.fileId);
		args.putString("ARGS_VERSION_ID", versionId);
		args.putString("ARGS_ACTIONS_JSON", actionsJson);
        args.putString("ARGS_MODEL_URL", sheetEntity.getFileUrl());
        args.putString("ARGS_RESOURCE_URL", sheetEntity.getResourceUrl());
        // The headers are stored as a Serializable and read back in createIntent with a cast to
        // HashMap.
        args.putSerializable("ARGS_AUTH_HEADERS", sheetEntity.getHeaders());
		args.putBoolean("ARGS_SHOULD_SHOW_MARKUP", showMarkup);
		args.putBoolean("ARGS_IS_MARKUP_CREATABLE", markupCreatable);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public String[] getSelectionArgs() {
		return new String[]{fileId};
	}

	@Override
	public String getSelection() {
		// The single placeholder is bound to fileId by getSelectionArgs.
		return "file_comment__fileId =? ";
	}

	@Override
	public String getSortOrder() {
		// Rows are grouped by version_id in descending order, and within one version the newest
		// comment comes first.
		return "version_id DESC, file_comment__createdMs DESC";
	}

	@Override
	public Uri getContentUri() {
		return FileCommentEntity.CONTENT_URI;
	}

	@Override
	public Class getEntityClass() {
		return null;
	}

	@Override
	public int getLoaderId() {
		return R.id.loader_comments;
	}

	public abstract void onLoadComplete();

	public void populateComments(final Cursor cursor) {
		final LinkedList<FileCommentEntity> list = new LinkedList<>();
		// A null cursor and an empty one both skip to the empty branch, because moveToFirst fails
		// on an empty cursor.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				list.add(BaseEntity.createFromCursor(FileCommentEntity.class, cursor));
			} while (cursor.moveToNext());
			// The old list is passed before the field is replaced, so overrides can compare the
			// new list against the previous one.
			this.onCommentListChanged(list, comments);
			comments = list;
			onCommentsLoaded();
		} else if (finishIfEmpty) {
            handleEmptyResult();
		}
		// Runs after every load, whether comments were found, cleared or left unchanged.
		onLoadComplete();
	}

	/**
	 * The file has no comments (any more): the list becomes empty.
	 */
	public void handleEmptyResult() {
		final LinkedList<FileCommentEntity> empty = new LinkedList<>();
		this.onCommentListChanged(empty, comments);
		comments = empty;
		onCommentsLoaded();
	}

	public void onCommentsLoaded() {}

	@Override
	public void onEntityLoaded(final Cursor data, final BaseEntity entity) {
		final FileCommentEntity comment = (FileCommentEntity) entity;
		populateComments(data);
	}

	/**
	 * Empty hook that subclasses override to react to the change from the previous list to the new
	 * one.
	 */
	public void onCommentListChanged(final LinkedList<FileCommentEntity> list, final LinkedList<FileCommentEntity> comments) {
	}

	@Override
	public Intent createIntent(boolean force) {
        final String modelUrl = getArguments().getString("ARGS_MODEL_URL");
        final String resourceUrl = getArguments().getString("ARGS_RESOURCE_URL");
        final HashMap headers = (HashMap) getArguments().getSerializable("ARGS_AUTH_HEADERS");
        final AssetDownloader.DownloadRequest downloadRequest = new AssetDownloader.DownloadRequest(modelUrl, resourceUrl, sheetGuid, headers, false);
		// force is passed straight to the service request. The download request uses sheetGuid,
		// which onCreate sets.
		return FileCommentsService.createGetCommentsIntent(getActivity(), fileId, force, downloadRequest);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVED_INSTANCE_STATE_ARE_PINS_SHOWING, pinsShowing);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileId = getArguments().getString("ARGS_FILE_ID");
		versionId = getArguments().getString("ARGS_VERSION_ID");
		sheetGuid = getArguments().getString("ARGS_SHEET_GUID");
		actionsJson = getArguments().getString("ARGS_ACTIONS_JSON");
		// The action set is parsed from the JSON string once here and kept for the fragment's
		// lifetime.
		actions = new NovaActions(actionsJson);
		showMarkup = getArguments().getBoolean("ARGS_SHOULD_SHOW_MARKUP");
		markupCreatable = getArguments().getBoolean("ARGS_IS_MARKUP_CREATABLE");
		// Pin visibility is restored only when saved state holds the key; otherwise the default of
		// true stays.
		if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_INSTANCE_STATE_ARE_PINS_SHOWING)) {
			pinsShowing = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_ARE_PINS_SHOWING);
		}
		// Pairs with the unregister calls in onDestroy, so bus events reach the fragment from
		// creation until destruction.
		LmvViewerBus.getInstance().register(this);
		CommentsBus.instance.register(this);
	}

	@Override
	public void onDestroy() {
		LmvViewerBus.getInstance().unregister(this);
		CommentsBus.instance.unregister(this);
		super.onDestroy();
	}
}
