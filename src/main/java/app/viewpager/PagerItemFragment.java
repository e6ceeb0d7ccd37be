/*
 * Fragment for one pager page that shows an item's image, title and description. The item comes
 * from a serializable fragment argument; without it the view from the base class is returned
 * untouched. Each view that is found is filled from the item or hidden when the item has nothing
 * for it.
 */
package app.viewpager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.fragment.BaseFragment;

import com.evrinex.bim360team.R;

public class PagerItemFragment<E extends SlideItem> extends BaseFragment {

    public E item;

    public ImageView imageView;

    public TextView titleView;

    public TextView descriptionView;


    public final String TAG = getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes from the base class; each lookup below is null-checked, so a layout
        // lacking one of these views still works.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        final Bundle args = getArguments();
        if (args != null
                && args.containsKey("com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment.ARG_ENTITY")) {
            // Because of erasure this cast is checked only against SlideItem, the bound of E, not
            // against the concrete E.
            item = (E) args.getSerializable("com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment.ARG_ENTITY");
        }

        // With no item the views stay as inflated and the three view fields stay null.
        if (item == null) {
            return view;
        }

        imageView = (ImageView) view.findViewById(R.id.fragment_view_pager_item_image);
        titleView = (TextView) view.findViewById(R.id.fragment_view_pager_item_title);
        descriptionView = (TextView) view.findViewById(
                R.id.fragment_view_pager_item_description);

        if (imageView != null) {
            // item.imageResId is used as a drawable resource id; 0 or negative hides the image.
            if (item.imageResId > 0) {
                imageView.setImageResource(item.imageResId);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        if (titleView != null) {
            // A null or empty title hides the title view, and an empty description hides the
            // description view below.
            if (TextUtils.isEmpty(item.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(item.title);
            }
        }

        if (descriptionView != null) {
            if (TextUtils.isEmpty(item.description)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setText(item.description);
            }
        }

        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_view_pager_item;
    }
}
