/*
 * Draws a full-width track, then a fill rectangle whose width is the clamped percent of the view's
 * width; setProgress stores the value and invalidates the view so that it is redrawn.
 */
package com.easy.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.easy.activity.DownloadBar;

/**
 * A flat bar that fills 0 to 100 percent of its width in the colour's shade over a light track.
 */
public class CustomProgressBar extends View {

	private final Paint trackPaint = new Paint();

	private final Paint fillPaint = new Paint();

	private float progress;

	public CustomProgressBar(Context context, DownloadBar.ButtonColor color) {
		super(context);
		trackPaint.setColor(Color.rgb(224, 224, 224));
		// Any other colour falls to the default fill.
		switch (color) {
		case BROWN:
			fillPaint.setColor(Color.rgb(141, 90, 50));
			break;
		case PINK:
			fillPaint.setColor(Color.rgb(232, 84, 150));
			break;
		case ORANGE:
			fillPaint.setColor(Color.rgb(242, 140, 40));
			break;
		default:
			fillPaint.setColor(Color.rgb(40, 120, 230));
			break;
		}
	}

	public void setProgress(float progress) {
		// Clamped to 0..100: 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
		// A 300-pixel-wide bar at 40 fills 300 * 40 / 100 = 120 pixels.
		canvas.drawRect(0, 0, getWidth() * progress / 100, getHeight(), fillPaint);
	}
}
