/*
 * Each load sets the default image on the calling thread. For a non-null url it then opens the url
 * on a new thread, decodes it and posts the bitmap to the main looper, where the view is changed.
 */
package com.easy.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows a default image at once, then the image fetched from a URL on a worker thread.
 */
public class ImageLoader {

	private final Context context;

	private final String defaultImageName;

	private ImageLoader(Context context, String defaultImageName) {
		this.context = context;
		this.defaultImageName = defaultImageName;
	}

	public static ImageLoader with(Context context, String defaultImageName) {
		return new ImageLoader(context, defaultImageName);
	}

	public void load(final String url, final ImageView imageView) {
		// getDrawable returns null when the named image isn't shipped, and the view then shows
		// nothing until the fetch succeeds.
		imageView.setImageDrawable(ThemeResources.getDrawable(context, defaultImageName));
		if (url == null) {
			return;
		}
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					// An undecodable stream gives null, which leaves the default image in place.
					if (bitmap != null) {
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (IOException e) {
					Logger.logError("ImageLoader", url + ": " + e);
				}
			}
		}).start();
	}
}
