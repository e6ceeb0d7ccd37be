/*
 * Supplies the five fixed introduction slides to a view pager. The constructor fills the inherited
 * items list once, pairing each slide image with its text. getItem then wraps the slide at a
 * position in a fresh IntroSlideFragment through the fragment's arguments.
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

public class IntroTutorialAdapter extends ItemPagerAdapter<IntroSlideFragment, TitledSlide> {
    
    public IntroTutorialAdapter(final Resources resources,
                                final FragmentManager fragmentManager) {
        super(fragmentManager);
        items = new ArrayList<TitledSlide>();
        // Slides 1, 2 and 5 get their text through ViewUtils.getAppNameString, and slides 3 and 4
        // through a plain resource lookup; the add order is the page order.
        items.add(new TitledSlide(R.drawable.intro_slide_1,
                                   ViewUtils.getAppNameString(resources,
                                                              R.string.tutorial_introduction_slide_content_1)));
        items.add(new TitledSlide(R.drawable.intro_slide_2,
                                   ViewUtils.getAppNameString(resources,
                                                              R.string.tutorial_introduction_slide_content_2)));
        items.add(new TitledSlide(R.drawable.intro_slide_3,
                                   resources.getString(R.string.tutorial_introduction_slide_content_3)));
        items.add(new TitledSlide(R.drawable.intro_slide_4,
                                   resources.getString(R.string.tutorial_introduction_slide_content_4)));
        items.add(new TitledSlide(R.drawable.intro_slide_5,
                                   ViewUtils.getAppNameString(resources,
                                                              R.string.tutorial_introduction_slide_content_5)));
    }
    
    @Override
    public Fragment getItem(final int position) {
        // A new fragment is built on every call, and position must lie within 0 to 4 or
        // ArrayList.get throws IndexOutOfBoundsException. The slide goes in as a Serializable
        // under the same key string the other tutorial adapters use.
        Fragment fragment = new IntroSlideFragment<>();
        Bundle arguments = new Bundle();
        arguments.putSerializable("com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment.ARG_ENTITY", items.get(position));
        fragment.setArguments(arguments);
        return fragment;
    }
}
