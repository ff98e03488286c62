/*
 * Keeps an in-memory list of update-query tasks with increasing ids and runs each started task's
 * listener on a dedicated background thread. init must run first to create that thread.
 * enqueueQuery registers a task, startQuery posts it to the thread, and cancel detaches its
 * listener and drops it from the list. The singleton also receives download changes and passes
 * finished auto-install downloads to DownloadSuccessHandler.
 */
package com.qihoo.appstore.common.update;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.qihoo.appstore.common.DownloadSuccessHandler;
import com.qihoo.appstore.common.download.DownloadListener;
import com.qihoo.appstore.common.download.model.DownloadInfo;
import com.qihoo.appstore.common.product.ApkUpdateInfo;
import com.qihoo.appstore.common.utils.ContextUtils;
import com.qihoo.appstore.common.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

public class UpdateEngine implements DownloadListener {
    private String tag = "UpdateEngine";
    private static UpdateEngine instance = new UpdateEngine();
    HandlerThread thread;
    Handler handler;

    /**
     * Starts at 0 and increments on each enqueue, so ids are distinct for the lifetime of the
     * singleton.
     */
    private int nextId;
    UpdateChecker helper = new UpdateChecker();
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UpdateEngine getInstance() {
        return instance;
    }

    /**
     * Only cancel removes entries; startQuery leaves tasks in place.
     */
    private List tasks = new ArrayList();

    public void init(Context context) {
        thread = new HandlerThread("query-update-info");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public int enqueueQuery(String pn, UpdateQueryListener listener) {
        DebugUtils.assertion(thread != null, "please call UpdateEngine.init()");
        UpdateQueryTask task = new UpdateQueryTask();
        task.packageName = pn;
        task.id = nextId++;
        task.listener = listener;
        tasks.add(task);
        return task.id;
    }

    /**
     * 取消查询：清除任务的回调并将其从队列中移除
     */
    public void cancel(int id) {
        UpdateQueryTask task = null;
        if (tasks != null && tasks.size() > 0) {
            // Linear search by id; an unknown id leaves task null and the call does nothing.
            for (Object t : tasks) {
                if (t != null && ((UpdateQueryTask) t).id == id) {
                    task = (UpdateQueryTask) t;
                    break;
                }
            }
        }
        if (task != null) {
            // Clearing the listener means a query already posted to the worker thread finds it
            // null in handleQueryResult and returns without callbacks.
            task.listener = null;
            tasks.remove(task);
        }
    }

    public void startQuery(Context context, int id) {
        UpdateQueryTask task = null;
        if (tasks != null && tasks.size() > 0) {
            for (Object t : tasks) {
                if (t != null && ((UpdateQueryTask) t).id == id) {
                    task = (UpdateQueryTask) t;
                    break;
                }
            }
        }
        // The task stays in the list, so the same id can be started again.
        if (task != null) {
            postQuery(task);
        }
    }

    private void postQuery(final UpdateQueryTask task) {
        DebugUtils.assertion(task != null);
        if (task != null) {
            // A one-element array lets the listener set the flag inside onQueryResult and have
            // handleQueryResult read the change afterwards.
            final Boolean[] cancelFlag = {false};
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleQueryResult(task, cancelFlag);
                }
            });
        }
    }

    private void handleQueryResult(final UpdateQueryTask task, final Boolean[] cancelFlag) {
        DebugUtils.log("UpdateEngine", task.packageName + ": onQueryUpdateInfoSucess");
        final UpdateQueryListener listener = task.listener;
        if (listener == null) {
            return;
        }
        // A result of 2 reports onQueryFinished only when the listener also set the flag; any
        // other result checks the first entry of task.updateInfos, which therefore must exist.
        if (2 == listener.onQueryResult(task, cancelFlag)) {
            if (cancelFlag[0])
                listener.onQueryFinished(false, 2, task, null);
        } else {
            helper.check((ApkUpdateInfo)task.updateInfos.get(0));
        }
    }

    @Override
    public void onDownloadChange(DownloadInfo downloadInfo, boolean isSilentDownloadCall) {
        DebugUtils.log(tag, "onDownloadChange " + downloadInfo.status + " " + downloadInfo.downloadedBytes + " "
                + downloadInfo.totalBytes + " " + downloadInfo.packageName);
        // Only status 200 downloads with autoInstall and downloadType 1 are handed on;
        // onDownloadUpdate ignores progress.
        if (downloadInfo != null && downloadInfo.status == 200) {
            if (downloadInfo.autoInstall && downloadInfo.downloadType == 1) {
                DownloadSuccessHandler.getInstance().onDownloadSuccess(ContextUtils.getAppContext(), downloadInfo);
            }
        }
    }

    @Override
    public void onDownloadUpdate(DownloadInfo downloadInfo) {
    }

    final boolean isListenerSet(UpdateQueryTask task) {
        // Also false after cancel, because cancel clears the listener.
        return task != null && task.listener != null;
    }

    public boolean checkUpdate(ApkUpdateInfo installedApkInfo) {
        return helper.check(installedApkInfo);
    }
}
