/*
 * Shows a sheet's comments in a scrolling list and keeps that list in step with pins in the
 * viewer. onCreate and onCommentsLoaded each build a CommentListAdapter from the inherited fileId,
 * versionId, sheetGuid and showMarkup plus pinListener, so changes to those fields take effect
 * only on the next build. Bus subscribers react to three kinds of event: a pin selection scrolls
 * to the matching comment, show and hide pin events update the toggle label, and a finished reply
 * re-reads the parent comment through CommentQueryHandler and swaps it into the adapter. Footers
 * switch between list mode and single-comment mode through setSingleMode.
 */
package app.viewer.comments;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinex.a360.ui.components.SmoothScrollRecyclerView;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;
import app.account.AppHelper;
import app.analytics.AnalyticsTracker;
import app.bus.CommentsBus;
import app.bus.CommentsBus.CommentEvent;
import app.download.analytics.Analytics;
import app.prefs.util.config.NetworkExecutor;
import app.sheet.selection.BaseSelection;
import app.sheet.selection.SelectionModel;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Map;

public class CommentsFragment extends BaseViewerCommentsFragment implements ViewerCommentsListener {
	/**
	 * Runs a comment query through the ContentResolver on a background thread and hands the result
	 * back in onQueryComplete. The fragment is held weakly so that a pending query does not keep a
	 * destroyed fragment alive.
	 */
	public static class CommentQueryHandler extends AsyncQueryHandler {
		public WeakReference<CommentsFragment> fragment;

		public CommentQueryHandler(ContentResolver cr, CommentsFragment fragment) {
			super(cr);
			this.fragment = new WeakReference<>(fragment);
		}

