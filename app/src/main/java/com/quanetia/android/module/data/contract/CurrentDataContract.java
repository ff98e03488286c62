package com.quanetia.android.module.data.contract;

import com.quanetia.android.gui.presenter.BasePresenter;
import com.quanetia.android.gui.presenter.BaseView;

/**
 * Contract for the current event log screen: the usage chart, backup, clear, and deleting
 * backed-up logs.
 */
public interface CurrentDataContract {

    /**
     * The counts returned here decide whether the fragment offers backup or clear at all. A count
     * of 0 stops either action before any dialog is shown.
     */
    interface Presenter extends BasePresenter {

        /**
         * Refreshes the data usage view.
         */
        void refreshDataUsage();

        /**
         * Get the number of the current logs.
         * @return the number of the current logs.
         */
        long currentCount();

        /**
         * Get the number of synced event logs.
         * @return the number of synced event logs.
         */
        long syncedCount();

        /**
         * Backs up the current event logs.
         * @param syncedOnly only backups synced logs
         */
        void backup(boolean syncedOnly);

        /**
         * Clears the current event logs.
         */
        void clear();

        /**
         * Deletes backed up event logs.
         * @param syncedOnly delete synced logs only
         */
        void deleteEventLogs(boolean syncedOnly);
    }

    /**
     * updateDataUsageView is expected to get a positive total. A used value above total is shown
     * as total.
     */
    interface View extends BaseView<Presenter> {

        /**
         * The usage of data
         * @param used the number of used records
         * @param total the total capacity
         */
        void updateDataUsageView(long used, long total);

        /**
         * Shows result after a backup.
         * @param result result
         */
        void showBackupCompletedMessage(boolean result);

        /**
         * Shows result after a clear data action.
         * @param result result
         */
        void showClearCompletedMessage(boolean result);

        /**
         * Requests confirmation for deleting the backed up event logs.
         * @param syncedOnly delete synced logs only
         */
        void confirmDeleteBackupEventLogs(boolean syncedOnly);
    }
}
