/*
 * Controls download tasks in response to start commands. onCreate builds one
 * DownloadTaskController that every later onStartCommand uses. Intents with
 * ACTION_DOWNLOAD_SERVICE are dispatched by their "type" extra, and per-task types need a
 * non-empty "file_url". Binding is not supported, since onBind returns null.
 */
package com.easy.appdownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.easy.other.DownloadTaskController;
import com.easy.other.Logger;

/**
 * 下载控制服务
 */
public class easyDownloadService extends Service{

	/*下载服务的操作*/
	public static String ACTION_DOWNLOAD_SERVICE = "com.easy.appdownload.easyDownloadService";
	/*控制任务下载*/
	private DownloadTaskController downloadTaskController;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("easyDownloadService","easyDownloadService is create..");
		// The system runs onCreate before any onStartCommand, so the controller exists for every
		// dispatch.
		downloadTaskController = new DownloadTaskController(this);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {


		Logger.debug("easyDownloadService","onStartCommand.");
		if(intent != null) {
			if(ACTION_DOWNLOAD_SERVICE.equals(intent.getAction())) {
				// A missing type gives -1, which reaches default; types 4, 6, 5 and 3 match the
				// delete, add, continue and pause codes DownloadReceiver reads.
				int type = intent.getIntExtra("type",-1);
				String url;
				String title;
				switch(type) {

					case 4:
						Logger.debug("easyDownloadService","  --DELETE DOWNLAODTASK--");
						url = intent.getStringExtra("file_url");
						if(!TextUtils.isEmpty(url))
							downloadTaskController.deleteTask(url);
						break;
					case 6:
						url = intent.getStringExtra("file_url");
						Logger.debug("easyDownloadService","  --ADD DOWNLAODTASK--");
						title = intent.getStringExtra("file_name");

						// The add is skipped when the controller already holds a task for the url,
						// so repeated requests queue no duplicates; a null file_name is passed on
						// as is.
						if(!TextUtils.isEmpty(url))
							if(!downloadTaskController.hasTask(url)) //任务不存在时才添加
								downloadTaskController.addTask(url,title);
						break;
					// Types 2 and 7 act on all tasks and read no url.
					case 2:
						Logger.debug("easyDownloadService","  --START DOWNLAODTASK--");
						downloadTaskController.startTasks();
						break;
					case 7:
						Logger.debug("easyDownloadService","  --STOP DOWNLAODTASK--");
						downloadTaskController.stopTasks();
						break;
					case 5:
						Logger.debug("easyDownloadService","  --CONTINUE DOWNLAODTASK--");
						url = intent.getStringExtra("file_url");
						if(!TextUtils.isEmpty(url))
							downloadTaskController.continueTask(url);
						break;
					case 3:
						Logger.debug("easyDownloadService","  --PAUSE DOWNLAODTASK--");
						url = intent.getStringExtra("file_url");
						if(!TextUtils.isEmpty(url))
							downloadTaskController.pauseTask(url);
						break;
					default:
						break;
				}

			}
		}
		// Returns Service's default restart mode whatever the intent held, including a null
		// intent.
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}



}
