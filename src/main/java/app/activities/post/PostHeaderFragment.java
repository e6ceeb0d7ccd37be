/*
 * Builds the header for a single post from the activity in the arguments. onCreateView reads the
 * entity type code "0" to "6" and from it picks the window title, the body layout and the
 * renderer. It then adds that body to the post box, adds footer actions and comment views for
 * every type except "4", and binds the holder once from the argument activity. The data query
 * selects the ActivityEntity row whose _id matches the activity. When that row loads,
 * onLoadFinished rebuilds the activity from the cursor and refreshes only the comment count, using
 * the bodyBinder and headerHolder that onCreateView stored.
 */
package app.activities.post;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import android.support.v4.content.Loader;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.service.content.activity.ActivitiesService;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.DummyAct;
import com.evrinex.sdk.model.entities.activity.EventAct;
import com.evrinex.sdk.model.entities.activity.FileAct;
import com.evrinex.sdk.model.entities.activity.LinkAct;
import com.evrinex.sdk.model.entities.activity.MessageAct;

import app.activities.ActivityClickListener;
import app.activities.body.ActivityItemRenderer;
import app.activities.body.EventItemRenderer;
import app.activities.body.FileItemRenderer;
import app.activities.body.LinkItemRenderer;
import app.activities.body.MessageItemRenderer;
import app.activities.body.MultiFileActivityBody;
import app.activities.body.UpdateActivityBody;
import app.activities.body.WikiActivityBody;
import app.activities.holder.BaseActivityHolder;
import app.ui.fragment.BaseDataFragment;
import app.ui.list.binding.ItemDefinition;
import app.ui.list.binding.ViewInjector;

/**
 * Fragment showing the header of a single post.
 */
public class PostHeaderFragment extends BaseDataFragment {
    // data
    public ActivityEntity activity;

    // ui specific
    public BaseActivityHolder headerHolder;

    // views
    public LinearLayout contentWrapper;

    // ui specific
    public ItemDefinition bodyBinder;

    /**
     * Same contract as in the comments list: a null activity is rejected, and the entity is stored
     * under "ARGS_ACTIVITY".
     */
    public static PostHeaderFragment newInstance(ActivityEntity entity) {
        if (entity == null) {
            throw new NullPointerException("You must send valid activity");
        }
        PostHeaderFragment instance = new PostHeaderFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARGS_ACTIVITY", entity);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public Uri getContentUri() {
        return ActivityEntity.CONTENT_URI;
    }

    @Override
    public String getSelection() {
        return "_id=?";
    }

    @Override
    public String[] getSelectionArgs() {
        // Binds the _id placeholder to the argument activity's id, so exactly that activity's row
        // is queried.
        return new String[]{String.valueOf(activity.id)};
    }

    @Override
    public Class getEntityClass() {
        // Using the runtime class of the argument activity, such as a file or message subtype,
        // lets loaded rows be read back as that same subtype; DummyAct is used only when no
        // activity is available.
        if (getArguments() != null && getArguments().containsKey("ARGS_ACTIVITY")) {
            ActivityEntity argActivity = ((ActivityEntity) getArguments().getSerializable("ARGS_ACTIVITY"));
            if (argActivity != null) {
                return argActivity.getClass();
            }
        }
        return DummyAct.class;
    }

    @Override
    public void onCreateHook() {
        if (getArguments() == null) {
            throw new IllegalArgumentException("You must access this fragment with 'newInstance' method");
        }

        activity = (ActivityEntity) getArguments().getSerializable("ARGS_ACTIVITY");
    }

    @Override
    public void onEntityLoaded(Cursor cursor, BaseEntity entity) {
        ActivityEntity ae = (ActivityEntity) entity;
    }

