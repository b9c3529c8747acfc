/*
 * Shows one app's details from an AppDetail passed in the intent, then requests the full record
 * and fills in icon, update time, screenshots and description when a successful response arrives.
 * Platform identifiers held in PlatformDataHub's static fields are written to the saved-state
 * bundle and restored in onCreate when the activity is recreated. While the activity lives, its
 * download bar is registered with the shared DownloadReceiver under the class's simple name and
 * the receiver is paused; onDestroy unregisters by the same name and unpauses. One click handler
 * serves the back button and the description toggles, dispatching on view id.
 */
package com.easy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;

import com.easy.DianJinPlatform;
import com.easy.appdownload.DownloadReceiver;
import com.easy.other.ActivityTracker;
import com.easy.other.ApkInstaller;
import com.easy.other.AppDetail;
import com.easy.other.AppDetailRequest;
import com.easy.other.DisplayUtils;
import com.easy.other.DownloadBeanLookup;
import com.easy.other.ImageLoader;
import com.easy.other.Logger;
import com.easy.other.PlatformDataHub;
import com.easy.other.RequestExecutor;
import com.easy.other.ScreenshotAdapter;
import com.easy.webservice.WebServiceListener;

import java.util.List;

public class easyDetailActivity extends Activity implements View.OnClickListener {

	private AppDetail appDetail;

	private String tag = "easyDetailActivity";

	private DetailView detailView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the shared static context only if it is still null, using the application context.
		if (DianJinPlatform.sContext == null) {
			DianJinPlatform.sContext = this.getApplicationContext();
		}
		// Restores the values that onSaveInstanceState wrote under appId, appKey and key, then
		// initialises ActivityTracker again with the restored appKey.
		if (savedInstanceState != null) {
			Logger.log(tag, "savedInstanceState != null");
			PlatformDataHub.setAppId(savedInstanceState.getInt("appId", 0));
			PlatformDataHub.setAppKey(savedInstanceState.getString("appKey"));
			Logger.log("getPublicKey", "onCreate----" + "->PlatformDataHub.sPublicKey=" + PlatformDataHub.publicKey);
			PlatformDataHub.publicKey = savedInstanceState.getString("key");
			ActivityTracker.init(DianJinPlatform.sContext, PlatformDataHub.appKey, "dianjin_sdk");
		}

		// Has to come before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int style = getIntent().getIntExtra("style", 0);

		detailView = new DetailView(this, style);

		detailView.fullDescText.setOnClickListener(this);
		detailView.shortDescText.setOnClickListener(this);

		setContentView(detailView);

		int orientation = getIntent().getIntExtra("oriention", 0);

		applyOrientation(orientation);
		// The intent must carry this AppDetail; bindAppDetail, the receiver registration and
		// requestDetail all dereference it.
		appDetail = (AppDetail) getIntent().getSerializableExtra("detail");
		bindAppDetail(appDetail);
		// The parent name is the key that onDestroy uses to unregister every view this activity
		// registered.
		DownloadReceiver.getInstance().registerView(detailView.getDownloadBar(), appDetail.getDownloadUrl(), easyDetailActivity.class.getSimpleName());
		DownloadReceiver.getInstance().setPaused(true);

