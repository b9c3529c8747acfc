/*
 * Backs the gallery with the url array: each position is one url, its id is the position, and its
 * view is an image loaded from that url.
 */
package com.easy.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The detail screen's gallery: one image a screenshot URL.
 */
public class ScreenshotAdapter extends BaseAdapter {

	private final Context context;

	private final String[] urls;

	public ScreenshotAdapter(Context context, String[] urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new view and starts a new load thread for
		// its url.
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The size is 120 by 200 dp, converted to pixels for the screen's density.
		imageView.setLayoutParams(new Gallery.LayoutParams(DisplayUtils.dpToPx(context, 120), DisplayUtils.dpToPx(context, 200)));
		ImageLoader.with(context, "dianjin_default_img.png").load(urls[position], imageView);
		return imageView;
	}
}
