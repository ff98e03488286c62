/*
 * Shows two lists, device modules and recognition algorithms, each row pairing a label with a
 * normal or abnormal icon. On every show an AsyncTask probes the modules on a worker thread, and a
 * handler message is scheduled 10000 ms ahead. If the probe finishes first, its rows fill the
 * lists. If the message fires first, the task is cancelled and both lists get the same rows, all
 * shown as abnormal. Hiding, detaching or showing again cancels both the task and the pending
 * message; a tap anywhere on the view hides it.
 */
package com.quanetia.android.module.workbench.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.FaceEngineFactory;
import com.quanetia.android.biometric.recognizer.IdVerifier;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.service.BiometricDeviceLoader;
import com.quanetia.android.device.camera.CameraDeviceManager;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.device.fpsensor.FingerprintSensorManager;
import com.quanetia.android.device.idreader.IdReaderManager;
import com.quanetia.android.device.peripheral.PeripheralManager;
import com.quanetia.android.device.peripheral.barcodescanner.BarcodeScannerManager;
import com.quanetia.android.device.peripheral.printer.PrintManager;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;
import com.quanetia.android.net.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This view is used to display the status of the biometric modules.
 *
 */
public class BiometricModuleStatusView extends WorkbenchTimeoutView {
	/**
	 * Caches the label and icon views of one inflated row so binding does not look them up again.
	 */
	class BiometricModuleStatusViewHolder extends RecyclerView.ViewHolder {
		public TextView mLabelView;
		public ImageView mStatusView;
		
		public BiometricModuleStatusViewHolder(View itemView) {
			super(itemView);
			
			mLabelView = (TextView) itemView.findViewById(R.id.label);
			mStatusView = (ImageView) itemView.findViewById(R.id.status);
		}
	}
	
	/**
	 * Uses the given list as is; row count and order follow it.
	 */
	class BiometricModuleStatusAdapter extends RecyclerView.Adapter<BiometricModuleStatusViewHolder> {
		private final List<BiometricModuleStatus> mItems;
		private final LayoutInflater mInflater;
		
		public BiometricModuleStatusAdapter(Context context, List<BiometricModuleStatus> items) {
			mItems = items;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public BiometricModuleStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = mInflater.inflate(R.layout.workbench_item_biometric_module_status, parent, false);
			
			BiometricModuleStatusViewHolder vh = new BiometricModuleStatusViewHolder(v);
			return vh;
		}

		@Override
		public void onBindViewHolder(BiometricModuleStatusViewHolder holder, int position) {
			BiometricModuleStatus item = mItems.get(position);
			
			holder.mLabelView.setText(item.label);
			// Rows built by the createEmpty methods never set enabled, so it stays false and they
			// show the abnormal icon.
			holder.mStatusView.setBackgroundResource(item.enabled ? R.drawable.workbench_biometric_module_status_normal : R.drawable.workbench_biometric_module_status_abnormal);
		}

		@Override
		public int getItemCount() {
			return mItems.size();
		}
	}

	class BiometricModuleStatus {
		public String label;
		public boolean enabled;
	}

	public BiometricModuleStatusView(Context context) {
		super(context);
	}

	public BiometricModuleStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BiometricModuleStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BiometricModuleStatusView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	/**
	 * Message code for the loading deadline.
	 */
	private static final int MESSAGE_CANCEL_LOADING = 9921;
	/**
	 * Milliseconds before an unfinished probe is replaced by placeholders; getInactivityTimeout
	 * returns the same value.
	 */
	private static final int CANCEL_LOADING_DELAY = 10000;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so this runs
	 * there. It does not check msg.what; startLoading sends the only message shown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopLoading();

			Map<Integer, List<BiometricModuleStatus>> statuses = new HashMap<>();
			
			// The placeholder builders test the same conditions as the probing ones, so the lists
			// keep the rows a finished probe would show.
			List<BiometricModuleStatus> modules0 = createEmptyDeviceMonitor(getContext());
			statuses.put(0, modules0);
			
			List<BiometricModuleStatus> modules1 = createEmptyAlgorithmStatus(getContext());
			statuses.put(1, modules1);
			
