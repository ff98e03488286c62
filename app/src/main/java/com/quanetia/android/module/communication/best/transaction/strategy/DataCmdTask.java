/*
 * Executes queued command jobs one at a time on the AbstractBlockingTask loop. doWork parses each
 * job's JSON request and picks a Command class by its function id. It lets the command resolve the
 * request, and then either finishes the job at once or attaches this task to wait for a later
 * result through update. Beside the FIFO queue, two maps keyed by command id and service id let
 * enqueueJob refuse a command id already queued and let callers ask whether a service id is
 * pending. reset and cleanup do nothing, so resume and the loop's exit keep the queue, while pause
 * and terminate clear it.
 */
package com.quanetia.android.module.communication.best.transaction.strategy;

import android.content.Context;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.module.communication.best.transaction.ChannelProvider;
import com.quanetia.android.module.communication.best.transaction.strategy.Job.Status;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.best.transaction.command.Command;
import com.quanetia.android.module.communication.best.transaction.command.CommandMapper;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This is a blocking task integrating with the a background thread/service.
 */
public class DataCmdTask extends AbstractBlockingTask<DataCmdJob> {
    private final Queue<DataCmdJob> mMessageQueue;
    /**
     * Ids of queued jobs mapped to their enqueue time in ms. dequeueJob and clearJobs remove
     * entries, and only the keys are read here. Callers enqueue while the worker dequeues, so the
     * methods that change these maps hold this task's lock.
     */
    private final Map<String, Long> mCmdIdCache;
    /**
     * A second job with the same service id overwrites its time, and dequeuing either job removes
     * the key. containServiceId can then report false while a job with that service id is still
     * queued.
     */
    private final Map<String, Long> mSidIdCache;

    public DataCmdTask(Context context, ChannelProvider provider, SyncCallback callback) {
        super(context, provider, callback);
        mMessageQueue = new ConcurrentLinkedQueue<DataCmdJob>();
        mSidIdCache = new ArrayMap<String, Long>();
        mCmdIdCache = new ArrayMap<String, Long>();
    }

    @Override
    protected boolean initialize() {
        return true;
    }

    /**
     * Always true in this class.
     */
    protected boolean isRetainState() {
        return true;
    }

