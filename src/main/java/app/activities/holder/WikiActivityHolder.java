/*
 * Binds the subject and content text views and the go-to-page control that WikiActivityBody fills.
 */
package app.activities.holder;

import android.view.View;
import android.widget.TextView;

import app.ui.list.binding.BindView;

import com.evrinex.bim360team.R;

public class WikiActivityHolder extends BaseActivityHolder {

    @BindView(resId = R.id.item_list_activities_wiki_subject)
    public TextView subject;
    @BindView(resId = R.id.item_list_activities_wiki_content)
    public TextView content;
    /**
     * WikiActivityBody sets a new click listener on this view on every bind.
     */
    @BindView(resId = R.id.item_list_activities_wiki_go_to_page)
    public View goToPage;
}
