/*
 * Hosts a three-page introduction: a CustomViewPager fed by SectionsPagerAdapter, plus a three-dot
 * PageIndicator. Page changes come from the fragments' Next buttons, from onPageSelected and from
 * the fling detector. Each path sets the indicator and the pager to the same index so the two stay
 * in step. Back moves one page left, and on the first page it closes the activity with a
 * slide-right transition. init must run before setupViewPager, which uses the views init finds.
 */
package com.lanroFen;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.controls.CustomViewPager;
import com.controls.PageIndicator;
import com.syvonex.R;
import com.utils.ActionBarBaseActivity;
import com.utils.Utils;

/**
 * Activity use for contain the introduction page in which user get some idea about the app features
 */
public class IntroductionPageActivity extends ActionBarBaseActivity implements ViewPager.OnPageChangeListener
{

    private RelativeLayout rlRootLayout;
    private CustomViewPager viewPager;
    private PageIndicator pageIndicator;
    private SectionsPagerAdapter sectionPagerAdapter;
    /**
     * Built in setupViewPager with PageSwipeDetector as its listener, then handed to the pager.
     */
    private GestureDetector gestureDetector;

    /*
     * Gesture detection
     */
    private final int SWIPE_MIN_DISTANCE = 50;
    /**
     * A fling counts as a page swipe only if it travels more than SWIPE_MIN_DISTANCE pixels
     * horizontally and moves faster than this many pixels per second.
     */
    private final int SWIPE_THRESHOLD_VELOCITY = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walkthroughpage);

        Utils.firebaseInstance(this, "IntroductionPageActivity", 8);
        init();
        setupViewPager();
    }

    /**
     * used for initilized the compoenet and all the fetaures of component.
     */
    private void init()
    {

        rlRootLayout = (RelativeLayout) this.findViewById(R.id.rl_rootLayout);
        viewPager = (CustomViewPager) this.findViewById(R.id.pager);
        pageIndicator = (PageIndicator) this.findViewById(R.id.addnew_pageIndicator);
        // Three dots, matching the indices 0 to 2 used throughout this class.
        pageIndicator.setNumPages(3);
    }

    private void setupViewPager()
    {
        sectionPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(sectionPagerAdapter);
        // Makes this activity's onPageSelected run whenever the pager settles on a page.
        viewPager.setOnPageChangeListener(this);

        // Swipes are also handled by PageSwipeDetector, which keeps the indicator in step with the
        // pager.
        gestureDetector = new GestureDetector(this, new PageSwipeDetector());
        viewPager.setGestureDetector(gestureDetector);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int index)
    {

        Log.e("", "onPageSelected ------------------------" + index + viewPager.getCurrentItem());

        // Acts only when the reported index equals the pager's current item. Any index other than
        // 0 or 1 falls to the last branch and is treated as page 2.
        if (index == viewPager.getCurrentItem())
        {

            if (index == 0)
            {
                pageIndicator.setActiveIndex(0);
                viewPager.setCurrentItem(0);
            }
            else if (index == 1)
            {
                pageIndicator.setActiveIndex(1);
                viewPager.setCurrentItem(1);
            }
            else
            {

                pageIndicator.setActiveIndex(2);
                viewPager.setCurrentItem(2);

            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onBackPressed()
    {

        // Example: on page 2, back goes to page 1. On page 0, or any index outside 1 and 2, the
        // activity finishes.
        int index = viewPager.getCurrentItem();
        if (index == 1 || index == 2)
        {
            viewPager.setCurrentItem(index - 1);

        }
        else
        {
            finish();
            // This slide direction is the reverse of the one used when leaving the intro forward.
            overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_right);

        }
    }

    /*
     * Detect gesture of introduction pages
     */
    public class PageSwipeDetector extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Claims the gesture at touch-down so the detector goes on to report the later fling.
            return true;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Any exception thrown while reading the events is printed, and the method falls
            // through to return false.
            try
            {
                // right to left swipe .
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                {

                    int index = viewPager.getCurrentItem();
                    switch (index)
                    {
                        case 0:
                            pageIndicator.setActiveIndex(1);
                            viewPager.setCurrentItem(1);
                            break;
                        case 1:
                            pageIndicator.setActiveIndex(2);
                            viewPager.setCurrentItem(2);
                            break;

                    }
                    // Returns false even after a page change, so the fling is not reported as
                    // consumed.
                    return false;
                }
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                {

                    int index = viewPager.getCurrentItem();
                    switch (index)
                    {
                        case 1:
                            pageIndicator.setActiveIndex(0);
                            viewPager.setCurrentItem(0);
                            break;
                        case 2:
                            pageIndicator.setActiveIndex(1);
                            viewPager.setCurrentItem(1);
                            break;
                    }
                    return false;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Taps are never consumed here and are left to other handlers.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e){
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e){
            return false;
        }
    }
}
