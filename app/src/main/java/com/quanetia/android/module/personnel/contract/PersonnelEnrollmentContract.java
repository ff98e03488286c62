/*
 * Declares how the personnel enrollment screen and its presenter talk. The View only shows info,
 * error and ok messages. The Presenter holds one person's data through getters and setters: basic
 * fields, card number, ID-card metadata, face templates as one byte array per template,
 * fingerprint templates and a list of photo strings. loadPersonInfo, validateBasicInfo and
 * insertPerson read, check and store that record.
 */
package com.quanetia.android.module.personnel.contract;

import com.quanetia.android.biometric.recognizer.FingerprintTemplate;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.gui.presenter.BasePresenter;
import com.quanetia.android.gui.presenter.BaseView;

import java.util.List;

public interface PersonnelEnrollmentContract {

    interface View extends BaseView<Presenter> {

        void showInfo(String message);

        void showError(String message);

        void showOk(String message);

    }

    interface Presenter extends BasePresenter {

        Personnel getPersonInfo();

        Personnel getEditedPersonInfo();

        IdCardMetadata getIdCardMetadata();

        byte[][] getEnrolledFaceTemplates();

        List<String> getPhotoList();

        FingerprintTemplate[] getEnrolledFingerprints();

        String getCardNo();

        void setIdCardMetadata(IdCardMetadata idCardMetadata);

        void setPin(String pin);

        void setName(String name);

        void setGender(String gender);

        void setNation(String nation);

        void setIdentityNumber(String identityNumber);

        void setPhoneNumber(String phoneNumber);

        void setFaceTemplates(byte[][] faceTemplates);

        void setFingerprintTemplates(FingerprintTemplate[] fpTemplates);

        void setCardNo(String cardNo);

        void setPhotoList(List<String> photoList);

        Personnel loadPersonInfo();

        boolean insertPerson();

        long getPersonTotalCount();

        boolean validateBasicInfo();
    }
}
