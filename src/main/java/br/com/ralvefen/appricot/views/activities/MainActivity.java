/*
 * Starts with the "About us" fragment filling the whole content area.
 */
package br.com.ralvefen.appricot.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import br.com.ralvefen.appricot.views.fragments.AboutUsFragment;

/**
 * The launcher: the brand's "About us" screen.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, AboutUsFragment.newInstance(0)).commit();
		}
	}
}
