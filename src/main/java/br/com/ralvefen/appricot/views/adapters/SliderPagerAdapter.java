/*
 * Feeds the slider: addImages appends URLs and tells the pager to refresh, getItem builds one
 * fragment per position carrying its URL in the arguments, and each fragment downloads its picture
 * when its view is made.
 */
package br.com.ralvefen.appricot.views.adapters;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.ralvefen.appricot.models.AppConfigImage;
import br.com.ralvefen.common.utils.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the "About us" image slider, one per image.
 */
public class SliderPagerAdapter extends FragmentStatePagerAdapter {

	private List<AppConfigImage> images = new ArrayList<AppConfigImage>();

	public SliderPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addImages(List<AppConfigImage> images) {
		this.images.addAll(images);
		// Without this the pager keeps its old count; calling addImages twice appends the same
		// images again.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		ImageFragment f = new ImageFragment();
		Bundle b = new Bundle();
		// The URL travels in the arguments bundle, which the fragment manager keeps when it
		// recreates the page.
		b.putString(ImageFragment.ARG_URL, images.get(position).getUrl());
		f.setArguments(b);
		return f;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	/**
	 * One page: the image loaded from its URL.
	 */
	public static class ImageFragment extends Fragment {

		private static final String ARG_URL = "url";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Uses the thread pool rather than AsyncTask's default serial executor so pages load
			// side by side; the result is set on the main thread, and a failed load leaves the
			// view without a picture.
			new BitmapLoader() {
				@Override
				protected void onPostExecute(Bitmap bitmap) {
					image.setImageBitmap(bitmap);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getArguments().getString(ARG_URL));

			return image;
		}
	}
}
