/*
 * Lets the user pick a daily start and end time on two 24-hour TimePickers and stores them through
 * SettingManager as minutes since midnight. onCreate binds and configures the pickers, then fills
 * them from saved state when both keys are present and from SettingManager otherwise. The toolbar
 * save item writes the values back and returns RESULT_OK. Otherwise the result stays
 * RESULT_CANCELED, and saving is refused with a no-permission message when isEditable is false.
 */
package com.quanetia.android.module.settings.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.R2;

public class SettingsLightTimeIntervalActivity extends ZKBioIdActivity {

  private static final String EXTRA_KEY_START_DATE = "extra_key_startDate";

  private static final String EXTRA_KEY_END_DATE = "extra_key_endDate";

  /**
   * Only the save item is handled, and it finishes the screen only when performSave succeeds. Any
   * other item returns false so default handling can run.
   */
  private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
    @Override
    public boolean onMenuItemClick(MenuItem item) {
      final int id = item.getItemId();
      if (R.id.action_save == id && performSave()) {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
        return true;
      }
      return false;
    }
  };

  @BindView(R2.id.tp_start)
  TimePicker mStartTime;

  @BindView(R2.id.tp_end)
  TimePicker mEndTime;

  private boolean performSave() {
    if (!isEditable()) {
      showNoPermission();
      return false;
    }

    // Each picker is packed into minutes since midnight, e.g. 07:30 gives 7*60+30 = 450, the same
    // form initData unpacks.
    final int start = mStartTime.getCurrentHour() * 60 + mStartTime.getCurrentMinute();
    final int end = mEndTime.getCurrentHour() * 60 + mEndTime.getCurrentMinute();
    SettingManager.getDefault().setLightTimeInterval(this, start, end);
    return true;
  }

  private void initViews() {
    final Toolbar toolbar = getToolbar();
    if (toolbar != null) {
      toolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
    }

    mStartTime.setIs24HourView(true);
    mEndTime.setIs24HourView(true);
  }

  private void initData(Bundle savedInstanceState) {
    // Start and end are kept as minutes since midnight.
    final int[] dates;
    // Saved state is used only when both keys exist, so a rotation keeps picks that were not yet
    // saved, while a partial bundle falls back to the stored settings.
    if (savedInstanceState != null
            && savedInstanceState.containsKey(EXTRA_KEY_START_DATE)
            && savedInstanceState.containsKey(EXTRA_KEY_END_DATE)) {
      dates = new int[] {
              savedInstanceState.getInt(EXTRA_KEY_START_DATE),
              savedInstanceState.getInt(EXTRA_KEY_END_DATE)
      };
    } else {
      dates = SettingManager.getDefault().getLightTimeInterval(this);
    }

    // Unpacks minutes: 450 gives hour 450/60 = 7 and minute 450%60 = 30. dates must hold at least
    // two entries.
    mStartTime.setCurrentHour(dates[0] / 60);
    mStartTime.setCurrentMinute(dates[0] % 60);
    mEndTime.setCurrentHour(dates[1] / 60);
    mEndTime.setCurrentMinute(dates[1] % 60);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings_activity_light_time_interval);
    // Binding must come before initViews and initData, which both dereference the pickers.
    ButterKnife.bind(this);
    initViews();
    initData(savedInstanceState);
    // This default result is replaced only by a successful save, so leaving any other way reports
    // cancellation.
    setResult(RESULT_CANCELED);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.settings_light_time_interval, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Hides save when editing is not allowed; performSave still checks again before writing.
    menu.findItem(R.id.action_save).setVisible(isEditable());
    return true;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    final int start = mStartTime.getCurrentHour() * 60 + mStartTime.getCurrentMinute();
    final int end = mEndTime.getCurrentHour() * 60 + mEndTime.getCurrentMinute();
    outState.putInt(EXTRA_KEY_START_DATE, start);
    outState.putInt(EXTRA_KEY_END_DATE, end);
  }
}
