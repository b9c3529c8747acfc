/*
 * Shows two fixed groups, applications then games, from the manager's live lists. Each child is a
 * reusable Row that rebinds on every refresh. Edit mode only changes which button a row shows, and
 * it takes effect on the next bind, so callers must refresh the list after toggling it. Each row's
 * bar is registered with the DownloadReceiver under the manager screen's name.
 */
package com.easy.other;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.DianJinPlatform;
import com.easy.activity.ActionBar;
import com.easy.activity.DownloadBar;
import com.easy.activity.easyDownloadManagerActivity;
import com.easy.appdownload.DownloadReceiver;

import java.util.List;

/**
 * The download manager's two groups, applications and games. A row shows the app's icon, name and
 * ActionBar, or in edit mode a delete button instead of the ActionBar's button.
 */
public class DownloadListAdapter extends BaseExpandableListAdapter {

	private final Context context;

	/**
	 * The manager's own lists, so the adapter reflects new records once the list view is told to
	 * refresh.
	 */
	private final List<AppDetail> applications;

	private final List<AppDetail> games;

	private final DianJinPlatform.OfferWallStyle style;

	private boolean editMode;

	public DownloadListAdapter(Context context, List<AppDetail> applications, List<AppDetail> games, DianJinPlatform.OfferWallStyle style) {
		this.context = context;
		this.applications = applications;
		this.games = games;
		this.style = style;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public int getGroupCount() {
		// Always two groups, even empty ones, whose headers then read "(0)".
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).size();
	}

	@Override
	public List<AppDetail> getGroup(int groupPosition) {
		return groupPosition == 0 ? applications : games;
	}

	@Override
	public AppDetail getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Positions stand in as ids, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows act only through their buttons, so none is selectable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Reuses a recycled header only when it is a TextView.
		TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		header.setText((groupPosition == 0 ? "应用" : "游戏") + " (" + getChildrenCount(groupPosition) + ")");
		header.setTextColor(Color.BLACK);
		header.setBackgroundColor(Color.rgb(230, 230, 230));
		int padding = DisplayUtils.dpToPx(context, 8);
		header.setPadding(padding, padding, padding, padding);
		return header;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Reuses a recycled view only when it is a Row, then binds the current child onto it.
		Row row = convertView instanceof Row ? (Row) convertView : new Row();
		row.bind(getChild(groupPosition, childPosition));
		return row;
	}

	private class Row extends LinearLayout {

		private final ImageView iconView = new ImageView(context);

		private final TextView nameText = new TextView(context);

		/**
		 * Picks the bar colour by the style's ordinal, the same mapping DetailView uses.
		 */
		private final ActionBar actionBar = new ActionBar(context, DownloadBar.ButtonColor.values()[style.ordinal()]);

		private final Button deleteButton = new Button(context);

		/** The download URL of the app the row shows. */
		private String url;

		Row() {
			super(context);
			setGravity(Gravity.CENTER_VERTICAL);
			int padding = DisplayUtils.dpToPx(context, 6);
			setPadding(padding, padding, padding, padding);
			addView(iconView, new LayoutParams(DisplayUtils.dpToPx(context, 48), DisplayUtils.dpToPx(context, 48)));
			LinearLayout lines = new LinearLayout(context);
			lines.setOrientation(VERTICAL);
			lines.setPadding(padding, 0, 0, 0);
			nameText.setTextColor(Color.BLACK);
			lines.addView(nameText);
			lines.addView(actionBar);
			addView(lines, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			deleteButton.setText("删除");
			deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads url when clicked, so a reused row deletes the app it shows now.
					DownloadHelper.sendDeleteCommand(context, url);
				}
			});
			addView(deleteButton);
		}

		/**
		 * Each download event rebinds the rows; the icon is fetched and the bar registered again
		 * only when the row shows another app. The bar follows its app's progress, registered
		 * under the manager screen so that its onDestroy drops it.
		 */
		void bind(AppDetail bean) {
			// url starts null, so a row's first bind always takes this branch. A bean with a null
			// download URL throws here.
			if (!bean.getDownloadUrl().equals(url)) {
				url = bean.getDownloadUrl();
				ImageLoader.with(context, "dianjin_default_img.png").load(bean.getIconUrl(), iconView);
				// Unregistering first stops a reused row's bar from following the app it showed
				// before.
				DownloadReceiver.getInstance().unregisterView(actionBar.downloadBar);
				DownloadReceiver.getInstance().registerView(actionBar.downloadBar, url, easyDownloadManagerActivity.class.getSimpleName());
			}
			nameText.setText(bean.getName());
			actionBar.bindDownloadBean(bean);
			// Child 1 is the ActionBar's button; edit mode hides it and shows the delete button in
			// its place.
			actionBar.getChildAt(1).setVisibility(editMode ? GONE : VISIBLE);
			deleteButton.setVisibility(editMode ? VISIBLE : GONE);
		}
	}
}
