/*
 * Builds the upload tutorial's slides, each with an image, a title and body text, and hands them
 * to a view pager. The constructor fills the inherited items list once, with an optional opening
 * slide controlled by a flag. getItem wraps the slide at a position in a new UploadSlideFragment
 * through its arguments.
 */
package app.tutorial.slides;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import android.support.v4.app.FragmentManager;
import app.ui.util.ViewUtils;
import app.viewpager.ItemPagerAdapter;

import com.evrinex.bim360team.R;

import java.util.ArrayList;

public class UploadTutorialAdapter extends ItemPagerAdapter<ViewerSlideFragment, DescribedSlide> {
    
    public UploadTutorialAdapter(final Resources resources,
                                 final FragmentManager fragmentManager,
                                 final boolean showAddNewFolderTutorial) {
        super(fragmentManager);
        items = new ArrayList<DescribedSlide>();
        // The flag adds a slide at index 0, so the tutorial has six slides instead of five and
        // every later slide's position moves up by one.
        if (showAddNewFolderTutorial) {
            items.add(new DescribedSlide(R.drawable.upload_tut_slide0,
                                          resources.getString(R.string.tutorial_how_to_upload_slide_title_0),
                                          ViewUtils.getAppNameString(resources,
                                                                     R.string.tutorial_how_to_upload_slide_content_0)));
        }
        // Body text goes through ViewUtils.getAppNameString for slides 0, 1, 3 and 4, and through
        // a plain lookup for slide 2.
        items.add(new DescribedSlide(R.drawable.upload_tut_slide1,
                                      resources.getString(R.string.tutorial_how_to_upload_slide_title_1),
                                      ViewUtils.getAppNameString(resources,
                                                                 R.string.tutorial_how_to_upload_slide_content_1)));
        items.add(new DescribedSlide(R.drawable.upload_tut_slide2,
                                      resources.getString(R.string.tutorial_how_to_upload_slide_title_2),
                                      resources.getString(R.string.tutorial_how_to_upload_slide_content_2)));
        items.add(new DescribedSlide(R.drawable.upload_tut_slide3,
                                      resources.getString(R.string.tutorial_how_to_upload_slide_title_3),
                                      ViewUtils.getAppNameString(resources,
                                                                 R.string.tutorial_how_to_upload_slide_content_3)));
        items.add(new DescribedSlide(R.drawable.upload_tut_slide4,
                                      resources.getString(R.string.tutorial_how_to_upload_slide_title_4),
                                      ViewUtils.getAppNameString(resources,
                                                                 R.string.tutorial_how_to_upload_slide_content_4)));
        // The last slide's body is formatted by ViewUtils.getFormattedString from the content
        // string and two more string resource ids.
        items.add(new DescribedSlide(R.drawable.upload_tut_slide5,
                                      resources.getString(R.string.tutorial_how_to_upload_slide_title_5),
                                      ViewUtils.getFormattedString(resources,
                                                                   R.string.tutorial_how_to_upload_slide_content_5,
                                                                   new int[] { R.string.app_name_param,
                                                                              R.string.app_website_param})));
    }
    
    @Override
    public Fragment getItem(final int position) {
        // A new fragment is made on each call, and the slide is stored as a Serializable under the
        // key string shared with the other tutorial adapters. A position past the end of the list
        // throws from ArrayList.get.
        UploadSlideFragment fragment = new UploadSlideFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment.ARG_ENTITY", items.get(position));
        fragment.setArguments(arguments);
        return fragment;
    }
    
}
