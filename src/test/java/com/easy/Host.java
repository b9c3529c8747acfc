/*
 * Plays the host app for tests: start readies the server, network and SDK, and runUntil drives the
 * main looper and any services the SDK starts until a condition holds. texts and find search view
 * trees.
 */
package com.easy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easy.appdownload.easyDownloadService;
import com.easy.stub.StandInServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host app's part, with Robolectric as the host: the stand-in server, the SDK's start, the
 * main looper and the services the SDK starts.
 */
public class Host {

	private static StandInServer server;

	/**
	 * Starts the stand-in server once, points the SDK at it, marks the network connected and
	 * initializes the SDK.
	 */
	public static StandInServer start() throws IOException {
		// The server is kept in a static field and reused by every later start in the same
		// process.
		if (server == null) {
			server = new StandInServer();
		}
		// Set on every start because tests may point the property elsewhere.
		System.setProperty("easy.server.url", server.requestUrl());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		DianJinPlatform.initialize(app, 7, "key-7");
		return server;
	}

	/**
	 * Runs the main looper one task at a time, handing each service intent the SDK starts to the
	 * one service, until done holds after a task or with none left.
	 */
	public static void runUntil(easyDownloadService service, BooleanSupplier done) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			Intent intent;
			// Pending service intents are delivered first, and again on every pass, so each one
			// reaches the service; a null service works only while no intent is pending.
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				service.onStartCommand(intent, 0, 1);
			}
			while (!looper.isIdle()) {
				looper.runOneTask();
				// Checking after each task stops at the first state that satisfies the test,
				// before later tasks change it.
				if (done.getAsBoolean()) {
					return;
				}
			}
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The short sleep lets worker threads post their results before the next pass; if none
			// do, the 20 second limit ends the wait.
			Thread.sleep(5);
		}
	}

	/**
	 * The texts of the visible text views and buttons under view, in order.
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				texts.add(((TextView) view).getText().toString());
			} else if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return texts;
	}

	/**
	 * The first view of that type under view, a button only with that text when text isn't null.
	 */
	public static <T extends View> T find(View view, Class<T> type, String text) {
		// A non-null text casts the view to TextView, so type must then be a TextView class.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		// The search is depth-first in child order, so the first match in that order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
