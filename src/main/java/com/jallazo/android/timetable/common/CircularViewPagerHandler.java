package com.jallazo.android.timetable.common;

import androidx.viewpager.widget.ViewPager;

/**
 * Makes a pager circular: a swipe on past the last page shows the first, and back past the first
 * shows the last. Such a swipe ends without a page change, going from dragging straight to idle.
 */
public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {

    private final ViewPager viewPager;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private int dragStartPosition;

    public CircularViewPagerHandler(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            dragStartPosition = viewPager.getCurrentItem();
        } else if (state == ViewPager.SCROLL_STATE_IDLE && scrollState == ViewPager.SCROLL_STATE_DRAGGING
                && viewPager.getAdapter() != null && viewPager.getCurrentItem() == dragStartPosition) {
            int lastPosition = viewPager.getAdapter().getCount() - 1;
            if (lastPosition > 0 && dragStartPosition == 0) {
                viewPager.setCurrentItem(lastPosition, false);
            } else if (lastPosition > 0 && dragStartPosition == lastPosition) {
                viewPager.setCurrentItem(0, false);
            }
        }
        scrollState = state;
    }
}
