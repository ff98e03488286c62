/*
 * Pairs the view and the presenter of a blacklist screen. The presenter imports and exports
 * blacklists through a Uri, filters, loads, deletes and clears entries, and the view receives the
 * row list, toggles a delete panel and reports the outcome of each operation.
 */
package com.quanetia.android.module.personnel.contract;

import android.net.Uri;

import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.gui.presenter.BasePresenter;
import com.quanetia.android.gui.presenter.BaseView;
import com.quanetia.android.module.personnel.model.BlacklistBean;

import java.util.List;

public interface BlacklistContract {

    interface View extends BaseView<Presenter> {
        void showBlacklists(List<BlacklistBean> blacklists);
        void showDeletePanel();
        void hideDeletePanel();
        void removeDeletedBlacklists();
        void showImportCompletedMessage(boolean success);
        /**
         * Overload for an import that reports counts rather than a single success flag.
         */
        void showImportCompletedMessage(int totalNumber, int countNumber);
        void showExportCompletedMessage(boolean success);
        void showDeleteCompletedMessage(boolean success);
    }

    interface Presenter extends BasePresenter {
        void importBlacklist(Uri uri);
        void exportBlacklist(Uri uri);
        void filterBlacklists(String pattern, boolean matchCase);
        void filterBlacklistsInstantly(String pattern);
        /**
         * The refresh flag lets a caller ask for a reload rather than a first load.
         */
        void loadBlacklists(boolean refresh);
        void deleteBlacklist(Blacklist blacklist);
        void deleteBlacklists(List<Blacklist> blacklist);
        long getBlacklistTotalCount();
        void clearBlacklists();
    }
}
