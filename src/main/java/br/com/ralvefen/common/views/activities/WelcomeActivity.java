/*
 * Shows the user-details fragment filling the whole content area.
 */
package br.com.ralvefen.common.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import br.com.ralvefen.common.views.fragments.WelcomeSlideUserDetailsFragment;

/**
 * The welcome slide where the user fills in the details the brand requires; it finishes once they
 * are sent.
 */
public class WelcomeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Skipped on recreation, when the fragment manager brings the fragment back itself; adding
		// it again would show two forms.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, WelcomeSlideUserDetailsFragment.newInstance(0)).commit();
		}
	}
}
