/*
 * Shows a single post as a list: the post header, a loading row and then the comments on that
 * post. The getters give the base class its query, which reads comment rows for the activity's id
 * sorted by the comment time column, and createIntent gives the single-activity service request.
 * When rows arrive, onLoadFinished swaps the cursor into the adapter, and the bind callback fills
 * one comment row per cursor position. Both service callbacks clear serviceRunning and remove the
 * loading row. The activity field must be set by onCreateHook before the query and intent methods
 * use it.
 */
package app.activities.post;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Space;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.service.content.activity.ActivitiesService;
import com.evrinex.sdk.model.entities.activity.ActivityCommentsEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

import app.account.AppHelper;
import app.cells.CommentCell;
import app.download.analytics.Analytics;
import app.ui.fragment.BaseCursorFragment;
import app.ui.list.adapter.BaseCursorAdapter;
import app.ui.list.adapter.SingleTypeCursorAdapter;
import app.ui.list.binding.ItemDefinition;
import app.ui.list.binding.ViewInjector;

/**
 * This is a fragment for a list of comments on a post.
 */
public class PostCommentsFragment extends BaseCursorFragment {
    /**
     * A null activity is rejected here; the entity is stored under "ARGS_ACTIVITY", the key
     * onCreateHook reads back.
     */
    public static PostCommentsFragment newInstance(ActivityEntity entity) {
        if (entity == null) {
            throw new NullPointerException("You must send valid activity");
        }
        PostCommentsFragment instance = new PostCommentsFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARGS_ACTIVITY", entity);
        instance.setArguments(args);

        return instance;
    }

    /**
     * Set in onCreateHook; getSelectionArgs and createIntent both dereference it.
     */
    public ActivityEntity activity;
    public View commentsLoaderHeader;
    public ListView commentsList;

    @Override
    public Uri getContentUri() {
        return ActivityCommentsEntity.CONTENT_URI;
    }

    @Override
    public String getSelection() {
        // The single placeholder is filled by getSelectionArgs, so an activity with id 42 selects
        // the rows where comments__ACTIVITY_ID is "42".
        return "comments__ACTIVITY_ID=?";
    }

    @Override
    public String getSortOrder() {
        // Sorts by the comment time column, with no direction given.
        return "comments__DATA_MS";
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[]{String.valueOf(activity.id)};
    }

    @Override
    public void onCreateHook() {
        if (getArguments() == null) {
            throw new IllegalArgumentException("You must access this fragment with 'newInstance' method");
        }

        activity = (ActivityEntity) getArguments().getSerializable("ARGS_ACTIVITY");
    }

    @Override
    public BaseCursorAdapter createHelper() {
        return new SingleTypeCursorAdapter(getActivity(), new ItemDefinition() {

            @Override
            public int getLayoutId() {
                return R.layout.subitem_list_activities_comment;
            }

            @Override
            public Class getHolderClass() {
                return CommentCell.class;
            }

            @Override
            public void bind(View v, final Context c, Cursor cursor, BaseEntity entity, ViewInjector inject) {
                // Both casts rely on getEntityClass and getHolderClass below, which name these
                // same types.
                ActivityCommentsEntity ac = (ActivityCommentsEntity) entity;
                CommentCell cc = (CommentCell) inject;

                // Both branches set alpha, so a reused row never keeps the opacity of an earlier
                // comment; comments whose upload failed are drawn at half opacity.
                if (ac.didUploadFailed) {
                    cc.container.setAlpha((float) 0.5);
                } else {
                    cc.container.setAlpha(1);
                }


                if (cc.leftSpace != null) {
                    cc.leftSpace.setVisibility(View.INVISIBLE);
                }


                cc.date.setText(AppHelper.formatRelativeDateForDevice(c, Long.valueOf(ac.dateMs).longValue()));
                String content = ac.content;
                cc.text.setText(content);
                // Unlimited lines with no ellipsis, so each comment shows in full whatever the row
                // layout sets.
                cc.text.setMaxLines(Integer.MAX_VALUE);
                cc.text.setEllipsize(null);

                // Without an owner the name is left blank, and the avatar is still handed the null
                // owner.
                cc.username.setText(ac.ownerEntity != null ? ac.ownerEntity.getFullName() : "");
                cc.avatar.setUserInfo(ac.ownerEntity);


                // The cursor is positioned on the row being bound, so only the last comment loses
                // its separator line.
                if (cursor.isLast()) {
                    cc.lineSeparator.setVisibility(View.GONE);
                } else {
                    cc.lineSeparator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public Class getEntityClass() {
                return ActivityCommentsEntity.class;
            }
        });
    }

    @Override
    public Intent createIntent(boolean isRefresh) {
        return ActivitiesService.createSingleActivityIntent(getActivity(), activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout from getLayoutId; the list is then looked up inside
        // it.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        commentsList = (ListView) v.findViewById(R.id.post_page_listView);

        // add header
        View headerContainer = inflater.inflate(R.layout.fragment_post_header_frame_container, commentsList, false);
        PostHeaderFragment headerFragment = PostHeaderFragment.newInstance(activity);

        // Only on first creation is the screen logged and the header fragment put in place. After
        // recreation the fragment manager restores the existing header fragment, and the instance
        // made above goes unused.
        if (savedInstanceState == null) {
            Analytics.logEventNamed(getActivity(), Analytics.Severity.DEBUG, getActivity().getString(R.string.analytics_event_name_screen_single_post));

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.post_header_frame_container, headerFragment);
            transaction.commit();
        }

        // Order of addition sets the order on screen: the post header first, then the loading row.
        // Both headers and the footer are added before setAdapter.
        commentsList.addHeaderView(headerContainer);

        // add loader as header to comments list
        commentsLoaderHeader = inflater.inflate(R.layout.component_post_page_loader, commentsList, false);
        View loader = commentsLoaderHeader.findViewById(R.id.post_loader_progress_bar);
        int horizontalPadding = loader.getPaddingLeft();

        loader.setBackgroundResource(R.drawable.post_box_no_underline_no_upperline);

        commentsList.addHeaderView(commentsLoaderHeader);

        // Inflated with no parent and given a minimum height from a dimension, it serves as bottom
        // padding below the last comment.
        Space spacer = (Space) inflater.inflate(R.layout.component_spacer, null, false);
        spacer.setMinimumHeight((int) v.getResources().getDimension(R.dimen.activities_list_padding));
        commentsList.addFooterView(spacer);
        commentsList.setAdapter(dataHelper);

        return v;
    }

    @Override
    public void onFailure(int errorCode, String errorBody) {
        // Failure also resets lastRefreshTime to 0, which onSuccess leaves unchanged.
        lastRefreshTime = 0;
        serviceRunning = false;
        notifyDataChanged();
        hideLoader();
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        // The root view is made visible before the new cursor is shown.
        getView().setVisibility(View.VISIBLE);
        if (dataHelper != null) {
            dataHelper.swapCursor(cursor);
        }

        showContent();
    }

    @Override
    public void onSuccess(Bundle extras) {
        serviceRunning = false;
        notifyDataChanged();
        hideLoader();
    }

    public final void hideLoader() {
        // Does nothing before the view or the loading row exists; the loading row is hidden and
        // also removed from the list's headers.
        if (getView() != null && commentsLoaderHeader != null) {
            commentsLoaderHeader.setVisibility(View.GONE);
            if (commentsList != null) {
                commentsList.removeHeaderView(commentsLoaderHeader);
            }
        }
    }
}
