package com.quanetia.android.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Named threads for executors and one-off jobs.
 */
public class ThreadFactory implements java.util.concurrent.ThreadFactory {

    private static final AtomicInteger sPoolNumber = new AtomicInteger(1);

    private final AtomicInteger mThreadNumber = new AtomicInteger(1);
    private final String mNamePrefix;
    private final int mPriority;

    private ThreadFactory(String name, int priority) {
        mNamePrefix = name + "-" + sPoolNumber.getAndIncrement() + "-thread-";
        mPriority = priority;
    }

    /**
     * Threads named after name, at normal priority.
     */
    public static java.util.concurrent.ThreadFactory myThreadFactory(String name) {
        return new ThreadFactory(name, Thread.NORM_PRIORITY);
    }

    /**
     * Threads named after name, at the given java.lang.Thread priority; values outside
     * MIN_PRIORITY..MAX_PRIORITY are clamped.
     */
    public static java.util.concurrent.ThreadFactory myThreadFactory(String name, int priority) {
        return new ThreadFactory(name, priority);
    }

    /**
     * Starts runnable on a new thread called name and returns that thread.
     */
    public static Thread startNewThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.start();
        return thread;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, mNamePrefix + mThreadNumber.getAndIncrement());
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        int priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, mPriority));
        thread.setPriority(priority);
        return thread;
    }
}
