/*
 * Takes the result of an asynchronous content query for external data entries and builds one
 * comment object info of the external type from it. Its hidden and isolated lists hold the
 * external ids of entries whose own ids appear in the given hidden and isolated id lists. The
 * caller owns the results list and the result map. The info is appended to that results list, and
 * then both are handed to the activity to show the comments fragment. The fragment is shown even
 * when the cursor is null or empty, in which case nothing is appended.
 */
package app.viewer;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.sdk.model.entities.LmvExternalDataEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExternalDataQueryHandler extends AsyncQueryHandler {
    private final ViewerActivity activity;
    private final List hiddenIds;
    private final List isolatedIds;
    private final ArrayList results;
    private final HashMap resultMap;

    public ExternalDataQueryHandler(ViewerActivity activity, ContentResolver cr,
                             List hiddenIds, List isolatedIds,
                             ArrayList results,
                             HashMap resultMap) {
        super(cr);
        this.activity = activity;
        this.hiddenIds = hiddenIds;
        this.isolatedIds = isolatedIds;
        this.results = results;
        this.resultMap = resultMap;
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        String classPrefix = ViewerActivity.CLASS_PREFIX;
        FileCommentObjectInfo commentObjectInfo;
        // moveToFirst returns false for an empty cursor, so no info object is built for an empty
        // result.
        if (cursor != null && cursor.moveToFirst()) {

            ArrayList<LmvExternalDataEntity> data = BaseApiEntitiesList.fillFromCursor(
                    LmvExternalDataEntity.class, cursor);

            commentObjectInfo = new FileCommentObjectInfo(FileCommentObjectInfo.CommentObjectTypeEnum.ID_TYPE_EXTERNAL.code, 0);
            commentObjectInfo.hidden = new ArrayList<>();
            commentObjectInfo.isolated = new ArrayList<>();
            for (LmvExternalDataEntity entity : data) {
                if (null != entity) {
                    // Matching uses the entity's id, but the value recorded is its external id. An
                    // entry found in both id lists is added to both hidden and isolated.
                    if (hiddenIds.contains(entity.id))
                        commentObjectInfo.hidden.add(entity.externalId);
                    if (isolatedIds.contains(entity.id))
                        commentObjectInfo.isolated.add(entity.externalId);
                }
            }

            results.add(commentObjectInfo);
        }
        // The cursor is closed here once it has been read, on both the empty and the filled path.
        if (cursor != null)
            cursor.close();
        activity.showCommentsFragment(resultMap, results);
    }
}
