/*
 * Runs log-table jobs for an AbstractTableRowObserver on the looper it is given, retrying each job
 * with short pauses. Message 0 reads and removes one logged change and reports it. Message 1
 * deletes all log rows of a table.
 */
package com.quanetia.android.db;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.sql.SQLException;

class BackgroundHandler extends Handler {

    final AbstractTableRowObserver observer;

    BackgroundHandler(AbstractTableRowObserver o, Looper looper) {
        super(looper);
        observer = o;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // An exception (no matching log row) skips the report. Each attempt that does not
            // succeed sleeps 50 ms and tries again.
            case 0: {
                if (!observer.mRegistered.get()) {
                    return;
                }
                boolean success = false;
                AbstractTableRowObserver.Metadata meta = (AbstractTableRowObserver.Metadata) msg
                        .obj;
                if (meta == null) {
                    return;
                }
                // The do/while with --retry > 0 gives exactly 20 attempts, each followed by a 50
                // ms pause on failure, so about one second at most.
                int retry = 20;
                do {
                    try {
                        success = observer.queryTableRow(meta);
                        observer.dispatchChange(meta);
                    } catch (SQLException e) {
                        Log.e(AbstractTableRowObserver.TAG, e.getMessage());
                    }
                    if (success) {
                        break;
                    }
                    // Wait a moment before trying again.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (--retry > 0);
                break;
            }
            // Same 20-attempt, 50 ms retry, but deleting every log row of the table without
            // reporting.
            case 1: {
                if (!observer.mRegistered.get()) {
                    return;
                }
                boolean success = false;
                AbstractTableRowObserver.Metadata meta = (AbstractTableRowObserver.Metadata) msg
                        .obj;
                if (meta == null) {
                    return;
                }

                int retry = 20;
                do {
                    try {
                        success = observer.deleteTableRow(meta);
                    } catch (SQLException e) {
                        Log.e(AbstractTableRowObserver.TAG, e.getMessage());
                    }
                    if (success) {
                        break;
                    }
                    // Wait a moment before trying again.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (--retry > 0);
                break;
            }
        }
    }
}
