/*
 * Lists the apps and games held by AppDownloadManager in an ExpandableListView with every group
 * expanded and group clicks swallowed, under a themed title bar with back and edit buttons. The
 * style extra picks an OfferWallStyle that the title bar background, the buttons and the adapter
 * all read, so it is resolved before the content is built. The list view is registered with the
 * shared DownloadReceiver under the class's simple name and unregistered by that name in
 * onDestroy. Every resume after the first rebuilds the adapter from fresh lists and carries over
 * the edit mode set by the edit button.
 */
package com.easy.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easy.DianJinPlatform;
import com.easy.appdownload.DownloadReceiver;
import com.easy.other.ActivityTracker;
import com.easy.other.AppDownloadManager;
import com.easy.other.ButtonFactory;
import com.easy.other.ButtonTheme;
import com.easy.other.DisplayUtils;
import com.easy.other.DownloadListAdapter;
import com.easy.other.TextViewFactory;
import com.easy.other.ThemeResources;

public class easyDownloadManagerActivity extends Activity {

	private DianJinPlatform.OfferWallStyle style;

	private DownloadListAdapter adapter;

	private ExpandableListView listView;

	/**
	 * True only between onCreate and the first onResume, so that resume reuses the adapter just
	 * built instead of making another.
	 */
	private boolean initialized;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DianJinPlatform.sContext == null) {
			DianJinPlatform.sContext = this.getApplicationContext();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int style = getIntent().getIntExtra("style", 0);
		// Must come before initContent, which reads the style field for the title bar and the
		// adapter.
		applyStyle(style);

		int orientation = getIntent().getIntExtra("oriention", 0);
		applyOrientation(orientation);

		initContent();
		initialized = true;

		// Registered with a null URL; the parent name is what onDestroy unregisters by.
		DownloadReceiver.getInstance().registerView(listView, null, easyDownloadManagerActivity.class.getSimpleName());

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so ExpandableListView never collapses a group
				// and all of them stay expanded.
				return true; // we want group not to be clickable
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!initialized) {
			// Rebuilt from AppDownloadManager's current lists, then every group is expanded again,
			// as createListView does for the first adapter.
			boolean editMode = adapter.isEditMode();
			adapter = new DownloadListAdapter(easyDownloadManagerActivity.this, AppDownloadManager.getInstance().getApplicationList(), AppDownloadManager.getInstance().getGameList(),
					style);

			adapter.setEditMode(editMode);
			listView.setAdapter(adapter);
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
		}
		// Reset here so every later resume rebuilds the adapter; the new adapter keeps the edit
		// mode that the edit button shows.
		initialized = false;
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		DownloadReceiver.getInstance().unregisterViewsByParent(easyDownloadManagerActivity.class.getSimpleName());
		super.onDestroy();
	}

	private void initContent() {

		LinearLayout contentLayout = new LinearLayout(this);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(contentLayoutParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout titleBar = createTitleBar();
		contentLayout.addView(titleBar);

		contentLayout.setBackgroundDrawable(ThemeResources.getDrawable(this, "dianjin_listviewbackground.png"));

		createListView();
		contentLayout.addView(listView);

		setContentView(contentLayout);
	}

	private void applyStyle(int id) {
		// The style extra is used as an index into OfferWallStyle.values(), so 0, the default,
		// picks the first constant.
		style = DianJinPlatform.OfferWallStyle.values()[id];
	}

	private RelativeLayout createTitleBar() {
		RelativeLayout titleBar = new RelativeLayout(this);
		int height = DisplayUtils.dpToPx(this, 50);

		LinearLayout.LayoutParams titleBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		titleBar.setLayoutParams(titleBarLayoutParams);

		titleBar.setBackgroundDrawable(backgroundFor(style));

		addBackButton(titleBar);

		addEditButton(titleBar);

		addTitle(titleBar);

		return titleBar;
	}

	private Drawable backgroundFor(DianJinPlatform.OfferWallStyle style) {
		ButtonTheme theme = ThemeResources.getTheme(style);

		return ThemeResources.getDrawable(this, theme.getBackgroundName());
	}

	private void addBackButton(RelativeLayout titleBar) {
		Button backButton = ButtonFactory.create(ButtonFactory.ButtonType.BACK, style);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.addView(backButton);
	}

	private void addTitle(RelativeLayout titleBar) {
		TextView titleTextView = TextViewFactory.create(TextViewFactory.TextViewType.TITLE);
		titleTextView.setText("下载管理");
		titleBar.addView(titleTextView);
	}

	private void addEditButton(RelativeLayout titleBar) {
		final ButtonTheme theme = ThemeResources.getTheme(style);
		final Button editButton = ButtonFactory.create(ButtonFactory.ButtonType.DOWNLOAD_EDIT, style);

		// A two-state drawable built from the theme's normal and pressed backgrounds; the click
		// listener swaps it for the selected pair while edit mode is on.
		editButton.setBackgroundDrawable(
						ThemeResources.getStateDrawable(this, theme.getNormalBackground(), theme.getPressedBackground()));

		editButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Flips the adapter's edit mode, switches the button between its
								// selected and normal backgrounds, then notifies the adapter so
								// the rows redraw in the new mode.
								boolean editMode = adapter.isEditMode();
								adapter.setEditMode(!editMode);

								if (adapter.isEditMode()) {
									ThemeResources.applyStateDrawable(easyDownloadManagerActivity.this,editButton, theme.getSelectedBackground(),
											theme.getSelectedPressedBackground());
								} else {
									ThemeResources.applyStateDrawable(easyDownloadManagerActivity.this, editButton,theme.getNormalBackground(),theme.getPressedBackground());
								}

								adapter.notifyDataSetChanged();
							}
		});

		titleBar.addView(editButton);
	}

	private void createListView() {
		listView = new ExpandableListView(this);
		// Removes the default expand and collapse arrow, since groups cannot be collapsed here.
		listView.setGroupIndicator(null);

		adapter = new DownloadListAdapter(easyDownloadManagerActivity.this, AppDownloadManager.getInstance().getApplicationList(), AppDownloadManager.getInstance().getGameList(), style);

		listView.setAdapter(adapter);

		// Expands every group once at creation; onResume repeats this for each rebuilt adapter.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	private void applyOrientation(int orientation) {
		// Same mapping as the detail screen: 0 is landscape, 1 is portrait, and anything else
		// follows the sensor.
		if (orientation == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
}
