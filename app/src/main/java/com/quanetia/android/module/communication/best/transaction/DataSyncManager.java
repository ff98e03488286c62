/*
 * Coordinates three background workers that push local database row changes and server data
 * commands over a channel. start builds the silent, active and command workers in a fixed order in
 * mTasks and runs each on its own pool thread. A helper thread then polls until every worker is
 * ready and registers a table-row observer. onTableRowChanged turns each change into a job, and
 * enqueueJob routes it to a worker by list index; onSyncFailed re-queues a failed key range as a
 * silent job. mDestroyed gates the entry points, and stop, restartDataSyncDelayed and
 * forceRestartDataSync tear this shared state down, pause and resume it, or rebuild it.
 */
package com.quanetia.android.module.communication.best.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.module.communication.best.TableRowChangedListener;
import com.quanetia.android.module.communication.best.TableRowChangedRegistry;
import com.quanetia.android.module.communication.best.transaction.strategy.AbstractBlockingTask;
import com.quanetia.android.module.communication.best.transaction.strategy.ActiveDataSyncJob;
import com.quanetia.android.module.communication.best.transaction.strategy.ActiveDataSyncJobInfo;
import com.quanetia.android.module.communication.best.transaction.strategy.ActiveDataSyncTask;
import com.quanetia.android.module.communication.best.transaction.strategy.DataCmdJob;
import com.quanetia.android.module.communication.best.transaction.strategy.DataCmdJobInfo;
import com.quanetia.android.module.communication.best.transaction.strategy.DataCmdTask;
import com.quanetia.android.module.communication.best.transaction.strategy.DataSyncFactory;
import com.quanetia.android.module.communication.best.transaction.strategy.Job;
import com.quanetia.android.module.communication.best.transaction.strategy.SilentDataSyncJob;
import com.quanetia.android.module.communication.best.transaction.strategy.SilentDataSyncJobInfo;
import com.quanetia.android.module.communication.best.transaction.strategy.SilentDataSyncTask;
import com.quanetia.android.module.communication.best.transaction.strategy.SyncCallback;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.TableSyncProvider;
import com.quanetia.android.util.ThreadFactory;
import com.quanetia.android.util.ThreadHelper;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DataSyncManager implements TableRowChangedListener, SyncCallback {

  /**
   * Positions of the workers in mTasks; start adds them in exactly this order and every lookup
   * depends on it.
   */
  private static final int INDEX_SILENT_DATA_SYNC_WORKER = 0;
  private static final int INDEX_ACTIVE_DATA_SYNC_WORKER = 1;
  private static final int INDEX_DATA_COMMAND_WORKER = 2;

  /**
   * volatile so the double-checked locking in getInstance never hands out a partly built instance.
   */
  private static volatile DataSyncManager sInstance;

  /**
   * Worker list, also used as the lock for all worker access; it is empty before start and after
   * stop's teardown, and the enqueue methods throw or return early in that case.
   */
  private final LinkedList<AbstractBlockingTask> mTasks = new LinkedList<>();

  /**
   * Future of the latest start or stop helper runnable; each new helper cancels the previous one
   * if it is still running.
   */
  private Future<?> mDataSyncTask;
  /**
   * Pending resume scheduled by restartDataSyncDelayed; isDestroyed waits for it to finish.
   */
  private ScheduledFuture<?> mDataSyncDelayedTask;
  /**
   * Starts as true, so every gated entry point does nothing until start clears it.
   */
  private AtomicBoolean mDestroyed = new AtomicBoolean(true);
  /**
   * Sync provider per table name, loaded by start and cleared by stop's teardown.
   */
  private Map<String, TableSyncProvider> mTableSyncProviderMap;
  private TableRowChangedRegistry mTableRowChangedReceiver;
  /**
   * One pool thread per worker; start reuses it unless stop has shut it down.
   */
  private ExecutorService mExecutor;

  private DataSyncManager() {}

  public static DataSyncManager getInstance() {
    if (sInstance == null) {
      synchronized (DataSyncManager.class) {
        if (sInstance == null) sInstance = new DataSyncManager();
      }
    }
    return sInstance;
  }

  private Job buildActiveDataSyncJob(String tableName, int statementType, String pkValue,
      long rowId) {
    ActiveDataSyncJobInfo info = new ActiveDataSyncJobInfo();
    info.setTableName(tableName);
    info.setStatementType(statementType);
    info.setPkValue(pkValue);
    info.setRowId(rowId);
    return new ActiveDataSyncJob(info);
  }

  /**
   * A silent job covers a key range with sync key 0; for one changed row, rowId 42 gives the range
   * 42..42. statementType and pkValue are not used here.
   */
  private Job buildSilentDataSyncJob(String tableName, int statementType, String pkValue,
      long rowId) {
    SilentDataSyncJobInfo info = new SilentDataSyncJobInfo();
    info.setTableName(tableName);
    info.setStartKey(rowId);
    info.setSyncKey(0L);
    info.setEndKey(rowId);
    return new SilentDataSyncJob(info);
  }

  /**
   * Cancels any workers left from an earlier start before building a fresh set, so only the new
   * three sit in mTasks.
   */
  public void start(final Context context, ChannelProvider channelProvider) {
    LogTag.info("zkbest", "Start data sync manager...");

    // Cleared first so the readiness loop below and the enqueue methods are not turned away.
    mDestroyed.set(false);

    synchronized (mTasks) {
      if (!mTasks.isEmpty()) {
        for (AbstractBlockingTask task : mTasks) task.cancel();
      }

      mTasks.clear();

      // 初始化任务队列
      mTasks.add(INDEX_SILENT_DATA_SYNC_WORKER,
          new SilentDataSyncTask(context, channelProvider, this));
      mTasks.add(INDEX_ACTIVE_DATA_SYNC_WORKER,
          new ActiveDataSyncTask(context, channelProvider, this));
      mTasks.add(INDEX_DATA_COMMAND_WORKER, new DataCmdTask(context, channelProvider, this));
    }

    if (mExecutor == null || mExecutor.isShutdown()) {
      // Pool size equals the worker count (3), so each blocking worker keeps its own thread for
      // its whole run.
      mExecutor = Executors.newFixedThreadPool(mTasks.size(),
          ThreadFactory.myThreadFactory("DataSync"));
    }
    // start all jobs
    for (AbstractBlockingTask task : mTasks) {
      mExecutor.submit(task);
    }

    // 表
    mTableSyncProviderMap = DataSyncFactory.getTableToProviderMap(context);

    // The previous helper is cancelled without interrupting it, and the 500 ms sleep gives it time
    // to return.
    if (mDataSyncTask != null && !mDataSyncTask.isDone()) {
      mDataSyncTask.cancel(false);
      ThreadHelper.sleep(500);
    }

    // A new single-thread executor per call; shutting it down right after submit lets the runnable
    // finish and then frees the thread.
    ExecutorService executorService =
        Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("DataSync-Start"));

    mDataSyncTask = executorService.submit(new Runnable() {
      @Override
      public void run() {

        // Polls every 200 ms until all workers report ready and exits early if stop sets
        // mDestroyed. The do-while(false) runs once, so break leaves only the inner for, and the
        // outer for retries.
        for (; ; ) {
          if (mDestroyed.get()) return;

          boolean isReady = false;
          // do-while
          do {
            ThreadHelper.sleep(200);

            // check all jobs
            for (AbstractBlockingTask task : mTasks) {
              // isReady ends up false as soon as one worker is not ready, and true only if every
              // worker was ready.
              isReady = task.isReady();

              // 任何一个没准备好，则退出，重试
              if (!isReady) break;
            }
          } while (false);

          if (isReady) break;
        }

        // Checked again because stop may have run while the loop was finishing.
        if (mDestroyed.get()) return;

        // 注册观察者
        if (mTableRowChangedReceiver == null) {
          mTableRowChangedReceiver = new TableRowChangedRegistry(context);
          mTableRowChangedReceiver.register(DataSyncFactory.getTableFilterList());
          mTableRowChangedReceiver.addListener(DataSyncManager.this);
        }
      }
    });

    executorService.shutdown();
  }

  /**
   * Drops the job silently once stopped; throws IllegalStateException if the manager is not
   * destroyed but no workers exist yet.
   */
  public void enqueueJob(Job job) {
    if (mDestroyed.get()) return;

    synchronized (mTasks) {
      if (mTasks.isEmpty()) {
        LogTag.info("zkbest", "No task initialized");
        throw new IllegalStateException("No task initialized.");
      }

      AbstractBlockingTask task;

      // Routes by runtime type: ActiveDataSyncJob goes to the active worker, SilentDataSyncJob to
      // the silent one, and every other Job, including DataCmdJob, to the command worker.
      if (job instanceof ActiveDataSyncJob) {
        // 主动上传，同步操作
        task = mTasks.get(INDEX_ACTIVE_DATA_SYNC_WORKER);
      } else if (job instanceof SilentDataSyncJob) {
        task = mTasks.get(INDEX_SILENT_DATA_SYNC_WORKER);
      } else {
        task = mTasks.get(INDEX_DATA_COMMAND_WORKER);
      }

      task.enqueueJob(job);
    }
  }

  /**
   * Wraps a server message as a command job: the whole body is serialized to JSON with fastjson,
   * the service id comes from funcId, and the cmdId payload parameter must be a String or null for
   * the cast to succeed.
   */
  public void enqueueCommandJob(GenericMessageBody body) {
    if (mDestroyed.get()) return;

    synchronized (mTasks) {
      if (mTasks.isEmpty()) {
        LogTag.info("zkbest", "No task initialized");
        throw new IllegalStateException("No task initialized.");
      }

      AbstractBlockingTask task = mTasks.get(INDEX_DATA_COMMAND_WORKER);

      DataCmdJobInfo info = new DataCmdJobInfo();
      info.setRequestBodyAsJson(JSON.toJSONString(body));
      info.setServiceId(body.getFuncId());
      info.setCmdId((String) body.obtainPayloadParam("cmdId"));

      task.enqueueJob(new DataCmdJob(info));
    }
  }

  /**
   * Uses the same routing as enqueueJob but returns false instead of throwing when stopped, when
   * job is null or when no workers exist.
   */
  public boolean containJob(Job job) {
    if (mDestroyed.get()) return false;

    if (job == null) return false;

    synchronized (mTasks) {
      if (mTasks.isEmpty()) return false;

      AbstractBlockingTask task;

      if (job instanceof ActiveDataSyncJob) {
        // 主动上传，同步操作
        task = mTasks.get(INDEX_ACTIVE_DATA_SYNC_WORKER);
      } else if (job instanceof SilentDataSyncJob) {
        task = mTasks.get(INDEX_SILENT_DATA_SYNC_WORKER);
      } else {
        task = mTasks.get(INDEX_DATA_COMMAND_WORKER);
      }

      return task.containJob(job);
    }
  }

  /**
   * 是否有数据指令处理
   *
   * @return 是 -- 有，否 -- 没有
   */
  public boolean hasDataCommandJobExecuting() {
    if (mDestroyed.get()) return false;
    synchronized (mTasks) {
      if (mTasks.isEmpty()) return false;
      AbstractBlockingTask task = mTasks.get(INDEX_DATA_COMMAND_WORKER);
      return task.hasJob();
    }
  }

  /** 删除并结束等待中的数据指令任务 */
  public void dequeuePendingDataCommandJob() {
    if (mDestroyed.get()) return;
    synchronized (mTasks) {
      if (mTasks.isEmpty()) return;
      AbstractBlockingTask task = mTasks.get(INDEX_DATA_COMMAND_WORKER);
      // Applies only to the command worker: the waiting job is removed, then the worker is
      // notified of completion.
      task.dequeueJob();
      task.notifyCompletion();
    }
  }

  /**
   * Not gated by mDestroyed; with an empty list nothing happens.
   */
  public void clearJobs() {
    synchronized (mTasks) {
      for (AbstractBlockingTask task : mTasks) task.clearJobs();
    }
  }

  /**
   * Returns null before start, after teardown, or for a table without a provider.
   */
  public TableSyncProvider getTableSyncProvider(String tableName) {
    return mTableSyncProviderMap != null ? mTableSyncProviderMap.get(tableName) : null;
  }

  /**
   * Sets the flag first, so entry points and a still-polling start helper return; the real
   * teardown runs later on a helper thread.
   */
  public void stop(final Context context) {
    LogTag.info("zkbest", "Stop data sync manager...");

    mDestroyed.set(true);

    if (mDataSyncDelayedTask != null && !mDataSyncDelayedTask.isDone()) {
      // cancel(false) does not interrupt a resume that is already running; that runnable checks
      // mDestroyed itself.
      mDataSyncDelayedTask.cancel(false);
      mDataSyncDelayedTask = null;
    }

    if (mDataSyncTask != null && !mDataSyncTask.isDone()) {
      mDataSyncTask.cancel(false);
      ThreadHelper.sleep(500);
    }

    ExecutorService executorService =
        Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("DataSync-Stop"));

    mDataSyncTask = executorService.submit(new Runnable() {
      @Override
      public void run() {
        // Holding the worker lock for the whole teardown makes concurrent enqueue and lookup calls
        // wait, and afterwards they see an empty list.
        synchronized (mTasks) {
          // A start() that ran after this stop() owns the current workers and pool.
          if (!mDestroyed.get()) return;

          // 取消观察
          if (mTableRowChangedReceiver != null) {
            mTableRowChangedReceiver.removeListener(DataSyncManager.this);
            mTableRowChangedReceiver.unregister();
            mTableRowChangedReceiver = null;
          }

          if (mTableSyncProviderMap != null) {
            mTableSyncProviderMap.clear();
            mTableSyncProviderMap = null;
          }

          // Each worker is terminated before the list is cleared, so later calls find no workers.
          for (AbstractBlockingTask task : mTasks) {
            task.terminate();
          }
          mTasks.clear();

          if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdown();

            try {
              // Waits up to 2000 ms for worker threads to end; if interrupted, the stack trace is
              // printed and teardown ends.
              mExecutor.awaitTermination(2000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
      }
    });

    executorService.shutdown();
  }

  /**
   * Returns true only when a job was queued. Only inserts and updates with a non-empty table name
   * and a non-zero rowId are handled, and tables without a provider are ignored.
   */
  @Override
  public boolean onTableRowChanged(String tableName, int statementType, String primaryKeyValue,
      long rowId) {
    LogTag.info("zkbest", "Table row changed:" + tableName);

    if (mDestroyed.get()) {
      LogTag.info("zkbest", "The data sync manager is not started");
      return false;
    }

    if (TextUtils.isEmpty(tableName)
        || (statementType != BaseEntity.STATEMENT_TYPE_UPDATE && statementType != BaseEntity.STATEMENT_TYPE_INSERT)
        || rowId == 0) return false;

    TableSyncProvider provider = mTableSyncProviderMap.get(tableName);

    if (provider == null) return false;

    // The foreign item's sync flag chooses the path: FLAG_SYNCED or FLAG_REAL_TIME_SYNCING leads
    // to an active upload, and any other value to a silent one.
    int syncFlag = provider.queryForeignItemSyncFlagByRowId(rowId);

    if (syncFlag == BaseEntity.FLAG_SYNCED || syncFlag == BaseEntity.FLAG_REAL_TIME_SYNCING) {
      // 主动上传，同步操作
      Job job = buildActiveDataSyncJob(tableName, statementType, primaryKeyValue, rowId);

      if (statementType == BaseEntity.STATEMENT_TYPE_UPDATE) {
        AbstractBlockingTask activeDataSyncTask;
        // Only the worker reference is taken under the lock; peekJob runs after the lock is
        // released.
        synchronized (mTasks) {
          if (mTasks.isEmpty()) {
            return false;
          }
          activeDataSyncTask = mTasks.get(INDEX_ACTIVE_DATA_SYNC_WORKER);
        }
        // The cast holds because enqueueJob routes only ActiveDataSyncJob instances to this
        // worker.
        ActiveDataSyncJob activeDataSyncJob = (ActiveDataSyncJob) activeDataSyncTask.peekJob();

        if (activeDataSyncJob != null && !job.equals(activeDataSyncJob)) {
          // Worked case: sourceFlag 6 gives 6 & 2 = 2, so the row is skipped; sourceFlag 5 gives
          // 0, so it continues.
          int sourceFlag = provider.querySyncFlagByRowId(rowId);
          // skip the row while another job is running and flag bit 2 is set
          if ((sourceFlag & 2) == 2) {
            return false;
          }
        }
      }

      // The row is marked as syncing in real time before its job is queued.
      provider.updateSyncFlagByRowId(rowId, BaseEntity.FLAG_REAL_TIME_SYNCING);
      enqueueJob(job);
    } else {
      // 被动上传，异步操作
      Job job = buildSilentDataSyncJob(tableName, statementType, primaryKeyValue, rowId);
      // The row is marked as silently syncing before its job is queued.
      provider.updateSyncFlagByRowId(rowId, BaseEntity.FLAG_SILENT_SYNCING);
      enqueueJob(job);
    }

    return true;
  }

  /**
   * An endKey of 0 means there is nothing to retry. Otherwise the range is marked silent and one
   * silent job is queued; a failed range 10..20 becomes a silent job with start 10, end 10..20's
   * end 20 and sync key 0.
   */
  @Override
  public void onSyncFailed(String tableName, long startKey, long endKey) {
    if (mDestroyed.get()) return;

    if (endKey == 0) return;

    TableSyncProvider provider = mTableSyncProviderMap.get(tableName);
    if (provider == null) return;

    SilentDataSyncJobInfo info = new SilentDataSyncJobInfo();
    info.setTableName(tableName);
    info.setStartKey(startKey);
    info.setSyncKey(0L);
    info.setEndKey(endKey);

    provider.updateSyncFlagAsSilent(startKey, endKey);

    enqueueJob(new SilentDataSyncJob(info));
  }

  /**
   * Success needs no follow-up here beyond the destroyed check.
   */
  @Override
  public void onSyncSucceeded(String tableName, long startKey, long endKey) {
    if (mDestroyed.get()) return;
  }

  /**
   * Restart data sync delayed.
   *
   * @param delayMillis delay before restarting, in milliseconds
   */
  public void restartDataSyncDelayed(final Context context, long delayMillis) {
    LogTag.info("zkbest", "Ready to restart the data sync manager");
    if (mDestroyed.get()) return;

    // 取消观察
    if (mTableRowChangedReceiver != null) {
      mTableRowChangedReceiver.removeListener(this);
      mTableRowChangedReceiver.unregister();
      mTableRowChangedReceiver = null;
    }

    synchronized (mTasks) {
      if (mTasks.isEmpty()) {
        LogTag.error("zkbest", "No task initialized");
        return;
      }

      AbstractBlockingTask activeDataSyncTask = mTasks.get(INDEX_ACTIVE_DATA_SYNC_WORKER);
      activeDataSyncTask.pause();
      AbstractBlockingTask silentDataSyncTask = mTasks.get(INDEX_SILENT_DATA_SYNC_WORKER);
      silentDataSyncTask.pause();
    }

    // The schedule is made before shutdown, and by default the executor still runs delayed tasks
    // it already holds after shutdown, so the resume still fires.
    ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
    mDataSyncDelayedTask = executorService.schedule(new Runnable() {
      @Override
      public void run() {
        LogTag.debug("zkbest", "Restart data sync...");
        // If stop ran during the delay, the workers stay paused and teardown deals with them.
        if (mDestroyed.get()) return;

        synchronized (mTasks) {
          if (mTasks.isEmpty()) {
            return;
          }

          AbstractBlockingTask activeDataSyncTask = mTasks.get(INDEX_ACTIVE_DATA_SYNC_WORKER);
          activeDataSyncTask.resume();
          AbstractBlockingTask silentDataSyncTask = mTasks.get(INDEX_SILENT_DATA_SYNC_WORKER);
          silentDataSyncTask.resume();
        }

        // Checked again because stop may run between the resume and the registration.
        if (mDestroyed.get()) return;

        // 注册观察者
        if (mTableRowChangedReceiver == null) {
          mTableRowChangedReceiver = new TableRowChangedRegistry(context);
          mTableRowChangedReceiver.register(DataSyncFactory.getTableFilterList());
          mTableRowChangedReceiver.addListener(DataSyncManager.this);
        }
      }
    }, delayMillis, TimeUnit.MILLISECONDS);

    executorService.shutdown();
  }

  public boolean isDestroyed() {
    // True only when stopped and no delayed resume is still pending or running.
    return mDestroyed.get() && (mDataSyncDelayedTask == null || mDataSyncDelayedTask.isDone());
  }

  public void forceRestartDataSync(Context context, ChannelProvider channelProvider) {
    LogTag.debug("zkbest", "Force to restart data sync");
    // stop returns before its teardown helper runs; the 2000 ms sleep gives that helper time. If
    // start still wins the lock first, the helper sees mDestroyed false and leaves the new workers
    // alone.
    stop(context);
    ThreadHelper.sleep(2000);
    start(context, channelProvider);
  }
}
