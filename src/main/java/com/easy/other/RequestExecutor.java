package com.easy.other;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an AppDetailRequest through RequestExecutor2 on a worker thread and answers its listener on
 * the main thread.
 */
public class RequestExecutor {

	public static void execute(final AppDetailRequest request) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				final AppDetailRequest.Handler answer = (AppDetailRequest.Handler) RequestExecutor2.sendRequest(request, AppDetailRequest.Handler.class);
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						request.listener.onResponse(answer.code, answer.detail);
					}
				});
			}
		}).start();
	}
}
