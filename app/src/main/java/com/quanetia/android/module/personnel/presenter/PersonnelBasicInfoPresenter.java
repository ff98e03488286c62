/*
 * Presenter for the basic-information step of personnel enrollment. It fetches the enrollment
 * presenter from the view on every call and forwards each field edit to it, so that presenter
 * holds the shared person data; this class keeps only the view. It loads an already edited person
 * and the ID card photo back into the view. It also handles ID card reads and card swipes: it
 * stores the new data in the enrollment presenter, redraws the view from it and plays a beep.
 */
package com.quanetia.android.module.personnel.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.IDReader.IDPhotoHelper;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.presenter.ErrorEvent;
import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.device.metadata.IdReaderEvent;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.contract.PersonnelBasicInfoContract;
import com.quanetia.android.module.personnel.contract.PersonnelEnrollmentContract;

public class PersonnelBasicInfoPresenter extends PersonnelBasicInfoContract.Presenter {
    private PersonnelBasicInfoContract.View mView;

    public PersonnelBasicInfoPresenter(PersonnelBasicInfoContract.View view) {
        this.mView = view;
    }

    @Override
    public void setName(String name) {
        // The enrollment presenter is looked up anew on each call, so an edit goes to whichever
        // presenter the view holds at that moment; when it is null the value is dropped without
        // any signal.
        PersonnelEnrollmentContract.Presenter presenter = mView.getEnrollmentPresenter();
        if (presenter == null)
            return;

        presenter.setName(name);
    }

    @Override
    public void setGender(String gender) {
        PersonnelEnrollmentContract.Presenter presenter = mView.getEnrollmentPresenter();
        if (presenter == null)
            return;

        presenter.setGender(gender);
    }

    @Override
    public void setNation(String nation) {
        PersonnelEnrollmentContract.Presenter presenter = mView.getEnrollmentPresenter();
        if (presenter == null)
            return;

        presenter.setNation(nation);
    }

    @Override
    public void setIdentityNumber(String identityNumber) {
        PersonnelEnrollmentContract.Presenter presenter = mView.getEnrollmentPresenter();
        if (presenter == null)
            return;

        presenter.setIdentityNumber(identityNumber);
    }

    @Override
    public void setPin(String pin) {
        PersonnelEnrollmentContract.Presenter presenter = mView.getEnrollmentPresenter();
        if (presenter == null)
            return;

        presenter.setPin(pin);
    }

    @Override
    public void setCardNo(String cardno) {
        PersonnelEnrollmentContract.Presenter presenter = mView.getEnrollmentPresenter();
        if (presenter == null)
            return;

        presenter.setCardNo(cardno);
    }

    @Override
    public void loadPersonInfoIfExists() {
        PersonnelEnrollmentContract.Presenter presenter = mView.getEnrollmentPresenter();
        if (presenter == null)
            return;

        // Nothing is shown unless an edited person exists; the ID photo is decoded only when the
        // stored metadata reports a positive photo length.
        Personnel personnel = presenter.getEditedPersonInfo();
        if (personnel != null) {
            mView.showBasicInfo(personnel);

            IdCardMetadata metadata = presenter.getIdCardMetadata();
            if (metadata != null && metadata.getPhotoLength() > 0) {
                mView.showIdPhoto(IDPhotoHelper.bytes2bitmap(metadata.getPhotoData()));
            }
        }
    }

    @Override
    public void deleteIdPhoto() {
        PersonnelEnrollmentContract.Presenter presenter = mView.getEnrollmentPresenter();
        if (presenter == null)
            return;

        // When there is no stored photo, nothing happens. Otherwise length and data are cleared on
        // the stored metadata object, the view's photo is blanked and the same object is handed
        // back to the enrollment presenter.
        IdCardMetadata metadata = presenter.getIdCardMetadata();
        if (metadata != null && metadata.getPhotoLength() > 0) {
            metadata.setPhotoLength(0);
            metadata.setPhotoData(null);
            mView.showIdPhoto(null);
            presenter.setIdCardMetadata(metadata);
        }
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        PersonnelEnrollmentContract.Presenter presenter = mView.getEnrollmentPresenter();
        if (presenter == null)
            return;

        presenter.setPhoneNumber(phoneNumber);
    }

    @Override
    public Context getContext() {
        return mView.getContext();
    }

    @Override
    public boolean isIdReaderRequired() {
        // The requirement comes from the global app configuration feature flag, not from the
        // person being edited.
        return AppConfig.getDefault().isIdReaderFeatureSupported();
    }

    @Override
    public boolean isCardRequired() {
        return AppConfig.getDefault().isCardReaderSupported();
    }

    /**
     * 注册模块：身份证刷卡响应事件
     */
    @Override
    public boolean onIdReaderEvent(IdReaderEvent event) {

        // Any exception while handling the event is printed and the event is reported as not
        // handled (false).
        try {

            if (mView == null)
                return false;

            if (mView.isFinishing())
                return false;

            // Only successful card reads are processed; null events and all other types fall
            // through to false.
            if (event != null && event.getType() == IdReaderEvent.EVENT_READ_IDCARD_SUCCESS) {

                IdCardMetadata metadata = event.getMetadata();

                PersonnelEnrollmentContract.Presenter presenter = mView.getEnrollmentPresenter();
                if (presenter == null)
                    return false;

                IdCardMetadata oldMetadata = presenter.getIdCardMetadata();
                // A repeated read of the same card, equal by equals, returns false with no redraw
                // and no beep.
                if (oldMetadata != null && oldMetadata.equals(metadata)) //如果身份证信息没有改变，则什么都不做
                    return false;

                // The result of IdCardMetadata.copy is stored instead of the event's own object.
                // The view is redrawn only after storing, so it reflects the presenter's state
                // after this read.
                presenter.setIdCardMetadata(IdCardMetadata.copy(metadata));
                mView.showBasicInfo(presenter.getPersonInfo());
                if (metadata.getPhotoLength() > 0)
                    mView.showIdPhoto(IDPhotoHelper.bytes2bitmap(metadata.getPhotoData()));

                // The beep and the true result mean a new card was read and its data was taken.
                SoundPlayer.play(getContext(), R.raw.beep2);

                return true;

            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return false;
    }

    /**
     * 注册模块：ID卡刷卡响应事件
     * 使用声音提示，不用写提示信息
     */
    @Override
    public boolean onCardEvent(CardEvent event) {
        // Unlike the ID reader handler, this one does not check whether the view is finishing.
        if (mView == null)
            return false;

        if (event != null) {

            String cardno = event.getCard();
            // Null or empty card numbers are ignored silently.
            if (TextUtils.isEmpty(cardno))
                return false;

            PersonnelEnrollmentContract.Presenter presenter = mView.getEnrollmentPresenter();
            if (presenter == null)
                return false;

            // Swiping the card already set still beeps as an acknowledgement, but returns false
            // because nothing changed.
            if (cardno.equals(presenter.getCardNo())) {

                SoundPlayer.play(getContext(), R.raw.beep2);
                return false;
            }

            // Goes through this class's own setCardNo, which fetches the enrollment presenter
            // again before storing.
            setCardNo(cardno);
            mView.showBasicInfo(presenter.getPersonInfo());

            SoundPlayer.play(getContext(), R.raw.beep2);

            return true;
        }

        return false;
    }

    /**
     * 注册模块：错误响应事件，自己的报错，不用写提示框
     */
    @Override
    public boolean onErrorEvent(ErrorEvent event) {

        // Returns false, so this step reports no error event as handled.
        return false;
    }
}
