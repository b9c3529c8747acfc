/*
 * Drives the SDK end to end inside a Robolectric test. The download service is set up first, and
 * one app's details are fetched through the request executor. The detail screen is built from
 * those details, its download button is clicked, and the test waits on the shared
 * AppDownloadManager record for that URL. Last, it opens the download manager. Each wait goes
 * through Host.runUntil with the service and a condition, so every step relies on the state the
 * previous one reached.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import com.easy.Host;
import com.easy.activity.easyDetailActivity;
import com.easy.activity.easyDownloadManagerActivity;
import com.easy.appdownload.easyDownloadService;
import com.easy.other.AppDetail;
import com.easy.other.AppDetailRequest;
import com.easy.other.AppDownloadManager;
import com.easy.other.AppStatus;
import com.easy.other.RequestExecutor;
import com.easy.webservice.WebServiceListener;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A host app embedding the SDK, with Robolectric as the host: it starts the SDK against the
 * stand-in server, opens one app's detail screen, taps download, waits for the download to end and
 * opens the download manager. Each screen's texts are printed and its picture written to target/.
 * Run: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class Example {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Starts the stand-in server, points easy.server.url at it, marks the network connected
		// and calls DianJinPlatform.initialize.
		System.out.println("stand-in server at " + Host.start().address());
		easyDownloadService service = Robolectric.setupService(easyDownloadService.class);

		// One-element array because the anonymous listener can only capture an effectively final
		// local; its slot stays null until the answer arrives.
		final AppDetail[] notes = new AppDetail[1];
		// Asks for the app with id 1; the listener ignores the status and stores whatever detail
		// it gets, so a failed answer leaves the slot null and the wait below never ends.
		RequestExecutor.execute(new AppDetailRequest(1, new WebServiceListener<AppDetail>() {

			@Override
			public void onResponse(int status, AppDetail detail) {
				notes[0] = detail;
			}
		}));
		Host.runUntil(service, () -> notes[0] != null);

		// Style 0 is BLUE in OfferWallStyle's order, and the "oriention" key is used as spelled.
		Intent intent = new Intent(app, easyDetailActivity.class).putExtra("detail", notes[0]).putExtra("style", 0).putExtra("oriention", 1);
		Activity detail = Robolectric.buildActivity(easyDetailActivity.class, intent).setup().get();
		View detailRoot = detail.getWindow().getDecorView();
		// DetailView starts the line as the bare label "更新时间: ", so this only holds once the
		// activity has filled in the fetched update time.
		Host.runUntil(service, () -> Host.texts(detailRoot).contains("更新时间: " + notes[0].getUpdateTime()));
		show("detail screen", detail, "target/example-detail.png");

		// A fresh record is APP_NOT_INSTALLED, so ActionBar shows "下载" and its click takes the
		// default case, a download command with the app's name.
		Host.find(detailRoot, Button.class, "下载").performClick();
		Host.runUntil(service, () -> {
			AppDetail record = AppDownloadManager.getInstance().getDownloadBeanByUrl(notes[0].getDownloadUrl());
			return record != null && record.getAppInstallState() == AppStatus.AppInstallState.APP_DOWNLOADED_NOT_INSTALL;
		});
		show("detail screen, downloaded", detail, "target/example-downloaded.png");

		// "安装" appears only when a row's ActionBar binds a record in APP_DOWNLOADED_NOT_INSTALL,
		// the state the previous wait reached.
		Activity manager = Robolectric.buildActivity(easyDownloadManagerActivity.class, new Intent().putExtra("oriention", 1)).setup().get();
		Host.runUntil(service, () -> Host.texts(manager.getWindow().getDecorView()).contains("安装"));
		show("download manager", manager, "target/example-manager.png");
	}

	/**
	 * Needs a laid-out view: a zero width or height makes Bitmap.createBitmap throw. The target
	 * folder must already exist for the FileOutputStream.
	 */
	private static void show(String title, Activity activity, String file) throws IOException {
		View root = activity.getWindow().getDecorView();
		System.out.println(title + ": " + Host.texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
