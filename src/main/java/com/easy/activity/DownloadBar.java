/*
 * Builds a compact download strip: a 30dp container with a status label at top left, a
 * remaining-size label at top right and a 12dp progress bar along the bottom. The constructor
 * stores the colour and then creates the child views, so every later setter can rely on them
 * existing. setDownloadStatus is the main entry point: it stores the size, picks the status label
 * from the install state, then shows or hides the bar with a remaining-size figure. setProgress is
 * a separate path that clamps against max and computes the remainder from the stored total size.
 */
package com.easy.activity;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easy.other.AppStatus;
import com.easy.other.AppDetail;
import com.easy.other.DisplayUtils;
import com.easy.other.Logger;
import com.easy.other.TextViewFactory;
import com.easy.ui.widget.CustomProgressBar;

public class DownloadBar extends RelativeLayout {

	/**
	 * Upper bound that setProgress uses for clamping and for the remaining fraction; setMax
	 * accepts only values of zero or more.
	 */
	private int max = 100;

	/**
	 * Total that setProgress divides; set by setTotalFileSize or setDownloadStatus, and zero until
	 * then, so the remainder computes as zero.
	 */
	private long totalFileSize;

	private float progress;

	private TextView remainText;

	private TextView statusText;

	private CustomProgressBar progressBar;

	/**
	 * Colour passed to the constructor; createProgressBar falls back to BLUE when it is null.
	 */
	private ButtonColor color;

	public enum ButtonColor {
		BLUE, BROWN, PINK, ORANGE
	}

	public CustomProgressBar getProgressBar() {
		return progressBar;
	}

	public DownloadBar(Context context, ButtonColor buttonColor) {
		super(context);
		color = buttonColor;
		Logger.log("DownloadBar", "DownloadBar=" + color);
		// Must run after color is assigned, because createProgressBar reads it.
		initViews();
	}

	public void setTotalFileSize(long totalSize) {
		this.totalFileSize = totalSize;
	}

	public void setTextColor(int textColor) {
		remainText.setTextColor(textColor);
		statusText.setTextColor(textColor);
	}

	/**
	 * Only the four download states show a label; every other state hides it with GONE so it takes
	 * no space in the layout.
	 */
	private void setDownloadProgressState(AppStatus.AppInstallState appInstallState) {
		switch (appInstallState) {
		case APP_DOWNLOAD_WAITING:
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("等待下载");
			break;

		case APP_DOWNLOADING:
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("下载中");
			break;

		case APP_DOWNLOADED_NOT_INSTALL:
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("下载完成");
			break;

		case APP_DOWNLOAD_PAUSE:
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("暂停");
			break;

		default:
			statusText.setVisibility(View.GONE);
			break;
		}
	}

	public void setDownloadStatus(AppDetail appDetail) {
		setTotalFileSize(appDetail.getSize());
		setDownloadProgressState(appDetail.getAppInstallState());
		// The size stored two lines up is what later setProgress calls divide, while this call
		// uses the size passed to it directly.
		updateProgressDisplay(appDetail.getAppInstallState(), appDetail.getProgress(), appDetail.getSize());
	}

	/**
	 * Treats progress as a percentage of 100. For appSize 2000000 and progress 25, the remainder
	 * is 2000000 * 75 / 100 = 1500000 before formatting, and the long cast drops any fraction.
	 */
	private void updateProgressDisplay(AppStatus.AppInstallState appInstallState, float progress, int appSize) {
		// For these three states both the bar and the remaining label are hidden; every other
		// state, including the four download states, shows them.
		if (appInstallState == AppStatus.AppInstallState.APP_NOT_INSTALLED || appInstallState == AppStatus.AppInstallState.APP_CAN_UPDATE || appInstallState == AppStatus.AppInstallState.APP_INSTALLED) {
			// hide the progress bar
			progressBar.setVisibility(View.GONE);
			remainText.setVisibility(View.GONE);

		} else {
			// show the progress bar
			progressBar.setVisibility(View.VISIBLE);
			remainText.setVisibility(View.VISIBLE);
			long remainingSize = (long) (appSize * (100 - progress) / 100);
			remainText.setText("剩余:" + DisplayUtils.formatFileSize(getContext(), remainingSize));
			progressBar.setProgress(progress);

		}
	}

	/**
	 * Set the maximum progress value of the component. The maximum value
	 * defaults to 100; negative values are ignored.
	 * 
	 * @param max
	 *            The new maximum value.
	 */
	public void setMax(int max) {
		if (max >= 0) {
			this.max = max;
		}
	}

	/**
	 * Set the current progress value of the component.
	 * 
	 * @param currentProgress
	 *            The new progress value. Values below 0 or above the maximum
	 *            (default 100) are clamped.
	 */
	public synchronized void setProgress(float currentProgress) {
		// Clamps into [0, max]: -5 becomes 0, and with the default max of 100, 150 becomes 100.
		if (currentProgress < 0) {
			progress = 0;
		} else if (currentProgress > max) {
			progress = max;
		} else {
			progress = currentProgress;
		}

		progressBar.setProgress(progress);

		// The remainder is the unfinished share of totalFileSize: with totalFileSize 1000, max 100
		// and progress 40, it is 1000 * 60 / 100 = 600.
		long remainingSize = (long) (totalFileSize * (max - progress) / max);
		remainText.setText("剩余:" + DisplayUtils.formatFileSize(getContext(), remainingSize));

	}

	private void initViews() {
		RelativeLayout containerLayout = createContainerLayout();

		statusText = createStatusView();
		progressBar = createProgressBar();
		remainText = createRemainView();

		containerLayout.addView(statusText);
		containerLayout.addView(remainText);
		containerLayout.addView(progressBar);

		addView(containerLayout);
	}

	private RelativeLayout createContainerLayout() {
		RelativeLayout containerLayout = new RelativeLayout(getContext());
		containerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 30)));
		return containerLayout;
	}

	private CustomProgressBar createProgressBar() {
		CustomProgressBar customProgressBar;
		if (color != null) {
			customProgressBar = new CustomProgressBar(getContext(), color);
		} else {
			customProgressBar = new CustomProgressBar(getContext(), ButtonColor.BLUE);
		}

		// 12dp tall and pinned to the bottom of the 30dp container, leaving the top for the two
		// labels.
		LayoutParams progressBarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 12));
		progressBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		customProgressBar.setLayoutParams(progressBarLayoutParams);

		return customProgressBar;
	}

	private TextView createStatusView() {
		TextView statusView = TextViewFactory.create(TextViewFactory.TextViewType.APPSUMMARY);

		LayoutParams progressTextViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		progressTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		statusView.setLayoutParams(progressTextViewLayoutParams);
		statusView.setText("下载中");
		return statusView;
	}

	private TextView createRemainView() {
		TextView remainView = TextViewFactory.create(TextViewFactory.TextViewType.REMAIN_FILE_SIZE);
		LayoutParams remainTextViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		remainTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		remainTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		remainView.setLayoutParams(remainTextViewLayoutParams);

		return remainView;
	}
}
