/*
 * Edits a person's PIN, name, gender, nation, identity number, card number and phone, and shows
 * their ID-card photo during enrollment. onViewCreated builds a PersonnelBasicInfoPresenter, sets
 * validation, listeners and thumbnail size, then asks the presenter to load any existing person
 * and starts it. Edits flow back through onDataChanged into the matching presenter setter. The
 * presenter drives the screen through showBasicInfo and showIdPhoto, which apply changes through
 * runOnUiThread, and checks isFinishing. Event handling is paused between onStop and onStart, and
 * the presenter is stopped and dropped in onDestroyView.
 */
package com.quanetia.android.module.personnel.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.common.base.ZKBioIdFragment;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.NationUtils;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.EditTextRowView;
import com.quanetia.android.common.view.SpinnerRowView;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.gui.dialog.ZKActionSheetDialog;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.activity.PersonnelEnrollmentActivity;
import com.quanetia.android.module.personnel.contract.PersonnelBasicInfoContract;
import com.quanetia.android.module.personnel.contract.PersonnelEnrollmentContract;
import com.quanetia.android.module.personnel.presenter.PersonnelBasicInfoPresenter;

/**
 * Acts as the presenter's view and as the change listener for every editable row; the enrollment
 * presenter is reached through the host activity.
 */
public class PersonnelBasicInfoFragment extends ZKBioIdFragment implements PersonnelBasicInfoContract.View, ArrowRowView.OnDataChangedListener {

    private static final String TAG = "PersonnelBasicInfoFragment";

    /**
     * The row views are assigned by the binding made in onCreateView and set back to null by that
     * binding's unbind.
     */
    @BindView(R.id.pin) EditTextRowView mPinView;
    
    @BindView(R.id.name) EditTextRowView mNameView;
    
    @BindView(R.id.gender) SpinnerRowView mGenderView;

    @BindView(R.id.nation) SpinnerRowView mNationView;
    
    @BindView(R.id.identity_number) EditTextRowView mIdentityNumberView;
    
    @BindView(R.id.card_no) EditTextRowView mCardNoView;
    
    @BindView(R.id.phone_number) EditTextRowView mPhoneNumberView;

    @BindView(R.id.iv_idcard_photo) ImageView mIdCardPhoto;

    @BindView(R.id.lly_idcard_photo) View mIdCardPhotoPanel;

    /**
     * Created in onViewCreated and set to null in onDestroyView; this, not the argument of
     * setPresenter, is the presenter the fragment uses.
     */
    private PersonnelBasicInfoPresenter mPresenter;

    public static PersonnelBasicInfoFragment newInstance() {
        return new PersonnelBasicInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ID5xx devices get their own layout; both layouts must contain every id bound here or the
        // binding throws.
        int resId = DeviceType.isId5xx() ?
                R.layout.personnel_fragment_basic_info_500 : R.layout.personnel_fragment_basic_info;
        View view = inflater.inflate(resId, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before setupUIs registers this fragment as listener, and
        // setupUIs runs before loadPersonInfoIfExists so the PIN format and thumbnail size are set
        // before data or a photo arrives.
        mPresenter = new PersonnelBasicInfoPresenter(this);
        setupUIs();
        mPresenter.loadPersonInfoIfExists();
        mPresenter.start();
    }

    /**
     * Left empty: this fragment builds its own presenter in onViewCreated, so an injected one is
     * ignored.
     */
    @Override
    public void setPresenter(PersonnelBasicInfoContract.Presenter presenter) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes presenter event handling; paired with the skip set in onStop.
        mPresenter.setSkipEvent(false);
    }

    @Override
    public void onStop() {
        // Events are skipped before super.onStop so none is handled while the fragment stops.
        mPresenter.setSkipEvent(true);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Stops the presenter before dropping it; mPresenter stays null until the next
        // onViewCreated, so onDataChanged and the delete listener must not run in between.
        mPresenter.stop();
        mPresenter = null;
        super.onDestroyView();
    }