    @Override
    public Intent createIntent(boolean isRefresh) {
        if (activity == null) {
            return null;
        }
        return ActivitiesService.createSingleActivityIntent(getActivity(), activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_header;
    }

    public final void setTitleOrFallback(String subject, String fallback) {
        // A null or empty subject falls back; for example subject "" with fallback "Message" sets
        // the title "Message".
        if (!TextUtils.isEmpty(subject)) {
            getActivity().setTitle(subject);
        } else {
            getActivity().setTitle(fallback);
        }
    }

    public final void setTitleFromResource(String fallback, int res) {
        // The first argument is tried first, and the resource text is used only when it is null or
        // empty.
        setTitleOrFallback(fallback, getString(res));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent and added first, so the spacer sits above the post title in the
        // wrapper.
        Space spacer = (Space) inflater.inflate(R.layout.component_spacer, null, false);
        spacer.setMinimumHeight((int) v.getResources().getDimension(R.dimen.activities_list_padding));

        contentWrapper = (LinearLayout) v.findViewById(R.id.wrapper_post_page_main_linear_layout);
        contentWrapper.addView(spacer);
        View postTitle = inflater.inflate(R.layout.activities_combined_single_post, contentWrapper, false);

        /*
            START POST BODY
         */

        contentWrapper.addView(postTitle);

        LinearLayout activitiesPost = (LinearLayout) v.findViewById(R.id.activities_post_main_layout);
        activitiesPost.setBackgroundResource(R.drawable.post_box);

        String activityType = activity.getEntityType();

        ActivityClickListener ac = new ActivityClickListener(getActivity(), "");


        int layoutid = -1;
        // Each type code gets its own title rule, layout and renderer. File types "2" and "6" fall
        // back to the name of the first file, which needs at least one entry in files. Update "4"
        // and wiki "5" use fixed titles.
        switch (activityType) {
            case "0": // message
                setTitleFromResource(((MessageAct) activity).subject, R.string.activity_type_message);
                layoutid = R.layout.activities_post_body_0_message;


                // assign specific "self" binder...
                bodyBinder = new MessageItemRenderer(ac);

                break;
            case "1": // link
                setTitleFromResource(((LinkAct) activity).subject, R.string.activity_type_link);
                layoutid = R.layout.activities_post_body_1_link;

                // assign specific "self" binder...
                bodyBinder = new LinkItemRenderer(ac);
                break;

            case "2": // file
                FileAct fileAct = (FileAct) activity;
                setTitleOrFallback(fileAct.subject, fileAct.files.get(0).name);
                layoutid = R.layout.activities_post_body_2_file;

                // assign specific "self" binder...
                bodyBinder = new FileItemRenderer(ac);
                break;

            case "3": // event
                setTitleFromResource(((EventAct) activity).subject, R.string.activity_type_event);
                layoutid = R.layout.activities_post_body_3_event;

                // assign specific "self" binder...
                bodyBinder = new EventItemRenderer(ac);
                break;
            case "4": // update
                getActivity().setTitle(getString(R.string.info_panel_overview_action_update));
                layoutid = R.layout.activities_post_body_4_update;

                // assign specific "self" binder...
                bodyBinder = new UpdateActivityBody(ac);
                break;

            case "5": // wiki
                getActivity().setTitle(getString(R.string.activity_type_wiki));
                layoutid = R.layout.activities_post_body_5_wiki;

                // assign specific "self" binder...
                bodyBinder = new WikiActivityBody(ac);
                break;

            case "6": // multi file
                FileAct multiAct = (FileAct) activity;
                setTitleOrFallback(multiAct.subject, multiAct.files.get(0).name);
                layoutid = R.layout.activities_post_body_6_multi_file;

                // assign specific "self" binder...
                bodyBinder = new MultiFileActivityBody(ac);
                break;

            default:
                break;
        }

        View postEntitySpecificContainer = inflater.inflate(layoutid, null, false);

        // add some extra padding for the single file:
        if (activityType.equals("2")) {

            // The padding is one scaled-density unit on each side, truncated to whole pixels: a
            // scaledDensity of 3.0 gives 3 pixels, and 2.625 gives 2.
            int spacingCount = 1;


            float density = getResources().getDisplayMetrics().scaledDensity;
            int p = (int) (spacingCount * density);

            postEntitySpecificContainer.setPadding(p, p, p, p);

        }


        activitiesPost.addView(postEntitySpecificContainer);


        // Update posts get no footer actions or comment list; every other type gets both, below
        // the body.
        if (!activityType.equals("4")) {

            View postFooterActions = inflater.inflate(R.layout.activities_post_footer_action_buttons, null, false);
            View postFooterList = inflater.inflate(R.layout.activities_post_footer_comments_list, null, false);
            activitiesPost.addView(postFooterActions);
            activitiesPost.addView(postFooterList);
        }

        // The holder is built from the whole view only after the body and footers are added, so
        // views from all of them can be found; prepareHolder then runs before the first bind.
        headerHolder = (BaseActivityHolder) ViewInjector.bindViews(bodyBinder.getHolderClass(), v);

        ((ActivityItemRenderer) bodyBinder).prepareHolder(headerHolder);


        // The first bind uses the argument activity with no cursor, so the header shows before any
        // query returns.
        bodyBinder.bind(v, v.getContext(), null, activity, headerHolder);


        // This runs after binding, so any click listener set on the post box is cleared and the
        // header does not respond to taps.
        activitiesPost.setOnClickListener(null);

        return v;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // A null or empty cursor leaves the current activity and counts as they were.
        if (data != null && data.moveToFirst()) {
            // re-pull the activity from the cursor, using the type of the current one
            activity = BaseEntity.createFromCursor(activity.getClass(), data);

            // update comment button counts
            ((ActivityItemRenderer) bodyBinder).bindCommentCount(headerHolder, getActivity(), activity);
        }
    }
}
