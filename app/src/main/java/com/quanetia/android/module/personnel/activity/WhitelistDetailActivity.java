/*
 * Shows, edits or enrolls one whitelist entry, with the mode and the record id taken from the
 * launching intent. A WhitelistDetailPresenter holds the record. Row views push their edits to it
 * through onDataChanged, and the date pickers set the start and end dates directly. Save runs a
 * permission check, the enrollment cap, the presenter's validation and the blacklist and
 * identity-number checks, in that order. A successful save returns RESULT_OK and finishes;
 * otherwise the result stays RESULT_CANCELED. setupUIs must run again after every mode change so
 * that editability, the save button and the menu follow mEditMode.
 */
package com.quanetia.android.module.personnel.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.NationUtils;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.EditTextRowView;
import com.quanetia.android.common.view.SpinnerRowView;
import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.gui.datetimepicker.popwindow.DateTimePickerPopWin;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.gui.util.SoftInputUtils;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.contract.WhitelistDetailContract;
import com.quanetia.android.module.personnel.presenter.WhitelistDetailPresenter;
import com.quanetia.android.util.SimpleDateFormat;

import java.util.Calendar;

public class WhitelistDetailActivity extends ZKBioIdActivity
    implements WhitelistDetailContract.View, ArrowRowView.OnDataChangedListener {
  /**
   * Intent extra holding one of the MODE_ constants; a missing extra means view mode.
   */
  public static final String EXTRA_EDIT = "extra_key_edit";
  /**
   * Intent extra holding the record id as a long; a missing extra gives 0.
   */
  public static final String EXTRA_WHITELIST = "extra_key_whitelist";

  // MODE
  public static final int MODE_VIEW = 0;

  public static final int MODE_EDIT = 1;

  public static final int MODE_ENROLL = 2;

  @BindView(R.id.pin)
  EditTextRowView mPinView;

  @BindView(R.id.name)
  EditTextRowView mNameView;

  @BindView(R.id.gender)
  SpinnerRowView mGenderView;

  @BindView(R.id.nation)
  SpinnerRowView mNationView;

  @BindView(R.id.identity_number)
  EditTextRowView mIdentityNumberView;

  @BindView(R.id.card_no)
  EditTextRowView mCardNoView;

  @BindView(R.id.phone_number)
  EditTextRowView mPhoneNumberView;

  @BindView(R.id.start_date)
  ArrowRowView mStartDateView;

  @BindView(R.id.end_date)
  ArrowRowView mEndDateView;

  @BindView(R.id.usage_count)
  SpinnerRowView mUsageCountView;

  @BindView(R.id.btn_save)
  Button mSaveButton;

  /**
   * One of MODE_VIEW, MODE_EDIT or MODE_ENROLL. Only the edit and cancel menu items switch it
   * after onCreate, and only between view and edit.
   */
  private int mEditMode;

  /**
   * Fixed in onCreate; true only when the screen was opened in view mode and isEditable() holds.
   * This is why an enroll screen never shows the edit or cancel items.
   */
  private boolean mAllowEditing;

  /**
   * Display format for the date rows; the presenter instead receives strings in
   * SettingManager.sWhitelistDateFormat.
   */
  private SimpleDateFormat sDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

  private WhitelistDetailContract.Presenter mPresenter;

  private DateTimePickerPopWin mDateTimePickerPopWin;

  @Override
  public void setPresenter(WhitelistDetailContract.Presenter presenter) {
    // unused
  }

  @Override
  public Context getContext() {
    return this;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.personnel_activity_whitelist_detail);
    // Binding must precede setupUIs, which dereferences every bound view.
    ButterKnife.bind(this);

    mEditMode = this.getIntent().getIntExtra(EXTRA_EDIT, MODE_VIEW);
    long whitelistId = this.getIntent().getLongExtra(EXTRA_WHITELIST, 0);
    // Evaluated after mEditMode is read, so the intent's mode decides whether edit and cancel can
    // ever appear.
    mAllowEditing = isEditable() && isInViewMode();
    mPresenter = new WhitelistDetailPresenter(this, whitelistId);

    setupUIs();
    // setupUIs runs before the load so the row views already have their editability and listeners
    // when the record's values arrive.
    mPresenter.loadWhitelistIfExists();

    mPresenter.start();
    // Default result, so leaving without a successful save reports a cancel; doSaveWhitelist
    // replaces it with RESULT_OK.
    setResult(RESULT_CANCELED);
  }

  @Override
  public void onStart() {
    super.onStart();
    mPresenter.setSkipEvent(false);
  }

  @Override
  public void onStop() {
    // Presenter events are skipped while stopped and re-enabled in onStart. An open date picker is
    // dismissed so it does not outlive the visible window.
    mPresenter.setSkipEvent(true);
    if (mDateTimePickerPopWin != null) {
      mDateTimePickerPopWin.dismiss();
      mDateTimePickerPopWin = null;
    }
    super.onStop();
  }

  @Override
  public void onDestroy() {
    // The presenter is stopped and destroyed, then released, in that order.
    mPresenter.stop();
    mPresenter.destroy();
    mPresenter = null;
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.personnel_detail, menu);
    return true;

  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Recomputed after each invalidateOptionsMenu from setupUIs: edit is offered in view mode,
    // cancel in edit mode, and neither without mAllowEditing.
    menu.findItem(R.id.action_edit)
        .setVisible(this.mAllowEditing && isInViewMode());
    menu.findItem(R.id.action_cancel)
        .setVisible(this.mAllowEditing && isInEditMode());
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (R.id.action_edit == id) {
      mEditMode = MODE_EDIT;
      setupUIs();
      mPresenter.readyToEdit();
      return true;
    } else if (R.id.action_cancel == id) {
      // Cancel returns to view mode and reloads the record from the presenter, so the rows show
      // the loaded data again.
      mEditMode = MODE_VIEW;
      setupUIs();
      mPresenter.readyToEdit();
      mPresenter.loadWhitelistIfExists();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @OnClick({R.id.btn_save,
      R.id.start_date,
      R.id.end_date})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_save:
        // isEnrollable gates saving in every mode, not only enrollment.
        if (!isEnrollable()) {
          showNoPermission();
        } else {
          // The cap applies only to new entries. For example, with 10000 entries already stored
          // the count check passes, the toast shows "10000", and nothing is validated or saved.
          if (mEditMode == MODE_ENROLL
                && mPresenter.getWhitelistCount() >= 10000L) {
            ToastUtils.showInfo(this,
                getString(R.string.personnel_error_reached_maximum_whitelist_count,
                    String.valueOf(10000)));
            return;
          }
          // validateField is told whether this is an enrollment; when it returns false, nothing
          // more happens here.
          if (mPresenter.validateField(mEditMode == MODE_ENROLL)) {
            if (mPresenter.isBlacklist()) {
              // When the identity number is blacklisted, OK deletes the blacklist entry before
              // saving, and cancel leaves both lists unchanged.
              new ZKAlertDialog(this).Builder()
                  .setTitle(R.string.warn)
                  .setMessage(R.string.personnel_message_blacklist_identity_number)
                  .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      mPresenter.deleteBlacklist();
                      doSaveWhitelist();
                    }
                  })
                  .setNegativeButton(android.R.string.cancel, null)
                  .show();
            } else {
              // For a non-blacklisted entry, the save goes ahead only when isSameIdentityNumber
              // holds; otherwise the error toast is shown instead.
              if (mPresenter.isSameIdentityNumber()) {
                doSaveWhitelist();
              } else {
                ToastUtils.showError(WhitelistDetailActivity.this,
                    getString(R.string.personnel_message_identitynumber_non_modifiable));
              }
            }
          }
        }
        break;
      case R.id.start_date:
        if (mEditMode != MODE_VIEW) {
          mDateTimePickerPopWin = new DateTimePickerPopWin.Builder(this,
              new DateTimePickerPopWin.OnDateTimePickedListener() {

                @Override
                public void onDatePickCompleted(int year, int month, int day, int h,
                                                int min, String dateDesc) {

                  Calendar mCalendar = Calendar.getInstance();
                  mCalendar.set(Calendar.YEAR, year);
                  // The picker's month is 1-based and Calendar's is 0-based; month 3 becomes
                  // Calendar.MONTH 2, which is March.
                  mCalendar.set(Calendar.MONTH, month - 1);
                  mCalendar.set(Calendar.DATE, day);
                  mCalendar.set(Calendar.HOUR_OF_DAY, h);
                  mCalendar.set(Calendar.MINUTE, min);
                  mCalendar.set(Calendar.SECOND, 0);
                  // The same instant is formatted twice: the row shows the display format and the
                  // presenter stores the whitelist format.
                  String dateDig = SettingManager.sWhitelistDateFormat
                      .format(mCalendar.getTime());

                  mStartDateView
                      .setValue(sDateTimeFormat.format(mCalendar.getTime()));
                  mPresenter.setStartDate(dateDig);
                }
              })
              .build();
          // The picker is kept in mDateTimePickerPopWin so onStop can dismiss it. Opening it also
          // hides the soft keyboard.
          mDateTimePickerPopWin.showPopWin(this);
          SoftInputUtils.hideSoftInput(this);
        }
        break;
      case R.id.end_date:
        if (mEditMode != MODE_VIEW) {
          mDateTimePickerPopWin = new DateTimePickerPopWin.Builder(this,
              new DateTimePickerPopWin.OnDateTimePickedListener() {

                @Override
                public void onDatePickCompleted(int year, int month, int day, int h,
                                                int min, String dateDesc) {
                  Calendar mCalendar = Calendar.getInstance();
                  mCalendar.set(Calendar.YEAR, year);
                  mCalendar.set(Calendar.MONTH, month - 1);
                  mCalendar.set(Calendar.DATE, day);
                  mCalendar.set(Calendar.HOUR_OF_DAY, h);
                  mCalendar.set(Calendar.MINUTE, min);
                  mCalendar.set(Calendar.SECOND, 0);
                  String dateDig = SettingManager.sWhitelistDateFormat
                      .format(mCalendar.getTime());

                  mEndDateView
                      .setValue(sDateTimeFormat.format(mCalendar.getTime()));
                  mPresenter.setEndDate(dateDig);
                }
              }
          )
              .build();

          mDateTimePickerPopWin.showPopWin(this);
          SoftInputUtils.hideSoftInput(this);
        }
        break;
      default:
    }
  }

  private void setupUIs() {
    // Editing needs both the enroll permission and a non-view mode; the identity number is further
    // limited to enrollment.
    boolean enableEditing = isEnrollable() && !isInViewMode();
    mNameView.setEditable(enableEditing);
    mGenderView.setEditable(enableEditing);
    mNationView.setEditable(enableEditing);
    mIdentityNumberView.setEditable(mEditMode == MODE_ENROLL && enableEditing);
    mStartDateView.setEditable(enableEditing);
    mEndDateView.setEditable(enableEditing);
    mUsageCountView.setEditable(enableEditing);

    // The date rows get no data listener; their values reach the presenter only through the picker
    // callbacks in onClick.
    mNameView.setOnDataChangedListener(this);
    mGenderView.setOnDataChangedListener(this);
    mNationView.setOnDataChangedListener(this);
    mIdentityNumberView.setOnDataChangedListener(this);
    mUsageCountView.setOnDataChangedListener(this);

    mPinView.setVisibility(View.GONE);
    mCardNoView.setVisibility(View.GONE);
    mPhoneNumberView.setVisibility(View.GONE);
    mUsageCountView.setDividerVisible(false);

    mSaveButton.setVisibility(mEditMode != MODE_VIEW ? View.VISIBLE : View.GONE);

    // Required markers are set only on enroll screens and never cleared, which holds because such
    // a screen never changes mode.
    if (mEditMode == MODE_ENROLL) {
      mNameView.setStarVisible(true);
      mIdentityNumberView.setStarVisible(true);
      mIdentityNumberView.setRequired(true);
    }
    // Triggers onPrepareOptionsMenu so the edit and cancel items follow the new mode.
    invalidateOptionsMenu();
  }

  /**
   * Converts a stored whitelist-format date to the display format. It returns null for an empty
   * string or any parse failure.
   */
  private String formatDate(String date) {
    if (TextUtils.isEmpty(date)) {
      return null;
    }
    try {
      return sDateTimeFormat.format(SettingManager.sWhitelistDateFormat.parse(date));
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * A negative count is shown with the infinite-time label; any other value is shown as its
   * number.
   */
  private String formatUsageCount(int usageCount) {
    if (usageCount < 0) {
      return this.getString(R.string.personnel_usage_count_format2,
          this.getString(R.string.personnel_infinite_time));
    } else {
      return this.getString(R.string.personnel_usage_count_format2, String.valueOf(usageCount));
    }
  }

  @Override
  public void showWhitelistInfo(final Whitelist whitelist) {
    // runOnUiThread runs at once on the UI thread and posts the update otherwise. A null record
    // leaves the rows unchanged.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (whitelist == null) {
          return;
        }
        mNameView.setValue(whitelist.getName());
        // The nation spinner takes the nation's index, not its name, as a string.
        mNationView.setValue(String.valueOf(NationUtils.getNationIndex(whitelist.getNationality())));
        mGenderView.setValue(String.valueOf(whitelist.getGender()));
        mIdentityNumberView.setValue(whitelist.getIdentityNumber());
        mStartDateView.setValue(formatDate(whitelist.getStartDate()), false);
        mEndDateView.setValue(formatDate(whitelist.getEndDate()), false);
        // The spinner shows the stored count plus one, and onDataChanged subtracts one on the way
        // back; stored -1 appears as "0" and stored 4 as "5".
        mUsageCountView.setValue(String.valueOf(whitelist.getUsageCount() + 1));
      }
    });
  }

  private void doSaveWhitelist() {
    boolean result = mPresenter.saveWhitelist();
    if (result) {
      ToastUtils.showOk(this, R.string.personnel_save_success);
    } else {
      ToastUtils.showError(this, R.string.personnel_save_failure);
    }
    // On failure the screen stays open with its edits so the user can retry.
    if (result) {
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override
  public void showEmptyWhitelistMessage() {
    ToastUtils.showInfo(this, R.string.personnel_error_empty_entity_message);
  }

  @Override
  public void showEmptyNameMessage() {
    ToastUtils.showInfo(this, R.string.personnel_error_empty_name_message);
  }

  @Override
  public void showEmptyIdentityNumberMessage() {
    ToastUtils.showInfo(this, R.string.personnel_error_empty_identity_number_message);
  }

  @Override
  public void showIdentityNumberExistedMessage() {
    ToastUtils.showInfo(this, R.string.personnel_error_existed_blacklist_message);
  }

  @Override
  public void showInvalidEndDateMessage() {
    ToastUtils.showInfo(this, R.string.personnel_error_invalid_end_date);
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
  public void showWhitelistDeleted() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The screen shows a toast and then closes, because the record no longer exists.
        ToastUtils.showInfo(WhitelistDetailActivity.this, R.string.personnel_message_whitelist_deleted);
        finish();
      }
    });
  }

  @Override
  public void showIllegalEndDateMessage(final int minutes) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ToastUtils.showInfo(WhitelistDetailActivity.this,
            getString(R.string.personnel_error_illegal_end_date, String.valueOf(minutes)));
      }
    });
  }

  @Override
  public void onDataChanged(View view, String value) {
    // Routes each row's change to the matching presenter setter by view id; ids without a case are
    // ignored.
    switch (view.getId()) {
      case R.id.name:
        mPresenter.setName(value);
        break;
      case R.id.gender:
        mPresenter.setGender(value);
        break;
      case R.id.nation:
        mPresenter.setNation(value);
        break;
      case R.id.identity_number:
        mPresenter.setIdentityNumber(value);
        break;
      case R.id.usage_count:
        // Undoes the +1 applied in showWhitelistInfo, so the value must be a numeric string.
        mPresenter.setUsageCount(Integer.valueOf(value) - 1);
        break;
    }
  }
}
