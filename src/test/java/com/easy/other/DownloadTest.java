/*
 * Runs the download path end to end: DownloadHelper sends commands, easyDownloadService fetches
 * from the server that Host.start() returns, and the test watches each task move between waiting,
 * downloading, paused, downloaded and not installed. It reads that state from the bound AppDetail,
 * the AppDownloadManager singleton and the records DownloadHelper stores. Every wait passes the
 * service created in setUp to Host.runUntil. The last two tests check stored records and
 * DownloadReceiver's view groups without fetching a file.
 */
package com.easy.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.easy.Host;
import com.easy.activity.DownloadBar;
import com.easy.appdownload.DownloadReceiver;
import com.easy.appdownload.easyDownloadService;
import com.easy.other.AppStatus.AppInstallState;
import com.easy.stub.StandInServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private StandInServer server;

	private easyDownloadService service;

	@Before
	public void setUp() throws Exception {
		server = Host.start();
		// Created after the server is up and before any command is sent.
		service = Robolectric.setupService(easyDownloadService.class);
	}

	/** A catalogue app as a screen shows it, bound to its download record. */
	private AppDetail shown(int id, int size) {
		AppDetail bean = new AppDetail();
		bean.setId(id);
		bean.setName("app" + id);
		bean.setPackageName("com.example.app" + id);
		bean.setSize(size);
		bean.setType("app");
		bean.setDownloadUrl(server.address() + "/files/" + id + ".apk");
		// The waits below read state straight from the returned bean, so it has to be the object
		// DownloadBeanLookup binds to the download record.
		DownloadBeanLookup.bind(app, bean);
		return bean;
	}

	private File file(AppDetail bean) {
		return new File(DownloadHelper.getDownloadFilePath(app, bean.getDownloadUrl()));
	}

	private void runUntil(BooleanSupplier done) throws InterruptedException {
		Host.runUntil(service, done);
	}

	/**
	 * Returns a condition, not a value, so runUntil reads the state again at every check.
	 */
	private BooleanSupplier state(AppDetail bean, AppInstallState state) {
		return () -> bean.getAppInstallState() == state;
	}

	@Test
	public void anAddedDownloadEndsDownloadedWithTheInstallerOpened() throws InterruptedException {
		AppDetail notes = shown(1, 262144);
		DownloadHelper.sendCommandWithFileName(app, notes.getDownloadUrl(), notes.getName());
		runUntil(state(notes, AppInstallState.APP_DOWNLOADED_NOT_INSTALL));

		AppDetail record = AppDownloadManager.getInstance().getDownloadBeanByUrl(notes.getDownloadUrl());
		assertEquals(AppInstallState.APP_DOWNLOADED_NOT_INSTALL, record.getAppInstallState());
		assertEquals(100, record.getProgress(), 0);
		// The finished file has exactly the app's size, 262144 bytes.
		assertEquals(262144, file(notes).length());
		assertFalse(AppDownloadManager.getInstance().isAppDownloading());
		// A finished download also starts an ACTION_VIEW activity on the file's Uri with the APK
		// MIME type, the request that opens the package installer.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(file(notes)), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void aSecondTaskWaitsAndAPausedOneContinuesToTheEnd() throws InterruptedException {
		AppDetail first = shown(2, 393216);
		AppDetail second = shown(3, 196608);
		DownloadHelper.sendCommandWithFileName(app, first.getDownloadUrl(), first.getName());
		DownloadHelper.sendCommandWithFileName(app, second.getDownloadUrl(), second.getName());
		// Progress on the first task while the second, sent right after it, stays waiting shows
		// that one task runs at a time.
		runUntil(() -> first.getProgress() > 0);
		assertEquals(AppInstallState.APP_DOWNLOADING, first.getAppInstallState());
		assertEquals(AppInstallState.APP_DOWNLOAD_WAITING, second.getAppInstallState());

		// A pause stores "pause" in the URL record and keeps the progress as an integer string, so
		// 37.5 is stored as "37".
		DownloadHelper.sendPauseCommand(app, first.getDownloadUrl());
		runUntil(state(first, AppInstallState.APP_DOWNLOAD_PAUSE));
		assertEquals("pause", DownloadHelper.getDownloadUrl(app, first.getDownloadUrl()));
		assertEquals(String.valueOf((int) first.getProgress()), DownloadHelper.getDownloadProgress(app, first.getDownloadUrl()));
		// Pausing the running task frees the slot, and the waiting task moves on.
		runUntil(() -> second.getAppInstallState() != AppInstallState.APP_DOWNLOAD_WAITING);

		// Sending the URL again resumes the paused task; both files end at full size, 393216 and
		// 196608 bytes.
		DownloadHelper.sendCommandWithUrl(app, first.getDownloadUrl());
		runUntil(() -> first.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL && second.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		assertEquals(393216, file(first).length());
		assertEquals(196608, file(second).length());
	}

	@Test
	public void stopPausesEachTaskAndStartTakesThemUpAgain() throws InterruptedException {
		AppDetail notes = shown(1, 262144);
		DownloadHelper.sendCommandWithFileName(app, notes.getDownloadUrl(), notes.getName());
		runUntil(() -> notes.getProgress() > 0);
		// The service is driven directly: a type 7 command is expected to pause the running task
		// and a type 2 command to take it on to completion; the last argument is the start id, 1
		// then 2.
		service.onStartCommand(new Intent(easyDownloadService.ACTION_DOWNLOAD_SERVICE).putExtra("type", 7), 0, 1);
		runUntil(state(notes, AppInstallState.APP_DOWNLOAD_PAUSE));
		service.onStartCommand(new Intent(easyDownloadService.ACTION_DOWNLOAD_SERVICE).putExtra("type", 2), 0, 2);
		runUntil(state(notes, AppInstallState.APP_DOWNLOADED_NOT_INSTALL));
		assertEquals(262144, file(notes).length());
	}

	@Test
	public void deleteRemovesTheFileTheRecordAndTheListEntry() throws InterruptedException {
		AppDetail notes = shown(1, 262144);
		DownloadHelper.sendCommandWithFileName(app, notes.getDownloadUrl(), notes.getName());
		runUntil(() -> notes.getProgress() > 0);
		DownloadHelper.sendDeleteCommand(app, notes.getDownloadUrl());
		// A delete returns the bean to not installed, removes the partial file, empties the stored
		// record and drops the manager's entry.
		runUntil(state(notes, AppInstallState.APP_NOT_INSTALLED));
		assertFalse(file(notes).exists());
		assertEquals("", DownloadHelper.getDownloadUrl(app, notes.getDownloadUrl()));
		assertNull(AppDownloadManager.getInstance().getDownloadBeanByUrl(notes.getDownloadUrl()));
	}

	@Test
	public void anUnreachableUrlIsAnErrorAndAFileAlreadyThereIsDownloaded() throws Exception {
		// This URL is expected to fail, so the task ends not installed, with no file and nothing
		// still downloading.
		AppDetail missing = shown(404, 1000);
		DownloadHelper.sendCommandWithFileName(app, missing.getDownloadUrl(), missing.getName());
		runUntil(() -> missing.getAppInstallState() == AppInstallState.APP_NOT_INSTALLED && !AppDownloadManager.getInstance().isAppDownloading());
		assertFalse(file(missing).exists());
		// Clearing the manager and loading it again from storage shows the not-installed state was
		// saved, not only held in memory.
		AppDownloadManager.getInstance().clear();
		AppDownloadManager.getInstance().load(app);
		assertEquals(AppInstallState.APP_NOT_INSTALLED, AppDownloadManager.getInstance().getDownloadBeanByUrl(missing.getDownloadUrl()).getAppInstallState());

		// A file already at the target path, together with a manager entry, makes the command end
		// downloaded at progress 100.
		AppDetail there = shown(5, 3);
		file(there).getParentFile().mkdirs();
		assertTrue(file(there).createNewFile());
		AppDownloadManager.getInstance().addDownloadBean(there);
		DownloadHelper.sendCommandWithFileName(app, there.getDownloadUrl(), there.getName());
		runUntil(state(there, AppInstallState.APP_DOWNLOADED_NOT_INSTALL));
		assertEquals(100, there.getProgress(), 0);
	}

	@Test
	public void aCancelledDownloadAndAFileAlreadyThereNeedNoListEntry() throws Exception {
		AppDetail notes = shown(1, 262144);
		DownloadHelper.sendCommandWithFileName(app, notes.getDownloadUrl(), notes.getName());
		runUntil(() -> notes.getProgress() > 0);
		// Cancelling leaves "pause" in the stored record; idling the main looper runs the work
		// posted there before the manager is checked, and by then the entry is gone.
		DownloadHelper.cancelAppDownload(app);
		runUntil(() -> "pause".equals(DownloadHelper.getDownloadUrl(app, notes.getDownloadUrl())));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AppDownloadManager.getInstance().getDownloadBeanByUrl(notes.getDownloadUrl()));

		AppDetail there = shown(5, 3);
		file(there).getParentFile().mkdirs();
		assertTrue(file(there).createNewFile());
		// Without addDownloadBean, a file already on disk gets no manager entry; the condition is
		// true from the start, so nothing is waited for.
		DownloadHelper.sendCommandWithFileName(app, there.getDownloadUrl(), there.getName());
		runUntil(() -> true);
		assertNull(AppDownloadManager.getInstance().getDownloadBeanByUrl(there.getDownloadUrl()));
	}

	@Test
	public void recordsKeepProgressOnlyWhileWaitingAndListEachUrlWithItsFileName() {
		// pauseDownload stores progress "40", markWaiting keeps it and markDownloading clears it
		// to "".
		DownloadHelper.pauseDownload(app, "http://a/1.apk", "40");
		DownloadHelper.markWaiting(app, "http://a/1.apk", "one");
		assertEquals("40", DownloadHelper.getDownloadProgress(app, "http://a/1.apk"));
		DownloadHelper.markDownloading(app, "http://a/1.apk", "one");
		assertEquals("", DownloadHelper.getDownloadProgress(app, "http://a/1.apk"));
		DownloadHelper.markWaiting(app, "http://a/2.apk", "two");

		StringBuilder found = new StringBuilder();
		// Three writes to 1.apk still give only one record for it, so two records are listed, each
		// with the file name it was marked with.
		for (DownloadHelper.DownloadRecord record : DownloadHelper.listDownloadRecords(app)) {
			found.append(record.url).append('=').append(record.fileName).append(';');
		}
		assertTrue(found.toString(), found.indexOf("http://a/1.apk=one;") >= 0 && found.indexOf("http://a/2.apk=two;") >= 0);
		assertEquals(2, DownloadHelper.listDownloadRecords(app).size());
	}

	@Test
	public void unregisteringAGroupDropsItsViewsAndThoseWithNoGroup() throws InterruptedException {
		String url = "http://a/9.apk";
		DownloadBar inGroup = new DownloadBar(app, null);
		DownloadBar otherGroup = new DownloadBar(app, null);
		DownloadBar noGroup = new DownloadBar(app, null);
		for (DownloadBar bar : new DownloadBar[] { inGroup, otherGroup, noGroup }) {
			// Total 2000 at progress 0 shows "剩余:2.00 kB" before any broadcast.
			bar.setTotalFileSize(2000);
			bar.setProgress(0);
		}
		DownloadReceiver.getInstance().registerView(inGroup, url, "A");
		DownloadReceiver.getInstance().registerView(otherGroup, url, "B");
		DownloadReceiver.getInstance().registerView(noGroup, url, null);
		// Unregistering group "A" removes the view in "A" and also the one registered with a null
		// parent, leaving only the view in "B".
		DownloadReceiver.getInstance().unregisterViewsByParent("A");

		// Progress "50" on 2000 bytes leaves 1000 bytes, "1.00 kB", which only the "B" view shows;
		// the others keep "2.00 kB".
		app.sendBroadcast(new Intent(DownloadReceiver.ACTION_DOWNLOAD_HANDLE).putExtra("file_url", url).putExtra("type", 0).putExtra("progress_progress", "50"));
		Host.runUntil(service, () -> Host.texts(otherGroup).contains("剩余:1.00 kB"));
		assertTrue(Host.texts(otherGroup).contains("剩余:1.00 kB"));
		assertTrue(Host.texts(inGroup).contains("剩余:2.00 kB"));
		assertTrue(Host.texts(noGroup).contains("剩余:2.00 kB"));
		// Removes the last registered view, so the receiver singleton keeps none of this test's
		// bars.
		DownloadReceiver.getInstance().unregisterViewsByParent("B");
	}
}
