/*
 * Sends a project invitation from a background service. createInviteIntent packs the target
 * action, the invitee email and a project flag into an intent, and doWork reads them back and
 * calls the network client's invite method. The session and client come from the SessionManager
 * singleton in onCreate, which must run before doWork uses novaClient.
 */
package com.evrinex.sdk.controller.service.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.responses.InviteToProjectResponse;

import app.prefs.util.config.NetworkExecutor;
import app.service.BaseService;
import app.service.ServiceResult;
import com.evrinex.bim360team.R;
import app.res.SessionManager;
import a360.network.A360NetworkClient;

public class ProjectService extends BaseService
{
    public ProjectService()
    {
        super(ProjectService.class.getSimpleName());
    }

    /*
     * INTENTS
     */

    public static Intent createInviteIntent(Context context, NovaActions.NovaSingleAction sourceEntityAction, String inviteeEmail, boolean isFlProject)
    {
        // Fails at intent creation, on the caller's thread, rather than later in the service.
        if (TextUtils.isEmpty(inviteeEmail) || sourceEntityAction == null) throw new IllegalArgumentException("email or project id cannot be empty");
        final String action = BaseService.getAction(context, R.string.Action_ProjectService_invite, ProjectService.class);
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_PROJECT_INVITEE_EMAIL, inviteeEmail);
        intent.putExtra(INTENT_IS_FL_PROJECT, isFlProject);
        intent.putExtra(INTENT_ACTION, sourceEntityAction);
        return intent;
    }

    /*
     * BASE SERVICE
     */

    @Override
    public ServiceResult doWork(String action, Bundle payload) {

        ServiceResult serviceResult = null;

        if (actionEqual(R.string.Action_ProjectService_invite, action)) {

            NovaActions.NovaSingleAction actionObject = (NovaActions.NovaSingleAction) payload.getSerializable(INTENT_ACTION);
            String email = payload.getString(INTENT_PROJECT_INVITEE_EMAIL);
            boolean isFLProject = payload.getBoolean(INTENT_IS_FL_PROJECT);

            // Sets this shared static flag before the network call.
            NetworkExecutor.broadcastSent = true;
            InviteToProjectResponse response = novaClient.inviteToProject(actionObject, email);
            serviceResult = new ServiceResult(response);
            // The invite result is also placed in the result bundle under
            // ARGS_INVITE_TO_PROJECT_RESULT for whoever receives the service result.
            serviceResult.getResultBundle().putSerializable(ARGS_INVITE_TO_PROJECT_RESULT, response.getResult());
        }
        // Any action other than invite ends in a general error result.
        if (serviceResult == null) {
            serviceResult = ServiceResult.generalError();
        }

        return serviceResult;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = SessionManager.getInstance();
        novaClient = appComponent.apiClient;
    }

    /*
     * MEMBERS
     */
    public SessionManager appComponent;
    public A360NetworkClient novaClient;

    /*
     * CONSTANTS
     */
    private static final String INTENT_ACTION = ProjectService.class.getName() + "INTENT_ACTION";
    /**
     * Extra keys shared by createInviteIntent and doWork; of the three, only INTENT_ACTION is
     * prefixed with the class name.
     */
    private static final String INTENT_PROJECT_INVITEE_EMAIL = "INTENT_PROJECT_INVITEE_EMAIL";
    private static final String INTENT_IS_FL_PROJECT = "INTENT_IS_FL_PROJECT";

    private static final String ARGS_INVITE_TO_PROJECT_RESULT = "ARGS_INVITE_TO_PROJECT_RESULT";


}
