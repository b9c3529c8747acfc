/*
 * Turns download broadcasts into state changes on the matching AppDetail record and refreshes the
 * views that show them. onReceive saves the Context and passes the intent to handleIntent, which
 * reads the "type" extra and calls one onTask* handler. Handlers change install state and progress
 * through AppDownloadManager, persist with save(), then call notifyViews or showDownloadProgress.
 * Views join the shared mObseverViews list through registerView, which tags each with a
 * DownloadTag holding its url and group, and every refresh reads that tag. Toasts, installs and
 * lookups use the Context from the most recent onReceive.
 */
package com.easy.appdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.easy.activity.ActionBar;
import com.easy.activity.BannerView;
import com.easy.activity.DownloadBar;
import com.easy.other.ApkInstaller;
import com.easy.other.AppDetail;
import com.easy.other.AppDownloadManager;
import com.easy.other.AppStatus;
import com.easy.other.DownloadBeanLookup;
import com.easy.other.DownloadTag;
import com.easy.other.Logger;
import com.easy.ui.widget.CustomProgressBar;
import com.easy.ui.widget.xlist.XListView;

import java.util.ArrayList;

/**
 * 下载广播
 * 1.监听下载错误信息
 * 2.下载完成，提醒安装
 * 3.更新显示视图
 */
public class DownloadReceiver extends BroadcastReceiver {

    /**下载-广播操作*/
    public static String ACTION_DOWNLOAD_HANDLE = "com.easy.appdownload.DownloadHandleRecevier";
    /**
     * The constructor is private, so getInstance is the only way to reach this object, and
     * registered views and incoming broadcasts meet in one list.
     */
    private static DownloadReceiver instance = null;
    /**
     * Replaced on every onReceive and stays null until the first broadcast arrives.
     */
    private Context context;
    private boolean enabled = false;
    private static boolean paused = false;
    /**
     * synchronized ensures callers on several threads get one instance from the lazy creation.
     */
    public static synchronized DownloadReceiver getInstance() {
        if(instance == null) {
            instance = new DownloadReceiver();
        }
        return instance;
    }
    private DownloadReceiver() {
        // Created once here and shared by every register, unregister and refresh call.
        mObseverViews = new ArrayList<>();
    }

    public void setPaused(boolean paused) {
        // The field is static, so setting it through the instance changes the class-wide flag.
        DownloadReceiver.paused = paused;
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Saved before dispatch so handlers reached from handleIntent can show toasts, start
        // installs and initialise DownloadBeanLookup with it.
        this.context = context;
        handleIntent(context, intent);
    }


    /**
     * Views that receive download updates; the refresh loops cast each view's tag to DownloadTag,
     * so entries must only be added through registerView.
     */
    private ArrayList<View> mObseverViews;


    /**
     * 注册需要显示下载状态的视图
     * <p/>
     * 视图的tag会被设置为一个下载标签，标签中保存下载的url和所属的分组
     *
     * @param view
     * @param url
     * @param parent
     */
    public void registerView(View view, String url, String parent) {

        Logger.debug("registerView","registerView方法执行了" + "-----"+ view.getClass().getSimpleName()+"-----url" + url + "-----parentName="+ parent +"---view.hashcode="+view.hashCode());
        if (null != view) {

            // A view already in the list keeps its first tag, so registering it again with another
            // url or parent changes nothing.
            if (!mObseverViews.contains(view)) {
                DownloadTag tag = new DownloadTag();
                // An empty url is not stored, so the tag keeps DownloadTag's default url.
                if (!TextUtils.isEmpty(url)) {
                    tag.setUrl(url);
                }
                tag.setParent(parent);
                view.setTag(tag);
                Logger.info("registerView", "mObseverViews.add View" + view.hashCode());
                mObseverViews.add(view);
                Logger.info("registerView", "mObseverViews.size" + mObseverViews.size());
            } else {
                Logger.info("registerView", "mObseverViews.contains View" + view.hashCode());
            }

            Logger.debug("DownloadReceiver","registerView循环开始---mObseverViews.size="+mObseverViews.size());
            // Logs every registered view's url and group for debugging and changes no state.
            for (View view2: mObseverViews) {
                DownloadTag tag2 = (DownloadTag) view2.getTag();
                Logger.debug("DownloadReceiver","registerView方法中的遍历---url="+tag2.getUrl()+"----parent="+tag2.getParent()+"-----view1.getClass().getSimpleName()="+ view2.getClass().getSimpleName()+"-----view1.hashcode="+view2.hashCode());
            }
        } else {
            throw new NullPointerException("view is " + view);
        }
    }

