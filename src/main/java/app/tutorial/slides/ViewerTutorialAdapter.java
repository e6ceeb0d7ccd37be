/*
 * Builds the viewer tutorial's slides and serves each one to a view pager as a
 * ViewerSlideFragment. Two constructor flags shape the list: one swaps the first slide's body
 * text, and the other decides whether a second slide is included.
 */
package app.tutorial.slides;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import android.support.v4.app.FragmentManager;
import app.viewpager.ItemPagerAdapter;

import com.evrinex.bim360team.R;

import java.util.ArrayList;

public class ViewerTutorialAdapter extends ItemPagerAdapter<ViewerSlideFragment, DescribedSlide> {
    
    public ViewerTutorialAdapter(final Resources resources,
                                 final FragmentManager fragmentManager,
                                 final boolean allowMultipleDocumentsVisible,
                                 final boolean isWebGlViewerAvailable) {
        super(fragmentManager);
        items = new ArrayList<DescribedSlide>();
        items.add(new DescribedSlide(R.drawable.viewer_tut_slide1,
                                      resources.getString(R.string.tutorial_viewer_getting_started_slide_title_1),
                                      resources.getString(isWebGlViewerAvailable ? R.string.tutorial_webgl_viewer_getting_started_slide_content_1
                                                              : R.string.tutorial_viewer_getting_started_slide_content_1)));
        // Without this slide the list has three entries, so the slides built from images 3 and 4
        // sit at positions 1 and 2 instead of 2 and 3.
        if (allowMultipleDocumentsVisible) {
            items.add(new DescribedSlide(R.drawable.viewer_tut_slide2,
                                          resources.getString(R.string.tutorial_viewer_getting_started_slide_title_2),
                                          resources.getString(R.string.tutorial_viewer_getting_started_slide_content_2)));
        }
        items.add(new DescribedSlide(R.drawable.viewer_tut_slide3,
                                      resources.getString(R.string.tutorial_viewer_getting_started_slide_title_3),
                                      resources.getString(R.string.tutorial_viewer_getting_started_slide_content_3)));
        items.add(new DescribedSlide(R.drawable.viewer_tut_slide4,
                                      resources.getString(R.string.tutorial_viewer_getting_started_slide_title_4),
                                      resources.getString(R.string.tutorial_viewer_getting_started_slide_content_4)));
    }
    
    @Override
    public Fragment getItem(final int position) {
        // Each call creates a new fragment holding the slide at position as a Serializable
        // argument, under the key string the other tutorial adapters also use.
        ViewerSlideFragment fragment = new ViewerSlideFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment.ARG_ENTITY", items.get(position));
        fragment.setArguments(arguments);
        return fragment;
    }
    
}
