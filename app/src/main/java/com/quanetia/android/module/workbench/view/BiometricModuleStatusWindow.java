/*
 * Shows a non-modal popup list, anchored to a given view, with one row per hardware device or
 * recognition engine and an ok or error icon for each. A fresh adapter is built on every show, so
 * the statuses are read at that moment rather than cached. Each show also posts message 0 to
 * mHandler with a 5000 ms delay, and handling it calls dismiss. The popup's dismiss listener
 * removes any pending message 0, so a manual dismiss cancels the timer. The context is held
 * through a WeakReference so the window does not keep it alive.
 */
package com.quanetia.android.module.workbench.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.FaceEngineFactory;
import com.quanetia.android.biometric.recognizer.IdVerifier;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.device.camera.CameraDeviceManager;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.device.fpsensor.FingerprintSensorManager;
import com.quanetia.android.device.idreader.IdReaderManager;
import com.quanetia.android.device.peripheral.PeripheralManager;
import com.quanetia.android.device.peripheral.barcodescanner.BarcodeScannerManager;
import com.quanetia.android.device.peripheral.printer.PrintManager;
import com.quanetia.android.module.workbench.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class BiometricModuleStatusWindow {

    private ListPopupWindow mPopupWindow;

    /**
     * A weak reference, so show only builds an adapter while the context is still reachable.
     */
    private WeakReference<Context> mContextRef;

    public BiometricModuleStatusWindow(Context context, View anchor) {
        if (mPopupWindow == null) {
            mContextRef = new WeakReference<Context>(context);
            mPopupWindow = new ListPopupWindow(context);
            // The width comes from a dimension resource, and the height wraps the rows.
            mPopupWindow.setWidth((int)context.getResources().getDimension(R.dimen.workbench_biometric_module_status_window_width));
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setAnchorView(anchor);
            // Non-modal, so touches outside the popup still reach the screen underneath.
            mPopupWindow.setModal(false);
            mPopupWindow.setBackgroundDrawable(context.getDrawable(R.drawable.workbench_biometric_module_status_background));
            // Any dismissal, manual or timed, removes the pending auto-dismiss message so it
            // cannot fire later against a closed popup.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mHandler.removeMessages(0);
                }
            });
        }
    }

    public void show() {
        // Showing is skipped while already visible, so repeated calls neither rebuild the list nor
        // stack extra timers.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            // If the context has been collected, the previously set adapter, if any, is kept
            // instead of a new one.
            if (mContextRef != null && mContextRef.get() != null) {
                mPopupWindow.setAdapter(new BiometricModuleStatusAdapter(mContextRef.get()));
            }
            mPopupWindow.show();
            //show 5s
            mHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    public void dismiss() {
        // Guarded by isShowing, so the timed dismissal after a manual one does nothing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Created with the no-argument Handler constructor, which binds it to the looper of the
     * constructing thread, so the window must be built on a thread with a looper. Field
     * initializers run before the constructor body, so the dismiss listener already sees this
     * handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismiss();
        }
    };

    /**
     * Fixed-content adapter: the list is computed once in the constructor and never changes
     * afterward.
     */
    private class BiometricModuleStatusAdapter implements ListAdapter {

        private final LayoutInflater mInflater;
        private final List<BiometricModuleStatus> mBiometricModuleStatusList;

        public BiometricModuleStatusAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mBiometricModuleStatusList = createDefault(context);
        }

        /**
         * Rows are added in a fixed order, each only when its feature or setting applies. Every
         * row's enabled flag is taken from the live device or engine state.
         */
        private List<BiometricModuleStatus> createDefault(Context context) {
            List<BiometricModuleStatus> defaultBiometricModuleStatusList = new ArrayList<>();

            if (AppConfig.getDefault().isIdReaderFeatureSupported()) {
                BiometricModuleStatus biometricModuleStatus = new BiometricModuleStatus();
                biometricModuleStatus.label = context.getString(R.string.zkbioid_id_reader);
                biometricModuleStatus.enabled = IdReaderManager.getInstance().isActive();
                defaultBiometricModuleStatusList.add(biometricModuleStatus);
            }
            if (AppConfig.getDefault().isFingerSensorFeatureSupported()) {
                BiometricModuleStatus biometricModuleStatus = new BiometricModuleStatus();
                biometricModuleStatus.label = context.getString(R.string.zkbioid_fp_sensor);
                biometricModuleStatus.enabled = FingerprintSensorManager.getInstance().isActive();
                defaultBiometricModuleStatusList.add(biometricModuleStatus);
            }
            {
                BiometricModuleStatus biometricModuleStatus = new BiometricModuleStatus();
                biometricModuleStatus.label = context.getString(R.string.zkbioid_camera);
                biometricModuleStatus.enabled = CameraDeviceManager.getInstance().isActive();
                defaultBiometricModuleStatusList.add(biometricModuleStatus);
            }
            if (DeviceConfig.getDefault().isCardVerificationEnabled(context)) {
                // The MF reader counts as usable only when the card reader preference equals 0.
                // For example, a stored value of 1 marks it as an error even while the reader is
                // active.
                boolean readFromPreference = SettingManager.getDefault().getProperty(context, "pref_key_card_reader", SettingManager.DEFAULT_CARD_READER) == 0;
                BiometricModuleStatus biometricModuleStatus = new BiometricModuleStatus();
                biometricModuleStatus.label = context.getString(R.string.zkbioid_mf_reader);
                // Three conditions must all hold for an ok icon: card verification enabled in
                // settings, the MF reader active, and the reader preference at 0.
                biometricModuleStatus.enabled = SettingManager.getDefault().isCardVerificationEnabled(context) && PeripheralManager.getInstance().isMfReaderActive() && readFromPreference;
                defaultBiometricModuleStatusList.add(biometricModuleStatus);
            }
            // The printer row appears only when the printer is both supported and enabled on the
            // device. Its ok state also needs the print-event-log preference and an opened
            // printer.
            if (AppConfig.getDefault().isPrinterSupported() && DeviceConfig.getDefault().isPrinterEnabled(context)) {
                BiometricModuleStatus biometricModuleStatus = new BiometricModuleStatus();
                biometricModuleStatus.label = context.getString(R.string.zkbioid_printer);
                biometricModuleStatus.enabled = SettingManager.getDefault().getProperty(context, "pref_key_print_event_log", false) && PrintManager.getInstance().isOpened();
                defaultBiometricModuleStatusList.add(biometricModuleStatus);
            }
            // Unlike the other rows, this row depends only on a stored preference. Its status
            // reflects feature support rather than a device being open.
            if (SettingManager.getDefault().getProperty(context, "pref_key_barcode_scanner_ENABLED", false)) {
                BiometricModuleStatus biometricModuleStatus = new BiometricModuleStatus();
                biometricModuleStatus.label = context.getString(R.string.zkbioid_barcode_scanner);
                biometricModuleStatus.enabled = BarcodeScannerManager.getInstance().isFeatureSupported(context);
                defaultBiometricModuleStatusList.add(biometricModuleStatus);
            }
            // The 3.3 and 5.6 engine rows both report FaceAnalyzer's initialization, while the 5.0
            // row reports IdVerifier's.
            if (FaceEngineFactory.isLiveFace33()) {
                BiometricModuleStatus biometricModuleStatus = new BiometricModuleStatus();
                biometricModuleStatus.label = context.getString(R.string.face_algorithm_3_3);
                biometricModuleStatus.enabled = FaceAnalyzer.getInstance().isInitialized();
                defaultBiometricModuleStatusList.add(biometricModuleStatus);
            }
            if (FaceEngineFactory.isLiveFace50()) {
                BiometricModuleStatus biometricModuleStatus = new BiometricModuleStatus();
                biometricModuleStatus.label = context.getString(R.string.face_algorithm_5_0);
                biometricModuleStatus.enabled = IdVerifier.getInstance().isInitialized();
                defaultBiometricModuleStatusList.add(biometricModuleStatus);
            }
            if (FaceEngineFactory.isLiveFace56()) {
                BiometricModuleStatus biometricModuleStatus = new BiometricModuleStatus();
                biometricModuleStatus.label = context.getString(R.string.face_algorithm_5_6);
                biometricModuleStatus.enabled = FaceAnalyzer.getInstance().isInitialized();
                defaultBiometricModuleStatusList.add(biometricModuleStatus);
            }
            if (AppConfig.getDefault().isFingerprintIdentificationFeatureSupported()) {
                BiometricModuleStatus biometricModuleStatus = new BiometricModuleStatus();
                biometricModuleStatus.label = context.getString(R.string.zkbioid_fp_althorithm);
                biometricModuleStatus.enabled = FingerprintRecognizer.getInstance().isInitialized();
                defaultBiometricModuleStatusList.add(biometricModuleStatus);
            }
            return defaultBiometricModuleStatusList;
        }

        /**
         * Observers are ignored because the list never changes after construction.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getCount() {
            return mBiometricModuleStatusList.size();
        }

        @Override
        public Object getItem(int i) {
            return mBiometricModuleStatusList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id. This is stable because the list is fixed, which is
            // what hasStableIds reports.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Creates a row and its holder only when there is no view to recycle, and otherwise
            // reuses the holder stored in the tag.
            if (view == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the layout parameters on the item's root element
                // are not applied.
                view = mInflater.inflate(R.layout.workbench_item_biometric_module_status, null);
                holder.mLabelView = (TextView) view.findViewById(R.id.label);
                holder.mStatusView = (ImageView) view.findViewById(R.id.status);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            BiometricModuleStatus biometricModuleStatus = mBiometricModuleStatusList.get(i);
            holder.mLabelView.setText(biometricModuleStatus.label);
            // The icon is set as the background resource, choosing the ok drawable when enabled
            // and the error drawable otherwise.
            holder.mStatusView.setBackgroundResource(biometricModuleStatus.enabled ? R.drawable.workbench_ic_status_ok : R.drawable.workbench_ic_status_error);
            return view;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Always false, which matches the list's guaranteed camera row.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }
    }

    /**
     * Caches a row's label and status views so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView mLabelView;
        public ImageView mStatusView;
    }

    /**
     * One row's data: the display label and whether the module is currently working.
     */
    class BiometricModuleStatus {
        public String label;
        public boolean enabled;
    }
}
