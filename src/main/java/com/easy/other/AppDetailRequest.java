/*
 * Builds the POST form for one app's details from the app id and PlatformDataHub's platform id and
 * key. It sends no extra headers. The nested Handler turns the answer into a code plus, on
 * success, an AppDetail. The listener is kept package-visible, not used here.
 */
package com.easy.other;

import com.easy.webservice.WebServiceListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for one app's full details, as form fields: the app's id and the platform's app
 * id and key.
 */
public class AppDetailRequest extends RequestData {

	/**
	 * The app asked about, not the platform's id, which comes from PlatformDataHub.
	 */
	private final int appId;

	final WebServiceListener<AppDetail> listener;

	public AppDetailRequest(int appId, WebServiceListener<AppDetail> listener) {
		this.appId = appId;
		this.listener = listener;
	}

	@Override
	public HttpEntity getEntity() {
		List<NameValuePair> fields = new ArrayList<>();
		fields.add(new BasicNameValuePair("app_id", String.valueOf(appId)));
		fields.add(new BasicNameValuePair("platform_app_id", String.valueOf(PlatformDataHub.appId)));
		fields.add(new BasicNameValuePair("platform_app_key", PlatformDataHub.appKey));
		try {
			// UTF-8 is always supported, so the catch only rewraps a checked exception that cannot
			// occur.
			return new UrlEncodedFormEntity(fields, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Header[] getHeaders() {
		return null;
	}

	/**
	 * Parses the answer {"code":0,"data":{...}}; any other code, or an answer that isn't that JSON,
	 * leaves a non-zero code and no detail.
	 */
	public static class Handler extends ResponseHandler {

		/**
		 * -1 until an answer or error arrives, -2 for an unparseable answer, otherwise the
		 * server's or onError's code.
		 */
		int code = -1;

		AppDetail detail;

		@Override
		public void onSuccess(byte[] body) {
			try {
				JSONObject answer = new JSONObject(new String(body, "UTF-8"));
				code = answer.getInt("code");
				// Any non-zero code leaves detail null.
				if (code == 0) {
					JSONObject data = answer.getJSONObject("data");
					AppDetail app = new AppDetail();
					app.setId(data.getInt("id"));
					app.setName(data.getString("name"));
					app.setPackageName(data.getString("package_name"));
					app.setVersion(data.getString("version"));
					app.setSize(data.getInt("size"));
					app.setType(data.getString("type"));
					app.setUpdateTime(data.getString("update_time"));
					app.setDesc(data.getString("desc"));
					app.setIconUrl(data.getString("icon_url"));
					app.setDownloadUrl(data.getString("download_url"));
					JSONArray shots = data.getJSONArray("screenshots");
					List<String> urls = new ArrayList<>();
					for (int i = 0; i < shots.length(); i++) {
						urls.add(shots.getString(i));
					}
					app.setScreenshotUrls(urls);
					// Assigned last, so a key missing partway leaves detail null rather than half
					// filled. Example: code 0 with no "desc" sets code to -2 and detail stays
					// null.
					detail = app;
				}
			} catch (JSONException | UnsupportedEncodingException e) {
				Logger.logError("AppDetailRequest", "bad answer: " + e);
				code = -2;
			}
		}

		@Override
		public void onError(int code) {
			this.code = code;
		}
	}
}
