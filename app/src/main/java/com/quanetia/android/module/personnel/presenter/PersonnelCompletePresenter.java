/*
 * Presenter for the summary step of personnel enrollment. It reads the edited person, the ID card
 * photo, the first captured face photo and the counts of enrolled fingerprints and face templates
 * from the shared enrollment presenter, then pushes them to the view. This step requires neither
 * reader and handles no card, ID reader or error event.
 */
package com.quanetia.android.module.personnel.presenter;

import android.content.Context;

import com.quanetia.android.IDReader.IDPhotoHelper;
import com.quanetia.android.common.presenter.ErrorEvent;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.device.metadata.IdReaderEvent;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.module.personnel.contract.PersonnelCompleteContract;
import com.quanetia.android.module.personnel.contract.PersonnelEnrollmentContract;
import com.quanetia.android.util.ListUtils;

import java.util.List;

public class PersonnelCompletePresenter extends PersonnelCompleteContract.Presenter {
    private PersonnelCompleteContract.View mView;

    public PersonnelCompletePresenter(PersonnelCompleteContract.View view) {
        this.mView = view;
    }

    @Override
    public void loadPersonInfoIfExists() {
        PersonnelEnrollmentContract.Presenter presenter = mView.getEnrollmentPresenter();
        if (presenter == null)
            return;

        // Nothing is shown when there is no edited person, including the biometric counts.
        Personnel personnel = presenter.getEditedPersonInfo();
        if (personnel != null) {
            mView.showBasicInfo(personnel);

            IdCardMetadata metadata = presenter.getIdCardMetadata();
            if (metadata != null && metadata.getPhotoLength() > 0) {
                mView.showIdPhoto(IDPhotoHelper.bytes2bitmap(metadata.getPhotoData()));
            }

            List<String> photoList = presenter.getPhotoList();
            if (!ListUtils.isEmpty(photoList)) {
                // Only the first path in the photo list is decoded and shown.
                mView.showPersonPhoto(BitmapHelper.asBitmap(photoList.get(0)));
            }

            // Each count defaults to 0 when the enrollment presenter returns a null array;
            // otherwise the array length is used.
            int fingerprints = 0;
            if (presenter.getEnrolledFingerprints() != null)
                fingerprints = presenter.getEnrolledFingerprints().length;
            int faces = 0;
            if (presenter.getEnrolledFaceTemplates() != null)
                faces = presenter.getEnrolledFaceTemplates().length;

            mView.showBiometricCount(fingerprints, faces);
        }
    }

    @Override
    public Context getContext() {
        return mView.getContext();
    }

    @Override
    public boolean isIdReaderRequired() {

        // Returning false tells the caller that this step needs no ID reader.
        return false;
    }

    @Override
    public boolean isCardRequired() {

        return false;
    }

    /**
     * 注册模块：身份证刷卡响应事件
     */
    @Override
    public boolean onIdReaderEvent(IdReaderEvent event) {

        // Every event is reported as not handled.
        return false;
    }

    /**
     * 注册模块：ID卡刷卡响应事件
     */
    @Override
    public boolean onCardEvent(CardEvent event) {

        return false;
    }

    /**
     * 注册模块：错误响应事件，自己的报错，不用写提示框
     */
    @Override
    public boolean onErrorEvent(ErrorEvent event) {

        return false;
    }
}
