/*
 * Plain holder of two strings, url and parent, written and read only through its setters and
 * getters; both start null.
 */
package com.easy.other;

/**
 * The tag DownloadReceiver puts on a registered view: the download's url and the view's group.
 */
public class DownloadTag {

	private String url;

	private String parent;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}
}
