/*
 * Binds the single text view that UpdateActivityBody fills with the update's subject.
 */
package app.activities.holder;

import android.widget.TextView;

import app.ui.list.binding.BindView;

import com.evrinex.bim360team.R;

public class UpdateActivityHolder extends BaseActivityHolder {


    @BindView(resId = R.id.item_list_activities_update_text)
    public TextView text;
}
