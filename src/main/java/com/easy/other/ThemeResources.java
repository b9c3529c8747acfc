/*
 * Turns PNG files at the class path root into drawables, pairs two of them into a pressed and
 * normal background, and names each style's theme images.
 */
package com.easy.other;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.easy.DianJinPlatform;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The SDK's images, PNG files shipped at the root of its class path, and each style's theme.
 */
public class ThemeResources {

	/**
	 * Returns null when no image of that name is shipped.
	 */
	public static Drawable getDrawable(Context context, String name) {
		// The leading slash looks the name up at the class path root, not beside this package.
		try (InputStream in = ThemeResources.class.getResourceAsStream("/" + name)) {
			// A resource that exists but doesn't decode gives a BitmapDrawable with no bitmap, not
			// null.
			return in == null ? null : new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			Logger.logError("ThemeResources", name + ": " + e);
			return null;
		}
	}

	public static ButtonTheme getTheme(DianJinPlatform.OfferWallStyle style) {
		// Locale.ROOT keeps the lower-casing independent of the device language, so a constant
		// named X always gives dianjin_titlebar_x.png.
		return new ButtonTheme("dianjin_titlebar_" + style.name().toLowerCase(Locale.ROOT) + ".png", "dianjin_button_normal.png", "dianjin_button_pressed.png",
				"dianjin_button_selected.png", "dianjin_button_selected_pressed.png");
	}

	public static StateListDrawable getStateDrawable(Context context, String normal, String pressed) {
		StateListDrawable drawable = new StateListDrawable();
		// Pressed is added first because the empty state set matches every state and the first
		// match wins.
		drawable.addState(new int[] { android.R.attr.state_pressed }, getDrawable(context, pressed));
		drawable.addState(new int[0], getDrawable(context, normal));
		return drawable;
	}

	public static void applyStateDrawable(Context context, View view, String normal, String pressed) {
		view.setBackgroundDrawable(getStateDrawable(context, normal, pressed));
	}
}
