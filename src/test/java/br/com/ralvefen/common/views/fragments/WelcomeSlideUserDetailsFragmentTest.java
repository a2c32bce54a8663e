/*
 * Drives the user-details form of WelcomeActivity in Robolectric: start stores preferences before
 * the activity is built, type enters text one character at a time, fill completes the whole form
 * and submit taps the button. Tests then wait on the main looper for toasts, the avatar or the
 * activity finishing, and some point webservice.url elsewhere to make the backend fail.
 */
package br.com.ralvefen.common.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.ralvefen.appricot.R;
import br.com.ralvefen.common.utils.MainLooper;
import br.com.ralvefen.common.utils.SecurePreferences;
import br.com.ralvefen.common.views.activities.WelcomeActivity;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * WelcomeActivity's user-details form against the backend stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeSlideUserDetailsFragmentTest {

	/**
	 * All seven keys required, so every field shows and is checked.
	 */
	private static final String ALL_FIELDS = "{\"first_name\":true,\"last_name\":true,\"email\":true,"
			+ "\"birthday\":true,\"document\":true,\"phone\":true,\"gender\":true}";

	private ActivityController<WelcomeActivity> controller;
	private WelcomeActivity activity;

	@After
	public void restoreBackend() {
		System.clearProperty("webservice.url");
	}

	/** Stores key-value pairs as the app does, then starts the welcome slide. */
	private void start(String... keysAndValues) {
		SecurePreferences prefs = new SecurePreferences(RuntimeEnvironment.getApplication());

		// Arguments come in key-value pairs; an odd count runs past the array's end.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			prefs.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// The fragment reads the stored values as it is created, so they must be written before
		// this line.
		controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		activity = controller.get();
	}

	private EditText field(String name) {
		// Looks the field up by resource name, so "first_name" finds
		// ralvefen_user_details_first_name_edit_text.
		return (EditText) activity.findViewById(activity.getResources().getIdentifier(
				"ralvefen_user_details_" + name + "_edit_text", "id", activity.getPackageName()));
	}

	private Spinner gender() {
		return (Spinner) activity.findViewById(R.id.ralvefen_user_details_gender_edit_text);
	}

	private ImageView avatar() {
		return (ImageView) activity.findViewById(R.id.ralvefen_user_details_avatar);
	}

	private void type(String name, String text) {
		field(name).setText("");

		// One character at a time, as a keyboard would, so the mask's watcher rewrites the text
		// after each one.
		for (char c : text.toCharArray()) {
			field(name).append(String.valueOf(c));
		}
	}

	/**
	 * Gender position 0 is the prompt, 1 Masculino and 2 Feminino, as the first test shows.
	 */
	private void fill(String firstName, String lastName, String email, String birthday, String document,
			String phone, int genderPosition) {
		type("first_name", firstName);
		type("last_name", lastName);
		type("email", email);
		type("birthday", birthday);
		type("document", document);
		type("phone", phone);
		// as a tap does: Robolectric's setSelection(int) calls the listener with no view
		gender().setSelection(genderPosition, false);
		// Runs what the selection left queued on the main looper before the form is submitted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void submit() {
		activity.findViewById(R.id.ralvefen_user_details_submit_button).performClick();
	}

	private void submitAndWaitForToast(String text) throws Exception {
		submit();
		MainLooper.runUntil(() -> ShadowToast.showedToast(text));
	}

	@Test
	public void showsOnlyTheRequiredFieldsFilledFromTheStoredUser() throws Exception {
		// Last name, email and document are absent from the required info, so those fields are
		// hidden; birthday is listed but not mandatory.
		start("customerRequiredInfo", "{\"first_name\":true,\"birthday\":false,\"phone\":true,\"gender\":true}",
				"userFirstName", "Ana", "userLastName", "Souza", "userBirthday", "0004-12-25",
				"userPhone", "(11)5555-1234", "userGender", "female",
				"avatarUrl", "http://localhost:8080/images/avatar.png");

		assertEquals(View.VISIBLE, field("first_name").getVisibility());
		assertEquals(View.GONE, field("last_name").getVisibility());
		assertEquals(View.GONE, field("email").getVisibility());
		assertEquals(View.GONE, field("document").getVisibility());
		assertEquals("Ana", field("first_name").getText().toString());
		// The stored birthday comes back as day and month only.
		assertEquals("25/12", field("birthday").getText().toString());
		assertEquals("(11)5555-1234", field("phone").getText().toString());
		// Retyping goes through the phone mask.
		type("phone", "1144443333");
		assertEquals("(11)4444-3333", field("phone").getText().toString());

		assertEquals(View.VISIBLE, gender().getVisibility());
		assertEquals(3, gender().getCount());
		assertEquals("Escolha uma opção...", gender().getItemAtPosition(0));
		assertEquals("Feminino", gender().getSelectedItem());
		TextView option = (TextView) gender().getAdapter().getDropDownView(1, null, gender());
		assertEquals("Masculino", option.getText().toString());
		// Drop-down options carry their own typeface, checked by family name.
		assertTrue(shadowOf(option.getTypeface()).getFontDescription().getFamilyName().contains("AvenirLTStd-Black"));

		// Waits until the avatar download replaces the default picture.
		MainLooper.runUntil(() -> avatar().getDrawable() instanceof BitmapDrawable);
		assertTrue(shadowOf(avatar().getDrawable()).getCreatedFromResId() != R.drawable.ralvefen_default_profile);
	}

	@Test
	public void formComesUpWhileTheAvatarLoadsThenFallsBackToTheDefaultPicture() throws Exception {
		// Port 0 takes any free port; the server holds the avatar request open until the form is
		// shown or three seconds pass, then answers 404.
		final ServerSocket slowServer = new ServerSocket(0);
		final CountDownLatch formShown = new CountDownLatch(1);
		final AtomicBoolean waitedOut = new AtomicBoolean();
		new Thread(() -> {
			try (Socket request = slowServer.accept()) {
				// True only if three seconds passed before countDown, meaning start blocked on the
				// download.
				waitedOut.set(!formShown.await(3, TimeUnit.SECONDS));
				request.getOutputStream().write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
			} catch (Exception ignored) {
			}
		}).start();

		start("customerRequiredInfo", "{\"email\":true}",
				"avatarUrl", "http://localhost:" + slowServer.getLocalPort() + "/avatar.png");
		formShown.countDown();
		// The flag starts false and is set only after the wait, so this fails only when the form
		// came up too late.
		assertFalse(waitedOut.get());
		MainLooper.runUntil(() -> avatar().getDrawable() != null);
		// The 404 makes the download fail, and the form shows the default picture.
		assertEquals(R.drawable.ralvefen_default_profile, shadowOf(avatar().getDrawable()).getCreatedFromResId());
		slowServer.close();
	}

	@Test
	public void masksBirthdayCpfAndPhoneWhileTyping() {
		start("customerRequiredInfo", ALL_FIELDS);
		// Digits only; the masks add the separators.
		type("birthday", "25121990");
		type("document", "11144477735");
		type("phone", "11987654321");

		assertEquals("25/12/1990", field("birthday").getText().toString());
		assertEquals("111.444.777-35", field("document").getText().toString());
		assertEquals("(11)98765-4321", field("phone").getText().toString());
	}

	@Test
	public void rejectsBadFieldsAndSendsNothing() throws Exception {
		start("customerRequiredInfo", ALL_FIELDS);
		// Every field but the last name holds a value the form rejects, and gender stays on the
		// prompt.
		fill("", "Souza", "ana@exemplo", "251", "11144477736", "119876543", 0);
		submit();

		// The labels of the rejected fields come in form order in one toast.
		assertEquals("Verifique os campos: Nome, E-mail, Nascimento, CPF, Telefone, Gênero",
				ShadowToast.getTextOfLatestToast());
		// The pause and idle give a wrongly sent request time to answer; a second toast or
		// finishing would show it.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void sendsValidDetailsAndFinishes() throws Exception {
		start("customerRequiredInfo", ALL_FIELDS);
		// A four-digit birthday is accepted, and 2 selects Feminino.
		fill("Ana", "Souza", "ana@exemplo.com.br", "2512", "11144477735", "1155551234", 2);
		submit();

		MainLooper.runUntil(() -> activity.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void leavingBeforeTheUpdateIsAnsweredStillFinishes() throws Exception {
		start("customerRequiredInfo", ALL_FIELDS);
		fill("Ana", "Souza", "ana@exemplo.com.br", "2512", "11144477735", "1155551234", 2);
		submit();
		// Destroys the activity while the update is still in flight.
		controller.destroy();

		// The test expects the answer to finish the activity even after destroy.
		MainLooper.runUntil(() -> activity.isFinishing());
	}

	@Test
	public void toastsTheBackendsRefusals() throws Exception {
		start("customerRequiredInfo", ALL_FIELDS);
		fill("Ana", "Souza", "joao@exemplo.com.br", "25121990", "11144477735", "11987654321", 1);
		// The backend refuses this email as already registered.
		submitAndWaitForToast("Este e-mail já foi cadastrado");

		type("email", "ana@exemplo.com.br");
		type("document", "98765432100");
		// 98765432100 is a valid CPF, so this refusal comes from the backend, not the form.
		submitAndWaitForToast("CPF já existente");

		// A path the backend does not serve, read on the next request, yields the generic failure
		// message.
		System.setProperty("webservice.url", "http://localhost:8080/missing/");
		submitAndWaitForToast("Houve algum problema com seu cadastro. Por favor, tente novamente");
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backDropsFocus() {
		start("customerRequiredInfo", ALL_FIELDS);
		// The avatar's grandparent is the form, which holds focus when the slide starts.
		View form = (View) avatar().getParent().getParent();
		assertTrue(form.isFocused());
		assertTrue(form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(form.isFocused());

		EditText email = field("email");
		email.requestFocus();
		// Back is consumed and clears focus from a field, and so does the soft right key below.
		assertTrue(email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(email.hasFocus());

		email.requestFocus();
		assertTrue(email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_RIGHT)));
		assertFalse(email.hasFocus());
	}

	@Test
	public void isValidEmailMatchesWholeAddressesOnly() {
		// Only a bare address passes; null and the name-with-brackets form fail.
		assertTrue(WelcomeSlideUserDetailsFragment.isValidEmail("ana@exemplo.com.br"));
		assertFalse(WelcomeSlideUserDetailsFragment.isValidEmail(null));
		assertFalse(WelcomeSlideUserDetailsFragment.isValidEmail("Ana <ana@exemplo.com.br>"));
	}
}
