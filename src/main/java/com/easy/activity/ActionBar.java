/*
 * Pairs a DownloadBar with one button whose label and click action are both chosen from the bound
 * app's install state. bindDownloadBean must run before the first click, and again after each
 * state change to refresh the label. onClick only sends commands; the view changes when the bean
 * is bound again.
 */
package com.easy.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.easy.other.ApkInstaller;
import com.easy.other.AppDetail;
import com.easy.other.DisplayUtils;
import com.easy.other.DownloadHelper;

/**
 * An app's download bar and the one button whose word and action follow the app's state.
 */
public class ActionBar extends LinearLayout implements View.OnClickListener {

	/**
	 * Public so DetailView and DownloadListAdapter can register the bar itself with the
	 * DownloadReceiver.
	 */
	public DownloadBar downloadBar;

	private final Button button;

	/**
	 * Null until bindDownloadBean, so a click before binding fails on bean.getDownloadUrl().
	 */
	private AppDetail bean;

	public ActionBar(Context context, DownloadBar.ButtonColor color) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		downloadBar = new DownloadBar(context, color);
		addView(downloadBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		button = new Button(context);
		button.setOnClickListener(this);
		// Takes a fixed 80dp; the bar's weight of 1 with zero width gives it the rest of the row.
		addView(button, new LayoutParams(DisplayUtils.dpToPx(context, 80), LayoutParams.WRAP_CONTENT));
	}

	public void bindDownloadBean(AppDetail bean) {
		this.bean = bean;
		downloadBar.setDownloadStatus(bean);
		// Re-enabled on every bind because APP_INSTALLED disables the button and rows reuse the
		// same ActionBar.
		button.setEnabled(true);
		switch (bean.getAppInstallState()) {
		case APP_DOWNLOAD_WAITING:
		case APP_DOWNLOADING:
			button.setText("暂停");
			break;
		case APP_DOWNLOAD_PAUSE:
			button.setText("继续");
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			button.setText("安装");
			break;
		case APP_INSTALLED:
			button.setText("已安装");
			button.setEnabled(false);
			break;
		case APP_CAN_UPDATE:
			button.setText("更新");
			break;
		default:
			button.setText("下载");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Context context = getContext();
		String url = bean.getDownloadUrl();
		// Reads the state at click time. Waiting or downloading pauses, paused resumes by URL, and
		// downloaded opens the installer. Not installed and can update both start a new download
		// named after the app.
		switch (bean.getAppInstallState()) {
		case APP_DOWNLOAD_WAITING:
		case APP_DOWNLOADING:
			DownloadHelper.sendPauseCommand(context, url);
			break;
		case APP_DOWNLOAD_PAUSE:
			DownloadHelper.sendCommandWithUrl(context, url);
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			ApkInstaller.installApk(context, url);
			break;
		default:
			DownloadHelper.sendCommandWithFileName(context, url, bean.getName());
			break;
		}
	}
}
