/*
 * Narrows the project feed to one user's activity. The user id from the arguments drives both the
 * fetch intent and the local selection, while the content uri, sort order, adapter and layout come
 * from ActivityFragment unchanged.
 */
package app.client.main.ui.fragments.activity;

import android.content.Intent;

import com.evrinex.sdk.controller.service.content.activity.ActivitiesService;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

/**
 * The activity feed of the signed-in user across the current hub (the hub's home page), paged
 * from ActivitiesService by user.
 */
public class UserActivityFragment extends ActivityFragment {

    public static final String ARGS_USER_ID = "ARGS_USER_ID";

    public String userId;

    @Override
    public void onCreateHook() {
        if (getArguments() != null) {
            userId = getArguments().getString(ARGS_USER_ID);
        }
    }

    @Override
    public Intent createIntent(boolean forced) {
        if (userId == null) {
            return null;
        }
        return ActivitiesService.createActivitiesByUserIntent(getActivity(), userId, forced);
    }

    @Override
    public String getSelection() {
        return ActivityEntity.COLUMNS.FETCHED_FOR_USER_ID + "=?";
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[]{String.valueOf(userId)};
    }
}
