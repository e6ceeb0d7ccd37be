/*
 * Switches one fragment view among three states: the properties list, a loader, and an empty state
 * made of a title, an image and a container. onCreateView looks up these views, hides the empty
 * container, then either shows an error passed in the arguments or calls the subclass's
 * startLoader. Each show method sets all five views, so only one state is visible at a time. The
 * empty-state image appears only while shouldAnimate holds, and orientation changes update that
 * image through AppHelper.
 */
package app.viewer.parts;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.ui.components.SmoothScrollRecyclerView;
import com.evrinex.bim360team.R;

import app.account.AppHelper;
import app.ui.fragment.BaseFragment;
import app.viewer.PropertyAdapter;

/** Base class for fragments that show a properties list with a loader and an empty state */
public abstract class BasePropertiesFragment extends BaseFragment {
    public PropertyAdapter adapter;
    public SmoothScrollRecyclerView propertiesList;
    public ImageView emptyStateImage;
    public View emptyStateContainer;
    public TextView emptyStateTitle;
    public View loaderView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ids looked up below must exist in this view; only the empty container is
        // null-checked before use.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        loaderView = view.findViewById(R.id.fragment_viewer_part_properties_loader);
        emptyStateTitle = (TextView) view.findViewById(R.id.fragment_empty_state_title);
        propertiesList = (SmoothScrollRecyclerView) view.findViewById(R.id.fragment_viewer_properties_list);

        emptyStateImage = (ImageView) view.findViewById(R.id.fragment_empty_state_image_view);
        emptyStateImage.setImageResource(R.drawable.no_viewer_properties);

        emptyStateContainer = view.findViewById(R.id.fragment_empty_state_main_container);
        if (emptyStateContainer != null) {
            emptyStateContainer.setVisibility(View.GONE);
        }

        // if we already have an error message, show it without starting the loader
        if (getArguments() != null && getArguments().getString("ARGS_ERROR_MESSAGE") != null) {
            String errorMessageStr = getArguments().getString("ARGS_ERROR_MESSAGE");
            emptyStateTitle.setText(errorMessageStr);
            // The error path skips startLoader entirely, so no loading begins while an error is
            // shown.
            showEmptyState();
        } else {
            startLoader();
        }

        return view;
    }

    public void showList() {
        propertiesList.setVisibility(View.VISIBLE);
        loaderView.setVisibility(View.GONE);
        emptyStateTitle.setVisibility(View.GONE);
        emptyStateImage.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.GONE);
    }

    /**
     * The image follows shouldAnimate, so in landscape or when detached only the title and
     * container show.
     */
    public final void showEmptyState() {
        propertiesList.setVisibility(View.GONE);
        loaderView.setVisibility(View.GONE);
        emptyStateTitle.setVisibility(View.VISIBLE);
        emptyStateImage.setVisibility(shouldAnimate() ? View.VISIBLE : View.GONE);
        emptyStateContainer.setVisibility(View.VISIBLE);
    }

    public void showLoader() {
        propertiesList.setVisibility(View.GONE);
        loaderView.setVisibility(View.VISIBLE);
        emptyStateTitle.setVisibility(View.GONE);
        emptyStateImage.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.GONE);
    }

    // starts loading the properties to display
    public abstract void startLoader();

    /**
     * messageID is a string resource id, so the title is set before the empty state is revealed.
     */
    public void showEmptyMessage(int messageID) {
        emptyStateTitle.setText(messageID);
        showEmptyState();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_viewer_layout_property;
    }

    @Override
    public boolean shouldAnimate() {
        // isAdded is checked first because getResources needs the fragment attached to an
        // activity.
        return isAdded() && AppHelper.isPortrait(getResources());
    }

    @Override
    public int getAnimatedViewId() {
        // Same image id that showEmptyState toggles, so both places control one view.
        return R.id.fragment_empty_state_image_view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // No view exists outside the onCreateView to onDestroyView span, and getActivity is null
        // once detached.
        if (getView() != null && getActivity() != null) {
            AppHelper.setVisibilityForOrientation(getResources(), newConfig, getView().findViewById(getAnimatedViewId()));
        }
    }
}
