/*
 * Last introduction page. Its Create Account button stores false under the key ForFirstTime
 * through StoreSharePreference. It then opens WelcomeActivity with a slide-left transition and
 * finishes the host activity, so pressing back from the welcome screen does not return to the
 * intro.
 */
package com.lanroFen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.controls.ButtonPlusSemiBold;
import com.syvonex.R;
import com.ui.account.WelcomeActivity;
import com.utils.StoreSharePreference;
import com.utils.Utils;

public class FragmentIntro3 extends Fragment {

	View		rootView;
	Button		btnCreateAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the helper under the name FragmentIntro3 and a fixed number.
		Utils.firebaseInstance(getActivity(), "FragmentIntro3", 40);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_intro_three, container, false);
		init();
		componentEvents();
		return rootView;
	}

	/*
	 * initialize all compoenet and define widgets.
	 */
	private void init() {

		btnCreateAccount = (ButtonPlusSemiBold) rootView.findViewById(R.id.btn_createAccount);

	}

	/*
	 * used for set listners of user interactions.
	 */
	private void componentEvents() {

		btnCreateAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The flag is written before the activity is finished, so it is stored no matter
				// what happens to this fragment afterwards.
				StoreSharePreference.SSP().putBoolean("ForFirstTime", false);

				startActivity(new Intent(getActivity(), WelcomeActivity.class));
				// overridePendingTransition must follow startActivity directly to apply to it;
				// finish then removes the intro from the back stack.
				getActivity().overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_left);
				getActivity().finish();

			}
		});

	}

}
