/*
 * Fills the AppDownloadManager singleton with two finished downloads of different types, opens
 * easyDownloadManagerActivity and checks its expandable list through the adapter's group and child
 * views. Edit mode swaps each row's install button for a delete button and changes the edit
 * button's background. A delete is carried out through easyDownloadService until the manager's
 * list is empty, and the back button finishes the activity.
 */
package com.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.easy.Host;
import com.easy.appdownload.easyDownloadService;
import com.easy.other.AppDetail;
import com.easy.other.AppDownloadManager;
import com.easy.other.AppStatus.AppInstallState;
import com.easy.other.DownloadListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagerScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each record is added at progress 100 in the downloaded-not-installed state, so its row shows
	 * "剩余:0 B" and an install button; its type sets the group, "app" under group 0 and "game"
	 * under group 1.
	 */
	private static AppDetail record(int id, String name, String type) {
		AppDetail bean = new AppDetail();
		bean.setId(id);
		bean.setName(name);
		bean.setType(type);
		bean.setSize(4096);
		bean.setPackageName("com.example.app" + id);
		bean.setDownloadUrl("http://127.0.0.1:9/files/" + id + ".apk");
		bean.setAppInstallState(AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		bean.setProgress(100);
		AppDownloadManager.getInstance().addDownloadBean(bean);
		return bean;
	}

	@Test
	public void listsBothGroupsEditsDeletesAndGoesBack() throws Exception {
		Host.start();
		record(1, "记事本", "app");
		record(2, "方块消除", "game");
		easyDownloadManagerActivity activity = Robolectric.buildActivity(easyDownloadManagerActivity.class).setup().get();
		View content = activity.findViewById(android.R.id.content);
		ExpandableListView list = Host.find(content, ExpandableListView.class, null);
		DownloadListAdapter adapter = (DownloadListAdapter) list.getExpandableListAdapter();
		// Both groups start expanded, and each group header shows its row count in parentheses.
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		assertEquals("[应用 (1)]", Host.texts(adapter.getGroupView(0, true, null, list)).toString());
		assertEquals("[记事本, 下载完成, 剩余:0 B, 安装]", Host.texts(adapter.getChildView(0, 0, true, null, list)).toString());
		assertEquals("[方块消除, 下载完成, 剩余:0 B, 安装]", Host.texts(adapter.getChildView(1, 0, true, null, list)).toString());

		Button edit = Host.find(content, Button.class, "编辑");
		Drawable normal = edit.getBackground();
		edit.performClick();
		assertTrue(adapter.isEditMode());
		// Only object identity is compared, so edit mode has to set a different Drawable object,
		// not change the old one in place.
		assertNotSame(normal, edit.getBackground());
		// A fresh child view is requested after the switch, so its button text reflects edit mode.
		View row = adapter.getChildView(0, 0, true, null, list);
		assertEquals("[记事本, 下载完成, 剩余:0 B, 删除]", Host.texts(row).toString());
		Host.find(row, Button.class, "删除").performClick();
		// The delete completes only through the service, so runUntil gets a started
		// easyDownloadService and waits for the manager's list to empty; the header then reads
		// "(0)".
		Host.runUntil(Robolectric.setupService(easyDownloadService.class), () -> AppDownloadManager.getInstance().getApplicationList().isEmpty());
		assertEquals("[应用 (0)]", Host.texts(adapter.getGroupView(0, true, null, list)).toString());
		// A second click on the same button leaves edit mode.
		edit.performClick();
		assertFalse(adapter.isEditMode());

		Host.find(content, Button.class, "返回").performClick();
		assertTrue(activity.isFinishing());
	}
}
