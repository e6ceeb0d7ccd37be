/*
 * Loads one page of a paginated list and remembers where the next page is. When the current page
 * is requested, the given action is fetched as is. Otherwise the next-page action stored for the
 * action's rel is read and parsed, and the call returns null if none is stored. After a successful
 * response, the response's nextPage action is saved under the same rel, so the following call
 * continues from there. Failed or empty responses are returned without saving anything.
 */
package app.pagination;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.PaginationEntity;

import app.download.AppUtils;
import app.service.response.pagination.PaginationAware;

public class PaginationLoader {

    public interface PageFetcher {
        PaginationAware fetch(NovaActions.NovaSingleAction nextPageAction);
    }

    public static PaginationAware loadNextPage(ContentResolver cr, boolean loadCurrentPage, NovaActions.NovaSingleAction currentAction, PageFetcher fetcher) {
        // currentAction must be non-null on both paths, because its rel is read for the lookup and
        // for saving the next action.
        NovaActions.NovaSingleAction nextPageAction = loadCurrentPage ? currentAction : null;

        if (!loadCurrentPage) {
            String url = PaginationEntity.getNextPageActionUrl(cr, currentAction.rel);
            if (!TextUtils.isEmpty(url)) {
                // The stored string is parsed into an action; if parsing fails, the action stays
                // null and the method returns null below.
                nextPageAction = AppUtils.readValueSafe(url, NovaActions.NovaSingleAction.class);
            }

            if (nextPageAction == null) {
                return null;
            }
        }

        PaginationAware res = fetcher.fetch(nextPageAction);

        if (res == null || res.getPaginationResponse() == null || !res.getPaginationResponse().isSuccess()) {
            return res;
        }

        // Remember the next page action of a successful response
        NovaActions.NovaSingleAction nextActionFromJson = new NovaActions(res.getPaginationResponse().actionsJson).getActionByActionName(NovaActions.NovaActionsEnum.nextPage, false);

        // Saves the current action together with the next one parsed from the response's
        // actionsJson, keyed by the current rel.
        PaginationEntity.saveNextPageAction(cr, new PaginationEntity(currentAction.rel, currentAction, nextActionFromJson), loadCurrentPage);

        return res;
    }

}
