/*
 * Wraps a single DownloadBar, created with no button colour, and passes each bean to it to show
 * that app's download state.
 */
package com.easy.activity;

import android.content.Context;
import android.widget.LinearLayout;

import com.easy.other.AppDetail;

/**
 * A banner that shows an app's download state on a DownloadBar.
 */
public class BannerView extends LinearLayout {

	private final DownloadBar downloadBar;

	public BannerView(Context context) {
		super(context);
		downloadBar = new DownloadBar(context, null);
		addView(downloadBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setupDownloadInfo(AppDetail bean) {
		downloadBar.setDownloadStatus(bean);
	}
}
