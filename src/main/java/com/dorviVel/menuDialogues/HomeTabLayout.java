/*
 * Hosts a two-page pager, with an inbox page at index 0 and an archive page otherwise, and ties it
 * to the host activity's badged tab strip and title-bar search controls. onCreateView picks a
 * layout by screen width, then init looks up views, componentEvents wires the search action, and
 * setupViewPager attaches the adapter and listeners. The host must be MainActivity, and init has
 * to run first because the later steps use the fields it fills. When search returns with the
 * update flag set, the visible page is told to refresh its list.
 */
package com.dorviVel.menuDialogues;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.adapter.SectionsPagerAdapterInboxTabHome;
import com.commons.ApplicationData;
import com.controls.CustomViewPager;
import com.controls.TextViewPlusBold;
import com.google.android.material.tabs.TabLayout;
import com.syvonex.R;
import com.rahimlis.badgedtablayout.BadgedTabLayout;
import com.ui.MainActivity;
import com.ui.SearchActivity;
import com.utils.Utils;

public class HomeTabLayout extends Fragment {

    SectionsPagerAdapterInboxTabHome sectionsPagerAdapter;
    public CustomViewPager viewPager;
    TextView  tv_SearchBtn;
    EditText et_Search;
    TextViewPlusBold mtitleText;
    View rootView;
    /**
     * Sent with the search launch and checked again in onActivityResult, so the result is matched
     * to this fragment's request.
     */
    final int REQUEST_CODE_SEARCH = 100;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The width is the full display width in pixels, so 1080 picks the larger-text layout
        // while exactly 1000 falls through to the default one.
        if (getScreenWidth() >1000) {
            rootView = inflater.inflate(R.layout.activity_home_tab_layout_textsize4, null);
        }
        else
        {
            rootView = inflater.inflate(R.layout.activity_home_tab_layout, null);
        }
        // The order matters: componentEvents and setupViewPager read tabLayout, viewPager and the
        // title views that init assigns.
        init();
        componentEvents();
        setupViewPager();
        return rootView;
    }

    /**
     * The tab layout and pager come from this fragment's view. The action, search field and title
     * are looked up in the activity's view tree, so that layout must contain those ids.
     */
    private void init()
    {
        ((MainActivity) getContext()).tabLayout = (BadgedTabLayout) rootView.findViewById(R.id.tabsSurvey);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.viewpagerSurvey);
        // This TextView is also cleared in onPageSelected.
        tv_SearchBtn = (TextView) getActivity().findViewById(R.id.action);
        et_Search = (EditText) getActivity().findViewById(R.id.et_Search);
        et_Search.setVisibility(View.GONE);
        mtitleText = (TextViewPlusBold) getActivity().findViewById(R.id.titlebar_title_textview);
        mtitleText.setVisibility(View.VISIBLE);
    }
    private void componentEvents()
    {
        ((MainActivity) getContext()).action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent i = new Intent(getActivity(), SearchActivity.class);
                // Started from the fragment rather than the activity, so the result arrives in
                // this fragment's onActivityResult.
                startActivityForResult(i, REQUEST_CODE_SEARCH);

                // Page 0 is cast to InboxFragment and any other index to ArchiveFragment, so the
                // adapter's page order must match this.
                if (viewPager.getCurrentItem() == 0) {
                    ((InboxFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).closeSwipeLayout();
                }
                else {
                    ((ArchiveFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).closeSwipeLayout();
                }

            }
        });
    }

    /**
     * Linking the tabs to the pager is posted to the tab layout's queue, so it runs after the
     * current layout work and not inside this call.
     */
    private void setupViewPager() {
        // SectionsPagerAdapter for providing the pages for the ViewPager
        sectionsPagerAdapter = new SectionsPagerAdapterInboxTabHome(getActivity(), getChildFragmentManager());

        // Setting the viewPager's SectionsPagerAdapter
        viewPager.setAdapter(sectionsPagerAdapter);

        // Posting a Runnable that will add the tab configuration to the queue of jobs that the TabLayout will have to do.
        ((MainActivity) getContext()).tabLayout.post(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) getContext()).tabLayout.setupWithViewPager(viewPager);
            }
        });

        // With only two pages, a limit of one keeps the neighbouring page alive while the other is
        // shown.
        viewPager.setOffscreenPageLimit(1);

        ((MainActivity) getContext()).tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The badge follows the pager's current item, not the tab argument. For example,
                // inbxCnt of 3 shows "3" on tab 0, and a count of 0 or less clears it with null.
                if (viewPager.getCurrentItem() == 0) {
                    if (ApplicationData.inbxCnt > 0)
                        ((MainActivity) getContext()).tabLayout.setBadgeText(0, String.valueOf(ApplicationData.inbxCnt));
                    else
                        ((MainActivity) getContext()).tabLayout.setBadgeText(0, null);
                } else {
                    if (ApplicationData.archiveCnt > 0)
                        ((MainActivity) getContext()).tabLayout.setBadgeText(1, String.valueOf(ApplicationData.archiveCnt));
                    else
                        ((MainActivity) getContext()).tabLayout.setBadgeText(1, null);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Closes any open swipe row on the page that is being left, using the same
                // index-to-type rule as the search click.
                int position = tab.getPosition();
                if (position == 0) {
                    ((InboxFragment) viewPager.getAdapter().instantiateItem(viewPager, position)).closeSwipeLayout();
                } else {
                    ((ArchiveFragment) viewPager.getAdapter().instantiateItem(viewPager, position)).closeSwipeLayout();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Changing page resets the search UI: the keyboard is hidden, the title comes
                // back, the search field is hidden and the action text is cleared.
                Utils.hideKeyboardActivity(getActivity());
                mtitleText.setVisibility(View.VISIBLE);
                et_Search.setVisibility(View.GONE);
                tv_SearchBtn.setText("");
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Reads the system display metrics, so it works without a fragment context and is usable
     * before views exist.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refresh happens only for the search request code with a non-null result whose
        // "updateInbox" extra is true. A missing extra defaults to false.
        if (requestCode == REQUEST_CODE_SEARCH && data != null && data.hasExtra("updateInbox") && data.getBooleanExtra("updateInbox", false)) {
            if (viewPager.getCurrentItem() == 0) {
                ((InboxFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).onRefreshInboxList();
            }
            else {
                ((ArchiveFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).onRefreshInboxList();
            }
        }
    }
}
