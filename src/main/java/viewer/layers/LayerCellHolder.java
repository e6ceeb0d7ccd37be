/*
 * Holds the four views of one layer row, each field annotated with the view id it binds to;
 * LayerCellPresenter casts its holder to this type when binding a row.
 */
package viewer.layers;

import android.widget.ImageView;
import android.widget.TextView;

import app.ui.list.binding.BindView;
import app.ui.list.binding.ViewInjector;

import com.evrinex.a360.ui.activities.viewer.StubViewForActionMenu;
import com.evrinex.bim360team.R;

public class LayerCellHolder extends ViewInjector {
    @BindView(resId = R.id.layer_object_content)
    public TextView titleView;
    @BindView(resId = R.id.layer_object_visibility)
    public ImageView visibilityIcon;
    @BindView(resId = R.id.layer_menu)
    public ImageView menuIcon;
    @BindView(resId = R.id.stub_viewer_for_menu)
    public StubViewForActionMenu actionMenuStub;
}
