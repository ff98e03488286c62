/*
 * Shows how much of the event log capacity is used, as three counts and a donut chart, and offers
 * renaming the backup file, backing up and clearing the current logs. Button clicks are checked
 * against record counts and permissions, confirmed in a dialog, and then passed to a
 * CurrentDataContract presenter, which reports back through updateDataUsageView and the completion
 * message methods. The presenter is created and started in onStart and stopped in onStop, and the
 * backup name lives in a setting that is read when the view is created and written when the editor
 * returns.
 */
package com.quanetia.android.module.data.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.base.ZKBioIdFragment;
import com.quanetia.android.common.builtin.BuiltInEditorActivity;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.module.data.contract.CurrentDataContract;
import com.quanetia.android.module.data.presenter.CurrentDataPresenter;
import com.quanetia.android.module.data.widget.DountChartView;

import java.math.BigDecimal;
import java.util.LinkedList;

import org.xclcharts.chart.PieData;
import org.xclcharts.renderer.XEnum;

public class CurrentDataFragment extends ZKBioIdFragment implements CurrentDataContract.View, DountChartView.IDountChartTouchListener {
    private final static int REQUEST_CODE_EDIT_BACKUP_DB_NAME = 100;

    @BindView(R.id.tv_current_db_name)
    TextView mCurrentDbNameView;
    @BindView(R.id.tv_edit_current_db_name)
    TextView mCurrentDbNameEditor;
    @BindView(R.id.tv_used_record_cnt)
    TextView mUsedRecordView;
    @BindView(R.id.tv_unused_record_cnt)
    TextView mUnusedRecordView;
    @BindView(R.id.tv_total_capacity)
    TextView mTotalCapacityView;
    @BindView(R.id.btn_clear)
    Button mClearView;
    @BindView(R.id.data_usage_chart)
    RelativeLayout mDataUsageChartLayout;
    @BindView(R.id.fragment_swipe_drag_layout)
    SwipeDragLayout mSwipeDragLayout;
    @BindView(R.id.button_container)
    View mButtonPanel;

    /**
     * Chart built in initView; updateDataUsageView assumes its slice list holds unused capacity at
     * index 0 and used capacity at index 1.
     */
    private DountChartView mChartView;
    private CurrentDataContract.Presenter mPresenter;

    public static CurrentDataFragment newInstance(Context context) {
        CurrentDataFragment fragment = new CurrentDataFragment();
        fragment.setLabel(context.getString(R.string.data_tab_current_data));
        fragment.setIcon(context.getResources().getDrawable(R.drawable.data_tab_current_data_selector));
        return fragment;
    }