    @Override
    protected void doWork(DataCmdJob job, CancellationSignal cancellationSignal) {
        // Soft references may have been cleared, and cancelling lets the loop dequeue the job
        // instead of waiting.
        if (getContext() == null || getChannelProvider() == null) {
            LogTag.error("zkbest", "The channel is closed");
            job.changeState(Status.CANCELLED);
            return;
        }

        DataCmdJobInfo jobInfo = job.getJobInfo();
        if (jobInfo == null) {
            LogTag.error("zkbest", "No cmd job existed");
            job.changeState(Status.CANCELLED);
            return;
        }

        String json = jobInfo.getRequestBodyAsJson();
        // An empty body cannot name a command, so the job is cancelled before parsing.
        if (TextUtils.isEmpty(json)) {
            LogTag.error("zkbest", "Invalid command json");
            job.changeState(Status.CANCELLED);
            return;
        }
        // fastjson maps the request onto GenericMessageBody, and its function id selects the
        // command class.
        GenericMessageBody body = JSON.parseObject(json, GenericMessageBody.class);
        if (body == null) {
            job.changeState(Status.CANCELLED);
            return;
        }

        Class<?> commanClass = CommandMapper.getCmd(body.getFuncId());
        if (commanClass == null) {
            LogTag.error("zkbest", "Invalid command:" + body.getFuncId());
            job.changeState(Status.CANCELLED);
            return;
        }

        Command command = null;
        try {
            command = (Command) commanClass.newInstance();
            command.withBaseResources(getContext(), getChannelProvider().getChannel(), null);
            // A processed result finishes the job now, so the loop dequeues it without waiting.
            // Any other result leaves the job RUNNING, as the loop set it before doWork, so the
            // loop blocks in awaitCompletion until update reports back.
            Transaction.Result result = command.resolve(body);
            if (Transaction.Result.isProcessed(result)) {
                job.changeState(Status.COMPLETED);
                return;
            } else if (Transaction.Result.ENQUEUED == result) {
                job.changeState(Status.RUNNING);
            }

            // Only unprocessed commands get this task as observer. update matches the cloned job
            // info's id against the head job's id.
            command.attach(this);
            command.withJobInfo((JobInfo) jobInfo.clone());
        } catch (Exception e) {
            // The command is asked to reply with a fixed error result before the job is cancelled.
            // Errors from the reply itself are only logged.
            e.printStackTrace();
            try {
                command.setExecResult("-255");
                command.reply();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            job.changeState(Status.CANCELLED);
        }
    }

    @Override
    public synchronized boolean enqueueJob(DataCmdJob job) {
        if (job == null) {
            return false;
        }

        if (containCmdId(job.getJobInfo().getCmdId())) {
            LogTag.debug("zkbest", "Duplicated cmdId:" + job.getJobInfo().getCmdId());
            return false;
        }

        boolean result = mMessageQueue.offer(job);
        if (result) {
            mCmdIdCache.put(job.getJobInfo().getCmdId(), System.currentTimeMillis());
            mSidIdCache.put(job.getJobInfo().getServiceId(), System.currentTimeMillis());
            notifyDataSetChanged();
        }
        return result;
    }

    @Override
    public synchronized void dequeueJob() {
        DataCmdJob job = mMessageQueue.peek();
        if (job != null) {
            mCmdIdCache.remove(job.getJobInfo().getCmdId());
            mSidIdCache.remove(job.getJobInfo().getServiceId());
        }
        mMessageQueue.poll();
    }

    @Override
    public DataCmdJob peekJob() {
        return mMessageQueue.peek();
    }

    @Override
    public List<DataCmdJob> listJobs() {
        List<DataCmdJob> jobs = new ArrayList<DataCmdJob>();
        for (DataCmdJob job : mMessageQueue) {
            jobs.add(job);
        }
        return jobs;
    }

    @Override
    public synchronized void clearJobs() {
        mCmdIdCache.clear();
        mSidIdCache.clear();
        mMessageQueue.clear();
    }

    @Override
    public int sizeOfJobs() {
        return mMessageQueue.size();
    }

    @Override
    protected void reset() {
    }

    @Override
    public boolean hasJob() {
        return !mMessageQueue.isEmpty();
    }

    /**
     * Reads the map rather than the queue, so the answer follows enqueueJob and dequeueJob. A null
     * or empty id is never reported present.
     */
    public boolean containCmdId(String cmdId) {
        if (TextUtils.isEmpty(cmdId)) {
            return false;
        }
        if (mCmdIdCache.containsKey(cmdId)) {
            return true;
        }
        return false;
    }

    /**
     * Same map lookup for service ids, with null or empty giving false.
     */
    public boolean containServiceId(String serviceId) {
        if (TextUtils.isEmpty(serviceId)) {
            return false;
        }
        if (mSidIdCache.containsKey(serviceId)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean containJob(Job cmdJob) {
        for (DataCmdJob job : mMessageQueue) {
            if (cmdJob.equals(job)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a queued job has the given service id but a different command id. With (s1, c1)
     * queued, (s1, c2) gives true, while (s1, c1) and (s2, c9) give false. TextUtils.equals
     * compares exactly, unlike DataCmdJob.equals.
     */
    public boolean containJobInfo(String sid, String cmdId) {
        for (DataCmdJob job : mMessageQueue) {
            DataCmdJobInfo jobInfo = job.getJobInfo();
            if (TextUtils.equals(jobInfo.getServiceId(), sid) && !TextUtils.equals(jobInfo.getCmdId(), cmdId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void cleanup() {
    }
}