		requestDetail(this, appDetail.getId());
	}

	@Override
	protected void onDestroy() {
		DownloadReceiver.getInstance().unregisterViewsByParent(easyDetailActivity.class.getSimpleName());
		DownloadReceiver.getInstance().setPaused(false);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.log(tag, "onSaveInstanceState方法");
		outState.putInt("appId", PlatformDataHub.appId);
		outState.putString("appKey", PlatformDataHub.appKey);
		outState.putString("key", PlatformDataHub.publicKey);
		super.onSaveInstanceState(outState);
	}

	private void bindAppDetail(final AppDetail appDetail) {
		detailView.nameText.setText(appDetail.getName());
		detailView.descToggleText.setOnClickListener(this);

		String appVersion = appDetail.getVersion();
		String appSize = DisplayUtils.formatFileSize(this, appDetail.getSize());
		String appSizeFormat = "%s | %s";
		// append keeps any text already in versionText and adds "version | formatted size" after
		// it.
		detailView.versionText.append(String.format(appSizeFormat, appVersion, appSize));

		// Provisional count from the gallery's current adapter; the response handler resets it to
		// the number of screenshot URLs.
		detailView.pageIndicator.setCount(detailView.screenshotGallery.getCount());

		detailView.refresh(appDetail);

		detailView.getActionBar().downloadBar.setTotalFileSize(appDetail.getSize());

		detailView.backButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after onCreate, so the view is redrawn
		// with the state that ApkInstaller and DownloadBeanLookup now hold.
		ApkInstaller.refresh();
		DownloadBeanLookup.bind(this, appDetail);

		detailView.refresh(appDetail);
		ActivityTracker.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
	}

	private void requestDetail(Context context, int appId) {
		// The listener updates views only when responseCode is 0 and a result exists; otherwise
		// the screen keeps the data from the intent.
		RequestExecutor.execute(new AppDetailRequest(appId, new WebServiceListener<AppDetail>() {
			@Override
			public void onResponse(int responseCode, AppDetail resultObject) {

				Logger.log(tag, "request方法取到返回值了++responsecode=" + responseCode);
				if (responseCode == 0 && resultObject != null) {
					Logger.log("imageurl", "imageurl=" + resultObject.getIconUrl());
					ImageLoader.with(easyDetailActivity.this, "dianjin_default_img.png").load(resultObject.getIconUrl(), detailView.iconView);

					detailView.updateTimeText.append(resultObject.getUpdateTime());
					List<String> screenshotUrls = resultObject.getScreenshotUrls();

					ScreenshotAdapter screenshotAdapter = new ScreenshotAdapter(easyDetailActivity.this, screenshotUrls.toArray(new String[screenshotUrls.size()]));

					detailView.screenshotGallery.setAdapter(screenshotAdapter);

					detailView.shortDescText.setText(Html.fromHtml(resultObject.getDesc()));

					detailView.fullDescText.setText(Html.fromHtml(resultObject.getDesc()));

					// Length is measured on the raw HTML string, not the rendered text. Under 80
					// characters the full text shows with no toggle; otherwise the short text and
					// toggle show and the full text stays hidden until clicked.
					if (resultObject.getDesc().length() < 80) {
						detailView.descToggleText.setVisibility(View.GONE);
						detailView.shortDescText.setVisibility(View.GONE);
						detailView.fullDescText.setVisibility(View.VISIBLE);
					} else {
						detailView.descToggleText.setVisibility(View.VISIBLE);
						detailView.shortDescText.setVisibility(View.VISIBLE);
						detailView.fullDescText.setVisibility(View.GONE);
					}

					detailView.pageIndicator.setCount(resultObject.getScreenshotUrls().size());

				}

			}

		}));
	}

	@Override
	public void onClick(View v) {
		// Dispatch is on the numeric view id, so only views whose id equals one of these constants
		// react; any other id does nothing.
		switch (v.getId()) {
		case 300007:
			// back
			Intent intent = new Intent();
			this.setResult(RESULT_OK, intent);
			finish();
			break;
		case 10103:
		case 10104:
		case 300011:
			// toggle between the short and the full description
			if (detailView.shortDescText.getVisibility() == View.VISIBLE) {
				detailView.shortDescText.setVisibility(View.GONE);
				detailView.fullDescText.setVisibility(View.VISIBLE);

				detailView.descToggleText.setText("-收缩");
			} else {
				detailView.shortDescText.setVisibility(View.VISIBLE);
				detailView.fullDescText.setVisibility(View.GONE);

				detailView.descToggleText.setText("+展开");
			}
			break;
		}
	}

	/**
	 * 0 maps to landscape, 1 to portrait, and any other value to sensor-driven rotation.
	 */
	private void applyOrientation(int orientation) {
		if (orientation == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
}