			updateViews(statuses);
		}
	};

	private RecyclerView mDeviceMonitorRecyclerView;
	private RecyclerView mAlgorithmStatusRecyclerView;

	/**
	 * Runs on the AsyncTask worker thread and calls onUserInteraction after each row is probed.
	 * Network and camera rows are always added; the others depend on feature and setting checks.
	 */
	private List<BiometricModuleStatus> createDeviceMonitor(Context context) {
		List<BiometricModuleStatus> statuses = new ArrayList<BiometricModuleStatus>();
		
		BiometricModuleStatus status0 = new BiometricModuleStatus();
		status0.label = context.getString(R.string.zkbioid_network);
		status0.enabled = NetworkHelper.isConnected(context);
		statuses.add(status0);
		onUserInteraction();
		
		if (AppConfig.getDefault().isIdReaderFeatureSupported()) {
			BiometricModuleStatus status = new BiometricModuleStatus();
			status.label = context.getString(R.string.zkbioid_id_reader);
			status.enabled = IdReaderManager.getInstance().isActive();
			statuses.add(status);
			onUserInteraction();
		}
		
		if (AppConfig.getDefault().isFingerSensorFeatureSupported()) {
			BiometricModuleStatus status = new BiometricModuleStatus();
			status.label = context.getString(R.string.zkbioid_fp_sensor);
			status.enabled = FingerprintSensorManager.getInstance().isActive();
			statuses.add(status);
			onUserInteraction();
		}
		
		BiometricModuleStatus status = new BiometricModuleStatus();
		status.label = context.getString(R.string.zkbioid_camera);
		status.enabled = CameraDeviceManager.getInstance().isActive();
		statuses.add(status);
		onUserInteraction();

		if (DeviceConfig.getDefault().isCardVerificationEnabled(context)) {
			// Read only for the check below: the reader counts as normal only when this value is
			// 0.
			int cardType = SettingManager.getDefault().getProperty(context, "pref_key_card_reader", SettingManager.DEFAULT_CARD_READER);

			status = new BiometricModuleStatus();
			status.label = context.getString(R.string.zkbioid_mf_reader);
			// All three must hold, e.g. an active reader with a card type of 1 still shows
			// abnormal.
			status.enabled = SettingManager.getDefault().isCardVerificationEnabled(context) && PeripheralManager.getInstance().isMfReaderActive() && cardType == 0;
			statuses.add(status);
			onUserInteraction();
		}

		if (AppConfig.getDefault().isPrinterSupported() && DeviceConfig.getDefault().isPrinterEnabled(context)) {
			status = new BiometricModuleStatus();
			status.label = context.getString(R.string.zkbioid_printer);
			// When the event-log printing preference is on, the status comes from whether
			// PrintManager is open; otherwise it comes from BiometricDeviceLoader.
			status.enabled = SettingManager.getDefault().getProperty(context, "pref_key_print_event_log", false) ?
					PrintManager.getInstance().isOpened() :
						BiometricDeviceLoader.getLoader().isPrintAvaiable(context);
			statuses.add(status);
			onUserInteraction();
		}

		// The default is true, so the barcode row appears when the preference has never been set.
		if (SettingManager.getDefault().getProperty(context, "pref_key_barcode_scanner_ENABLED", true)) {
			status = new BiometricModuleStatus();
			status.label = context.getString(R.string.zkbioid_barcode_scanner);
			status.enabled = BarcodeScannerManager.getInstance().isFeatureSupported(context);
			statuses.add(status);
			onUserInteraction();
		}
		
		return statuses;
	}

	/**
	 * Labels only, with no device queried, so it returns right away when the deadline fires.
	 */
	private List<BiometricModuleStatus> createEmptyDeviceMonitor(Context context) {
		List<BiometricModuleStatus> statuses = new ArrayList<BiometricModuleStatus>();
		
		BiometricModuleStatus status0 = new BiometricModuleStatus();
		status0.label = context.getString(R.string.zkbioid_network);
		statuses.add(status0);
		
		if (AppConfig.getDefault().isIdReaderFeatureSupported()) {
			BiometricModuleStatus status = new BiometricModuleStatus();
			status.label = context.getString(R.string.zkbioid_id_reader);
			statuses.add(status);
		}
		
		if (AppConfig.getDefault().isFingerSensorFeatureSupported()) {
			BiometricModuleStatus status = new BiometricModuleStatus();
			status.label = context.getString(R.string.zkbioid_fp_sensor);
			statuses.add(status);
		}
		
		BiometricModuleStatus status = new BiometricModuleStatus();
		status.label = context.getString(R.string.zkbioid_camera);
		statuses.add(status);

		if (DeviceConfig.getDefault().isCardVerificationEnabled(context)) {
			status = new BiometricModuleStatus();
			status.label = context.getString(R.string.zkbioid_mf_reader);
			statuses.add(status);
		}
		
		if (AppConfig.getDefault().isPrinterSupported() && DeviceConfig.getDefault().isPrinterEnabled(context)) {
			status = new BiometricModuleStatus();
			status.label = context.getString(R.string.zkbioid_printer);
			statuses.add(status);
		}

		if (SettingManager.getDefault().getProperty(context, "pref_key_barcode_scanner_ENABLED", true)) {
			status = new BiometricModuleStatus();
			status.label = context.getString(R.string.zkbioid_barcode_scanner);
			statuses.add(status);
		}
		
		return statuses;
	}
	
	/**
	 * Each face-engine check is separate, so more than one face row can appear; the 3.3 and 5.6
	 * rows both read FaceAnalyzer, and the 5.0 row reads IdVerifier.
	 */
	private List<BiometricModuleStatus> createAlgorithmStatus(Context context) {
		List<BiometricModuleStatus> statuses = new ArrayList<BiometricModuleStatus>();
		
		if (FaceEngineFactory.isLiveFace33()) {
			BiometricModuleStatus status = new BiometricModuleStatus();
			status.label = context.getString(R.string.face_algorithm_3_3);
			status.enabled = FaceAnalyzer.getInstance().isInitialized();
			statuses.add(status);
		}

		if (FaceEngineFactory.isLiveFace50()) {
			BiometricModuleStatus status = new BiometricModuleStatus();
			status.label = context.getString(R.string.face_algorithm_5_0);
			status.enabled = IdVerifier.getInstance().isInitialized();
			statuses.add(status);
		}

		if (FaceEngineFactory.isLiveFace56()) {
			BiometricModuleStatus status = new BiometricModuleStatus();
			status.label = context.getString(R.string.face_algorithm_5_6);
			status.enabled = FaceAnalyzer.getInstance().isInitialized();
			statuses.add(status);
		}

		if (AppConfig.getDefault().isFingerprintIdentificationFeatureSupported()) {
			BiometricModuleStatus status = new BiometricModuleStatus();
			status.label = context.getString(R.string.zkbioid_fp_althorithm);
			status.enabled = FingerprintRecognizer.getInstance().isInitialized();
			statuses.add(status);
		}
		
		return statuses;
	}
	
	/**
	 * Same conditions and order as createAlgorithmStatus, but without the initialization checks.
	 */
	private List<BiometricModuleStatus> createEmptyAlgorithmStatus(Context context) {
		List<BiometricModuleStatus> modules = new ArrayList<BiometricModuleStatus>();
		
		if (FaceEngineFactory.isLiveFace33()) {
			BiometricModuleStatus status = new BiometricModuleStatus();
			status.label = context.getString(R.string.face_algorithm_3_3);
			modules.add(status);
		}

		if (FaceEngineFactory.isLiveFace50()) {
			BiometricModuleStatus status = new BiometricModuleStatus();
			status.label = context.getString(R.string.face_algorithm_5_0);
			modules.add(status);
		}

		if (FaceEngineFactory.isLiveFace56()) {
			BiometricModuleStatus status = new BiometricModuleStatus();
			status.label = context.getString(R.string.face_algorithm_5_6);
			modules.add(status);
		}

		if (AppConfig.getDefault().isFingerprintIdentificationFeatureSupported()) {
			BiometricModuleStatus status = new BiometricModuleStatus();
			status.label = context.getString(R.string.zkbioid_fp_althorithm);
			modules.add(status);
		}
		
		return modules;
	}
	
	/**
	 * Key 0 holds the device list and key 1 the algorithm list; updateViews and the deadline
	 * handler use the same keys.
	 */
	private Map<Integer, List<BiometricModuleStatus>> loadAsync(Context context) {
		Map<Integer, List<BiometricModuleStatus>> statuses = new HashMap<Integer, List<BiometricModuleStatus>>();
		
		List<BiometricModuleStatus> modules0 = createDeviceMonitor(context);
		statuses.put(0, modules0);
		
		List<BiometricModuleStatus> modules1 = createAlgorithmStatus(context);
		statuses.put(1, modules1);
		
		return statuses;
	}

	/**
	 * Returns early when the view is not shown, so a result that arrives after hiding changes
	 * nothing.
	 */
	private void updateViews(Map<Integer, List<BiometricModuleStatus>> statuses) {
		if (!isShown()) {
			return;
		}

		onUserInteraction();
		
		mBiometricModuleStatusView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.INVISIBLE);
		
		// Both lists share one controller; scheduleLayoutAnimation replays the animation on their
		// next layout, so every refresh animates.
		int anim = R.anim.layout_animation_fall_down;
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
				getContext(), anim);

		// Each call sets a new adapter, which replaces the rows from the previous show.
		List<BiometricModuleStatus> modules0 = statuses.get(0);
		BiometricModuleStatusAdapter adapter = new BiometricModuleStatusAdapter(getContext(), modules0);
		mDeviceMonitorRecyclerView.setLayoutAnimation(controller);
		mDeviceMonitorRecyclerView.setAdapter(adapter);
		mDeviceMonitorRecyclerView.scheduleLayoutAnimation();

		List<BiometricModuleStatus> modules1 = statuses.get(1);
		adapter = new BiometricModuleStatusAdapter(getContext(), modules1);
		mAlgorithmStatusRecyclerView.setLayoutAnimation(controller);
		mAlgorithmStatusRecyclerView.setAdapter(adapter);
		mAlgorithmStatusRecyclerView.scheduleLayoutAnimation();
	}

	private ProgressBar mLoadingView;
	private AsyncTask<Void, Void, Map<Integer, List<BiometricModuleStatus>>> mLoadingTask;
	/**
	 * onPreExecute runs on the UI thread. It removes any earlier deadline before sending a new
	 * one, so only one is pending, then swaps the content for the progress bar.
	 */
	@SuppressLint("StaticFieldLeak")
	private void startLoading() {
		mLoadingTask = new AsyncTask<Void, Void, Map<Integer, List<BiometricModuleStatus>>>() {
			protected void onPreExecute() {
				mHandler.removeMessages(MESSAGE_CANCEL_LOADING);
				mHandler.sendEmptyMessageDelayed(MESSAGE_CANCEL_LOADING, CANCEL_LOADING_DELAY);
				
				mBiometricModuleStatusView.setVisibility(View.INVISIBLE);
				mLoadingView.setVisibility(View.VISIBLE);
			}

			@Override
			protected Map<Integer, List<BiometricModuleStatus>> doInBackground(Void... params) {
				return loadAsync(getContext());
			}

			// The deadline is removed first, so placeholders cannot overwrite a finished result
			// later.
			protected void onPostExecute(Map<Integer, List<BiometricModuleStatus>> statuses) {
				mHandler.removeMessages(MESSAGE_CANCEL_LOADING);
				if (isCancelled())
					return;

				updateViews(statuses);
			}
		};
		// doInBackground ignores its parameters, so null is passed.
		mLoadingTask.execute((Void[]) null);
	}

	/**
	 * cancel(false) does not interrupt a running probe; AsyncTask then skips onPostExecute for the
	 * cancelled task, and removing the message keeps placeholders from appearing afterwards.
	 */
	private void stopLoading() {
		mHandler.removeMessages(MESSAGE_CANCEL_LOADING);
		if (mLoadingTask != null) {
			mLoadingTask.cancel(false);
			mLoadingTask = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops loading before detaching, so no result or placeholder reaches the views after
		// detach.
		stopLoading();

		super.onDetachedFromWindow();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.workbench_layout_biometric_module_status;
	}

	private View mBiometricModuleStatusView;

	@Override
	public void onLayoutInflated() {
		// startLoading, updateViews and onTimeout use these fields, so they rely on this method
		// having run first.
		mBiometricModuleStatusView = findViewById(R.id.biometric_module_status_view);
		mLoadingView = (ProgressBar) findViewById(R.id.loading_hint_view);
		
		mDeviceMonitorRecyclerView = (RecyclerView) findViewById(R.id.workbench_device_monitor_list);
		// Rows never change the list's size, so the fixed-size hint lets RecyclerView skip
		// remeasuring.
		mDeviceMonitorRecyclerView.setHasFixedSize(true);
		mDeviceMonitorRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mDeviceMonitorRecyclerView.setItemAnimator(new DefaultItemAnimator());

		mAlgorithmStatusRecyclerView = (RecyclerView) findViewById(R.id.workbench_algorithm_status_list);
		mAlgorithmStatusRecyclerView.setHasFixedSize(true);
		mAlgorithmStatusRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mAlgorithmStatusRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// Any tap on the view hides it, even while loading.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	@Override
	public void onShown() {
		// Stopping first means a repeated show discards the old task and deadline before starting
		// new ones.
		stopLoading();
		startLoading();
	}

	@Override
	public void onPrepareShow() {
	}
	
	@Override
	public void onPrepareHide() {
		// Cancelling here, before hiding, keeps a late result or deadline from acting on a hidden
		// view.
		stopLoading();
	}
	
	@Override
	public void onHidden() {
	}
	
	@Override
	public void onTimeout() {
		// The toast shows only while the loading deadline is still pending and the progress bar is
		// visible, that is, while a probe is unfinished. Both delays are 10000 ms, so which one
		// fires first depends on when each was scheduled.
		if (mHandler.hasMessages(MESSAGE_CANCEL_LOADING) && mLoadingView.isShown()) {
			ToastUtils.showInfo(getContext(), R.string.workbench_message_timeout);
		}
	}
	
	@Override
	public int getInactivityTimeout() {
		return CANCEL_LOADING_DELAY;
	}
	
	/**
	 * This view has no editor: any text is valid, the async check reports no message, and errors
	 * are ignored.
	 */
	@Override
	public boolean validateEditor(WorkbenchEditText editText, String text) {
		return true;
	}

	@Override
	public String validateEditorAsync(WorkbenchEditText editText, String text) {
		return null;
	}

	@Override
	public void onEditorError(WorkbenchEditText editText, boolean isValid, String message) {
	}
}
