/*
 * Shows a user-details form on a welcome slide, built from a JSON object stored in secure
 * preferences under "customerRequiredInfo". When the view is created, each key whose name matches
 * a view id has that view shown, prefilled from stored user values, masked where needed and, if
 * its value is true, hinted with an asterisk. On submit the same keys are walked again to check
 * each field and fill an AppUser. If every check passes, the user is sent through
 * AppUserWebService.updateUser; otherwise a toast lists the failing fields. onCreate and onAttach
 * capture the activity and contexts that the callbacks and getSecurePreferences rely on.
 */
package br.com.ralvefen.common.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralvefen.appricot.R;
import br.com.ralvefen.common.models.AppUser;
import br.com.ralvefen.common.utils.BitmapLoader;
import br.com.ralvefen.common.utils.CheckNationwideNumber;
import br.com.ralvefen.common.utils.Mask;
import br.com.ralvefen.common.utils.SecurePreferences;
import br.com.ralvefen.common.webservices.AppUserWebService;
import br.com.ralvefen.common.webservices.callbacks.WebServiceResourceCallback;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class WelcomeSlideUserDetailsFragment extends Fragment
		implements AdapterView.OnItemSelectedListener {
	
	/**
	 * The fragment argument holding the page position.
	 */
	private static final String ARG_POSITION = "position";

	/**
	 * The fragment's page number, which is set to the argument value for
	 * {@link #ARG_POSITION}.
	 */
	private int position;

	/**
	 * Root of the inflated layout; both the submit handler and the setup loop look up field views
	 * in it by id.
	 */
	private View mView;
	
	private Button mAdvanceButton;

	/**
	 * Application context taken in onCreate, used to turn required-info keys into resource ids.
	 */
	private Context mContext;

	/**
	 * In each mask, '#' stands for one typed character. The mask lengths double as length checks:
	 * the cell mask has 14 characters and the home mask 13.
	 */
	private static final String CELL_PHONE_MASK = "(##)#####-####";
	private static final String HOME_PHONE_MASK = "(##)####-####";
	private static final String DATE_MASK = "##/##/####";
	/**
	 * Masked CPF is 14 characters long, and only input of exactly that length is passed on to the
	 * digit check.
	 */
	private static final String NWN_MASK = "###.###.###-##";
	/**
	 * Both date patterns are also used for their lengths: 10 for a full date and 5 for day and
	 * month only.
	 */
	private static final String DATE_FORMAT_FULL = "dd/MM/yyyy";
	private static final String DATE_FORMAT_NO_YEAR = "dd/MM";

	/**
	 * Created lazily by getSecurePreferences and then reused for every read.
	 */
	private SecurePreferences prefs;
	/**
	 * Application context set in onAttach; the gender adapter and getSecurePreferences use it.
	 */
	private Context context;

	/**
	 * Activity kept from onCreate so that the web service callback still has an activity to finish
	 * and show toasts on.
	 */
	private FragmentActivity mAct;

	/**
	 * Set in onAttach and cleared in onDetach; getSecurePreferences falls back to it only when
	 * context is null.
	 */
	private Activity fragmentActivity;

	/**
	 * Returns a new instance of this fragment for the given position.
	 */
	public static WelcomeSlideUserDetailsFragment newInstance(int position) {
		WelcomeSlideUserDetailsFragment f = new WelcomeSlideUserDetailsFragment();
		Bundle b = new Bundle();
		b.putInt(WelcomeSlideUserDetailsFragment.ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	/**
	 * Empty constructor as per the Fragment documentation
	 */
	public WelcomeSlideUserDetailsFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments, as set by newInstance; a fragment built without them fails here.
		position = getArguments().getInt(ARG_POSITION);

		mContext = getActivity().getApplicationContext();
		mAct = getActivity();
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(
				R.layout.ralvefen_fragment_welcome_slide_user_details,
				container, false);
		

		mAdvanceButton = (Button) mView.findViewById(R.id.ralvefen_user_details_submit_button);
		mAdvanceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUser me = null;

				try {
					me = new AppUser();					
					JSONObject requiredInfo = null;
					Iterator<String> i;
					String k = "";

					// If the stored value is not valid JSON, this constructor throws and only the
					// outer catch logs it, so the user sees no message.
					requiredInfo = new JSONObject(getSecurePreferences().getString("customerRequiredInfo"));
					i = requiredInfo.keys();
					boolean isOk = true;
					// Collects labels of failed fields as a comma-separated list, e.g. a blank
					// first name and a bad e-mail give "Nome, E-mail".
					String fields = "";

					while (i.hasNext()) {
						k = i.next();

						// a failure on one field is logged and the remaining fields are still checked
						try {
							EditText et;
							int id = 0;

							// Each key of the required-info object names a view as
							// ralvefen_user_details_<key>_edit_text. Keys with no such id resolve
							// to 0 and are skipped.
							String resId = "ralvefen_user_details_" + k+ "_edit_text";
							id = mContext.getResources().getIdentifier(resId, "id", mContext.getPackageName());

							if (id == 0) {
								continue;
							}

							View view = mView.findViewById(id);
							String tempDate;

							// The gender id is read from a Spinner. Every other id is cast to
							// EditText and matched by the if chain below; an id that no branch
							// matches is cast and then left alone.
							switch(id) {
								case R.id.ralvefen_user_details_gender_edit_text:
									Spinner genderSpinner = (Spinner) view;
									
									// Position 0 is the placeholder entry, so leaving it selected
									// counts as a missing gender.
									if(genderSpinner.getSelectedItemPosition() == 0) {
										isOk = false;
										
										if (!fields.isEmpty()) {
											fields = fields + ", ";
										}
										
										fields = fields + "Gênero";
									}
									
									if (genderSpinner.getSelectedItem().toString().equals("Feminino")) {
										me.setGender("female");
									}
									else {
										me.setGender("male");
									}
									
									break;
								default:
									et = (EditText)view;
									
									if(id == R.id.ralvefen_user_details_first_name_edit_text) {
										if (et.getText().length() == 0) {
											isOk = false;
											
											if (!fields.isEmpty()) {
												fields = fields + ", ";
											}
											
											fields = fields + "Nome";
										}
										else {
											me.setFirstName(et.getText()
													.toString());
										}
									}
									
									if(id == R.id.ralvefen_user_details_last_name_edit_text) {
										if (et.getText().length() == 0) {
											isOk = false;
											
											if (!fields.isEmpty()) {
												fields = fields + ", ";
											}
											
											fields = fields + "Sobrenome";
										}
										else {
											me.setLastName(et.getText()
													.toString());
										}
									}
									
									if(id == R.id.ralvefen_user_details_email_edit_text) {
										if (et.getText().length() == 0) {
											isOk = false;
											
											if (!fields.isEmpty()) {
												fields = fields + ", ";
											}
											
											fields = fields + "E-mail";
										}
										else if (isValidEmail(et.getText()
												.toString())) {
											me.setEmail(et.getText().toString());
										}
										else {
											isOk = false;
											
											if (!fields.isEmpty()) {
												fields = fields + ", ";
											}
											
											fields = fields + "E-mail";
										}
									}
									
									if(id == R.id.ralvefen_user_details_birthday_edit_text) {
										if (et.getText().length() != 0) {
											tempDate = et.getText().toString();
											
											// A short date gets the placeholder year 0004 so that
											// it can still be parsed. For example "12/05" has the
											// 5-character no-year length, becomes "12/05/", then
											// "12/05/0004". The display code below reverses this.
											if (tempDate.length() < DATE_FORMAT_FULL
													.length()) {
												if (tempDate.length() == DATE_FORMAT_NO_YEAR
														.length()) {
													tempDate = tempDate + "/";
												}

												tempDate = tempDate + "0004";
											}

											try {
												me.setBirthday(new SimpleDateFormat(
														DATE_FORMAT_FULL)
														.parse(tempDate));
											} catch (Exception e) {
												isOk = false;
												
												if (!fields.isEmpty()) {
													fields = fields + ", ";
												}
												
												fields = fields + "Nascimento";
											}
										}
										else {
											isOk = false;
											
											if (!fields.isEmpty()) {
												fields = fields + ", ";
											}
											
											fields = fields + "Nascimento";
										}
									}
									
									if(id == R.id.ralvefen_user_details_document_edit_text) {
										// The length check against the mask comes first, so
										// Mask.unmask and the CPF digit check see only fully typed
										// input.
										if (et.getText().length() != NWN_MASK
												.length()) {
											isOk = false;
											
											if (!fields.isEmpty()) {
												fields = fields + ", ";
											}
											
											fields = fields + "CPF";
										}
										else {
											String val = Mask.unmask(et
													.getText().toString());

											if (!CheckNationwideNumber
													.isValidCPF(val)) {
												isOk = false;
												
												if (!fields.isEmpty()) {
													fields = fields + ", ";
												}
												
												fields = fields + "CPF";
											}
										}
										
										// The typed value, with mask characters, is stored whether
										// or not it passed; isOk alone decides whether it is sent.
										me.setNationwideNumber(et.getText().toString());
									}
									
									if(id == R.id.ralvefen_user_details_phone_edit_text) {
										// Anything shorter than the 13-character home mask fails.
										// The continue skips setPhone for that key, and the loop
										// goes on with the next one.
										if(et.getText().length() < HOME_PHONE_MASK.length()) {
											isOk = false;
											
											if (!fields.isEmpty()) {
												fields = fields + ", ";
											}
											
											fields = fields + "Telefone";
											
											continue;
										}
										
										me.setPhone(et.getText().toString());
									}
							}
						} catch (Exception e) {
							// The exception text is used as the log tag, so the loop goes on with
							// the next field.
							Log.e(e.toString(), "Error");
						}
					}

					if (isOk) {
						AppUserWebService appUserWebService = new AppUserWebService();
						
						appUserWebService.updateUser(me,
							new WebServiceResourceCallback<AppUser>() {
								@Override
								public void onComplete(AppUser resource, Exception exception) {
									// The answer may come after the fragment has left its
									// activity, so the activity kept in onCreate is used.
									if (exception == null) {
										// A successful update ends the hosting activity with
										// RESULT_CANCELED as its result code.
										mAct.setResult(Activity.RESULT_CANCELED);
										mAct.finish();
									}
									else {
										try {
											VolleyError e = (VolleyError) exception;
											
											// A 409 body names the conflicting field. "email" gets
											// the e-mail message and any other field gets the CPF
											// message. An exception that is not a VolleyError, has
											// no network response or an unreadable 409 body gets
											// the general message in the catch below.
											if (e.networkResponse.statusCode == 409) {
												JSONObject myJson = new JSONObject(new String(e.networkResponse.data));
												
												if (myJson.getString("field").equals("email")) {
													Toast.makeText(mAct,
														"Este e-mail já foi cadastrado",
														Toast.LENGTH_LONG).show();
												}
												else {
													Toast.makeText(mAct,
														"CPF já existente",
														Toast.LENGTH_LONG).show();
												}
											}
											else {
												Toast.makeText(mAct,
													"Houve algum problema com seu cadastro. Por favor, tente novamente",
													Toast.LENGTH_LONG).show();
											}
										}
										catch (Exception ex) {
											Toast.makeText(mAct,
												"Houve algum problema com seu cadastro. Por favor, tente novamente",
												Toast.LENGTH_LONG).show();
										}
									}	
								}									
							}							
						);
					}
					else {
						// Reached when any field failed; no request is sent and the toast names
						// every failing field.
						Toast.makeText(getActivity(),
								"Verifique os campos: " + fields,
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Log.e(e.toString(), "Error");
				}
			}
			
		});
		
		final ImageView avatar = (ImageView) mView.findViewById(R.id.ralvefen_user_details_avatar);
		
		// With no stored avatar URL, or if starting the loader throws, the default profile image
		// is shown.
		if (getSecurePreferences().containsKey("avatarUrl")) {
			try {
				BitmapLoader loader = new BitmapLoader() {
					@Override
					protected void onPostExecute(Bitmap bmp) {
						// Runs on the UI thread once loading ends; a null bitmap falls back to the
						// default image.
						if (bmp == null) {
							avatar.setImageResource(R.drawable.ralvefen_default_profile);
						}
						else {
							avatar.setImageBitmap(bmp);
						}
					}
				};
				
				// From Honeycomb on, the loader runs on the shared thread pool rather than the
				// serial AsyncTask executor. The view is returned at once and the bitmap is set
				// when it arrives.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getSecurePreferences().getString("avatarUrl"));
				}
				else {
					loader.execute(getSecurePreferences().getString("avatarUrl"));
				}
			}
			catch (Exception e) {
				avatar.setImageResource(R.drawable.ralvefen_default_profile);
			}
		}
		else {
			avatar.setImageResource(R.drawable.ralvefen_default_profile);
		}
		
		try {
			// Second pass over the same keys, this time to set up the form. Its key-to-id rule
			// matches the submit handler's, so both handle the same views.
			JSONObject requiredInfo = new JSONObject(getSecurePreferences().getString("customerRequiredInfo"));
			Iterator<String> i = requiredInfo.keys();
			
			while (i.hasNext()) {
				String k = i.next();
                
				try {
					EditText et;
					int id = 0;
					
					// Reading a value that is not a boolean throws before the view is made
					// visible, so the per-key catch skips that field.
					boolean mandatory = requiredInfo.getBoolean(k);
					String resId = "ralvefen_user_details_" + k+ "_edit_text";
					id = mContext.getResources().getIdentifier(resId, "id", mContext.getPackageName());
					
					if (id != 0) {
						View v = mView.findViewById(id);
						// Fields start out in their layout state and only those named in the
						// required-info object are shown.
						v.setVisibility(View.VISIBLE);
						
						v.setOnKeyListener(new View.OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event) {
								boolean keyEventHandled = true;
		
								// A soft-right key press or any back key event only clears focus
								// and is consumed; every other key is passed on.
								if( event.getAction() == KeyEvent.ACTION_DOWN
							               && event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT ) {
							           v.clearFocus();
								}
								else if( keyCode == KeyEvent.KEYCODE_BACK ) {
									v.clearFocus();
								}
								else {
									keyEventHandled = false;
								}
								
								return keyEventHandled;
							}			
						});
						
						// The event is handed to the view's own handler first, then focus is
						// requested and the event is consumed, so the field takes focus on every
						// touch.
						v.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								v.onTouchEvent(event);
								v.requestFocus();
								return true;
							}	
						});
						
						
						switch(id) {
							case R.id.ralvefen_user_details_gender_edit_text:
								Spinner genderSpinner = (Spinner) v;
								List<String> genderList = new ArrayList<String>();
								genderList.add("Escolha uma opção...");
								genderList.add("Masculino");
								genderList.add("Feminino");
								
								// The adapter uses the context from onAttach, which is already set
								// by the time onCreateView runs.
								ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(context, 
										android.R.layout.simple_spinner_item, genderList) {
									
									@Override
									public boolean isEnabled(int position) {
										return position != 0;
									}
									
									@Override
									public boolean areAllItemsEnabled() {
									    return false;
									}
									
									@Override
									public View getDropDownView(int position, View convertView, ViewGroup parent) {
										View itemView = super.getDropDownView(position, convertView, parent);
										TextView itemTextView = (TextView) itemView;
										
										Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Black.ttf");
										itemTextView.setTypeface(tf);
										
										// Enabled rows use the light text colour and the disabled
										// placeholder the extra-light one, so the hint looks
										// greyed out.
										if (isEnabled(position)) {
											itemTextView.setTextColor(context.getResources().getColor(R.color.ralvefen_light_text));
										}
										else {
											itemTextView.setTextColor(context.getResources().getColor(R.color.ralvefen_extra_light_text));
										}
										
										return itemView;
									}
									
								};
								
								genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								genderSpinner.setAdapter(genderAdapter);
								genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    
									@Override
									public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
										((TextView) view).setTextColor(context.getResources().getColor(R.color.ralvefen_light_text));
										Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Black.ttf");
										((TextView) view).setTypeface(tf);
									}
		
									@Override
									public void onNothingSelected(AdapterView<?> parent) {
									}	
									
								});
								
								// A stored "female" selects Feminino and any other non-empty value
								// selects Masculino; the loop finds that label's index in
								// genderList.
								if (!getSecurePreferences().getString("userGender").isEmpty()) {
									String selectedGender = getSecurePreferences().getString("userGender");
									
									if (selectedGender.equals("female")) {
										selectedGender = "Feminino";
									}
									else {
										selectedGender = "Masculino";
									}
		
									for(int gInd=0; gInd<genderList.size(); ++gInd) {
										if(selectedGender.equalsIgnoreCase(genderList.get(gInd))) {
										   genderSpinner.setSelection(gInd);
										}
									}
								}
								
								break;
							default:
								et = (EditText) v;
								
								if (mandatory) {
									// Mandatory fields get "* " before their existing hint.
									et.setHint("* " + et.getHint());
								}
								
								if(id == R.id.ralvefen_user_details_first_name_edit_text) {
									if (!getSecurePreferences().getString("userFirstName").isEmpty()) {
										et.setText(getSecurePreferences().getString("userFirstName"));
									}
								}
								
								if(id == R.id.ralvefen_user_details_last_name_edit_text) {
									if (!getSecurePreferences().getString("userLastName").isEmpty()) {
										et.setText(getSecurePreferences().getString("userLastName"));
									}
								}
								
								if(id == R.id.ralvefen_user_details_email_edit_text) {
									if (!getSecurePreferences().getString("userEmail").isEmpty()) {
										et.setText(getSecurePreferences().getString("userEmail"));
									}
								}
								
								if(id == R.id.ralvefen_user_details_birthday_edit_text) {
									if (!getSecurePreferences().getString("userBirthday").isEmpty()) {		
										// Stored birthdays use the yyyy-MM-dd format. One stored
										// as "0004-05-12" formats as "12/05/0004", ends with
										// "0004" and is shown as "12/05", matching the year the
										// submit handler adds to short dates.
										Date tDate = new SimpleDateFormat("yyyy-MM-dd").parse(getSecurePreferences().getString("userBirthday"));
										String tString = new SimpleDateFormat(DATE_FORMAT_FULL).format(tDate);								
										
										if (tString.endsWith("0004")) {
											tString = new SimpleDateFormat(DATE_FORMAT_NO_YEAR).format(tDate);
										}
										
										et.setText(tString);
									}
									
									// The mask watcher is added after the prefill, so the
									// prefilled text is set before the watcher is attached.
									TextWatcher dateMask = Mask.insert(DATE_MASK, et);
									et.addTextChangedListener(dateMask);
								}
								
								if(id == R.id.ralvefen_user_details_document_edit_text) {
									if (!getSecurePreferences().getString("userDocument").isEmpty()) {
										et.setText(getSecurePreferences().getString("userDocument"));
									}
									
									TextWatcher documentMask = Mask.insert(NWN_MASK, et);
									et.addTextChangedListener(documentMask);
								}
								
								if(id == R.id.ralvefen_user_details_phone_edit_text) {
									// With no stored phone the cell mask is used. A stored phone
									// of exactly 14 characters keeps the cell mask, and any other
									// length switches to the home mask.
									String phoneMaskString = CELL_PHONE_MASK;
									
									if (!getSecurePreferences().getString("userPhone").isEmpty()) {
										et.setText(getSecurePreferences().getString("userPhone"));
										
										if (getSecurePreferences().getString("userPhone").length() == CELL_PHONE_MASK.length()) {
											phoneMaskString = CELL_PHONE_MASK;
										}
										else {
											phoneMaskString = HOME_PHONE_MASK;
										}
									}
									
									TextWatcher phoneMask = Mask.insert(phoneMaskString, et);
									et.addTextChangedListener(phoneMask);
								}
								
								break;		
						}
					}
					
					
					// Runs once for each processed key; it lets the window resize when the
					// keyboard opens so that fields stay reachable.
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// The root view takes focus so that its key listener gets a back press even when no
			// field is focused.
			mView.setFocusableInTouchMode(true);
			mView.requestFocus();
			
			mView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean keyEventHandled = false;

					// Back clears focus inside the form and is consumed; other keys are not
					// handled.
					if( keyCode == KeyEvent.KEYCODE_BACK ) {
						mView.clearFocus();
						keyEventHandled = true;
					}
					
					return keyEventHandled;
			    }
			});
		}
		catch (Exception e) {
			
		}
		
		
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragmentActivity = activity;
		// Stores the application context, not the activity, so the context outlives this attach.
		context = fragmentActivity.getApplicationContext();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		fragmentActivity = null;
	}

	/**
	 * Needs onAttach to have run: context is checked first and fragmentActivity is used only when
	 * context is null. After the first call the same instance is returned.
	 */
	protected SecurePreferences getSecurePreferences() {
		if (prefs == null) {
			if (context == null) {
				prefs = new SecurePreferences(
						fragmentActivity.getApplicationContext());
			} else {
				prefs = new SecurePreferences(context);
			}
		}

		return prefs;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// A selection moves focus to the adapter view.
		parent.requestFocus();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
	}

	/**
	 * A null target is rejected. Otherwise the whole text must match the platform's e-mail address
	 * pattern, not just part of it.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

}
