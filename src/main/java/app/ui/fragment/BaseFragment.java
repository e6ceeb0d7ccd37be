package app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import android.support.v7.app.AppCompatActivity;

import app.prefs.AnimIds;

import java.util.ArrayList;

/**
 * Basic fragment.
 * Will inflate the layout and will handle the menu stuff for a fragment.
 * Handling backstack
 */
public abstract class BaseFragment extends Fragment {

    public final String tag = getClass().getSimpleName();

    public boolean debug = false;


    /**
     * Helper to pop the parent stack Fragments
     */
    public boolean popChildFragment(Fragment currentFragment) {
    // Pops one entry from the given fragment's child back stack. Returns false when the stack is
    // empty, so the caller can handle back itself.
    if (currentFragment != null && currentFragment.getChildFragmentManager() != null) {
        int listCount = currentFragment.getChildFragmentManager().getBackStackEntryCount();
        if (listCount > 0) {
            currentFragment.getChildFragmentManager().popBackStack();
            return true;
        } else {
            return false;
        }
    }
    return false;
}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The activity's inflater is used only when a menu id is set; otherwise the default
        // handling runs.
        if (getMenuResId() != 0 && getActivity()!= null && getActivity().getMenuInflater()!=null) {
            getActivity().getMenuInflater().inflate(getMenuResId(), menu);
        }
        else {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (debug)
            String.format("onCreateView(savedInstanceState=%1$s).  address: "+this.toString()
                    , (savedInstanceState == null ? "null" : "exist."));

        // Inflate the layout for this fragment

        View thisView = inflater.inflate(getLayoutId(), container, false);

        return thisView;
    }

    @Override
    public void onDestroy() {
        if (debug)
            String.format("onDestroy. address: " + toString());
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only when a subclass names an animated view with a positive id.
        if (getView() != null && getAnimatedViewId() > 0) {
            View v = getView().findViewById(getAnimatedViewId());
            if (v != null) {
                if (shouldAnimate()) {
                    v.setVisibility(View.VISIBLE);
                    // The slide-in plays on first creation only. After recreation the view is just
                    // shown.
                    if (savedInstanceState == null) {
                        v.setVisibility(View.VISIBLE);
                        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), AnimIds.view_slide_in));
                    }
                }
                else {
                    // When shouldAnimate returns false, the view is hidden entirely.
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String title = getTitle();
        int titleResId = getTitleResId();

        if (getActivity()!=null && getActivity() instanceof AppCompatActivity) {
            // The title resource is used only when getTitle is empty. With neither, the activity
            // title is left unchanged.
            if (titleResId != 0 || !TextUtils.isEmpty(title)) {
                if (TextUtils.isEmpty(title)) {
                    title = getString(titleResId);
                }
                ((AppCompatActivity)getActivity()).setTitle(title);
            }
        }
    }

    // helper methods:
    // override to add layout id to use when inflating fragment
    public abstract int getLayoutId();

    /**
     * get menu resource to inflate, 0 if non
     */
    public int getMenuResId() { return 0; };

    /**
     * get id of title resource (0 if non)
     */
    public int getTitleResId() { return 0; }

    /**
     * get title of input "null" / "" if non
     */
    public String getTitle() { return null; }

    /**
     * return true in case you wish to animate the UI on create (relevant on first creation only)
     */
    public boolean shouldAnimate() {
        return true;
    }
    /**
     * if shouldAnimate method returns true you should specify the animated view id
     */
    public int getAnimatedViewId() {return 0;}

}
