/*
 * Feeds a two-page ViewPager: getItem builds a fresh fragment for a position, and getPageTitle
 * reads that page's tab label from string resources through the context kept at construction.
 */
package com.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorviVel.menuDialogues.ArchiveFragment;
import com.dorviVel.menuDialogues.InboxFragment;
import com.syvonex.R;

/**
 * The two tabs of the home screen: the inbox (page 0) and the archive (page 1).
 */
public class SectionsPagerAdapterInboxTabHome extends FragmentPagerAdapter {

    private final Context context;

    public SectionsPagerAdapterInboxTabHome(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Only position 0 gives the inbox; every other position, out-of-range ones included, falls
        // through to the archive.
        if (position == 0) {
            return new InboxFragment();
        }
        return new ArchiveFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.tab_inbox : R.string.tab_archive);
    }
}