		@Override
		public void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null) {
					cursor.close();
				}
				return;
			}

			FileCommentEntity comment = BaseEntity.createFromCursor(FileCommentEntity.class, cursor);
			cursor.close();
			CommentsFragment fragment;

			if (comment != null && this.fragment != null && this.fragment.get() != null) {
				fragment = this.fragment.get();
			} else {
				//no comment was read or the fragment is gone
				return;
			}

			if (fragment.adapter != null) {
				int position = fragment.adapter.replaceComment(comment);
				if (position >= 0) {
					fragment.commentsRecycler.smoothScrollToPositionAdjusted(position);
				}
			}
		}
	}

	//-----------------------------
	// Variables
	//-----------------------------

	public SmoothScrollRecyclerView commentsRecycler;
	public TextView toggleAllText;
	public View singleCommentFooter;
	public View commentsFooter;
	public CommentListAdapter adapter;
	/**
	 * Held weakly so this fragment does not keep the selection model alive; it is read only when
	 * an adapter is constructed, so setting it later affects only the next adapter.
	 */
	public WeakReference<BaseSelection<Long, Integer>> pinListener;
	public boolean singleCommentMode;
	/**
	 * Pin to scroll to once comments load; onCommentsLoaded consumes it and clears it.
	 */
	public Integer pendingPinId;
	/**
	 * Set when showEmptyStateIfNeeded runs with no activity, so that the empty-state analytics is
	 * sent from onAttach instead.
	 */
	public boolean noCommentsPending;
	/**
	 * Guards showFirstComments so that pinsShowing is forced true and the content is shown only on
	 * its first call.
	 */
	public boolean shownOnce = false;
	public View replyButton;

	//-----------------------------
	// Lifecycle
	//-----------------------------

	@Override
	public int getLayoutId() { return R.layout.fragment_viewer_comments; }

	@Override
	public int getLabelLayoutId() { return R.layout.fragment_empty_state_comments; }

	@Override
	public int getAnimatedViewId() {
		return R.id.fragment_empty_state_image_view;
	}

	@Override
	public boolean shouldAnimate() {
		return AppHelper.isPortrait(getResources());
	}

	@Override
	public void onAttach(Context context) {
		// Sends the empty-state analytics that was deferred while detached, only when a network is
		// available, and clears the flag first so it fires once.
		super.onAttach(context);
		if (noCommentsPending) {
			noCommentsPending = false;
			if (NetworkExecutor.isNetworkAvailable(getActivity())) {
				AnalyticsTracker.trackEmptyStateCtaAppear(getActivity(), R.string.analytics_value_type_no_comments);
			}
		}
	}

	/**
	 * Called when the host handles the change itself, so the view is not rebuilt and the
	 * orientation-specific visibility of the empty-state image must be applied here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getView() != null && getActivity() != null) {
			AppHelper.setVisibilityForOrientation(getResources(), newConfig, getView().findViewById(getAnimatedViewId()));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCommentsLoaded replaces this adapter with a fresh one; creating it here gives
		// handleBack, updateFooterVisibility and the reply button an adapter before the first load
		// finishes.
		adapter = new CommentListAdapter(getActivity(), fileId, versionId, sheetGuid, this, pinListener, showMarkup);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dashboardView = super.onCreateView(inflater, container, savedInstanceState);
		commentsRecycler = (SmoothScrollRecyclerView) dashboardView.findViewById(R.id.viewer_comments_recycler);

        View addCommentButton = dashboardView.findViewById(R.id.viewer_comments_add_comment_button);
        View hideAllButton = dashboardView.findViewById(R.id.viewer_comments_hide_all_button);
        toggleAllText = (TextView) dashboardView.findViewById(R.id.viewer_comments_toggle_all_text);

		hideAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Fire the analytics
				Map<String,String> analyticsMap = new ArrayMap<>();
				// The logged state is the action being taken. With pins showing, the click records
				// hide; otherwise it records show.
				int state = pinsShowing?R.string.analytics_value_state_hide: R.string.analytics_value_state_show;
				analyticsMap.put(getString(R.string.analytics_key_state), getString(state));
				Analytics.dispatchEvent(getActivity(),Analytics.Severity.DEBUG,getString(R.string.analytics_event_name_viewer_comments_visibility),false,analyticsMap);

				// Only posts to the viewer. The label changes when performPinActionToViewer
				// receives the same event back.
				if (pinsShowing) {
					LmvViewerBus.PinEvent.ToViewer.postHideAllPins();
				} else {
					LmvViewerBus.PinEvent.ToViewer.postShowAllPins();
				}
			}
		});

		// Syncs the label with the inherited pinsShowing; toggleAllText must be looked up before
		// this call.
		setShowAllPins(pinsShowing);

		// The add button and the dark empty-state button both depend on the postCommentViewer
		// action; the light button also needs markupCreatable.
		boolean addCommentAvailable = actions.isActionAvailable(NovaActions.NovaActionsEnum.postCommentViewer);
		addCommentButton.setVisibility(addCommentAvailable ? View.VISIBLE : View.GONE);
		addCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommentsBus.instance.post(new CommentEvent.CommentPostEvent(CommentEvent.CommentPostEvent.Action.CommentCreationStarting));
			}
		});

		final View emptyStateButton = dashboardView.findViewById(R.id.fragment_empty_state_button_dark);
		if (emptyStateButton != null) {
			emptyStateButton.setVisibility(addCommentAvailable ? View.VISIBLE : View.GONE);
			emptyStateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsTracker.trackEmptyStateCtaClick(getActivity(), R.string.analytics_value_type_no_comments, R.string.analytics_value_cta_action_comment);
					CommentsBus.instance.post(new CommentEvent.CommentPostEvent(CommentEvent.CommentPostEvent.Action.CommentCreationStarting));				}
			});
		}

		final View emptyStateButtonLight = dashboardView.findViewById(R.id.fragment_empty_state_button_light);
		if (emptyStateButtonLight != null) {
			emptyStateButtonLight.setVisibility((addCommentAvailable && markupCreatable) ? View.VISIBLE: View.GONE);
			emptyStateButtonLight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsTracker.trackEmptyStateCtaClick(getActivity(), R.string.analytics_value_type_no_comments, R.string.analytics_value_cta_action_markup);
					CommentsBus.instance.post(new CommentEvent.MarkupEvent(CommentEvent.MarkupEvent.Action.MarkupCreationStarted));				}
			});
		}

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		commentsRecycler.setLayoutManager(linearLayoutManager);

		// Each new view starts in list mode; footer visibility is applied later by
		// updateFooterVisibility.
		singleCommentMode = false;
		singleCommentFooter = dashboardView.findViewById(R.id.viewer_comments_footer_single_comment);
		commentsFooter = dashboardView.findViewById(R.id.viewer_comments_footer);
		View backButton = singleCommentFooter.findViewById(R.id.viewer_comments_back_button);
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handleBack();
				}
			});
		}
		replyButton = singleCommentFooter.findViewById(R.id.viewer_comments_reply_button);
		if (replyButton != null) {
			replyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A reply goes to the currently expanded comment, and only when the adapter
					// reports that replies are available.
					if (adapter.isReplyAvailable()) {
						adapter.replyToComment(adapter.expandedCommentId);
					}
				}
			});
		}

		return dashboardView;
    }

	//-----------------------------
	// Callbacks
	//-----------------------------

	public void showEmptyStateIfNeeded() {
		// Tracks the empty state only for a loaded but empty list, so a null list sends nothing.
		// When detached, the event is deferred to onAttach.
		if (getActivity() != null) {
			if (comments != null && comments.size() == 0) {
				AnalyticsTracker.trackEmptyStateCtaAppear(getActivity(), R.string.analytics_value_type_no_comments);
			}
		} else {
			noCommentsPending = true;
		}
	}

	/**
	 * If there is a single comment expanded, the back button should attempt to collapse it.
	 * If it wasn't expanded, the back button should do the default behavior.
	 */
	public boolean handleBack() {
		// Returns true only when an expanded comment was collapsed, which tells the caller the
		// press was consumed. A missing adapter returns false.
		if (adapter != null) {
			boolean wasExpanded = false;
			if (adapter.isExpanded) {
				adapter.toggleExpanded(adapter.expandedCommentId);
				wasExpanded = true;
			}
			return wasExpanded;
		}
		return false;
	}

	public void showFirstComments() {
		// Set before the check, so on the first call the content is shown whenever comments is
		// non-empty. Later calls only set this flag.
		finishIfEmpty = true;

		//only the first call shows the content
		if (!shownOnce) {
			pinsShowing = true;

			if (comments != null && comments.size() > 0 && finishIfEmpty) {
				super.showContent();
			}

			shownOnce = true;
		}
	}

	/**
	 * Scans the adapter's list in order for the first comment whose index equals pinId, skipping
	 * null indexes, and returns -1 when none matches. Example: indexes [null, 3, 5] and pinId 5
	 * give 2. Needs a non-null adapter.
	 */
	public final int indexOfPin(int pinId) {
		for (int i = 0; i < adapter.comments.size(); i++) {
			if (adapter.comments.get(i).index != null) {
                if (adapter.comments.get(i).index == pinId) {
                    return i;
                }
            }
		}

		// debug message is built but not logged
		new StringBuilder().append("Comment with pinId ").append(pinId).append(" not found in list").toString();

		return -1; //index of pin wasn't found
	}

	//-----------------------------
	// Callbacks
	//-----------------------------

	@Override
	public void onCommentsLoaded() {
		// A fresh adapter for each load, so it picks up the current sheetGuid and pinListener.
		adapter = new CommentListAdapter(getActivity(), fileId, versionId, sheetGuid, this, pinListener, showMarkup);
		adapter.setComments(comments);

		// Without a view, the adapter is stored but not attached, and pendingPinId waits for the
		// next load.
		if (commentsRecycler != null) {
			commentsRecycler.setAdapter(adapter);
			commentsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

			//scroll to the comment of the pending pin
			if (pendingPinId != null) {
				// Scrolls once only. If no comment carries the pin, indexOfPin passes -1.
				commentsRecycler.smoothScrollToPositionAdjusted(indexOfPin(pendingPinId));
				pendingPinId = null;
			}
		}
	}

	@Override
	public void onLoadComplete() {
		// Refreshes the toggle label only when pins are marked showing and finishIfEmpty is set.
		// Every load completion returns to list mode.
		if (finishIfEmpty && pinsShowing) {
			setShowAllPins(true);
		}
		singleCommentMode = false;
		updateFooterVisibility();
	}

	/**
	 * The two footers are mutually exclusive. The reply button is changed only when replies are
	 * available; otherwise it keeps its previous visibility. adapter must be non-null whenever
	 * replyButton is set.
	 */
	public final void updateFooterVisibility() {
		if (singleCommentFooter != null) {
			singleCommentFooter.setVisibility(singleCommentMode ? View.VISIBLE : View.GONE);
		}

		if (commentsFooter != null) {
			commentsFooter.setVisibility(singleCommentMode ? View.GONE : View.VISIBLE);
		}

		if (replyButton != null && adapter.isReplyAvailable()) {
			replyButton.setVisibility(singleCommentMode ? View.VISIBLE : View.GONE);
		}
	}

	//-----------------------------
	// Helpers
	//-----------------------------

	public void setPinListener(SelectionModel pinListener) { this.pinListener = new WeakReference<BaseSelection<Long, Integer>>((BaseSelection) pinListener); }

	public void setPendingPinId(Integer pendingPinId) { this.pendingPinId = pendingPinId; }

	@Override
	public void setSingleMode(boolean single) {
		singleCommentMode = single;
		updateFooterVisibility();
	}

	/**
	 * Needs onCreateView to have run, because toggleAllText is set there. Example: true shows the
	 * hide-all text with the view selected.
	 */
	public final void setShowAllPins(boolean isShowingPins) {
		pinsShowing = isShowingPins;
		toggleAllText.setText(pinsShowing ? R.string.comments_comment_hide_all: R.string.comments_comment_show_all);
		toggleAllText.setSelected(pinsShowing);
	}

	@Override
	public void refreshList() {
		showNothing();
	}

	//-----------------------------
	// Event Bus
	//-----------------------------

	@Subscribe
	public void performPinActionFromViewer(LmvViewerBus.PinEvent.FromViewer evt) {
		// Uses the adapter attached to the recycler rather than the field, and stops when none is
		// attached yet; commentsRecycler must already exist.
		final CommentListAdapter adapter = (CommentListAdapter) commentsRecycler.getAdapter();
		if (adapter == null) {
			return;
		}
		switch (evt.action) {
			case PinOnPartSelected:
				// a pin was selected in the viewer
				boolean rebuild = false;
				// Only positive pin ids trigger a scroll. In single mode, when the first comment
				// already carries this pin (for example pinId 4 and comments[0].index 4), nothing
				// is re-expanded or scrolled. Any other pin re-applies expansion on the field
				// adapter and then scrolls to indexOfPin(pinId).
				if (evt.pinId > 0) {
					rebuild = true;
				}

				if (singleCommentMode) {
					if (!comments.get(0).index.equals(evt.pinId)) { //the current comment is not the one we should be showing anymore.
						this.adapter.reapplyExpansion();
					} else { //this comment is already expanded, nothing to do
						rebuild = false;
					}
				}

				adapter.onPinSelected(evt);

				if (rebuild) {
					commentsRecycler.smoothScrollToPositionAdjusted(indexOfPin(evt.pinId));
				}

				break;
			// A selected-pin response only updates the adapter's selection; all other actions are
			// ignored.
			case GetSelectedPinResponse:
				adapter.onPinSelected(evt);
				break;
		}
	}

	@Subscribe
	public void performPinActionToViewer(LmvViewerBus.PinEvent.ToViewer evt) {
		boolean show;
		switch (evt.action) {
			// Hiding also posts ClearMarkupPinSelection, which clears the adapter's selection when
			// it is delivered to this method.
			case HideAllPins:
				// pins are hidden
				LmvViewerBus.PinEvent.ToViewer.postClearMarkupPinSelection();
				show = false;
				setShowAllPins(show);
				break;
			case ShowAllPins:
				// pins are shown
				show = true;
				setShowAllPins(show);
				break;
			case ClearMarkupPinSelection:
				// Uses the field adapter, so onCreate must have run.
				adapter.clearSelection();
				break;
		}
	}

	/*
		Event listener for reply creation
	 */
	@Subscribe
	public void onReplyCreationFinished(CommentEvent.ReplyCreationSuccessEvent evt) {
		// Only ReplyCreationSuccess counts. Its text carries the comment row _id, which
		// NewReplyFragment fills with the parent comment id.
		boolean success = false;
		String result = null;

		switch (evt.payload) {
			case ReplyCreationSuccess:
				success = true;
				result = evt.text;
				break;
		}

		if (success) {
			if (getActivity() != null && getActivity().getContentResolver() != null) {
				// Re-reads the parent comment by _id so that its updated row replaces the old one
				// in the list. The query token is never checked in onQueryComplete, and nothing
				// runs while detached.
				CommentQueryHandler commentQueryHandler = new CommentQueryHandler(getActivity().getContentResolver(), this);
				commentQueryHandler.startQuery(17962180, null, FileCommentEntity.CONTENT_URI, null, "_id =? ",
								new String[]{result}, null);
			}
		}
	}

	@Subscribe
	public void onSheetChanged(CommentEvent.SheetChangeEvent evt) {
		switch (evt.payload) {
			case SheetChanged: {
				// Adapters built before this keep the old sheet; the next onCommentsLoaded picks
				// up the new guid.
				sheetGuid = evt.text;
				break;
			}
		}
	}
}
