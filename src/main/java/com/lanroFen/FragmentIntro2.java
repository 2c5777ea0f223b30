/*
 * Second introduction page. It inflates its layout and borrows the host activity's pager and page
 * indicator. Its Next button moves both to index 2, the last page. init runs after inflation
 * because it reads from rootView and from getActivity().
 */
package com.lanroFen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.controls.ButtonPlusSemiBold;
import com.controls.CustomViewPager;
import com.controls.PageIndicator;
import com.syvonex.R;
import com.utils.Utils;

public class FragmentIntro2 extends Fragment {

	View						rootView;
	Button						btnNext;

	private CustomViewPager		viewPager;
	private PageIndicator		pageIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the helper under the name FragmentIntro2 and a fixed number.
		Utils.firebaseInstance(getActivity(), "FragmentIntro2", 39);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_intro_two, container, false);
		init();
		componentEvents();
		return rootView;
	}

	/*
	 * initialize all compoenet and define widgets.
	 */
	private void init() {
		btnNext = (ButtonPlusSemiBold) rootView.findViewById(R.id.btn_next);
		// Looked up in the activity, not rootView, so the host layout must contain these ids or
		// the click will dereference null.
		viewPager = (CustomViewPager) getActivity().findViewById(R.id.pager);
		pageIndicator = (PageIndicator) getActivity().findViewById(R.id.addnew_pageIndicator);
	}

	/*
	 * used for set listners of user interactions.
	 */
	private void componentEvents() {

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setIndex();
			}
		});

	}

	private void setIndex() {
		// Index 2 is the third and final page of the three-page pager.
		viewPager.setCurrentItem(2);
		pageIndicator.setActiveIndex(2);
	}
}
