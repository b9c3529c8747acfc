/*
 * Holds the download records in one lazily made singleton, filed under applications or games by
 * type, and indexed by download URL through a linear search of both lists. Two id sets track the
 * apps downloading and those ready to install. The screens' adapters hold the two lists directly,
 * so load adds into them instead of replacing them. save and load must write and read the four
 * objects in the same order. clear resets everything, including the flag that lets load read the
 * file again.
 */
package com.easy.other;

import android.content.Context;

import com.easy.DianJinPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The download records, one per URL, split into applications and games, with the ids of the apps
 * downloading and of those ready to install. save writes them to the app's files folder.
 */
public class AppDownloadManager {

	private static final String FILE_NAME = "easy_downloads.ser";

	private static AppDownloadManager instance;

	private ArrayList<AppDetail> applications = new ArrayList<>();

	private ArrayList<AppDetail> games = new ArrayList<>();

	private HashSet<Integer> downloadingAppIds = new HashSet<>();

	private HashSet<Integer> installableAppIds = new HashSet<>();

	private boolean loaded;

	public static synchronized AppDownloadManager getInstance() {
		if (instance == null) {
			instance = new AppDownloadManager();
		}
		return instance;
	}

	public AppDetail getDownloadBeanByUrl(String url) {
		// Searches a fresh copy of both lists, applications first; a null URL matches nothing and
		// returns null.
		for (AppDetail bean : getAll()) {
			if (url != null && url.equals(bean.getDownloadUrl())) {
				return bean;
			}
		}
		return null;
	}

	public void addDownloadBean(AppDetail bean) {
		AppDetail old = getDownloadBeanByUrl(bean.getDownloadUrl());
		// The same instance is a no-op, and another bean with the same URL is replaced. Example: a
		// "game" bean whose URL an application record holds removes that record and is appended to
		// games.
		if (old != bean) {
			if (old != null) {
				removeDownloadBean(old);
			}
			("game".equals(bean.getType()) ? games : applications).add(bean);
		}
	}

	public void removeDownloadBean(AppDetail bean) {
		applications.remove(bean);
		games.remove(bean);
	}

	/**
	 * Sets, so adding an id twice keeps one entry and a single remove clears it.
	 */
	public void addDownloadingAppId(int id) {
		downloadingAppIds.add(id);
	}

	public void removeDownloadingAppId(int id) {
		downloadingAppIds.remove(id);
	}

	public void addInstallableAppId(int id) {
		installableAppIds.add(id);
	}

	public void removeInstallableAppId(int id) {
		installableAppIds.remove(id);
	}

	public boolean isAppDownloading() {
		return !downloadingAppIds.isEmpty();
	}

	/**
	 * The live list, not a copy; changes appear in any adapter holding it.
	 */
	public List<AppDetail> getApplicationList() {
		return applications;
	}

	public List<AppDetail> getGameList() {
		return games;
	}

	/**
	 * A new list each call, so callers may iterate it while records are added or removed.
	 */
	List<AppDetail> getAll() {
		List<AppDetail> all = new ArrayList<>(applications);
		all.addAll(games);
		return all;
	}

	public void clear() {
		applications.clear();
		games.clear();
		downloadingAppIds.clear();
		installableAppIds.clear();
		loaded = false;
	}

	public void save() {
		if (DianJinPlatform.sContext == null) {
			return;
		}
		// Needs sContext; before initialize nothing is written. Failures are only logged.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(DianJinPlatform.sContext.getFilesDir(), FILE_NAME)))) {
			out.writeObject(applications);
			out.writeObject(games);
			out.writeObject(downloadingAppIds);
			out.writeObject(installableAppIds);
		} catch (IOException e) {
			Logger.logError("AppDownloadManager", "save failed: " + e);
		}
	}

	/**
	 * Reads what save wrote, once after each clear; the lists keep their identity for the screens'
	 * adapters.
	 */
	@SuppressWarnings("unchecked")
	public void load(Context context) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		// A second load after the first is skipped, even with another context, until clear resets
		// the flag.
		if (loaded) {
			return;
		}
		loaded = true;
		if (!file.exists()) {
			return;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// Adds to the existing lists rather than assigning, and reads in save's order.
			applications.addAll((ArrayList<AppDetail>) in.readObject());
			games.addAll((ArrayList<AppDetail>) in.readObject());
			downloadingAppIds.addAll((HashSet<Integer>) in.readObject());
			installableAppIds.addAll((HashSet<Integer>) in.readObject());
		} catch (IOException | ClassNotFoundException e) {
			Logger.logError("AppDownloadManager", "load failed: " + e);
		}
	}
}
