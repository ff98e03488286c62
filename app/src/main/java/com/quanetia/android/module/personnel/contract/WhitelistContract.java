/*
 * Declares the whitelist list screen's view and presenter, mirroring the personnel list contract
 * for Whitelist records. The Presenter loads and filters entries, also with a fromMemory flag,
 * deletes one, several or all, imports and exports via a Uri and gives the total count. The View
 * shows WhitelistBean items, toggles its delete panel and reports each finished operation by flag
 * or by success and failure counts.
 */
package com.quanetia.android.module.personnel.contract;

import android.net.Uri;

import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.gui.presenter.BasePresenter;
import com.quanetia.android.gui.presenter.BaseView;
import com.quanetia.android.module.personnel.model.WhitelistBean;

import java.util.List;

public interface WhitelistContract {

    interface View extends BaseView<Presenter> {

        void showWhitelists(List<WhitelistBean> whitelists);

        void showDeletePanel();

        void hideDeletePanel();

        void removeDeletedWhitelists();

        void showExportCompletedMessage(boolean succeed);

        void showDeleteCompletedMessage(boolean succeed);

        void showImportCompletedMessage(boolean succeed);

        void showImportCompletedMessage(int successCount, int failCount);
    }

    interface Presenter extends BasePresenter {

        void loadWhitelists(boolean fromMemory);

        void filterWhitelists(String keyword, boolean fromMemory);

        void filterWhitelistsInstantly(String keyword);

        void deleteWhitelist(Whitelist whitelist);

        void deleteWhitelists(List<Whitelist> whitelists);

        void clearWhitelists();

        void importWhitelist(Uri uri);

        void exportWhitelist(Uri uri);

        long getWhitelistTotalCount();
    }
}
