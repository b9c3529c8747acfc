/*
 * Builds the detail screen in code, top to bottom: a 50dp themed title bar, a scroll view holding
 * the header, gallery, indicator and description, and the ActionBar pinned below the scroll view.
 * The public fields are how callers fill in the app's texts and images; refresh is what binds the
 * download state. The style index picks both the OfferWallStyle and the DownloadBar.ButtonColor,
 * so it must lie in 0 to 3.
 */
package com.easy.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easy.DianJinPlatform;
import com.easy.appdownload.DownloadReceiver;
import com.easy.other.AppDetail;
import com.easy.other.ButtonFactory;
import com.easy.other.DisplayUtils;
import com.easy.other.TextViewFactory;
import com.easy.other.ThemeResources;

/**
 * easyDetailActivity's whole view: title bar with back button, the app's icon and lines, screenshot
 * gallery with page indicator, description, and the ActionBar at the bottom.
 */
public class DetailView extends LinearLayout {

	public TextView nameText;

	public TextView versionText;

	public TextView updateTimeText;

	public TextView shortDescText;

	public TextView fullDescText;

	public TextView descToggleText;

	public ImageView iconView;

	public Gallery screenshotGallery;

	public PageIndicator pageIndicator;

	public Button backButton;

	private final ActionBar actionBar;

	public DetailView(Activity activity, int style) {
		super(activity);
		setOrientation(VERTICAL);
		// A style outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
		DianJinPlatform.OfferWallStyle offerWallStyle = DianJinPlatform.OfferWallStyle.values()[style];

		RelativeLayout titleBar = new RelativeLayout(activity);
		titleBar.setBackgroundDrawable(ThemeResources.getDrawable(activity, ThemeResources.getTheme(offerWallStyle).getBackgroundName()));
		// ButtonFactory builds on DianJinPlatform.sContext rather than this activity, so
		// initialize must already have run.
		backButton = ButtonFactory.create(ButtonFactory.ButtonType.BACK, offerWallStyle);
		backButton.setId(300007);
		titleBar.addView(backButton);
		TextView titleText = TextViewFactory.create(TextViewFactory.TextViewType.TITLE);
		titleText.setText("应用详情");
		titleBar.addView(titleText);
		addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(50)));

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(VERTICAL);
		content.setPadding(dp(10), dp(10), dp(10), dp(10));

		LinearLayout header = new LinearLayout(activity);
		iconView = new ImageView(activity);
		header.addView(iconView, new LayoutParams(dp(64), dp(64)));
		LinearLayout lines = new LinearLayout(activity);
		lines.setOrientation(VERTICAL);
		lines.setPadding(dp(10), 0, 0, 0);
		nameText = new TextView(activity);
		nameText.setTextSize(18);
		nameText.setTextColor(Color.BLACK);
		lines.addView(nameText);
		versionText = TextViewFactory.create(TextViewFactory.TextViewType.APPSUMMARY);
		// Only the label here; the value must be appended by whoever sets this public field.
		versionText.setText("版本: ");
		lines.addView(versionText);
		updateTimeText = TextViewFactory.create(TextViewFactory.TextViewType.APPSUMMARY);
		updateTimeText.setText("更新时间: ");
		lines.addView(updateTimeText);
		header.addView(lines);
		content.addView(header);

		screenshotGallery = new Gallery(activity);
		content.addView(screenshotGallery, new LayoutParams(LayoutParams.MATCH_PARENT, dp(210)));
		pageIndicator = new PageIndicator(activity);
		content.addView(pageIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, dp(16)));

		descToggleText = new TextView(activity);
		descToggleText.setId(300011);
		descToggleText.setText("+展开");
		descToggleText.setTextColor(Color.BLUE);
		descToggleText.setGravity(Gravity.RIGHT);
		descToggleText.setVisibility(GONE);
		shortDescText = new TextView(activity);
		shortDescText.setId(10103);
		shortDescText.setTextColor(Color.DKGRAY);
		// The short text shows at most three lines with an ellipsis. The full text and the "+展开"
		// toggle start hidden, so a short description shows on its own.
		shortDescText.setMaxLines(3);
		shortDescText.setEllipsize(TextUtils.TruncateAt.END);
		fullDescText = new TextView(activity);
		fullDescText.setId(10104);
		fullDescText.setTextColor(Color.DKGRAY);
		fullDescText.setVisibility(GONE);
		content.addView(shortDescText);
		content.addView(fullDescText);
		content.addView(descToggleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		ScrollView scrollView = new ScrollView(activity);
		scrollView.setBackgroundColor(Color.WHITE);
		scrollView.addView(content);
		// Zero height with weight 1 lets the scroll view take all height left between the title
		// bar and the action bar.
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		// Indexed by the same style, which assumes ButtonColor lists its colours in
		// OfferWallStyle's order.
		actionBar = new ActionBar(activity, DownloadBar.ButtonColor.values()[style]);
		actionBar.setPadding(dp(10), dp(6), dp(10), dp(6));
		actionBar.setBackgroundColor(Color.rgb(240, 240, 240));
		addView(actionBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public DownloadBar getDownloadBar() {
		return actionBar.downloadBar;
	}

	public ActionBar getActionBar() {
		return actionBar;
	}

	/**
	 * Shows the bean on the action bar, which then follows the bean's download events.
	 */
	public void refresh(AppDetail bean) {
		actionBar.bindDownloadBean(bean);
		// Registered under the detail screen's simple name, as the adapter's rows register under
		// the manager screen's.
		DownloadReceiver.getInstance().registerView(actionBar, bean.getDownloadUrl(), easyDetailActivity.class.getSimpleName());
	}

	/**
	 * Converts through DisplayUtils.dpToPx with this view's context.
	 */
	private int dp(int dp) {
		return DisplayUtils.dpToPx(getContext(), dp);
	}

	/**
	 * One dot a screenshot, the first one dark.
	 */
	public static class PageIndicator extends LinearLayout {

		public PageIndicator(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
		}

		/**
		 * Clears the old dots first so repeated calls don't pile up. Each dot is an 8dp square
		 * with 4dp on each side, so count 3 gives dark, light, light, and count 0 leaves the
		 * indicator empty.
		 */
		public void setCount(int count) {
			removeAllViews();
			int size = DisplayUtils.dpToPx(getContext(), 8);
			for (int i = 0; i < count; i++) {
				View dot = new View(getContext());
				dot.setBackgroundColor(i == 0 ? Color.DKGRAY : Color.LTGRAY);
				LayoutParams params = new LayoutParams(size, size);
				params.setMargins(size / 2, 0, size / 2, 0);
				addView(dot, params);
			}
		}
	}
}
