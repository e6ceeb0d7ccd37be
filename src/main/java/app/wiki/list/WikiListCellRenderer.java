/*
 * Binds a wiki entity to a list cell: title, owner name, relative modified time and comment count,
 * then a click listener that opens the wiki page. The title, owner and modified-time views are
 * checked for null before use, but the comments view and main layout are not, so the layout must
 * provide those two.
 */
package app.wiki.list;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.activity.WikiEntity;

import app.account.AppHelper;
import app.ui.list.binding.ItemDefinition;
import app.ui.list.binding.ViewInjector;
import app.wiki.viewholder.WikiCellViewHolder;

public class WikiListCellRenderer implements ItemDefinition {

    @Override
    public void bind(View view, Context context, Cursor cursor, BaseEntity entity, ViewInjector holder) {
        // Both casts assume the entity and holder match getEntityClass and getHolderClass.
        WikiEntity wikiEntity = (WikiEntity) entity;
        WikiCellViewHolder viewHolder = (WikiCellViewHolder) holder;

        // Wiki title
        if (viewHolder.titleView != null) {
            String title = wikiEntity.title;
            // A null or empty title hides the view instead of leaving blank space.
            if (title != null && !TextUtils.isEmpty(title)) {
                viewHolder.titleView.setText(wikiEntity.title);
                viewHolder.titleView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titleView.setVisibility(View.GONE);
            }
        }

        // Owner info
        if (viewHolder.createdByUserView != null) {
            // The label and the user name are shown or hidden together, based only on whether an
            // owner is present.
            if (wikiEntity.ownerEntity != null) {
                viewHolder.createdByLabelView.setText(context.getResources().getString(R.string.project_wiki_created_by));
                viewHolder.createdByUserView.setText(wikiEntity.ownerEntity.getFullName());
                viewHolder.createdByLabelView.setVisibility(View.VISIBLE);
                viewHolder.createdByUserView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.createdByLabelView.setVisibility(View.GONE);
                viewHolder.createdByUserView.setVisibility(View.GONE);
            }
        }

        // Last modified time
        if (viewHolder.lastModifiedView != null) {
            viewHolder.lastModifiedView.setText(AppHelper.formatRelativeDateForDevice(context, wikiEntity.modifiedMs));
        }

        // Number of comments
        if (wikiEntity.numOfComments == 1) {
            // Exactly one comment uses the singular string; any other count, such as 0 or 5, goes
            // through the formatted string with the number.
            viewHolder.commentsView.setText(context.getString(R.string.item_list_activities_comments_number_one));
        } else {
            viewHolder.commentsView.setText(context.getString(R.string.item_list_activities_comments_number, wikiEntity.numOfComments));
        }

        // The thumbnail view is read but not filled
        ImageView thumbnailView = viewHolder.thumbnailView;

        // When the user clicks on the wiki, open it in a web page
        viewHolder.mainLayoutView.setOnClickListener(new WikiLinkClickListener(this, context, wikiEntity));
    }

    @Override
    public int getLayoutId() {
        return R.layout.component_wiki_list_cell;
    }

    @Override
    public Class getHolderClass() {
        // The holder class whose annotated fields are matched to views of this layout.
        return WikiCellViewHolder.class;
    }

    @Override
    public Class getEntityClass() {
        return WikiEntity.class;
    }
}
