/*
 * Holds the file comments service's action names as string resource ids and forwards action
 * lookups to BaseService.getAction, passing the context so the ids can be resolved. The class has
 * only static members and can't be instantiated.
 */
package app.common.sdk;

import android.content.Context;

import com.evrinex.bim360team.R;

import app.service.BaseService;

/**
 * The service action names (string resource ids pinned in public.xml) and the lookup of the
 * intent action a service declares for one of them.
 */
public final class ServiceActions {

    /**
     * Each value is an R.string id, not the action text itself; it has to be resolved through a
     * context before use.
     */
    public static final int Action_FileCommentsService_getComments = R.string.Action_FileCommentsService_getComments;
    public static final int Action_FileCommentsService_addComment = R.string.Action_FileCommentsService_addComment;
    public static final int Action_FileCommentsService_addReply = R.string.Action_FileCommentsService_addReply;
    public static final int Action_FileCommentsService_deleteComment = R.string.Action_FileCommentsService_deleteComment;
    public static final int Action_FileCommentsService_deleteReply = R.string.Action_FileCommentsService_deleteReply;
    public static final int Action_FileCommentsService_downloadSvgs = R.string.Action_FileCommentsService_downloadSvgs;

    private ServiceActions() {
    }

    public static String getAction(Context context, int serviceTagResourceId, Class serviceClass) {
        return BaseService.getAction(context, serviceTagResourceId, serviceClass);
    }
}
