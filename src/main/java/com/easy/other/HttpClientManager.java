/*
 * Holds one DefaultHttpClient and one BasicHttpContext for the whole process, created lazily by
 * getInstance. Every execute passes that same context, and RequestExecutor takes the client's
 * retry handler and calls release after each request.
 */
package com.easy.other;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The one HTTP client the SDK's server requests share.
 */
public class HttpClientManager {

	private static HttpClientManager instance;

	private final DefaultHttpClient client = new DefaultHttpClient();

	private final HttpContext context = new BasicHttpContext();

	/**
	 * Synchronized so that two first calls cannot create two instances.
	 */
	public static synchronized HttpClientManager getInstance() {
		if (instance == null) {
			instance = new HttpClientManager();
		}
		return instance;
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request, context);
	}

	public HttpRequestRetryHandler getHttpRequestRetryHandler() {
		return client.getHttpRequestRetryHandler();
	}

	public HttpContext getContext() {
		return context;
	}

	/**
	 * Closes the connections that the last request left idle.
	 */
	public void release() {
		// An idle time of 0 closes every connection that is idle now, not only old ones.
		client.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
	}
}
