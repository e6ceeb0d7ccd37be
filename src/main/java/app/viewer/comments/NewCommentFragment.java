/*
 * Dialog for writing a new comment on a file version. newInstance stores the sheet, file, version
 * and camera values in the arguments. onViewCreated reads the sheet, camera, object and point info
 * back into fields, and getPostIntent then hands them to FileCommentsService. Each outcome
 * (posted, succeeded, failed or cancelled) goes out as a CommentPostEvent on CommentsBus.
 */
package app.viewer.comments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.comments.FileCommentsService;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;
import com.evrinex.sdk.model.entities.file_comments.FileCommentPointInfo;
import app.bus.CommentsBus;
import app.bus.CommentsBus.CommentEvent;

import java.util.ArrayList;

public class NewCommentFragment extends BaseCommentDialogFragment {
	public String sheetGuid;
	public String cameraJson;
	public ArrayList<FileCommentObjectInfo> objectInfo;
	public ArrayList<FileCommentPointInfo> pointInfo;

	/**
	 * Builds the argument bundle that onViewCreated requires. Object and point info are never
	 * added here, so for fragments made this way those fields stay null.
	 */
	public static NewCommentFragment newInstance(String fileId, String versionId, String sheetGuid, String cameraJson) {
		NewCommentFragment fragment = new NewCommentFragment();

		Bundle args = new Bundle();
		args.putSerializable("ARGS_SHEET_GUID", sheetGuid);
		args.putSerializable("ARGS_FILE_ID", fileId);
		args.putSerializable("ARGS_VERSION_ID", versionId);
		fragment.setArguments(args);

		// Adds the camera value to the same bundle already set on the fragment.
		args = fragment.getArguments();
		args.putSerializable("ARGS_CAMERA_JSON", cameraJson);
		fragment.setArguments(args);

		return fragment;
	}

	//-----------------------------
	// Helpers
	//-----------------------------

	@Override
	public void onPostResult(boolean success) {
		CommentsBus.instance.post(new CommentEvent.CommentPostEvent(success ?
				CommentEvent.CommentPostEvent.Action.CommentCreationSuccess :
				CommentEvent.CommentPostEvent.Action.CommentCreationFailure));
	}

	/**
	 * Create the Intent to post and return it.
	 */
	@Override
	public Intent getPostIntent() {
		// Reads fields set in onViewCreated, so the view must have been created first; text,
		// fileId and versionId come from the base class.
		return FileCommentsService.createAddCommentIntent(getActivity(), fileId, versionId, text, sheetGuid,
					cameraJson, null, null, objectInfo, pointInfo);
	}

	@Override
	public void onCancelled() {
		CommentsBus.instance.post(new CommentEvent.CommentPostEvent(CommentEvent.CommentPostEvent.Action.CommentCreationCanceled));
	}

	/**
	 * The comment is being posted
	 */
	@Override
	public void onPostSubmitted() {
		CommentsBus.instance.post(new CommentEvent.CommentPostEvent(CommentEvent.CommentPostEvent.Action.CommentPosted));
	}

	@Override
	public int getHintResId() {
		return R.string.viewer_comment_leave_a_comment;
	}

	@Override
	public int getTitleResId() {
		return R.string.viewer_comment_new_comment_title;
	}

	@Override
	public int getPostButtonResId() {
		return R.string.post;
	}

	//-----------------------------
	// Lifecycle
	//-----------------------------

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle args = getArguments();
		// Without arguments the fragment has nothing to post, so creation fails at once. A missing
		// key just leaves its field null.
		if (args == null) {
			throw new IllegalArgumentException("You must instantiate this fragment using newInstance");
		}

		sheetGuid = args.containsKey("ARGS_SHEET_GUID") ?
				args.getString("ARGS_SHEET_GUID") : null;

		cameraJson = args.containsKey("ARGS_CAMERA_JSON") ?
				args.getString("ARGS_CAMERA_JSON") : null;

		objectInfo = args.containsKey("ARGS_OBJECT_INFO") ?
				(ArrayList<FileCommentObjectInfo>) args.getSerializable("ARGS_OBJECT_INFO") : null;

		pointInfo = args.containsKey("ARGS_POINT_INFO") ?
				(ArrayList<FileCommentPointInfo>) args.getSerializable("ARGS_POINT_INFO") : null;
	}

}
