/*
 * RecyclerView holder for a list section header that looks up its single version text view once,
 * when the holder is created.
 */
package viewer.section;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrinex.bim360team.R;

public class SectionHeaderHolder extends RecyclerView.ViewHolder {

    public TextView versionText;

    public SectionHeaderHolder(View view) {
        super(view);
        versionText = (TextView) view.findViewById(R.id.viewer_list_section_header_version);

    }
}
