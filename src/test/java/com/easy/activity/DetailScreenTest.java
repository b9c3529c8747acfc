/*
 * Drives easyDetailActivity under Robolectric with intents built around an AppDetail whose
 * download URL points at the server Host.start() returns, then reads the fields of the DetailView
 * it shows. The name and version come straight from the intent. The gallery, page indicator,
 * update time and description are checked only after the screenshot count turns positive. Other
 * tests check the command the download button starts, the bar's reaction to receiver broadcasts,
 * the restore of PlatformDataHub ids from saved state, and DownloadBar's text for every install
 * state.
 */
package com.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.easy.Host;
import com.easy.appdownload.DownloadReceiver;
import com.easy.other.AppDetail;
import com.easy.other.AppStatus.AppInstallState;
import com.easy.other.PlatformDataHub;
import com.easy.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

	/**
	 * Shared application, used as the intent context, to read started services and to send
	 * broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.start();
	}

	/**
	 * The id picks both the package name and the file path on the server, so ids 1 and 2 lead to
	 * different served details; the extras go under the exact keys "detail", "style" and
	 * "oriention".
	 */
	private Intent intentFor(int id, String name, String version, int size) {
		AppDetail detail = new AppDetail();
		detail.setId(id);
		detail.setName(name);
		detail.setVersion(version);
		detail.setSize(size);
		detail.setPackageName("com.example.app" + id);
		detail.setDownloadUrl(server.address() + "/files/" + id + ".apk");
		return new Intent(app, easyDetailActivity.class).putExtra("detail", detail).putExtra("style", 1).putExtra("oriention", 1);
	}

	private static DetailView detailView(Activity activity) {
		// The cast works only while the DetailView is the first child of the content frame.
		return (DetailView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static DetailView open(Intent intent) throws InterruptedException {
		// setup() takes the activity through create, start and resume before the view is read. The
		// wait on the gallery count marks that the served details have been applied.
		final DetailView view = detailView(Robolectric.buildActivity(easyDetailActivity.class, intent).setup().get());
		Host.runUntil(null, () -> view.screenshotGallery.getCount() > 0);
		return view;
	}

	@Test
	public void showsTheAppThenItsDetailsAndTogglesALongDescription() throws InterruptedException {
		ActivityController<easyDetailActivity> controller = Robolectric.buildActivity(easyDetailActivity.class, intentFor(1, "记事本", "2.1.0", 262144)).setup();
		final DetailView view = detailView(controller.get());
		assertEquals("记事本", view.nameText.getText().toString());
		// 262144 bytes divided by 1000 gives 262.144, shown as "262 kB", so sizes use decimal
		// units.
		assertEquals("版本: 2.1.0 | 262 kB", view.versionText.getText().toString());

		// Only name and version are checked before this wait; every assertion after it depends on
		// the server's response.
		Host.runUntil(null, () -> view.screenshotGallery.getCount() > 0);
		assertEquals(3, view.screenshotGallery.getCount());
		assertEquals(3, view.pageIndicator.getChildCount());
		assertEquals("更新时间: 2026-11-02", view.updateTimeText.getText().toString());
		assertEquals(View.VISIBLE, view.shortDescText.getVisibility());
		assertEquals(View.VISIBLE, view.descToggleText.getVisibility());
		assertEquals(View.GONE, view.fullDescText.getVisibility());
		// App 1's description is long enough to be split: the short text and the toggle show
		// first, and a click swaps in the full text.
		view.descToggleText.performClick();
		assertEquals(View.VISIBLE, view.fullDescText.getVisibility());
		assertEquals(View.GONE, view.shortDescText.getVisibility());

		// Back finishes the activity with RESULT_OK rather than cancelling it.
		view.backButton.performClick();
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
	}

	@Test
	public void aShortDescriptionShowsFullWithoutToggle() throws InterruptedException {
		DetailView view = open(intentFor(2, "方块消除", "1.0.3", 393216));
		// App 2 has two screenshots and a short description, so the full text shows at once, with
		// neither the toggle nor the short text.
		assertEquals(2, view.pageIndicator.getChildCount());
		assertEquals(View.VISIBLE, view.fullDescText.getVisibility());
		assertEquals(View.GONE, view.descToggleText.getVisibility());
		assertEquals(View.GONE, view.shortDescText.getVisibility());
	}

	@Test
	public void theButtonSendsTheAddCommandAndTheBarFollowsProgress() throws InterruptedException {
		Intent intent = intentFor(1, "记事本", "2.1.0", 262144);
		DetailView view = open(intent);
		String url = ((AppDetail) intent.getSerializableExtra("detail")).getDownloadUrl();
		// Child 1 of the action bar is the download button.
		Button button = (Button) view.getActionBar().getChildAt(1);
		assertEquals("下载", button.getText().toString());
		button.performClick();
		Intent command = shadowOf(app).getNextStartedService();
		assertEquals(6, command.getIntExtra("type", -1));
		assertEquals(url, command.getStringExtra("file_url"));

		// A type 6 broadcast, then a type 0 broadcast with progress "50", move the bar: at 50
		// percent, 131072 of 262144 bytes remain, shown as "131 kB", and the button then reads
		// "暂停".
		app.sendBroadcast(new Intent(DownloadReceiver.ACTION_DOWNLOAD_HANDLE).putExtra("file_url", url).putExtra("type", 6));
		app.sendBroadcast(new Intent(DownloadReceiver.ACTION_DOWNLOAD_HANDLE).putExtra("file_url", url).putExtra("type", 0).putExtra("progress_progress", "50"));
		Host.runUntil(null, () -> Host.texts(view.getDownloadBar()).contains("剩余:131 kB"));
		assertEquals("暂停", button.getText().toString());
		assertTrue(Host.texts(view.getDownloadBar()).toString(), Host.texts(view.getDownloadBar()).contains("剩余:131 kB"));
	}

	@Test
	public void aRestoreBringsThePlatformIdsBack() {
		Intent intent = intentFor(1, "记事本", "2.1.0", 262144);
		Bundle saved = new Bundle();
		Robolectric.buildActivity(easyDetailActivity.class, intent).setup().saveInstanceState(saved);
		// With both static fields cleared, the values asserted below can only come from the saved
		// bundle.
		PlatformDataHub.setAppId(0);
		PlatformDataHub.setAppKey(null);
		Robolectric.buildActivity(easyDetailActivity.class, intent).create(saved);
		assertEquals(7, PlatformDataHub.appId);
		assertEquals("key-7", PlatformDataHub.appKey);
	}

	@Test
	public void downloadBarShowsEachStateAndClampsProgress() {
		DownloadBar bar = new DownloadBar(app, DownloadBar.ButtonColor.PINK);
		AppDetail bean = new AppDetail();
		bean.setSize(2000);
		// The array is indexed by ordinal, so it follows the declaration order of AppInstallState;
		// the first three states show no text at all.
		String[] words = { "", "", "", "等待下载", "下载中", "暂停", "下载完成" };
		for (AppInstallState state : AppInstallState.values()) {
			bean.setAppInstallState(state);
			bean.setProgress(25);
			bar.setDownloadStatus(bean);
			// Size 2000 at progress 25 leaves 1500 bytes, shown as "1.50 kB" after the state word.
			String expected = words[state.ordinal()].isEmpty() ? "[]" : "[" + words[state.ordinal()] + ", 剩余:1.50 kB]";
			assertEquals(state.name(), expected, Host.texts(bar).toString());
		}
		// 150 is held at 100, so nothing remains; -50 is held at 0, so the full 2000 bytes, "2.00
		// kB", remain.
		bar.setProgress(150);
		assertTrue(Host.texts(bar).contains("剩余:0 B"));
		bar.setProgress(-50);
		assertTrue(Host.texts(bar).contains("剩余:2.00 kB"));
	}
}
