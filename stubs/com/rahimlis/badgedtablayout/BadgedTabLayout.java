/*
 * Stand-in for the BadgedTabLayout library (com.rahimlis.badgedtablayout), written from this app's
 * callers (HomeTabLayout, InboxFragment, ArchiveFragment): a Material TabLayout whose tabs carry a
 * count badge. setBadgeText(index, text) shows the count on that tab (Material's BadgeDrawable),
 * null or "" removes it. A badge set before the tab exists (tabs come from setupWithViewPager, which
 * the app posts) is kept and shown when the tab is added.
 */
package com.rahimlis.badgedtablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;

public class BadgedTabLayout extends TabLayout {

    private final SparseArray<String> badges = new SparseArray<>();

    public BadgedTabLayout(Context context) {
        super(context);
    }

    public BadgedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBadgeText(int index, String text) {
        badges.put(index, text);
        showBadge(index);
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        for (int i = 0; i < getTabCount(); i++) showBadge(i);
    }

    private void showBadge(int index) {
        Tab tab = getTabAt(index);
        if (tab == null) return;
        String text = badges.get(index);
        if (text == null || text.trim().isEmpty()) {
            tab.removeBadge();
            return;
        }
        BadgeDrawable badge = tab.getOrCreateBadge();
        try {
            badge.setNumber(Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            badge.clearNumber(); // not a count: a plain dot
        }
        badge.setVisible(true);
    }
}
