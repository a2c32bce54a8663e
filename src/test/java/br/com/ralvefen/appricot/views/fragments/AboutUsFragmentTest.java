/*
 * Starts MainActivity in Robolectric and waits on the main looper until the backend's answers
 * reach the "About us" screen, then checks its title, description, slider, loading and error
 * states and the stored required info. The backend address comes from the webservice.url property,
 * which a test may change.
 */
package br.com.ralvefen.appricot.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralvefen.appricot.R;
import br.com.ralvefen.appricot.views.activities.MainActivity;
import br.com.ralvefen.common.utils.MainLooper;
import br.com.ralvefen.common.utils.SecurePreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MainActivity's "About us" screen against the backend stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {

	private MainActivity activity;

	/**
	 * Clears the property so a test that redirected the backend cannot affect the next one.
	 */
	@After
	public void restoreBackend() {
		System.clearProperty("webservice.url");
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private boolean shows(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private TextView title() {
		return (TextView) view(R.id.appricot_fragment_about_us_brand_title);
	}

	@Test
	public void showsTheBrandsContentOnceLoaded() throws Exception {
		start();
		// The title stays empty until the content arrives, so a non-empty title marks the load as
		// done.
		MainLooper.runUntil(() -> title().length() > 0);

		assertEquals("Quem somos", title().getText().toString());
		TextView description = (TextView) view(R.id.appricot_fragment_about_us_brand_description);
		assertTrue(description.getText().toString().contains("Conheça nossas lojas"));
		// The description's HTML keeps exactly one link, and the link movement method makes it
		// tappable.
		assertEquals(1, ((Spanned) description.getText()).getSpans(0, description.length(), URLSpan.class).length);
		assertTrue(description.getMovementMethod() instanceof LinkMovementMethod);
		assertEquals(View.GONE, view(R.id.appricot_fragment_about_us_empty_loading).getVisibility());
		assertEquals(View.GONE, view(R.id.appricot_fragment_about_us_empty_message).getVisibility());

		final ViewPager slider = (ViewPager) view(R.id.appricot_fragment_about_us_viewpager);
		assertTrue(shows(R.id.appricot_fragment_about_us_viewpager));
		assertEquals(2, slider.getAdapter().getCount());
		assertTrue(shows(R.id.appricot_fragment_about_us_viewpager_indicator));
		// Waits for the first page's image download to finish and set a drawable.
		MainLooper.runUntil(() -> slider.getChildCount() > 0
				&& ((ImageView) ((ViewGroup) slider.getChildAt(0)).getChildAt(0)).getDrawable() != null);
	}

	@Test
	public void failureShowsTheRetryMessageAndATapLoadsAgain() throws Exception {
		SecurePreferences prefs = new SecurePreferences(RuntimeEnvironment.getApplication());
		// Stored in advance so the test can check that a failed load leaves the stored value
		// untouched.
		prefs.put("customerRequiredInfo", "{\"email\":true}");
		// The test expects every request to this address to fail.
		System.setProperty("webservice.url", "http://localhost:9/");
		start();
		MainLooper.runUntil(() -> shows(R.id.appricot_fragment_about_us_empty_message));
		assertEquals(View.GONE, view(R.id.appricot_fragment_about_us_empty_loading).getVisibility());
		assertEquals("{\"email\":true}", prefs.getString("customerRequiredInfo"));

		// Restoring the default address before the tap lets the retry succeed.
		System.clearProperty("webservice.url");
		view(R.id.appricot_fragment_about_us_empty_message).performClick();
		// The loading state shows at once on tap, before any answer arrives.
		assertTrue(shows(R.id.appricot_fragment_about_us_empty_loading));
		assertEquals(View.GONE, view(R.id.appricot_fragment_about_us_empty_message).getVisibility());
		MainLooper.runUntil(() -> title().length() > 0);
		assertEquals(View.GONE, view(R.id.appricot_fragment_about_us_empty_loading).getVisibility());
	}

	@Test
	public void storesTheRequiredInfo() throws Exception {
		final SecurePreferences prefs = new SecurePreferences(RuntimeEnvironment.getApplication());
		start();
		// The required info is stored when its answer arrives; the test expects all seven keys,
		// with document required.
		MainLooper.runUntil(() -> prefs.containsKey("customerRequiredInfo"));

		JSONObject requiredInfo = new JSONObject(prefs.getString("customerRequiredInfo"));
		assertEquals(7, requiredInfo.length());
		assertTrue(requiredInfo.getBoolean("document"));
	}
}
