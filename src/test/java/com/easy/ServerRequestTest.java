/*
 * Exercises RequestExecutor against the server from Host.start. It covers sendRequest's body on a
 * 200, its -1 on another status or without a network, and execute's parsed answer delivered on the
 * main thread.
 */
package com.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.easy.other.AppDetail;
import com.easy.other.AppDetailRequest;
import com.easy.other.RequestExecutor;
import com.easy.other.ResponseHandler;
import com.easy.stub.StandInServer;
import com.easy.webservice.WebServiceListener;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.start();
	}

	/**
	 * Public, static and with an implicit no-argument constructor, as sendRequest's newInstance
	 * needs.
	 */
	public static class Recorder extends ResponseHandler {

		byte[] body;

		Integer error;

		@Override
		public void onSuccess(byte[] body) {
			this.body = body;
		}

		@Override
		public void onError(int code) {
			error = code;
		}
	}

	private Recorder send() {
		// A null listener is fine here because sendRequest never calls it.
		return (Recorder) RequestExecutor.sendRequest(new AppDetailRequest(1, null), Recorder.class);
	}

	@Test
	public void sendRequestGivesTheBodyOfA200AndMinusOneForAnotherStatus() {
		assertTrue(new String(send().body, StandardCharsets.UTF_8).contains("\"package_name\":\"com.example.notes\""));
		// An unknown path on the same server answers with a status other than 200.
		System.setProperty("easy.server.url", server.address() + "/no/such/page");
		Recorder notFound = send();
		assertEquals(Integer.valueOf(-1), notFound.error);
		assertNull(notFound.body);
		// The property is process-wide, so it is reset before the last check and for the tests
		// that follow.
		System.setProperty("easy.server.url", server.requestUrl());
		assertNull(send().error);
	}

	@Test
	public void withoutNetworkNothingIsSent() {
		// No active network makes sendRequest stop before sending, which the unchanged request
		// count shows.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int sent = server.requests.get();
		assertEquals(Integer.valueOf(-1), send().error);
		assertEquals(sent, server.requests.get());
	}

	/**
	 * Holds the status, the detail and the thread the listener ran on; the listener writes them
	 * and the tests read them after runUntil.
	 */
	private final Object[] answer = new Object[3];

	private void execute(int appId) throws InterruptedException {
		// Cleared so that runUntil waits for this call's answer rather than an earlier one.
		answer[0] = null;
		RequestExecutor.execute(new AppDetailRequest(appId, new WebServiceListener<AppDetail>() {

			@Override
			public void onResponse(int status, AppDetail detail) {
				answer[0] = status;
				answer[1] = detail;
				answer[2] = Thread.currentThread();
			}
		}));
		// No service is passed, which holds while the request starts none.
		Host.runUntil(null, () -> answer[0] != null);
	}

	@Test
	public void executeAnswersTheAppsDetailsOnTheMainThreadAndAnUnknownIdWithAnError() throws InterruptedException {
		execute(3);
		assertEquals(0, answer[0]);
		AppDetail detail = (AppDetail) answer[1];
		assertEquals("天气助手", detail.getName());
		assertEquals("app", detail.getType());
		assertEquals(4, detail.getScreenshotUrls().size());
		assertEquals(server.address() + "/files/3.apk", detail.getDownloadUrl());
		assertEquals("2026-12-01", detail.getUpdateTime());
		// The listener ran on the main looper's thread.
		assertSame(Looper.getMainLooper().getThread(), answer[2]);

		execute(99);
		assertNotEquals(0, answer[0]);
		assertNull(answer[1]);
	}
}
