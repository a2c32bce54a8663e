/*
 * Loads brand "about us" content from a web service and shows it as a title, an HTML description
 * with tappable links and an image slider with a circle page indicator. The view is inflated in
 * onCreateView, and loading starts straight away with a loading wheel. When the informations
 * response arrives, the widgets are bound and filled, or a tappable empty message is shown that
 * starts the load again. A second, independent request stores the customer's required info in
 * secure preferences. Those preferences are created lazily from the context captured in onAttach.
 */
package br.com.ralvefen.appricot.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ralvefen.appricot.R;
import br.com.ralvefen.appricot.models.AppConfig;
import br.com.ralvefen.appricot.models.AppConfigImage;
import br.com.ralvefen.appricot.models.UserInfo;
import br.com.ralvefen.appricot.views.adapters.SliderPagerAdapter;
import br.com.ralvefen.common.utils.SecurePreferences;
import br.com.ralvefen.common.webservices.BrandWebService;
import br.com.ralvefen.common.webservices.callbacks.WebServiceResourceCallback;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class AboutUsFragment extends Fragment {
	
	private static final String ARG_POSITION = "position";
	
	private View view;
	private Activity fragmentActivity;
	private Context context;
	private SecurePreferences prefs;
    private TextView title;
    private TextView description;
    private ViewPager imageSlider;
    private SliderPagerAdapter imageSliderAdapter;

    private ProgressBar listEmptyLayoutLoadingWheel;
    private LinearLayout listEmptyLayoutEmptyMessage;
    
	
	/**
	 * Creates a new instance holding the given position as argument
	 * @param position
	 */
	public static AboutUsFragment newInstance(int position) {
    	AboutUsFragment f = new AboutUsFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retrieve the view
        view =  inflater.inflate(R.layout.appricot_fragment_about_us, container, false);
        // The view must be assigned before this call, because the empty-state helpers look up
        // their widgets inside it.
        populateView();
        return view;
    }

    private void populateView(){
		loadContent();
	}

    /**
     * Runs only after a non-null informations response, so title, description, imageSlider and the
     * adapter stay null until then. Each run creates a fresh adapter and attaches it to the pager.
     */
    private void bindView(){
        title = (TextView) view.findViewById(R.id.appricot_fragment_about_us_brand_title);
        description = (TextView) view.findViewById(R.id.appricot_fragment_about_us_brand_description);
        imageSlider = (ViewPager) view.findViewById(R.id.appricot_fragment_about_us_viewpager);
        imageSliderAdapter = new SliderPagerAdapter(getChildFragmentManager());
        imageSlider.setAdapter(imageSliderAdapter);
        // Without a link movement method, links in the HTML description would render but not
        // respond to taps.
        description.setMovementMethod(LinkMovementMethod.getInstance());

        CirclePageIndicator pageIndicator = (CirclePageIndicator) view.findViewById(R.id.appricot_fragment_about_us_viewpager_indicator);
        pageIndicator.setViewPager(imageSlider);
        pageIndicator.setSnap(true);
    }

    /**
     * Each call sends two independent requests, and their callbacks can arrive in either order. A
     * retry from the empty message sends both requests again.
     */
    private void loadContent(){
        emptyListLayoutToLoadingWheel();

        BrandWebService brandWebService = new BrandWebService();
        brandWebService.getRequiredInfo(new WebServiceResourceCallback<UserInfo>() {
            @Override
            public void onComplete(UserInfo object, Exception exception) {
                if(object != null){
                    // A null result or an exception is ignored here, so nothing is stored and
                    // nothing is shown to the user.
                    getSecurePreferences().put("customerRequiredInfo", object.getUserInfo());
                }
            }
        });
        brandWebService.getInformations(new WebServiceResourceCallback<AppConfig>() {
            @Override
            public void onComplete(AppConfig object, Exception exception) {
                // Only this response drives the loading and empty states: content ends the wheel,
                // a null result shows the tappable retry message.
                if(object != null){
                    listEmptyLayoutLoadingWheel.setVisibility(View.GONE);
                    bindView();
                    addContent(object);
                }else{
                    emptyListLayoutToEmptyMessage();
                }
            }

        });
    }

    /**
     * Any exception, such as from a null description or images list, is only printed, which can
     * leave the screen partly filled. An empty image list hides the slider instead of showing
     * blank pages.
     */
    private void addContent(AppConfig appConfig){
        try{
            title.setText(appConfig.getTitle());
            description.setText(Html.fromHtml(appConfig.getDescription()));

            List<AppConfigImage> images = appConfig.getImages();
            if(images.size() > 0){
                imageSliderAdapter.addImages(images);
            }else{
                imageSlider.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
	
	/**
	 * Looks the two widgets up again and sets the retry listener again on every call. Calling it
	 * more than once just replaces the listener.
	 */
	public void emptyListLayoutBind(){
        this.listEmptyLayoutLoadingWheel = (ProgressBar) view.findViewById(R.id.appricot_fragment_about_us_empty_loading);
        this.listEmptyLayoutEmptyMessage = (LinearLayout) view.findViewById(R.id.appricot_fragment_about_us_empty_message);
        try {
            this.listEmptyLayoutEmptyMessage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    loadContent();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing widget makes the visibility change throw, and that exception is swallowed on
     * purpose.
     */
    public void emptyListLayoutToLoadingWheel(){
        emptyListLayoutBind();
        try {
            listEmptyLayoutEmptyMessage.setVisibility(View.GONE);
            listEmptyLayoutLoadingWheel.setVisibility(View.VISIBLE);
        } catch (Exception ignored) { }
    }

    public void emptyListLayoutToEmptyMessage(){
        emptyListLayoutBind();
        try {
            listEmptyLayoutEmptyMessage.setVisibility(View.VISIBLE);
            listEmptyLayoutLoadingWheel.setVisibility(View.GONE);
        } catch (Exception ignored) { }
    }
	
	
	@Override
    public void onAttach(Activity activity)
	{
        super.onAttach(activity);
        this.fragmentActivity = activity;
        // The application context is kept so that preferences can still be created after onDetach
        // clears the activity reference.
        this.context = fragmentActivity.getApplicationContext();
    }
	
	@Override
    public void onDetach()
	{
        super.onDetach();
        this.fragmentActivity = null;
    }

    /**
     * Creates the preferences once and reuses them. It falls back to the activity's application
     * context only when context is null, which needs the fragment to be attached at that moment.
     */
    protected SecurePreferences getSecurePreferences(){
        if(prefs == null){
            if(context == null){
                prefs = new SecurePreferences(fragmentActivity.getApplicationContext());
            }else{
                prefs = new SecurePreferences(context);
            }
        }
        return prefs;
    }
}
