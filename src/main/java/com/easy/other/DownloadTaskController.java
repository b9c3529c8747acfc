/*
 * Runs downloads one at a time: the public calls add, continue, pause and delete tasks, and queue
 * either starts a task's thread or leaves it waiting. Each worker reports through progress and
 * finish, and finish then starts the next waiting task. Shared state changes only under this
 * object's lock. A thread's transfer counts only while Task.worker names it, so pause and delete
 * just clear that field.
 */
package com.easy.other;

import android.content.Context;
import android.content.Intent;

import com.easy.appdownload.DownloadReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;

/**
 * Downloads the service's tasks one at a time on a worker thread, keeps their records through
 * DownloadHelper and broadcasts each event to DownloadReceiver. A continued task starts its file
 * again.
 */
public class DownloadTaskController {

	private final Context context;

	/** Every task not yet completed or deleted, in the order it was added. */
	private final LinkedHashMap<String, Task> tasks = new LinkedHashMap<>();

	private Task running;

	public DownloadTaskController(Context context) {
		this.context = context;
	}

	public synchronized boolean hasTask(String url) {
		return tasks.containsKey(url);
	}

	/**
	 * A file already there with no unfinished record is reported complete (error code 4).
	 */
	public synchronized void addTask(String url, String title) {
		if (new File(DownloadHelper.getDownloadFilePath(context, url)).exists() && DownloadHelper.getDownloadUrl(context, url).isEmpty()) {
			send(broadcast(url, 99).putExtra("error_code", 4));
			return;
		}
		Task task = new Task(url, title);
		tasks.put(url, task);
		queue(task, 6);
	}

	public synchronized void continueTask(String url) {
		Task task = tasks.get(url);
		if (task == null) {
			task = new Task(url, null);
			tasks.put(url, task);
		}
		// Continuing the running task does nothing; a paused or waiting one is queued again with
		// event 5.
		if (task != running) {
			queue(task, 5);
		}
	}

	public synchronized void pauseTask(String url) {
		Task task = tasks.get(url);
		if (task != null && !task.paused) {
			task.paused = true;
			// Clearing worker ends the thread's loop at its next read and turns its later progress
			// and finish calls into no-ops. The partial file stays, and a later continue writes it
			// again from the start.
			task.worker = null;
			DownloadHelper.pauseDownload(context, url, String.valueOf(task.progress));
			send(broadcast(url, 3).putExtra("progress_progress", String.valueOf(task.progress)));
			// Only pausing the running task frees the slot; a paused waiting task is simply
			// skipped by startNext.
			if (task == running) {
				running = null;
				startNext();
			}
		}
	}

	public synchronized void deleteTask(String url) {
		Task task = tasks.remove(url);
		if (task != null) {
			task.worker = null;
			if (task == running) {
				running = null;
			}
		}
		new File(DownloadHelper.getDownloadFilePath(context, url)).delete();
		DownloadHelper.removeDownloadRecord(context, url);
		send(broadcast(url, 4));
		startNext();
	}

	public synchronized void startTasks() {
		// A record without a task becomes one through addTask, with its file name as title; a
		// paused task is queued again; a waiting or running one is left alone.
		for (DownloadHelper.DownloadRecord record : DownloadHelper.listDownloadRecords(context)) {
			Task task = tasks.get(record.url);
			if (task == null) {
				addTask(record.url, record.fileName);
			} else if (task.paused) {
				queue(task, 5);
			}
		}
	}

	public synchronized void stopTasks() {
		// Pausing the running task starts the next waiting one, which this loop reaches later and
		// pauses too. Every task ends paused, though some first send event 5.
		for (Task task : tasks.values().toArray(new Task[0])) {
			pauseTask(task.url);
		}
	}

	/**
	 * Starts the task when nothing runs, else lets it wait; event 6 or 5 tells the receiver which.
	 */
	private void queue(Task task, int event) {
		task.paused = false;
		// With A running, queuing B marks it waiting and broadcasts is_waiting true without
		// starting a thread; startNext starts B when A ends.
		boolean waiting = running != null;
		if (waiting) {
			DownloadHelper.markWaiting(context, task.url, task.title);
		} else {
			DownloadHelper.markDownloading(context, task.url, task.title);
		}
		send(broadcast(task.url, event).putExtra("is_waiting", waiting));
		if (!waiting) {
			start(task);
		}
	}

	/**
	 * Starts the first task that waits, with event 5 so that the receiver shows it downloading.
	 */
	private void startNext() {
		for (Task task : tasks.values()) {
			// Once queue sets running, this check fails for every later task, so at most one
			// starts.
			if (running == null && !task.paused) {
				queue(task, 5);
			}
		}
	}

	private void start(Task task) {
		running = task;
		task.progress = 0;
		task.worker = new Thread(task);
		task.worker.start();
	}

	/**
	 * Ends the task's transfer unless it was paused, deleted or started again meanwhile; a failed
	 * transfer also drops its file.
	 */
	private synchronized void finish(Task task, Intent event, File failedFile) {
		// A stale thread, whose task was paused, deleted or started again, leaves the task, its
		// file and its record untouched.
		if (task.worker != Thread.currentThread()) {
			return;
		}
		if (failedFile != null) {
			failedFile.delete();
		}
		tasks.remove(task.url);
		DownloadHelper.removeDownloadRecord(context, task.url);
		running = null;
		send(event);
		startNext();
	}

	/**
	 * Broadcasts progress only while the task's transfer counts, so that none follows its pause.
	 */
	private synchronized void progress(Task task, int percent) {
		if (task.worker == Thread.currentThread()) {
			task.progress = percent;
			send(broadcast(task.url, 0).putExtra("progress_progress", String.valueOf(percent)));
		}
	}

	private Intent broadcast(String url, int type) {
		Intent intent = new Intent(DownloadReceiver.ACTION_DOWNLOAD_HANDLE);
		intent.putExtra("file_url", url);
		intent.putExtra("type", type);
		return intent;
	}

	private void send(Intent intent) {
		context.sendBroadcast(intent);
	}

	/**
	 * paused is only touched under the controller's lock; worker and progress are volatile because
	 * run reads them without it.
	 */
	private class Task implements Runnable {

		final String url;

		final String title;

		/** Paused tasks wait for continueTask; the others wait for their turn. */
		boolean paused;

		/** The thread whose transfer counts; any other stops at its next read. */
		volatile Thread worker;

		volatile int progress;

		Task(String url, String title) {
			this.url = url;
			this.title = title;
		}

		@Override
		public void run() {
			File file = new File(DownloadHelper.getDownloadFilePath(context, url));
			try {
				file.getParentFile().mkdirs();
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// This is -1 when no length is sent; percent then stays 0 and no progress event
				// follows.
				long total = connection.getContentLengthLong();
				long done = 0;
				// Both streams close before finish, so the done event follows a closed file;
				// FileOutputStream truncates any partial file.
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int read;
					while (worker == Thread.currentThread() && (read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						done += read;
						// The arithmetic is done in long: with total 20000, the first 8192-byte
						// read gives 819200 / 20000 = 40.
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						if (percent != progress) {
							progress(this, percent);
						}
					}
				}
				finish(this, broadcast(url, 1).putExtra("file_size", done), null);
			} catch (IOException e) {
				Logger.logError("DownloadTaskController", url + ": " + e);
				// String.valueOf makes a null message the text null, so the check cannot throw;
				// both error codes delete the partial file.
				boolean full = String.valueOf(e.getMessage()).contains("No space left");
				finish(this, broadcast(url, 99).putExtra("error_code", full ? 1 : 3), file);
			}
		}
	}
}
