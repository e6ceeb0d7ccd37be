/*
 * Keeps the viewer's markup pins in step with the comment list. onCommentListChanged compares the
 * old and new lists and queues add and remove pin events through addPin and removePin.
 * flushPinEvents posts the queue to LmvViewerBus only after markViewerReady has set finishIfEmpty
 * and while pinsShowing is true; until then the events wait. onLoadComplete also flushes and
 * queues SVG downloads for markup comments of the current version.
 */
package app.viewer.comments;

import com.evrinex.bim360team.R;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.sdk.controller.service.content.comments.FileCommentsService;
import com.evrinex.sdk.model.entities.file_comments.DownloadMarkupData;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;
import com.evrinex.sdk.model.entities.file_comments.FileCommentPointInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;

public class PinSyncFragment extends BaseViewerCommentsFragment {
	// pin events wait here until the viewer is ready and pins are showing; the lists are cleared once they are posted
	public LinkedList<LmvViewerBus.PinEvent.ToViewer> addEvents = new LinkedList<>();
	public LinkedList<LmvViewerBus.PinEvent.ToViewer> removeEvents = new LinkedList<>();

	//-----------------------------
	// Lifecycle
	//-----------------------------

	@Override
	public int getLayoutId() {
		return R.layout.fragment_viewer_comments;
	}

	/**
	 * Retries the flush once loading ends. The download list holds only markup comments whose
	 * versionId equals this fragment's, and the service is called only when that list is
	 * non-empty.
	 */
	@Override
	public void onLoadComplete() {
		// show pins at this point
		if (addEvents.size() > 0 || removeEvents.size() > 0) {
			flushPinEvents();
		}

		// download the markups of this version
		if (showMarkup && comments != null && comments.size() > 0) {
			ArrayList<DownloadMarkupData> downloadMarkupDatas = new ArrayList<>();
			for (FileCommentEntity comment : comments) {
				if (comment.isMarkupComment() && comment.versionId.equals(versionId)) {
					downloadMarkupDatas.add(comment.downloadMarkupData);
				}
			}
			if (downloadMarkupDatas.size() > 0) {
				FileCommentsService.enqueueDownloadSvgs(getContext(), downloadMarkupDatas);
			}
		}
	}

	/**
	 * Sets finishIfEmpty, which flushPinEvents requires, and then sends anything already queued.
	 */
	public void markViewerReady() {
		finishIfEmpty = true;
		if (addEvents.size() > 0 || removeEvents.size() > 0) {
			flushPinEvents();
		}
	}

	//-----------------------------
	// Callbacks
	//-----------------------------

	@Override
	public void onCommentListChanged(LinkedList<FileCommentEntity> newComments, LinkedList<FileCommentEntity> oldComments) {
		// Walks both lists in step, matching comments by createdMs; entries pair correctly when
		// both lists run from newest to oldest. Example: old [30, 20], new [30, 25, 10]. 30
		// matches; 20 is less than 25, so 25 is added; 20 is greater than 10, so 20 is removed;
		// then 10 is added. Equal times count as the same comment even if content changed. A null
		// old list counts as empty, and newComments must be non-null.
		int oldIndex = 0, newIndex = 0;
		while (true) {
			FileCommentEntity oldComment = (oldComments == null || oldIndex >= oldComments.size())  ? null : oldComments.get(oldIndex);
			FileCommentEntity newComment = newIndex >= newComments.size()  ? null : newComments.get(newIndex);
			if (oldComment == null && newComment == null) {
				return;
			} else if (oldComment != null && newComment != null) {
				if (oldComment.createdMs.longValue() == newComment.createdMs.longValue()) {
					oldIndex++;
					newIndex++;
				} else if (oldComment.createdMs > newComment.createdMs) {
					// debug messages are built but not logged
					new StringBuilder().append("Old comment has been removed ").append(oldIndex).toString();
					removePin(oldComment);
					oldIndex++;
				} else {
					new StringBuilder().append("New comment added ").append(newIndex).toString();
					addPin(newComment);
					newIndex++;
				}
			} else if (oldComment != null) {
				new StringBuilder().append("Removed old comment ").append(oldIndex).toString();
				removePin(oldComment);
				oldIndex++;
			} else {
				addPin(newComment);
				newIndex++;
			}
		}
	}

