/*
 * Shows one blacklist record and lets the user view it, edit it, or enter a new one, saving
 * through a BlacklistDetailPresenter. The intent supplies a mode and a record id. mEditMode then
 * decides which rows are editable, whether the save button and the edit/cancel menu items show,
 * and which checks run on save. Edits flow from the row views through onDataChanged into the
 * presenter, which holds the working record. The presenter calls back into showBlacklistInfo and
 * the message methods, and reads nation and gender back from the spinners. The presenter is
 * created and started in onCreate, skips events while the activity is stopped, and is stopped,
 * destroyed and dropped in onDestroy.
 */
package com.quanetia.android.module.personnel.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.data.NationUtils;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.EditTextRowView;
import com.quanetia.android.common.view.SpinnerRowView;
import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.contract.BlacklistDetailContract;
import com.quanetia.android.module.personnel.presenter.BlacklistDetailPresenter;

public class BlacklistDetailActivity extends ZKBioIdActivity implements BlacklistDetailContract.View,
    ArrowRowView.OnDataChangedListener {

  /**
   * EXTRA_EDIT carries one of the MODE_ values, defaulting to MODE_VIEW. EXTRA_BLACKLIST carries a
   * long record id, defaulting to 0.
   */
  public static final String EXTRA_EDIT = "extra_key_edit";
  public static final String EXTRA_BLACKLIST = "extra_key_blacklist";

  public static final int MODE_VIEW = 0;
  public static final int MODE_EDIT = 1;
  public static final int MODE_ENROLL = 2;

  @BindView(R.id.pin) EditTextRowView mPinView;
  @BindView(R.id.name) EditTextRowView mNameView;
  @BindView(R.id.gender) SpinnerRowView mGenderView;
  @BindView(R.id.nation) SpinnerRowView mNationView;
  @BindView(R.id.identity_number) EditTextRowView mIdentityNumberView;
  @BindView(R.id.phone_number) EditTextRowView mPhoneNumberView;
  @BindView(R.id.card_no) EditTextRowView mCardNoView;

  @BindView(R.id.btn_save) Button mSaveButton;

  private BlacklistDetailContract.Presenter mPresenter;

  /**
   * mAllowEditing is set once in onCreate and controls only the edit/cancel menu items. mEditMode
   * changes as the user switches between view and edit.
   */
  private boolean mAllowEditing;
  private int mEditMode;

  /**
   * Re-run on every mode change. Rows are editable only with enroll permission and outside view
   * mode. The identity number is editable only in enroll mode, so edit mode cannot change it.
   */
  private void setupUIs() {
    boolean personnelPermission = isEnrollable();

    boolean editable = personnelPermission && !isInViewMode();
    mNameView.setEditable(editable);
    mGenderView.setEditable(editable);
    mNationView.setEditable(editable);
    mIdentityNumberView.setEditable(mEditMode == MODE_ENROLL && editable);

    mNameView.setOnDataChangedListener(this);
    mGenderView.setOnDataChangedListener(this);
    mNationView.setOnDataChangedListener(this);
    mIdentityNumberView.setOnDataChangedListener(this);

    mPinView.setVisibility(View.GONE);
    mCardNoView.setVisibility(View.GONE);
    mPhoneNumberView.setVisibility(View.GONE);
    mIdentityNumberView.setDividerVisible(false);

    // The save button shows in both edit and enroll modes.
    mSaveButton.setVisibility(mEditMode == MODE_VIEW ? View.GONE : View.VISIBLE);

    // Stars and the required flag are set only for enroll. The menu moves only between view and
    // edit, so they are never set and then cleared.
    if (mEditMode == MODE_ENROLL) {
      mNameView.setStarVisible(true);
      mIdentityNumberView.setStarVisible(true);
      mIdentityNumberView.setRequired(true);
    }

    // Makes onPrepareOptionsMenu run again with the new mode.
    invalidateOptionsMenu();
  }

  /**
   * On success the screen returns RESULT_OK and closes. On failure it stays open, and the
   * RESULT_CANCELED set in onCreate stands.
   */
  private void doSaveBlacklist() {
    boolean result = mPresenter.saveBlacklist();
    if (result) {
      ToastUtils.showOk(BlacklistDetailActivity.this, R.string.personnel_save_success);
    } else {
      ToastUtils.showError(BlacklistDetailActivity.this, R.string.personnel_save_failure);
    }

    if (result) {
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.personnel_activity_blacklist_detail);

    ButterKnife.bind(this);

    // With no extras, this opens in MODE_VIEW with id 0.
    mEditMode = getIntent().getIntExtra(EXTRA_EDIT, MODE_VIEW);
    long blacklistId = getIntent().getLongExtra(EXTRA_BLACKLIST, 0);
    // Uses the starting mode. A screen opened in edit or enroll mode gets false, so the
    // edit/cancel menu items never appear.
    mAllowEditing = isEditable() && isInViewMode();

    // The presenter must exist before setupUIs, because the row listeners registered there forward
    // changes to mPresenter.
    mPresenter = new BlacklistDetailPresenter(BlacklistDetailActivity.this, blacklistId);
    setupUIs();

    mPresenter.loadBlacklistIfExists();
    mPresenter.start();

    // The default result, so leaving without saving reports a cancel.
    setResult(RESULT_CANCELED);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Events reach the view only while the activity is started; onStop turns them off again.
    mPresenter.setSkipEvent(false);
  }

  @Override
  public void onStop() {
    mPresenter.setSkipEvent(true);
    super.onStop();
  }

  @Override
  public void onDestroy() {
    mPresenter.stop();
    mPresenter.destroy();
    mPresenter = null;

    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.personnel_detail, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Edit shows in view mode and cancel shows in edit mode, both only when mAllowEditing is true.
    // For example, opened in view mode with editing allowed, edit is visible; tapping it sets
    // MODE_EDIT, and cancel replaces it.
    menu.findItem(R.id.action_edit).setVisible(mAllowEditing && isInViewMode());
    menu.findItem(R.id.action_cancel).setVisible(mAllowEditing && isInEditMode());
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
      // Returns to view mode, and the presenter reloads the stored record for display.
      mEditMode = MODE_VIEW;
      setupUIs();
      mPresenter.readyToEdit();
      mPresenter.loadBlacklistIfExists();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Runs the save steps in order: permission check, record cap for new entries, field validation,
   * whitelist conflict, then identity-number check.
   */
  @OnClick({ R.id.btn_save }) public void onClick(View view) {
    int id = view.getId();

    if (!isEnrollable()) {
      showNoPermission();
      return;
    }

    if (id == R.id.btn_save) {
      // New entries are limited to 5000 blacklist records
      if (mEditMode == MODE_ENROLL && mPresenter.getBlacklistCount() >= 5000L) {
        ToastUtils.showInfo(BlacklistDetailActivity.this,
            getString(R.string.personnel_error_reached_maximum_blacklist_count, String.valueOf(5000)));
        return;
      }

      // The flag tells the presenter whether it is validating a new entry.
      boolean validate = mPresenter.validateField(mEditMode == MODE_ENROLL);

      if (validate) {
        // The whitelist conflict is checked first; on that branch the identity-number check is not
        // run.
        if (mPresenter.isWhitelist()) {
          new ZKAlertDialog(BlacklistDetailActivity.this).Builder()
              .setTitle(R.string.warn)
              .setMessage(R.string.personnel_message_whitelist_identity_number)
              .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Runs only after the user confirms. The whitelist entry is deleted before
                  // saving. Cancel closes the dialog and changes nothing.
                  mPresenter.deleteWhitelist();
                  doSaveBlacklist();
                }
              })
              .setNegativeButton(android.R.string.cancel, null)
              .show();
        } else if (!mPresenter.isSameIdentityNumber()) {
          // The save stops here when the identity number no longer matches.
          ToastUtils.showError(BlacklistDetailActivity.this, getString(R.string.personnel_message_identitynumber_non_modifiable));
          return;
        } else {
          doSaveBlacklist();
        }
      }
    }
  }

  @Override
  public Context getContext() {
    return this;
  }

  /**
   * Left empty because onCreate builds the presenter directly.
   */
  @Override
  public void setPresenter(BlacklistDetailContract.Presenter presenter) {
  }

  @Override
  public void showBlacklistInfo(final Blacklist blacklist) {
    // Posted to the UI thread so the presenter may call from any thread. A null record leaves the
    // fields as they are.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (blacklist == null) {
          return;
        }

        mNameView.setValue(blacklist.getName());
        // The nation is turned into its spinner index, and the gender int into a string, because
        // the spinners take string values.
        mNationView.setValue(NationUtils.getNationIndex(blacklist.getNationality()) + "");
        mGenderView.setValue(blacklist.getGender() + "");
        mIdentityNumberView.setValue(blacklist.getIdentityNumber());
      }
    });
  }

  @Override
  public void showEmptyBlacklistMessage() {
    ToastUtils.showInfo(BlacklistDetailActivity.this, R.string.personnel_error_empty_entity_message);
  }

  @Override
  public void showEmptyNameMessage() {
    ToastUtils.showInfo(BlacklistDetailActivity.this, R.string.personnel_error_empty_name_message);
  }

  @Override
  public void showEmptyIdentityNumberMessage() {
    ToastUtils.showInfo(BlacklistDetailActivity.this, R.string.personnel_error_empty_identity_number_message);
  }

  @Override
  public void showIdentityNumberExistedMessage() {
    ToastUtils.showInfo(BlacklistDetailActivity.this, R.string.personnel_error_existed_blacklist_message);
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
  public String getCurrentNation() {
    return mNationView.getValue();
  }

  @Override
  public String getCurrentGender() {
    return mGenderView.getValue();
  }

  @Override
  public void showBlacklistDeleted() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ToastUtils.showInfo(BlacklistDetailActivity.this, R.string.personnel_message_blacklist_deleted);
        // Closes the screen once the shown record has been deleted.
        BlacklistDetailActivity.this.finish();
      }
    });
  }

  @Override
  public void onDataChanged(View view, String value) {
    // Routes each row's change to the matching presenter setter by view id. Any other id is
    // ignored.
    int id = view.getId();

    if (id == R.id.name) {
      mPresenter.setName(value);
    } else if (id == R.id.gender) {
      mPresenter.setGender(value);
    } else if (id == R.id.nation) {
      mPresenter.setNation(value);
    } else if (id == R.id.identity_number) {
      mPresenter.setIdentityNumber(value);
    }
  }
}
