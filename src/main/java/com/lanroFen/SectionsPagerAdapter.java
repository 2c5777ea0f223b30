/*
 * Adapter for a fixed three-page pager, creating a new intro fragment per position.
 */
package com.lanroFen;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The three introduction pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 give the first two pages; any other, 2 included, gives the third.
        switch (position) {
            case 0:
                return new FragmentIntro1();
            case 1:
                return new FragmentIntro2();
            default:
                return new FragmentIntro3();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
