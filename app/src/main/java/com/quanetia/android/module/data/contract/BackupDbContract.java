package com.quanetia.android.module.data.contract;

import com.quanetia.android.gui.presenter.BasePresenter;
import com.quanetia.android.gui.presenter.BaseView;

import java.io.File;
import java.util.List;

/**
 * BackupDbContract
 */
public interface BackupDbContract {

    /**
     * Presenter for the backup list. Each call to loadBackupDb answers through showBackupDbList,
     * and each export answers through showExportCompletedMessage.
     */
    interface Presenter extends BasePresenter {

        /**
         * Loads the backup database files and displays the list.
         */
        void loadBackupDb();

        /**
         * Copies the backup database file to the specified destination and displays the export result.
         * @param fileFrom absolute path
         * @param fileTo absolute path
         */
        void export(File fileFrom, File fileTo);

        /**
         * Deletes the file.
         * @param file absolute path
         */
        void delete(File file);
    }

    /**
     * View side of the backup list. Calls into it may come from a thread other than the UI thread.
     */
    interface View extends BaseView<Presenter> {

        /**
         * Displays the list of backupdb files.
         * @param files absolute path
         */
        void showBackupDbList(List<File> files);

        /**
         * Shows the result of the export action.
         * @param success true if success
         */
        void showExportCompletedMessage(boolean success);
    }
}
