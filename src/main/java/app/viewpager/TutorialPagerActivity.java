/*
 * Extends the pager screen into a tutorial with a footer that slides in when the last page is
 * reached and slides out when the user steps back from it. onCreate inflates the subclass's footer
 * layout into the footer container and installs a page listener whose onPageSelected drives
 * updateFooter. The counters selectedPosition and highestSlide survive recreation through the
 * saved state. A first-time flag is read from the launching intent in prepareData, which the base
 * onCreate runs before the adapter is built.
 */
package app.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evrinex.bim360team.R;

public abstract class TutorialPagerActivity<P extends ItemPagerAdapter> extends PagerActivity<P> {

    private static final String SAVED_INSTANCE_PREVIOUS_SELECTED_PAGE_POSITION = "SAVED_INSTANCE_PREVIOUS_SELECTED_PAGE_POSITION";
    private static final String SAVED_INSTANCE_HIGHEST_SLIDE = "SAVED_INSTANCE_HIGHEST_SLIDE";
    private static final String INTENT_FIRST_TIME = "INTENT_FIRST_TIME";

    public int selectedPosition;
    public int highestSlide; // Highest slide reached so far
    public boolean firstTime;

    @Override
    public void prepareData() {
        super.prepareData();
        // Runs before createAdapter in the base onCreate, so adapters can already consult
        // isFirstTime.
        firstTime = checkFirstTimeIntent();
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public boolean checkFirstTimeIntent() {
        // A missing extra and an extra set to false both give false.
        if (getIntent().hasExtra(INTENT_FIRST_TIME)) {
            return getIntent().getBooleanExtra(INTENT_FIRST_TIME, false);
        }
        return false;
    }

    public void onSlideAnimationStart(Animation animation) {
    }

    public void onSlideAnimationEnd(Animation animation) {
    }

    /**
     * @return (Footer) animation on last slide
     */
    public int getEnterAnimation() {
        return R.anim.slide_in_from_bottom;
    }

    /**
     * @return (Footer) animation when moving back from the last slide
     */
    public int getExitAnimation() {
        return R.anim.slide_out_to_bottom;
    }

    public abstract int getFooterLayout();

    public Animation createSlideAnimation(boolean isEnterAnim) {
        int animId = isEnterAnim ? getEnterAnimation() : getExitAnimation();
        Animation slideAnimator = (AnimationUtils.loadAnimation(this, animId));
        // Fill-after keeps the footer where the animation leaves it instead of snapping back to
        // its layout position.
        slideAnimator.setFillAfter(true);
        return slideAnimator;
    }

    public void updateFooter(int position) {
        // Update highest slide we've been to
        highestSlide = Math.max(highestSlide, position);

        View footer = findViewById(getFooterId());
        if (footer != null) {
            Animation anim = null;
            // Both checks compare against selectedPosition before it is updated at the end. With 4
            // pages (last index 3): selecting 3 plays the enter animation, then selecting 2 from 3
            // plays the exit animation, then selecting 1 from 2 plays nothing.
            if (isLastPage(position)) {
                anim = createSlideAnimation(true);
            } else if (isMovingBackFromLast(position)) {
                anim = createSlideAnimation(false);
            }
            if (anim != null) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        onSlideAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onSlideAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                footer.startAnimation(anim);
            }
        }
        // Updated even when no footer view is found, so the next call still compares against the
        // page actually shown.
        selectedPosition = position;
    }

    public boolean isMovingBackFromLast(int position) {
        // Only a single step back from the last page counts; a jump from the last page to an
        // earlier one plays no exit animation, and with one page (last index 0, target -1) this
        // never holds.
        return ((selectedPosition == getLastIndex()) && (position == (getLastIndex() - 1)));
    }

    public boolean isLastPage(int position) {
        return (position == getLastIndex());
    }

    /**
     * @return footerId
     */
    public int getFooterId() {
        return R.id.activity_view_pager_footer;
    }

    public int getLastSlideIndex() {
        return getLastIndex();
    }

    /**
     * Whether the tutorial offers a Next button to page on.
     */
    public boolean isNextEnabled() {
        return true;
    }

    /**
     * Whether the tutorial offers a Skip button to leave it early.
     */
    public boolean isSkipEnabled() {
        return true;
    }

    public int getHighestSlide() {
        return highestSlide;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerLayout = li.inflate(getFooterLayout(), null);
        // Same id as getFooterId's default, so updateFooter animates this container unless a
        // subclass overrides getFooterId.
        ViewGroup footerContainer = (ViewGroup) findViewById(R.id.activity_view_pager_footer);

        // Inflated without a parent, so the layout's own root params are dropped; these give full
        // width and wrapped height.
        footerContainer.addView(footerLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each counter falls back to 0 when the saved state or its key is absent.
        if (savedInstanceState != null) {
            // Restore selected position
            if (savedInstanceState.containsKey(SAVED_INSTANCE_PREVIOUS_SELECTED_PAGE_POSITION)) {
                selectedPosition = savedInstanceState.getInt(SAVED_INSTANCE_PREVIOUS_SELECTED_PAGE_POSITION);
            } else {
                selectedPosition = 0;
            }

            // Restore highest slide
            if (savedInstanceState.containsKey(SAVED_INSTANCE_HIGHEST_SLIDE)) {
                highestSlide = savedInstanceState.getInt(SAVED_INSTANCE_HIGHEST_SLIDE);
            } else {
                highestSlide = 0;
            }
        } else {
            selectedPosition = 0;
            highestSlide = 0;
        }

        // Set after the base onCreate, so setPageChangeListener passes it straight to the
        // indicator, which exists by then.
        setPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateFooter(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_INSTANCE_PREVIOUS_SELECTED_PAGE_POSITION, selectedPosition);
        outState.putInt(SAVED_INSTANCE_HIGHEST_SLIDE, highestSlide);
    }

    /**
     * The screen's layout: it holds the pager, its indicator and the footer container.
     */
    public int getLayoutId() {
        return R.layout.activity_tutorial_with_footer;
    }

    /**
     * Routes the base class's layout to getLayoutId, so subclasses change the screen layout by
     * overriding getLayoutId.
     */
    @Override
    public int getLayoutResId() {
        return getLayoutId();
    }

}
