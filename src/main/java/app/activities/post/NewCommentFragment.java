/*
 * Builds the screen for writing a comment on an activity, which is passed in the fragment
 * arguments under "ARGS_ACTIVITY_ENTITY". A text watcher re-checks the sanitized text on every
 * edit and turns the post button's activated, enabled and clickable states on or off together. A
 * tap on post, or the keyboard's Go action, logs an analytics event, sends an add-comment intent
 * when the sanitized text is not empty, and then backs out of the screen. Cancel goes back, and
 * the home item finishes the host activity.
 */
package app.activities.post;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.activity.ActivitiesService;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

import app.analytics.TextSanitizer;
import app.account.AppHelper;
import app.download.analytics.Analytics;

import java.util.Map;

/**
 * Fragment for creating new comment in activity.
 */
public class NewCommentFragment extends Fragment {

    /**
     * The argument check comes before anything else, so a fragment created without the entity
     * fails at once instead of failing later inside a click handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ensure we have the args!
        if (getArguments() == null || getArguments().getSerializable("ARGS_ACTIVITY_ENTITY") == null) {
            throw new IllegalArgumentException("You must create this fragment using newInstance method");
        }
        // Without this the fragment is not offered menu events, so onOptionsItemSelected would
        // never see the home item.
        setHasOptionsMenu(true);
        final ActivityEntity activity = (ActivityEntity) getArguments().getSerializable("ARGS_ACTIVITY_ENTITY");

        View view = inflater.inflate(R.layout.fragment_new_comment, container, false);

        // Listeners are attached only while the fragment has a host activity; otherwise the view
        // is returned with no behaviour wired up.
        if (getActivity() != null) {

            final EditText content = (EditText) view.findViewById(R.id.fragment_new_comment_content);

            // Set focus on the content
            content.requestFocus();

            // "Cancel" click listener
            View cancel = view.findViewById(R.id.fragment_new_comment_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View button) {
                    getActivity().onBackPressed();
                }
            });

            // "Post" click listener
            final View postButton = view.findViewById(R.id.fragment_new_comment_post);
            postButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    // The activated flag is the one onTextChanged sets, so this tap only acts
                    // after the watcher has last judged the text valid.
                    if (postButton.isActivated()) {
                        // Analytics
                        Map<String, String> values = new android.support.v4.util.ArrayMap<>();
                        // The analytics event is sent before sanitizing, so it is logged even when
                        // the sanitized text comes out empty and nothing is posted.
                        values.put(getString(R.string.analytics_key_activity_type), getString(activity.getAnaltyicsActivityTypeId()));
                        Analytics.dispatchEvent(getActivity(), Analytics.Severity.INFO, getString(R.string.analytics_event_name_activity_post_comment), false, values);
                        
                        String commentContent = TextSanitizer.sanitize(content.getText().toString());
                        // Sanitizing may leave a null or empty string, and this check keeps that
                        // from being sent as a comment.
                        if (commentContent != null && commentContent.length() > 0) {
                            // No callback is given, so this screen does not wait for the request;
                            // the next step closes it straight away.
                            AppHelper.sendWithCallback(getActivity(), ActivitiesService.createAddCommentIntent(getActivity(), commentContent, activity), null);
                        }
                        // The screen closes whether or not a comment was sent.
                        getActivity().onBackPressed();
                    }
                }
            });

            // a listener that validates our content on user input
            content.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                }

                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    boolean validContent = false;
                    // Validation runs on the sanitized text, the same form the post handler sends.
                    String newContent = TextSanitizer.sanitize(sequence.toString());

                    // Valid means not empty, not only whitespace, and at most 12000 characters
                    // after sanitizing; for example "   " trims to length 0 and a 12001-character
                    // text is too long, and both turn the button off.
                    if (!TextUtils.isEmpty(newContent) && newContent.trim().length() != 0 && newContent.length() <= 12000) {
                        validContent = true;
                    }
                    // All three states change together: the post handler checks activated and the
                    // Go action checks clickable, so they must agree.
                    postButton.setActivated(validContent);
                    postButton.setEnabled(validContent);
                    postButton.setClickable(validContent);
                }
            });

            content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Go goes through the same click handler, and it returns true even when the
                    // button is off, so the keyboard's default Go handling never runs; other
                    // actions return false and keep their default handling.
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        if (postButton.isClickable()) {
                            postButton.performClick();
                        }
                        return true;
                    }
                    return false;
                }
            });

        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike cancel and post, which call onBackPressed, home finishes the whole host
                // activity.
                getActivity().finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