    @Nullable
    @Override
    public PersonnelEnrollmentContract.Presenter getEnrollmentPresenter() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }

        if (!(activity instanceof PersonnelEnrollmentActivity)) {
            return null;
        }

        return ((PersonnelEnrollmentActivity) activity).getPresenter();
    }

    @Override
    public void showBasicInfo(final Personnel personInfo) {
        // A null person leaves every field unchanged.
        if (personInfo == null) {
            return;
        }

        // personInfo is final so the Runnable can read it; all field updates go through
        // runOnUiThread together.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mPinView.setValue(personInfo.getPin());
                mNameView.setValue(personInfo.getUserProfile().getName(), false);
                // The nation spinner holds an index as text, not a name: the nationality is mapped
                // through NationUtils.getNationIndex and prefixed with "", so an index of 3
                // becomes "3"; gender is turned into text the same way.
                mNationView.setValue("" + NationUtils.getNationIndex(personInfo.getUserProfile().getNationality()), false);
                mGenderView.setValue("" + personInfo.getUserProfile().getGender(), false);
                mIdentityNumberView.setValue(personInfo.getUserProfile().getIdentityNumber(), false);
                mCardNoView.setValue(personInfo.getUserProfile().getCardNo(), false);
                mPhoneNumberView.setValue(personInfo.getUserProfile().getPhone(), false);
            }
        });
    }

    @Override
    public void showIdPhoto(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A null bitmap clears the image and hides the whole photo panel; otherwise a
                // thumbnail is shown and the panel made visible.
                if (bitmap != null) {
                    mIdCardPhoto.setImageBitmap(extractThumbnail(bitmap));
                    mIdCardPhotoPanel.setVisibility(View.VISIBLE);
                } else {
                    mIdCardPhoto.setImageBitmap(null);
                    mIdCardPhotoPanel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns true when detached, when the activity is finishing, or when the fragment is merely
     * not visible, so a hidden but live fragment also counts as finishing.
     */
    @Override
    public boolean isFinishing() {
        Activity activity = getActivity();
        if (activity == null) {
            return true;
        }

        if (activity.isFinishing()) {
            return true;
        }

        return !isVisible();
    }

    private void setPinFormat() {
        // 0 selects a numeric-only PIN, anything else an alphanumeric one
        int pinFormat = SettingManager.getDefault().getProperty(getContext(), SettingManager.PIN_FORMAT, SettingManager.DEFAULT_PIN_FORMAT);
        // The numeric format allows 1 to 9 digits, so "123456789" passes and "1234567890" fails;
        // the other format also allows ASCII letters, so "A12" passes.
        if (pinFormat == SettingManager.PIN_FORMAT_NUMERIC_ONLY) {
            mPinView.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            mPinView.setValidationRegex("^[0-9]{1,9}$");
        } else {
            mPinView.setInputType(EditorInfo.TYPE_CLASS_TEXT);
            mPinView.setValidationRegex("^[A-Za-z0-9]{1,9}$");
        }
        mPinView.setValidationError(getString(R.string.personnel_error_invalid_pin_message));

        //@formatter:off
        mNameView.setValidationRegex("^[^`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]*$");
        // The name regex above is a negated character class repeated with *, so any name free of
        // the listed symbols passes, an empty one included; this error text is shown when it
        // fails.
        mNameView.setValidationError(getString(R.string.zkbioid_error_invalid_name));
        //@formatter:on
    }

    /**
     * Crops and scales to the size read in setupUIs; OPTIONS_RECYCLE_INPUT lets ThumbnailUtils
     * recycle the given bitmap, so callers must not draw that bitmap again.
     */
    private Bitmap extractThumbnail(Bitmap bitmap) {
        return ThumbnailUtils.extractThumbnail(bitmap, mPhotoThumbnailWidth, mPhotoThumbnailHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }


    /**
     * Thumbnail size in pixels, read from dimension resources in setupUIs and zero until then.
     */
    private int mPhotoThumbnailWidth;
    
    private int mPhotoThumbnailHeight;
    
    private void setupUIs() {
        setPinFormat();

        mPinView.setOnDataChangedListener(this);
        mNameView.setOnDataChangedListener(this);
        mGenderView.setOnDataChangedListener(this);
        mNationView.setOnDataChangedListener(this);
        mIdentityNumberView.setOnDataChangedListener(this);
        mCardNoView.setOnDataChangedListener(this);
        mPhoneNumberView.setOnDataChangedListener(this);

        mPinView.setStarVisible(true);
        mNameView.setStarVisible(true);

        mPhotoThumbnailWidth = getResources().getDimensionPixelSize(R.dimen.personnel_detail_photo_min_width);
        mPhotoThumbnailHeight = getResources().getDimensionPixelSize(R.dimen.personnel_detail_photo_min_height);
    }

    /**
     * Routes each row's change to the presenter setter matching the sender's id; ids not listed
     * are ignored.
     */
    @Override
    public void onDataChanged(View sender, String data) {
        int viewId = sender.getId();
        if (viewId == R.id.pin) {
            mPresenter.setPin(data);
        } else if (viewId == R.id.name) {
            mPresenter.setName(data);
        } else if (viewId == R.id.gender) {
            mPresenter.setGender(data);
        } else if (viewId == R.id.nation) {
            mPresenter.setNation(data);
        } else if (viewId == R.id.identity_number) {
            mPresenter.setIdentityNumber(data);
        } else if (viewId == R.id.card_no) {
            mPresenter.setCardNo(data);
        } else if (viewId == R.id.phone_number) {
            mPresenter.setPhoneNumber(data);
        }
    }

    @OnClick(R.id.iv_idcard_photo)
    public void onClick(View view) {
        int id = view.getId();
        // The permission check comes before the id check, so when isEnrollable is false, any click
        // only shows the no-permission notice.
        if (!isEnrollable()) {
            showNoPermission();
            return;
        }
        if(id==R.id.iv_idcard_photo) {
        ZKActionSheetDialog.OnSheetItemClickListener deletePhotoListener = new ZKActionSheetDialog.OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                // Only a which value of 1 deletes the ID photo; any other value does nothing.
                if (which == 1) {
                    mPresenter.deleteIdPhoto();
                }
            }
        };

        new ZKActionSheetDialog(getContext()).Builder()
                .setTitle(R.string.personnel_pick_person_photo_title)
                .addSheetItem(getString(R.string.delete), ZKActionSheetDialog.SheetItemColor.Black, deletePhotoListener).show();
        }
    }
}
