/*
 * Shows one person's record and lets the user view it, edit it, or enroll a new person. Which of
 * the three it does is chosen by the mode in the launch intent. Each row view reports changes
 * through onDataChanged to a presenter that holds the person being edited. The presenter calls
 * back into the view methods here to fill rows, photos and template counts; most of these post to
 * the UI thread through runOnUiThread. Save, enroll and photo actions check permission first, and
 * results from child activities are handed to the presenter. The field mEditMode drives the whole
 * layout, so setupUIs must run again after it changes.
 */
package com.quanetia.android.module.personnel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding2.view.RxView;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.NationUtils;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.EditTextRowView;
import com.quanetia.android.common.view.SpinnerRowView;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.gui.dialog.ZKActionSheetDialog;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.gui.widget.BadgeView;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.contract.PersonnelDetailContract;
import com.quanetia.android.module.personnel.presenter.PersonnelDetailPresenter;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class PersonnelDetailActivity extends ZKBioIdActivity
        implements PersonnelDetailContract.View, ArrowRowView.OnDataChangedListener {

    /**
     * Request codes for child activities; onActivityResult passes them unchanged to the presenter,
     * which decides how to handle each result.
     */
    public static final int REQUEST_CODE_ENROLL_FACE = 100;
    public static final int REQUEST_CODE_ENROLL_FINGERPRINT = 101;
    public static final int REQUEST_CODE_PICK_PHOTO = 102;
    public static final int REQUEST_CODE_TAKE_PHOTO = 103;
    public static final int REQUEST_CODE_PICK_FACE_PICTURE = 104;

    /**
     * Values of mEditMode: view is read-only, edit changes an existing person, enroll creates a
     * new one.
     */
    public static final int MODE_VIEW = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_ENROLL = 2;

    /**
     * Intent extras: EXTRA_PERSON carries the PIN string to load, EXTRA_EDIT the starting mode,
     * and the two counters the initial badge numbers.
     */
    public static final String EXTRA_PERSON = "extra_key_person";
    public static final String EXTRA_EDIT = "extra_key_edit";
    public static final String EXTRA_FP_COUNTER = "extra_key_fp_counter";
    public static final String EXTRA_FACE_COUNTER = "extra_key_face_counter";

    /**
     * Target size for every photo thumbnail, read from dimension resources in initViews before any
     * photo is drawn.
     */
    private int mPhotoThumbnailWidth;
    private int mPhotoThumbnailHeight;

    @BindView(R.id.card_no)
    EditTextRowView mCardNoView;

    @BindView(R.id.gender)
    SpinnerRowView mGenderView;

    @BindView(R.id.lly_fingerprint)
    View mEnrollFingerprintView;

    @BindView(R.id.iv_idcard_photo)
    ImageView mIdCardPhoto;

    @BindView(R.id.tv_add_idcard_photo_hint)
    TextView mIdCardPhotoHint;

    @BindView(R.id.iv_person_photo)
    ImageView mPersonPhoto;

    @BindView(R.id.tv_add_person_photo_hint)
    TextView mPersonPhotoHint;

    @BindView(R.id.tv_photo_hint)
    TextView mPhotoHint;

    @BindView(R.id.name)
    EditTextRowView mNameView;

    @BindView(R.id.identity_number)
    EditTextRowView mIdentityNumberView;

    @BindView(R.id.nation)
    SpinnerRowView mNationView;

    @BindView(R.id.pin)
    EditTextRowView mPinView;

    @BindView(R.id.phone_number)
    EditTextRowView mPhoneNumberView;

    @BindView(R.id.lly_face)
    View mEnrollFaceView;

    @BindView(R.id.tv_enrolled_fingerprint_count)
    TextView mEnrolledFingerprintCount;

    @BindView(R.id.tv_enrolled_face_count)
    TextView mEnrolledFaceCount;

    @BindView(R.id.btn_save)
    Button mSaveButton;

    private PersonnelDetailContract.Presenter mPresenter;
    /**
     * Current mode; each editable flag, visibility and menu item is derived from it in setupUIs
     * and onPrepareOptionsMenu.
     */
    private int mEditMode;
    /**
     * Computed once in onCreate, so the edit and cancel menu items stay available after switching
     * into edit mode.
     */
    private boolean mAllowEditing;
    /**
     * Badges are created lazily in setupUIs and set to null whenever the layout is replaced, so
     * they always target the current views.
     */
    BadgeView mEnrolledFingerprintBadge;
    BadgeView mEnrolledFaceBadge;

    // PIN format 0 allows digits only, any other format allows letters and digits.
    private void setPinFormat() {
        if (SettingManager.getDefault().getProperty(this, SettingManager.PIN_FORMAT, SettingManager.DEFAULT_PIN_FORMAT) == SettingManager.PIN_FORMAT_NUMERIC_ONLY) {
            mPinView.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The PIN must be 1 to 9 characters, so "123456789" passes and "1234567890" (10
            // characters) fails.
            mPinView.setValidationRegex("^[0-9]{1,9}$");
        } else {
            mPinView.setInputType(InputType.TYPE_CLASS_TEXT);
            mPinView.setValidationRegex("^[A-Za-z0-9]{1,9}$");
        }
        mPinView.setValidationError(getString(R.string.personnel_error_invalid_pin_message));

        // The character class is negated and repeated with *, so a name passes only if it contains
        // none of the listed symbols; an empty name also matches this pattern.
        mNameView.setValidationRegex("^[^`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]*$");
        mNameView.setValidationError(getString(R.string.zkbioid_error_invalid_name));
    }

    /**
     * Applies the current mode to every control; it is called at creation, after a configuration
     * change and on each mode switch.
     */
    private void setupUIs() {
        // Editing needs both permission and a non-view mode. For example, enroll mode with
        // permission gives true, while any view mode gives false.
        boolean editable = isEnrollable() && !isInViewMode();

        // The PIN can only be typed for a new person; in edit mode an existing person's PIN stays
        // fixed even though other rows are editable.
        mPinView.setEditable(mEditMode == MODE_ENROLL && editable);
        setPinFormat();
        mNameView.setEditable(editable);
        mGenderView.setEditable(editable);
        mNationView.setEditable(editable);
        mIdentityNumberView.setEditable(editable);
        mCardNoView.setEditable(editable);
        mPhoneNumberView.setEditable(editable);

        mEnrollFingerprintView.setEnabled(editable);
        mEnrollFaceView.setEnabled(editable);
        mIdCardPhoto.setEnabled(editable);
        mPersonPhoto.setEnabled(editable);

        mPhotoHint.setVisibility(editable ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the space under the photos, so the photo layout does
        // not shift between modes.
        mIdCardPhotoHint.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        mPersonPhotoHint.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);

        // Each row reports its changes to onDataChanged, which is the only path by which typed
        // values reach the presenter.
        mPinView.setOnDataChangedListener(this);
        mNameView.setOnDataChangedListener(this);
        mGenderView.setOnDataChangedListener(this);
        mNationView.setOnDataChangedListener(this);
        mIdentityNumberView.setOnDataChangedListener(this);
        mCardNoView.setOnDataChangedListener(this);
        mPhoneNumberView.setOnDataChangedListener(this);

        // Created only when missing, so repeated mode switches reuse one badge per view instead of
        // stacking new ones.
        if (mEnrolledFingerprintBadge == null) {
            mEnrolledFingerprintBadge = new BadgeView(this);
            mEnrolledFingerprintBadge.setTargetView(mEnrollFingerprintView);
        }
        // Counts are reread from the launch intent (0 if absent) on every call, so a mode switch
        // resets the badges to the launch values until the presenter sends updated counts.
        int fingerprintCounter = getIntent().getIntExtra(EXTRA_FP_COUNTER, 0);
        mEnrolledFingerprintBadge.setBadgeCount(fingerprintCounter);

        if (mEnrolledFaceBadge == null) {
            mEnrolledFaceBadge = new BadgeView(this);
            mEnrolledFaceBadge.setTargetView(mEnrollFaceView);
        }
        int faceCounter = getIntent().getIntExtra(EXTRA_FACE_COUNTER, 0);
        mEnrolledFaceBadge.setBadgeCount(faceCounter);

        // Read-only screens show the count as text, such as a fingerprint counter of 2 formatted
        // into the label. Editable screens show the enroll label and show a badge only when its
        // count is above zero.
        if (!editable) {
            mEnrolledFingerprintBadge.setVisibility(View.INVISIBLE);
            mEnrolledFaceBadge.setVisibility(View.INVISIBLE);
            mEnrolledFingerprintCount.setText(getString(
                    R.string.personnel_enrolled_fingerprint_count_format, String.valueOf(fingerprintCounter)
            ));
            mEnrolledFaceCount.setText(getString(
                    R.string.personnel_enrolled_face_count_format, String.valueOf(faceCounter)
            ));
        } else {
            if (fingerprintCounter > 0) mEnrolledFingerprintBadge.setVisibility(View.VISIBLE);
            if (faceCounter > 0) mEnrolledFaceBadge.setVisibility(View.VISIBLE);
            mEnrolledFingerprintCount.setText(R.string.personnel_enroll_fingerprint);
            mEnrolledFaceCount.setText(R.string.personnel_enroll_face);
        }

        // Hidden features are removed from the layout after their state is set above; nothing here
        // makes them visible again.
        if (!DeviceConfig.getDefault().isFingerprintIdentificationEnabled(this)) {
            mEnrollFingerprintView.setVisibility(View.GONE);
        }
        if (!DeviceConfig.getDefault().isFaceIdentificationEnabled(this)) {
            mEnrollFaceView.setVisibility(View.GONE);
        }

        // throttleFirst lets through the first tap and drops further taps for one second, so a
        // quick double tap runs performSave once.
        RxView.clicks(mSaveButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object obj) {
                performSave();
            }
        });
        mSaveButton.setVisibility(mEditMode == MODE_VIEW ? View.GONE : View.VISIBLE);

        if (mEditMode == MODE_ENROLL) {
            mPinView.setStarVisible(true);
            mNameView.setStarVisible(true);
        }

        // Makes the framework call onPrepareOptionsMenu again, so the edit and cancel items match
        // the new mode.
        invalidateOptionsMenu();
    }

    /**
     * The thumbnail size must be known before setupUIs, because later photo callbacks rely on it
     * through extractThumbnail.
     */
    private void initViews() {
        mPhotoThumbnailWidth = getResources().getDimensionPixelSize(R.dimen.personnel_detail_photo_min_width);
        mPhotoThumbnailHeight = getResources().getDimensionPixelSize(R.dimen.personnel_detail_photo_min_height);
        setupUIs();
    }

    /**
     * OPTIONS_RECYCLE_INPUT recycles the source bitmap, so callers must not use the bitmap they
     * pass in after this returns.
     */
    private Bitmap extractThumbnail(Bitmap bitmap) {
        return ThumbnailUtils.extractThumbnail(bitmap, mPhotoThumbnailWidth, mPhotoThumbnailHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.personnel_activity_person_detail);
        ButterKnife.bind(this);
        // A launch without the extra opens read-only.
        mEditMode = getIntent().getIntExtra(EXTRA_EDIT, MODE_VIEW);
        mAllowEditing = isEditable() && isInViewMode();
        mPresenter = new PersonnelDetailPresenter(this);

        // Views are bound and configured before the presenter loads the person, because loading
        // may call showPersonInfo and the photo methods, which write into these views.
        initViews();

        String pin = getIntent().getStringExtra(EXTRA_PERSON);
        mPresenter.loadPersonIfExists(pin);
        mPresenter.start();
        // Leaving the screen reports cancel by default; only a successful save replaces this with
        // RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Runs checks in a fixed order: permission, person limit for new enrollments, face and
     * fingerprint limits, field validation, and only then the save.
     */
    private void performSave() {
        if (!isEnrollable()) {
            showNoPermission();
            return;
        }

        if (isInEnrollMode()) {
            long currentPersonnelCount = mPresenter.getPersonnelCount();
            // The limit check is skipped when no personnel exist. For example, with 500 stored and
            // a maximum of 500, the toast shows "500" and the save stops.
            if (currentPersonnelCount > 0) {
                long maximumPersonnelCountSupported = mPresenter.getMaximumPersonnelCountSupported();
                if (currentPersonnelCount >= maximumPersonnelCountSupported) {
                    ToastUtils.showInfo(PersonnelDetailActivity.this, getString(
                            R.string.personnel_error_reached_maximum_personnel_count,
                            String.valueOf(maximumPersonnelCountSupported)
                    ));
                    return;
                }
            }
        }

        if (mPresenter.isMaximumFaceCountReached()) {
            showFaceCapacityLimitExceededMessage();
            return;
        }

        if (mPresenter.isMaximumFingerprintCountReached()) {
            showFingerprintCapacityLimitExceededMessage();
            return;
        }

        // The flag tells the presenter whether this is a new enrollment; if validation fails, the
        // method returns without saving.
        if (!mPresenter.validateField(mEditMode == MODE_ENROLL)) return;

        boolean success = mPresenter.savePerson();
        if (success) {
            ToastUtils.showOk(PersonnelDetailActivity.this, R.string.personnel_save_success);
        } else {
            ToastUtils.showError(PersonnelDetailActivity.this, R.string.personnel_save_failure);
        }
        // On failure the screen stays open with its data so the user can correct it and save
        // again.
        if (!success) return;

        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * All four tappable areas share one handler; each one needs permission before any dialog or
     * child activity is opened.
     */
    @OnClick({R.id.lly_face, R.id.lly_fingerprint, R.id.iv_idcard_photo, R.id.iv_person_photo})
    public void onClick(View v) {
        int id = v.getId();

        if (!isEnrollable()) {
            showNoPermission();
            return;
        }

        if (id == R.id.lly_face) {
            ZKActionSheetDialog.OnSheetItemClickListener onSheetItemClickListener = new ZKActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int index) {
                    // Sheet indexes are 1-based in the order items were added: 1 is upload, 2 is
                    // enroll, and 3 is delete, which exists only when the condition below adds it.
                    if (index == 1) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        // The picked image comes back through onActivityResult with
                        // REQUEST_CODE_PICK_FACE_PICTURE and is processed by the presenter.
                        startActivityForResult(intent, REQUEST_CODE_PICK_FACE_PICTURE);
                    } else if (index == 2) {
                        Intent intent = new Intent(PersonnelDetailActivity.this, PersonnelEnrollFaceActivity.class);
                        // In edit mode the enroll screen is told the existing PIN; in enroll mode
                        // no PIN is passed.
                        if (isInEditMode()) {
                            intent.putExtra(PersonnelEnrollFaceActivity.EXTRA_IN_EDIT_MODE, true);
                            intent.putExtra(PersonnelEnrollFaceActivity.EXTRA_EDITED_PIN, mPresenter.getPin());
                        }
                        startActivityForResult(intent, REQUEST_CODE_ENROLL_FACE);
                    } else if (index == 3) {
                        mPresenter.deleteFaceTemplate();
                    }
                }
            };

            ZKActionSheetDialog builder = new ZKActionSheetDialog(this).Builder()
                    .setTitle(R.string.personnel_pick_person_photo_title)
                    .addSheetItem(getString(R.string.upload), ZKActionSheetDialog.SheetItemColor.Black, onSheetItemClickListener)
                    .addSheetItem(getString(R.string.personnel_enroll), ZKActionSheetDialog.SheetItemColor.Black, onSheetItemClickListener);
            // Delete is offered only when a face template can be deleted and it was either changed
            // in this session or the user may delete.
            if (mPresenter.isFaceTemplateDeletable() && (mPresenter.isFaceTemplateEdited() || isDeletable())) {
                builder.addSheetItem(getString(R.string.delete), ZKActionSheetDialog.SheetItemColor.Black,
                        onSheetItemClickListener);
            }
            builder.show();
        } else if (id == R.id.lly_fingerprint) {
            // Fingerprint enrollment is blocked with a message until the recognizer reports that
            // it is initialized.
            if (!FingerprintRecognizer.getInstance().isInitialized()) {
                ToastUtils.showInfo(PersonnelDetailActivity.this, R.string.personnel_message_fingerprint_algorithm_not_initialized);
                return;
            }

            Intent intent = new Intent(this, PersonnelEnrollFingerprintActivity.class);
            // The PIN goes under a different extra key depending on the mode, so the fingerprint
            // screen can tell an existing person from a new one.
            if (isInEditMode()) {
                intent.putExtra(PersonnelEnrollFingerprintActivity.EXTRA_PIN_IN_EDIT, mPresenter.getPin());
            } else {
                intent.putExtra(PersonnelEnrollFingerprintActivity.EXTRA_PIN_IN_ENROLL, mPresenter.getPin());
            }
            // The fingerprint template edited so far is also passed along, so enrollment continues
            // from the current unsaved state.
            intent.putExtra(PersonnelEnrollFingerprintActivity.EXTRA_FINGERPRINT_IN_EDIT,
                    mPresenter.getEditingFingerprintTemplate());
            startActivityForResult(intent, REQUEST_CODE_ENROLL_FINGERPRINT);
        } else if (id == R.id.iv_person_photo) {
            // Tapping the person photo only offers delete, and does nothing unless the same
            // deletable and edited-or-permitted conditions as the face sheet hold.
            if (!mPresenter.isFacePhotoDeletable()) return;
            if (!(mPresenter.isFacePhotoEdited() || isDeletable())) return;

            ZKActionSheetDialog.OnSheetItemClickListener onSheetItemClickListener = new ZKActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int index) {
                    if (index == 1) {
                        // Deleting the person photo goes through deleteFaceTemplate, the same call
                        // as the face sheet's delete item.
                        mPresenter.deleteFaceTemplate();
                    }
                }
            };

            ZKActionSheetDialog builder = new ZKActionSheetDialog(this).Builder()
                    .setTitle(R.string.personnel_pick_person_photo_title)
                    .addSheetItem(getString(R.string.delete), ZKActionSheetDialog.SheetItemColor.Black,
                            onSheetItemClickListener);
            builder.show();
        } else if (id == R.id.iv_idcard_photo) {
            // Same rules as the person photo, but applied to the ID photo through its own
            // presenter checks and deleteIdPhoto.
            if (!mPresenter.isIdPhotoDeletable()) return;
            if (!(mPresenter.isIdPhotoEdited() || isDeletable())) return;

            ZKActionSheetDialog.OnSheetItemClickListener onSheetItemClickListener = new ZKActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int index) {
                    if (index == 1) {
                        mPresenter.deleteIdPhoto();
                    }
                }
            };

            ZKActionSheetDialog builder = new ZKActionSheetDialog(this).Builder()
                    .setTitle(R.string.personnel_pick_person_photo_title)
                    .addSheetItem(getString(R.string.delete), ZKActionSheetDialog.SheetItemColor.Black,
                            onSheetItemClickListener);
            builder.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter's skip flag follows visibility: it is cleared here and set again in
        // onStop.
        mPresenter.setSkipEvent(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.personnel_detail, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Edit shows only while viewing and cancel only while editing, both gated by
        // mAllowEditing; enroll mode shows neither.
        menu.findItem(R.id.action_edit).setVisible(mAllowEditing && isInViewMode());
        menu.findItem(R.id.action_cancel).setVisible(mAllowEditing && isInEditMode());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (R.id.action_edit == id) {
            // The mode must be set before setupUIs, because setupUIs reads it to decide which
            // controls are editable.
            mEditMode = MODE_EDIT;
            setupUIs();
            mPresenter.readyToEdit();
            return true;
        }

        if (R.id.action_cancel == id) {
            // Cancel returns to view mode and reloads the person by the presenter's PIN, so the
            // rows show the loaded record again.
            mEditMode = MODE_VIEW;
            setupUIs();
            mPresenter.readyToEdit();
            mPresenter.loadPersonIfExists(mPresenter.getPin());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees every result, including those for request codes it does not act on,
        // before the base class handles it.
        mPresenter.result(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Old badges point at views from the replaced layout; clearing them makes setupUIs create
        // new ones for the new views.
        mEnrolledFingerprintBadge = null;
        mEnrolledFaceBadge = null;

        // The layout is rebuilt by hand and rebound, then initViews restores the mode settings and
        // reloadPerson refills the new views.
        setContentView(R.layout.personnel_activity_person_detail);
        ButterKnife.bind(this);
        setTitle(getTitle());

        initViews();
        mPresenter.reloadPerson();
    }

    @Override
    public void onStop() {
        mPresenter.setSkipEvent(true);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The presenter is stopped, destroyed and dropped in that order; it is not used again
        // after this.
        mPresenter.stop();
        mPresenter.destroy();
        mPresenter = null;

        mEnrolledFingerprintBadge = null;
        mEnrolledFaceBadge = null;

        super.onDestroy();
    }

    /**
     * The presenter is created directly in onCreate, so this contract method has nothing to do.
     */
    @Override
    public void setPresenter(PersonnelDetailContract.Presenter presenter) {
        // NOT USED
    }

    /**
     * Sends each row's new value to the matching presenter setter by view id; changes from any
     * other id are ignored.
     */
    @Override
    public void onDataChanged(View v, String value) {
        int id = v.getId();
        if (id == R.id.pin) {
            mPresenter.setPin(value);
        } else if (id == R.id.name) {
            mPresenter.setName(value);
        } else if (id == R.id.gender) {
            mPresenter.setGender(value);
        } else if (id == R.id.nation) {
            mPresenter.setNation(value);
        } else if (id == R.id.identity_number) {
            mPresenter.setIdentityNumber(value);
        } else if (id == R.id.card_no) {
            mPresenter.setCardNo(value);
        } else if (id == R.id.phone_number) {
            mPresenter.setPhoneNumber(value);
        }
    }

    @Override
    public void showPersonInfo(final Personnel person) {
        // A null person leaves the rows as they are; otherwise the values are written on the UI
        // thread.
        if (person == null) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPinView.setValue(person.getPin(), false);
                mNameView.setValue(person.getUserProfile().getName(), false);
                // The nation row holds an index, so the stored nationality is converted with
                // NationUtils and written as a number string; gender is also written as its number
                // in string form.
                mNationView.setValue(NationUtils.getNationIndex(person.getUserProfile().getNationality())
                        + "", false);
                mGenderView.setValue(person.getUserProfile().getGender() + "", false);
                mIdentityNumberView.setValue(person.getUserProfile().getIdentityNumber(), false);
                mCardNoView.setValue(person.getUserProfile().getCardNo(), false);
                mPhoneNumberView.setValue(person.getUserProfile().getPhone(), false);
            }
        });
    }

    @Override
    public void showEmptyPersonMessage() {
        ToastUtils.showInfo(this, R.string.personnel_error_empty_entity_message);
    }

    @Override
    public void showEmptyPinMessage() {
        ToastUtils.showInfo(this, R.string.personnel_error_empty_pin_message);
    }

    @Override
    public void showEmptyNameMessage() {
        ToastUtils.showInfo(this, R.string.personnel_error_empty_name_message);
    }

    @Override
    public void showPinExistedMessage() {
        ToastUtils.showInfo(this, R.string.personnel_error_existed_pin_message);
    }

    @Override
    public void showIdentityNumberExistedMessage() {
        ToastUtils.showInfo(this, R.string.personnel_error_existed_blacklist_message);
    }

    @Override
    public void showCardNoEnrolledMessage() {
        ToastUtils.showInfo(this, R.string.personnel_error_enrolled_card_no_message);
    }

    @Override
    public void showIdPhoto(final Bitmap photo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A photo is scaled to a thumbnail. Without one, view mode shows the default
                // picture, while edit and enroll modes clear the image.
                if (photo != null) {
                    mIdCardPhoto.setImageBitmap(extractThumbnail(photo));
                } else if (isInViewMode()) {
                    // The decoded default bitmap is new on each call, so extractThumbnail can
                    // recycle it safely.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_photo_large);
                    mIdCardPhoto.setImageBitmap(extractThumbnail(bitmap));
                } else if (isInEditMode() || isInEnrollMode()) {
                    mIdCardPhoto.setImageBitmap(null);
                }
            }
        });
    }

    @Override
    public void showPersonPhoto(final Bitmap photo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (photo != null) {
                    // Same rules as showIdPhoto, applied to the person photo view.
                    mPersonPhoto.setImageBitmap(extractThumbnail(photo));
                } else if (isInViewMode()) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_photo_large);
                    mPersonPhoto.setImageBitmap(extractThumbnail(bitmap));
                } else if (isInEditMode() || isInEnrollMode()) {
                    mPersonPhoto.setImageBitmap(null);
                }
            }
        });
    }

    @Override
    public boolean isInViewMode() {
        return mEditMode == MODE_VIEW;
    }

    @Override
    public boolean isInEditMode() {
        return mEditMode == MODE_EDIT;
    }

    @Override
    public boolean isInEnrollMode() {
        return mEditMode == MODE_ENROLL;
    }

    @Override
    public void updateFaceTemplateCount(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The badge is created in setupUIs, which runs in onCreate before the presenter is
                // started.
                mEnrolledFaceBadge.setBadgeCount(count);
            }
        });
    }

    @Override
    public void updateFingerprintTemplateCount(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEnrolledFingerprintBadge.setBadgeCount(count);
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getCurrentGender() {
        return mGenderView.getValue();
    }

    @Override
    public String getCurrentNation() {
        return mNationView.getValue();
    }

    @Override
    public void showFaceEnrolledMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showInfo(PersonnelDetailActivity.this, R.string.personnel_message_face_has_enrolled);
            }
        });
    }

    @Override
    public void showPersonDeletedMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showInfo(PersonnelDetailActivity.this, R.string.personnel_message_person_deleted);
                // A deleted person cannot be shown, so the screen closes right after the message.
                finish();
            }
        });
    }

    @Override
    public void showLoadPictureFailedMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showInfo(PersonnelDetailActivity.this, R.string.personnel_error_load_picture_failed_message);
            }
        });
    }

    @Override
    public void showExtractFaceTemplateFailedMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showInfo(PersonnelDetailActivity.this, R.string.personnel_extract_face_template_failure);
            }
        });
    }

    @Override
    public void showExtractFaceTemplateSucceededMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showOk(PersonnelDetailActivity.this, R.string.personnel_extract_face_template_success);
            }
        });
    }

    @Override
    public void showFaceCapacityLimitExceededMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message shows a fixed number, not a value queried from the presenter.
                ToastUtils.showInfo(PersonnelDetailActivity.this, getString(
                        R.string.personnel_error_reached_maximum_visible_light_face_count,
                        String.valueOf(10000)
                ));
            }
        });
    }

    @Override
    public void showFingerprintCapacityLimitExceededMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As with the face limit, the number in this message is fixed and not read from
                // the presenter.
                ToastUtils.showInfo(PersonnelDetailActivity.this, getString(
                        R.string.personnel_error_reached_maximum_finger_count,
                        String.valueOf(30000)
                ));
            }
        });
    }
}