	//-----------------------------
	// Helpers
	//-----------------------------

	public final void flushPinEvents() {
		// All adds are posted before all removes. The queues are cleared only once posted, so
		// events wait across calls until both flags are true.
		if (finishIfEmpty && pinsShowing) {
			for (LmvViewerBus.PinEvent.ToViewer toViewer : addEvents) {
				LmvViewerBus.getInstance().post(toViewer);
			}
			for (LmvViewerBus.PinEvent.ToViewer toViewer : removeEvents) {
				LmvViewerBus.getInstance().post(toViewer);
			}

			addEvents.clear();
			removeEvents.clear();
		}
	}

	public final void addPin(FileCommentEntity comment) {
		// Only comments on the current sheet with a part or a point become pins. Other comments
		// just trigger a flush of events queued earlier.
		if (comment != null && comment.sheetGuid != null && comment.sheetGuid.equals(sheetGuid) && (comment.hasLmvPart() || comment.hasPoint() )  ) {
			LmvViewerBus.PinEvent.ToViewer evt = new LmvViewerBus.PinEvent.ToViewer(LmvViewerBus.PinEvent.ToViewer.ACTION.AddMarkupPin);
			evt.pinId = comment.index;
			if (comment.fileCommentObjectInfo != null) {
				for (FileCommentObjectInfo fileCommentObjectInfo : comment.fileCommentObjectInfo) {
					if (fileCommentObjectInfo.type == FileCommentObjectInfo.TYPE_OBJECT) {
						if (fileCommentObjectInfo.isObjectTypeLmv()) {
							if (fileCommentObjectInfo.id != null && fileCommentObjectInfo.id.size() > 0) {
								try {
									// Uses the first id of an LMV object entry, and a later
									// matching entry overwrites partIds. An id that is not a
									// number drops the pin and skips the flush.
									long partId = Long.valueOf(fileCommentObjectInfo.id.get(0));
									evt.partIds = new long[]{partId};
								} catch (NumberFormatException e) {
									return;
								}
							}
						}
					}
				}
			}

			if (comment.fileCommentPointInfo != null) {
				for (FileCommentPointInfo fcpi : comment.fileCommentPointInfo) {
					// Each point entry needs at least three ids, parsed into the three floats of
					// pointsArray. Any entry with fewer ids drops the whole pin, and the last
					// entry wins.
					if (fcpi.id != null && fcpi.id.size() > 2) {
						float[] pointsArray = new float[3];
						pointsArray[0] = Float.parseFloat(fcpi.id.get(0));
						pointsArray[1] = Float.parseFloat(fcpi.id.get(1));
						pointsArray[2] = Float.parseFloat(fcpi.id.get(2));
						evt.pointsArray = pointsArray;
					} else {
						return;
					}
				}
			}

			addEvents.addLast(evt);
		}


		flushPinEvents();
	}

	public final void removePin(FileCommentEntity comment) {
		// Removal is queued only for comments on the current sheet with at least one object-info
		// entry, so a point-only comment queues no removal.
		if (comment != null && comment.fileCommentObjectInfo != null && comment.fileCommentObjectInfo.size() > 0
						&& comment.sheetGuid != null && comment.sheetGuid.equals(sheetGuid)) {
			new StringBuilder().append("Removing pin ").append(comment.index).toString();
			LmvViewerBus.PinEvent.ToViewer removeEvent = new LmvViewerBus.PinEvent.ToViewer(LmvViewerBus.PinEvent.ToViewer.ACTION.RemoveMarkupPinById);
			removeEvent.pinId = comment.index;
			removeEvents.add(removeEvent);
		}

		flushPinEvents();
	}

	//-----------------------------
	// Event Bus
	//-----------------------------

	@Subscribe
	public void performPinActionFromViewer(LmvViewerBus.PinEvent.FromViewer evt) {
		// these viewer actions clear the markup svg
		switch (evt.action) {
			case PinOnPartSelected:
			case PointSelected:
			case ObjectSelected:
				LmvViewerBus.PinEvent.ToViewer.postClearMarkupSvg();
		}
	}
}
