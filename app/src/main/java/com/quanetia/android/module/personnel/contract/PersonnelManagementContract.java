/*
 * Declares how the personnel list screen and its presenter talk. The Presenter loads or filters
 * persons with a fromMemory flag, deletes one, several or all persons, imports or exports through
 * a Uri and reports the total count. The View receives the resulting PersonBean list and shows or
 * hides the delete panel. After each operation it reports either a success flag or, for imports,
 * success and failure counts.
 */
package com.quanetia.android.module.personnel.contract;

import android.net.Uri;

import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.gui.presenter.BasePresenter;
import com.quanetia.android.gui.presenter.BaseView;
import com.quanetia.android.module.personnel.model.PersonBean;

import java.util.List;

public interface PersonnelManagementContract {

    interface View extends BaseView<Presenter> {

        void showPersons(List<PersonBean> persons);

        void showDeletePanel();

        void hideDeletePanel();

        void removeDeletedPersons();

        void showExportCompletedMessage(boolean succeed);

        void showDeleteCompletedMessage(boolean succeed);

        void showImportCompletedMessage(boolean succeed);

        void showImportCompletedMessage(int successCount, int failCount);
    }

    interface Presenter extends BasePresenter {

        void loadPersons(boolean fromMemory);

        void filterPersons(String keyword, boolean fromMemory);

        void filterPersonsInstantly(String keyword);

        void deletePerson(Personnel person);

        void deletePersons(List<Personnel> persons);

        void clearPersons();

        void importPersons(Uri uri);

        void exportPersons(Uri uri);

        long getPersonTotalCount();
    }
}