    /**
     * 取消该group的视图，没有分组的视图也一并取消
     *
     * @param groupName
     */
    public void unregisterViewsByParent(String groupName) {
        // Matches are collected first and removed afterward, because removing from mObseverViews
        // inside its for-each loop would throw ConcurrentModificationException.
        ArrayList<View> views = new ArrayList<>();
        for (View view : mObseverViews) {
            DownloadTag downloadTag = (DownloadTag) view.getTag();
            String group = downloadTag.getParent();
            // Views with a null parent are removed by every call; e.g.
            // unregisterViewsByParent("home") drops views tagged "home" and untagged ones, but
            // keeps those tagged "rank".
            if (group == null || group.equals(groupName)) {
                views.add(view);
            }
        }
        mObseverViews.removeAll(views);
    }

    /**
     * 下载过程中刷新所有注册的视图
     */
    private void notifyViews() {
        // Refreshes each view by kind: list views re-read their adapters, while ActionBar and
        // BannerView views get the AppDetail found for their tag's url.
        for (View view : mObseverViews) {
            // ExpandableListView extends ListView, so it must be tested first or it would take the
            // plain ListView branch.
            if (view instanceof ExpandableListView) {

                // The adapter must extend BaseExpandableListAdapter, or this cast throws
                // ClassCastException.
                BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) ((ExpandableListView) view)
                        .getExpandableListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (view instanceof ListView) {

                // Pull-to-refresh stays off while AppDownloadManager reports a download in
                // progress and comes back on at the first refresh after none are.
                if (view instanceof XListView) {
                    Logger.debug("nodifyListShowView", "nodifyListShowView方法下面的XXlistview");
                    ((XListView) view).setPullRefreshEnable(!AppDownloadManager.getInstance().isAppDownloading());
                }
                ListAdapter adapter = ((ListView) view).getAdapter();
                if (adapter != null) {

                    // ListView wraps its adapter in HeaderViewListAdapter when headers or footers
                    // exist, so the inner adapter is unwrapped; either way it must be a
                    // BaseAdapter.
                    if (adapter instanceof HeaderViewListAdapter) {
                        ((BaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter())
                                .notifyDataSetChanged();
                    } else {
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    }
                }
            } else if (view instanceof ActionBar) {
                // ActionBar views are matched against category beans and BannerView views against
                // main beans, each lookup initialised with the saved Context first.
                DownloadBeanLookup.init(context);
                AppDetail bean = DownloadBeanLookup.getCategoryBean(((DownloadTag) view.getTag()).getUrl());
                if (bean != null) {
                    ((ActionBar) view).bindDownloadBean(bean);
                }

            } else if(view instanceof BannerView) {
                BannerView bannerView = (BannerView) view;
                DownloadBeanLookup.init(context);
                AppDetail bean = DownloadBeanLookup.getMainBean(((DownloadTag) view.getTag()).getUrl());
                if(bean != null) {
                    Logger.debug("DownloadReceiver", "notifyListShowView下的BannerView");
                    bannerView.setupDownloadInfo(bean);
                }
            }

        }
    }


    /**
     * 取消监视该视图
     *
     * @param view
     */
    public void unregisterView(View view) {
        Logger.debug("registerView", "unregisterView--view.hashcode=" + view.hashCode());
        // Removing a view that is not registered does nothing, and the view's tag is left in
        // place.
        mObseverViews.remove(view);
    }

    /**
     * 下载过程中刷新对应url的进度视图
     */
    private void showDownloadProgress(String url, float progress) {

        // Only DownloadBar and CustomProgressBar views whose tag url equals url get the new value;
        // list, ActionBar and BannerView views are not touched here.
        for (View view : mObseverViews) {
            String downloadurl = ((DownloadTag) view.getTag()).getUrl();
            Logger.debug("DownloadReceiver", "遍历mObseverViews-----downloadurl=" + downloadurl + "---view.class=" + view.getClass().getName() + "---view.hashcode=" + view.hashCode());

            if(view instanceof DownloadBar && downloadurl.equals(url)) {
                Logger.debug("DownloadReceiver", "showDownloadProgress-----downloadurl=" + downloadurl + "---view.hashcode=" + view.hashCode());
                ((DownloadBar) view).setProgress(progress);
            } else if((view instanceof CustomProgressBar) && downloadurl.equals(url)){
                ((CustomProgressBar) view).setProgress(progress);
            }

        }

    }

    /**
     * 下载任务添加，显示下载的视图，需要调用更新
     *
     * @param url
     */
    public void onTaskAdded(String url, boolean isWaiting) {

        // Adding and resuming share updateDownloadState, so both produce the same state change and
        // refresh.
        Logger.debug("DownloadReceiver", "DownloadReceiver.onTaskAdded called.");
        Logger.debug("onTask", "onTaskAdded--- url="+url);
        updateDownloadState(url, isWaiting);
    }

    /**
     * 下载完成后，刷新显示，并且提示安装
     *
     * @param url
     * @param size
     */
    public void onTaskCompleted(String url, long size) {
        AppDetail downloadBean = AppDownloadManager.getInstance().getDownloadBeanByUrl(url);
        if (downloadBean != null) {
            // This guard means a repeated completion broadcast for a bean already marked
            // downloaded-not-installed neither saves again nor launches the installer a second
            // time.
            if(downloadBean.getAppInstallState() != AppStatus.AppInstallState.APP_DOWNLOADED_NOT_INSTALL) {
                Logger.debug("onTask", "onTaskCompleted---downloadBean.name="+downloadBean.getName());
                downloadBean.setAppInstallState(AppStatus.AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
                downloadBean.setProgress(100);
                // The id moves from the downloading set to the installable set and is saved before
                // views refresh, so they read the new state; the install starts last.
                AppDownloadManager.getInstance().removeDownloadingAppId(downloadBean.getId());
                AppDownloadManager.getInstance().addInstallableAppId(downloadBean.getId());
                AppDownloadManager.getInstance().save();
                notifyViews();
                ApkInstaller.installApk(context, url);
            }

        }
    }

    /**
     * 任务在下载过程中的回调，显示进度条的作用
     *
     * @param url
     * @param progress
     */
    public void onTaskProgress(String url, String progress) {
        AppDetail downloadBean = AppDownloadManager.getInstance().getDownloadBeanByUrl(url);
        if (downloadBean != null) {
            // The progress extra is a string parsed as float; null throws NullPointerException and
            // non-numeric text throws NumberFormatException, while a value like "42.5" sets 42.5.
            downloadBean.setProgress(Float.parseFloat(progress));
            Logger.debug("onTask", "onTaskProgress--- downloadBean=" + downloadBean.getName());
        }
        // Progress bars for the url are updated even when no bean matches it.
        showDownloadProgress(url, Float.parseFloat(progress));

    }

    /**
     * 下载暂停
     * @param url
     * @param progress
     */
    public void onTaskPause(String url, String progress) {
        Logger.debug("onTask", "onTaskPause--- url="+url);
        AppDetail bean = AppDownloadManager.getInstance().getDownloadBeanByUrl(url);
        if (bean != null) {
            Logger.debug("onTask", "onTaskPause--- bean.name=" + bean.getName());

            // A paused bean leaves the downloading set without joining the installable set, and
            // keeps its partial progress for display.
            bean.setAppInstallState(AppStatus.AppInstallState.APP_DOWNLOAD_PAUSE);
            bean.setProgress(Float.parseFloat(progress));
            AppDownloadManager.getInstance().removeDownloadingAppId(bean.getId());
            AppDownloadManager.getInstance().save();
        }
        // The lookup is initialised and views refresh even when no bean matched the url.
        DownloadBeanLookup.init(context);
        notifyViews();
    }

    /**
     * 下载继续的时候
     * <p/>
     * 根据下载url,进行界面显示
     */
    public void onTaskContinue(String url, boolean isWaiting) {
        updateDownloadState(url, isWaiting);

        Logger.debug("onTask", "onTaskContinue--- url="+url);
    }


    /**
     * 下载出错的时候
     *
     * @param url
     * @param error_code
     */
    public void onTaskError(String url, int error_code) {

        // Error code 1 also shows a storage-full toast; every error then resets the bean to
        // not-installed at progress 0 and drops it from both id sets.
        if (error_code == 1) {
            Toast.makeText(context, "存储空间容量已满", Toast.LENGTH_SHORT).show();
        }
        AppDetail bean = AppDownloadManager.getInstance().getDownloadBeanByUrl(url);
        if (bean != null) {
            Logger.debug("onTask", "onError--- bean.name=" + bean.getName());

            bean.setAppInstallState(AppStatus.AppInstallState.APP_NOT_INSTALLED);
            bean.setProgress(0);
            AppDownloadManager.getInstance().removeDownloadingAppId(bean.getId());
            AppDownloadManager.getInstance().removeInstallableAppId(bean.getId());
            AppDownloadManager.getInstance().save();
        }
        notifyViews();

    }

    /**
     * 删除任务
     *
     * @param url
     */
    public void onTaskDelete(String url) {
        AppDetail bean = AppDownloadManager.getInstance().getDownloadBeanByUrl(url);
        if (bean != null) {
            Logger.debug("onTask", "onTaskDelete--- bean.name="+bean.getName());

            bean.setAppInstallState(AppStatus.AppInstallState.APP_NOT_INSTALLED);
            bean.setProgress(0);
            // Delete removes the whole bean from AppDownloadManager after resetting its state,
            // rather than only its ids.
            AppDownloadManager.getInstance().removeDownloadBean(bean);
            AppDownloadManager.getInstance().save();
        }
       DownloadBeanLookup.init(context);
        notifyViews();
    }

    /**
     * 文件已存在，按下载完成处理
     *
     * @param url
     */
    public void onFileExists(String url) {
        AppDetail downloadBean = AppDownloadManager.getInstance().getDownloadBeanByUrl(url);
        // Same state changes as onTaskCompleted but with no already-downloaded guard, so each such
        // broadcast launches the installer; here the install starts before views refresh.
        if (downloadBean != null) {
            Logger.debug("onTask", "onFileExists--- bean.name=" + downloadBean.getName());

            downloadBean.setAppInstallState(AppStatus.AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
            downloadBean.setProgress(100);
            AppDownloadManager.getInstance().removeDownloadingAppId(downloadBean.getId());
            AppDownloadManager.getInstance().addInstallableAppId(downloadBean.getId());
            AppDownloadManager.getInstance().save();
            ApkInstaller.installApk(context, url);
            notifyViews();
        }

    }

    /**
     * 处理下载广播中的任务
     *
     * @param context
     * @param intent
     */
    private void handleIntent(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            // Intents with any other action are ignored without logging.
            if (action.equals(ACTION_DOWNLOAD_HANDLE)) {
                String url = intent.getStringExtra("file_url");

                // Every type needs a non-empty "file_url"; without one the broadcast is logged and
                // dropped.
                if(!TextUtils.isEmpty(url)) {
                    // A missing "type" gives -1, which reaches default and does nothing.
                    int type = intent.getIntExtra("type", -1);
                    switch (type) {

                        /*添加任务广播*/
                        case 6:
                            // A missing "is_waiting" extra means false, so the task is marked as
                            // downloading instead of waiting.
                            onTaskAdded(url, intent.getBooleanExtra("is_waiting", false));
                            break;
                        /*暂停下载广播*/
                        case 3:
                            String progress = intent.getStringExtra("progress_progress");
                            onTaskPause(url,progress);
                            break;
                        /*下载完成的广播*/
                        case 1:
                            onTaskCompleted(url, intent.getLongExtra("file_size", 0));
                            break;

                        case 5:
                            // Resuming reads the same "is_waiting" flag as adding and goes through
                            // the same state update.
                            onTaskContinue(url, intent.getBooleanExtra("is_waiting", false));
                            break;
                         /*下载进度中，显示进度条*/
                        case 0:
                            onTaskProgress(url, intent.getStringExtra("progress_progress"));
                            break;
                         /*出现错误的时候，错误码4表示文件已存在*/
                        case 99:
                            // A missing error_code defaults to 3, which goes to onTaskError; e.g.
                            // 4 goes to onFileExists and is installed, while 1 shows the toast and
                            // resets the bean.
                            int error_code = intent.getIntExtra("error_code", 3);
                            if (error_code == 4) {
                                onFileExists(url);
                            } else {
                                onTaskError(url, error_code);
                            }
                            Logger.info("DownloadReceiver", "Types is ERROR CODE is:" + error_code);
                            break;
                        case 4:
                            onTaskDelete(url);
                            break;
                        default:
                            break;
                    }
                } else {
                    Logger.info("DownloadReceiver",
                            "url is null while hanldeIntent.");
                }
            }
        }
    }

    /**
     * Gives the url's main and category beans the same state, skipping whichever is null, then
     * refreshes all views once.
     */
    private void updateDownloadState(String url, boolean isWaiting) {
        AppDetail mainBean = DownloadBeanLookup.getMainBean(url);
        AppDetail categoryBean = DownloadBeanLookup.getCategoryBean(url);
        updateBeanState(mainBean, isWaiting);
        updateBeanState(categoryBean, isWaiting);
        notifyViews();
    }

    private void updateBeanState(AppDetail bean, boolean isWaiting) {

        if (bean != null) {
            // Waiting tasks are added to the downloading ids too; only the install state set below
            // tells waiting from downloading.
            AppDownloadManager.getInstance().addDownloadingAppId(bean.getId());
            if (!isWaiting) {//状态下载中
                bean.setAppInstallState(AppStatus.AppInstallState.APP_DOWNLOADING);
                AppDownloadManager.getInstance().addDownloadBean(bean);
            } else {//状态设置为等待中
                bean.setAppInstallState(AppStatus.AppInstallState.APP_DOWNLOAD_WAITING);
                AppDownloadManager.getInstance().addDownloadBean(bean);
            }
        }
    }

}