    private void initView() {
        // Without edit rights the swipe panel cannot open and the button panel is hidden; without
        // delete rights the clear button is hidden.
        boolean editable = isEditable();
        mSwipeDragLayout.setSwipeEnabled(editable);
        mSwipeDragLayout.setClickToClose(true);
        mButtonPanel.setVisibility(editable ? View.VISIBLE : View.GONE);
        mClearView.setVisibility(isDeletable() ? View.VISIBLE : View.GONE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        DountChartView mChartView = new DountChartView(getActivity());
        mChartView.setTag(Integer.valueOf(1));
        mChartView.setmIDountChartTouchListener(this);
        // Starts at 100 unused and 0 used so the chart can draw before the first usage report;
        // updateDataUsageView relies on this slice order.
        LinkedList<PieData> pieData = new LinkedList<>();
        pieData.add(new PieData("", "", 100d, getResources().getColor(R.color.color_dedede)));
        pieData.add(new PieData("", "", 0d, getResources().getColor(R.color.colorTheme)));
        mChartView.setlPieData(pieData);

        mChartView.getChart().setInitialAngle(20);
        mChartView.getChart().setCenterText("0%");
        mChartView.getChart().getLabelPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.common_label_text_size));
        mChartView.getChart().getLabelPaint().setColor(getResources().getColor(R.color.colorTheme));
        mChartView.getChart().setLabelStyle(XEnum.SliceLabelStyle.INSIDE);
        mChartView.getChart().setInnerRadius(DountChartView.INNER_DOUNT_RADIO);
        mChartView.getChart().ActiveListenItemClick();
        mChartView.getChart().showClikedFocus();
        mChartView.initView();
        this.mChartView = mChartView;
        this.mChartView.setmIDountChartTouchListener(this);
        // The chart fills the layout and is centered in it.
        mDataUsageChartLayout.addView(mChartView, params);
    }

    private void initData() {
        // Shows the stored backup file name, or eventlog when none is stored; onActivityResult
        // writes the same key.
        mCurrentDbNameView.setText(SettingManager.getDefault().getProperty(getContext(), "pref_key_event_log_bak_file_name", "eventlog"));
    }

    /**
     * Confirmation Dialog
     */
    private void confirmBackup(final boolean syncedOnly) {
        new ZKAlertDialog(getContext()).Builder()
                .setTitle(R.string.data_backup_data_dialog_title)
                .setMessage(R.string.data_backup_data_dialog_message)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before the backup starts, any database interaction of the activity's
                        // core service is cancelled, but only when both the activity and the
                        // service exist.
                        ZKBioIdActivity activity = (ZKBioIdActivity) getActivity();
                        if (activity != null && activity.getCoreService() != null) {
                            activity.getCoreService().cancelDbInteraction();
                        }
                        mPresenter.backup(syncedOnly);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Confirmation Dialog
     */
    private void confirmClear() {
        // Confirmation
        new ZKAlertDialog(getContext()).Builder()
                .setTitle(R.string.data_clear_data_dialog_title)
                .setMessage(R.string.data_clear_data_dialog_message)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same cancellation as before a backup, then the presenter clears the
                        // current logs.
                        ZKBioIdActivity activity = (ZKBioIdActivity) getActivity();
                        if (activity != null && activity.getCoreService() != null) {
                            activity.getCoreService().cancelDbInteraction();
                        }
                        mPresenter.clear();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_fragment_current_data, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Built here only when no presenter was supplied through setPresenter.
        if (mPresenter == null) {
            mPresenter = new CurrentDataPresenter(this);
        }
        mPresenter.start();
    }

    @Override
    public void onStop() {
        if (mPresenter != null) {
            mPresenter.stop();
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_EDIT_BACKUP_DB_NAME && resultCode == Activity.RESULT_OK) {
            String fileName = data.getStringExtra(Intent.EXTRA_TEXT);
            // Stores the edited name under the key that initData reads, so it survives a new view,
            // and shows it at once.
            SettingManager.getDefault().setProperty(getContext(), "pref_key_event_log_bak_file_name", fileName);
            mCurrentDbNameView.setText(fileName);
        }
    }

    @OnClick({R.id.tv_edit_current_db_name, R.id.btn_backup, R.id.btn_clear})
    public void onClick(View v) {
        int id = v.getId();

        // Editing the name only works while the swipe panel is open, so a tap on the hidden editor
        // does nothing; this check comes before the permission check, so no notice shows in that
        // case.
        if (id == R.id.tv_edit_current_db_name) {
            if (!mSwipeDragLayout.isOpen()) {
                return;
            }
        }

        // All three actions need edit rights.
        if (!isEditable()) {
            showNoPermission();
            return;
        }

        if (id == R.id.tv_edit_current_db_name) {
            String value = null;
            if (mCurrentDbNameView.getText() != null) {
                value = mCurrentDbNameView.getText().toString();
            }

            Intent intent = new BuiltInEditorActivity.Builder(getContext())
                    .setEntityType(BuiltInEditorActivity.ENTITY_TYPE_FILE_NAME)
                    .setTitle(getString(R.string.data_backup_db_name))
                    .setHint(getString(R.string.data_input_backup_db_name_hint))
                    .setValue(value)
                    .build();
            startActivityForResult(intent, REQUEST_CODE_EDIT_BACKUP_DB_NAME);
        } else if (id == R.id.btn_backup) {
            // Backup is refused with a notice when there are no current logs; when the setting
            // asks for synced logs only (default false) and none are synced, it is refused as
            // well.
            if (mPresenter.currentCount() == 0) {
                ToastUtils.showInfo(getContext(), R.string.data_error_empty_current_data);
                return;
            }

            boolean syncedOnly = SettingManager.getDefault().getProperty(getContext(), "pref_key_backup_synced_event_log_only", false);
            if (syncedOnly && mPresenter.syncedCount() == 0) {
                ToastUtils.showInfo(getContext(), R.string.data_error_unsync_data);
                return;
            }
            confirmBackup(syncedOnly);
        } else if (id == R.id.btn_clear) {
            // Clear checks for data before checking delete rights, so an empty log shows the
            // no-data notice even to a user without delete rights.
            if (mPresenter.currentCount() == 0) {
                ToastUtils.showInfo(getContext(), R.string.data_message_no_data);
                return;
            }

            if (!isDeletable()) {
                showNoPermission();
                return;
            }

            confirmClear();
        }
    }

    @Override
    public void setPresenter(CurrentDataContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void updateDataUsageView(long used, long total) {
        // Used is clamped to total so unused never goes negative: with used 6000 and total 5000,
        // the view shows 5000 used, 0 unused and 100.0%.
        if (used > total) {
            used = total;
        }

        mUsedRecordView.setText(getString(R.string.data_used_record_format, String.valueOf(used)));
        mUnusedRecordView.setText(getString(R.string.data_unused_record_format, String.valueOf(total - used)));
        mTotalCapacityView.setText(getString(R.string.data_capacity_format, String.valueOf(total)));

        // Percent used, rounded half up to three decimals: used 1 of total 3 gives 33.333333, then
        // 33.333; the first slice gets 100 minus that, and the center text reads 33.333%.
        double percent = new BigDecimal(((used * 100D) / total)).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();

        // The existing slice objects are updated in place and put back, so their labels and colors
        // stay the same.
        LinkedList<PieData> pieDataList = mChartView.getlPieData();
        PieData pieData1 = pieDataList.get(0);
        pieData1.setPercentage(100D - percent);
        pieDataList.set(0, pieData1);
        PieData pieData2 = pieDataList.get(1);
        pieData2.setPercentage(percent);
        pieDataList.set(1, pieData2);
        mChartView.setlPieData(pieDataList);

        mChartView.getChart().setCenterText(percent + "%");

        mChartView.refreshChart();
    }

    @Override
    public void showBackupCompletedMessage(boolean result) {
        if (result) {
            ToastUtils.showOk(getContext(), R.string.data_backup_success);
        } else {
            ToastUtils.showError(getContext(), R.string.data_backup_failure);
        }
    }

    @Override
    public void showClearCompletedMessage(boolean result) {
        if (result) {
            ToastUtils.showOk(getContext(), R.string.data_clear_success);
        } else {
            ToastUtils.showError(getContext(), R.string.data_clear_failure);
        }
    }

    @Override
    public void onDountChartTouch(int i, int j) {
        // Touching the chart at any position asks the presenter for fresh usage numbers.
        mPresenter.refreshDataUsage();
    }

    @Override
    public void confirmDeleteBackupEventLogs(final boolean syncedOnly) {
        // Deletion only starts after OK; cancel closes the dialog without any action.
        new ZKAlertDialog(getContext()).Builder()
                .setTitle(R.string.delete).setMessage(R.string.data_delete_backup_event_logs_message)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.deleteEventLogs(syncedOnly);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }
}
