/*
 * A plain bean filled by AppDetailRequest.Handler from the server's JSON, which also carries its
 * own download state and progress. It is Serializable so AppDownloadManager can write it to disk
 * and an Intent can carry it, as the "detail" extra does. The same instance may be both a screen's
 * bean and a manager record, so setting state on one changes what every holder of it sees.
 */
package com.easy.other;

import java.io.Serializable;
import java.util.List;

/**
 * One app as the server describes it, with its download state. type is "app" or "game".
 */
public class AppDetail implements Serializable {

	private int id;

	private String name;

	private String packageName;

	private String version;

	/**
	 * Read from the JSON "size" as an int; DisplayUtils.formatFileSize takes a long.
	 */
	private int size;

	/**
	 * AppDownloadManager files a bean under games only when this equals "game"; any other value,
	 * null included, goes to applications.
	 */
	private String type;

	/**
	 * Serves as the record's key: lookups, receiver registration and file paths all go by it.
	 */
	private String downloadUrl;

	private String iconUrl;

	private String updateTime;

	/**
	 * The parser always stores an ArrayList, which keeps the bean serializable.
	 */
	private List<String> screenshotUrls;

	private String desc;

	/**
	 * Starts as not installed, which ActionBar labels "下载" and treats as a new download.
	 */
	private AppStatus.AppInstallState appInstallState = AppStatus.AppInstallState.APP_NOT_INSTALLED;

	private float progress;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public List<String> getScreenshotUrls() {
		return screenshotUrls;
	}

	public void setScreenshotUrls(List<String> screenshotUrls) {
		this.screenshotUrls = screenshotUrls;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public AppStatus.AppInstallState getAppInstallState() {
		return appInstallState;
	}

	public void setAppInstallState(AppStatus.AppInstallState appInstallState) {
		this.appInstallState = appInstallState;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}
}
