/*
 * Shows a panel with three image buttons for cancelling or choosing how a visitor is verified, and
 * reports the choice to the parent through Callback. All three buttons share onClick, which routes
 * each click by view id. Cancel and the ID card button go straight to the callback. The CTID
 * button first checks the network and a server entry from NetworkSettings, and shows a toast
 * instead of reporting when a check fails. The panel never times out, its show and hide hooks do
 * nothing, and its editor hooks accept any text.
 */
package com.quanetia.android.module.workbench.view.visitor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.view.InactivityTimeoutHandler;
import com.quanetia.android.module.workbench.view.WorkbenchTimeoutView;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;
import com.quanetia.android.net.NetworkHelper;

public class WorkbenchVerifyTypeView extends WorkbenchTimeoutView implements View.OnClickListener {
  /**
   * Set by the parent through setCallback. While it is null, cancel and selection clicks are
   * dropped, though the CTID checks still run and can show toasts.
   */
  private Callback mCallback;

  public WorkbenchVerifyTypeView(Context context) {
    super(context);
  }

  public WorkbenchVerifyTypeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WorkbenchVerifyTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public WorkbenchVerifyTypeView(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.workbench_layout_verify_type;
  }

  @Override
  public int getInactivityTimeout() {
    // No inactivity timeout
    return InactivityTimeoutHandler.NEVER_TIMEOUT;
  }

  @Override
  public void onPrepareShow() {
    // No-op
  }

  @Override
  public void onShown() {
    // No-op
  }

  @Override
  public void onPrepareHide() {
    // No-op
  }

  @Override
  public void onHidden() {
    // No-op
  }

  /**
   * Runs after the layout is inflated, so the three buttons exist; all share this view as listener
   * and onClick tells them apart by id.
   */
  @Override
  public void onLayoutInflated() {
    ((ImageView) findViewById(R.id.btn_cancel)).setOnClickListener(this);
    ((ImageView) findViewById(R.id.btn_id_verify)).setOnClickListener(this);
    ((ImageView) findViewById(R.id.btn_ctid)).setOnClickListener(this);
  }

  @Override
  public boolean validateEditor(WorkbenchEditText editText, String text) {
    return true;
  }

  @Override
  public void onEditorError(WorkbenchEditText editText, boolean isPass, String errorMessage) {

  }

  @Override
  public String validateEditorAsync(WorkbenchEditText editText, String text) {
    return null;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btn_cancel) {
      if (mCallback != null) {
        mCallback.onCancel();
      }
    } else if (id == R.id.btn_id_verify) {
      if (mCallback != null) {
        mCallback.onItemSelected(VerifyType.TYPE_IDCARD);
      }
    } else if (id == R.id.btn_ctid) {
      // Checks run in a fixed order and stop at the first failure: no network, then a missing
      // server entry or empty URL, then missing params or an empty appKey or appSecret. For
      // example, with a connection and a URL but no appSecret, only the parameter-error toast
      // appears and the callback is not called.
      if (!NetworkHelper.isConnected(getContext())) {
        ToastUtils.showInfo(getContext(), R.string.workbench_verify_network_error);
      } else {
        NetworkSettings.ServerInfo serverInfo = NetworkSettings.getDefault().getServerInfo(getContext(), 4);
        if (serverInfo == null || TextUtils.isEmpty(serverInfo.getUrl())) {
          ToastUtils.showInfo(getContext(), R.string.workbench_verify_server_not_available);
        } else if (serverInfo.getParams() == null
                || TextUtils.isEmpty(serverInfo.getParams().get("appKey"))
                || TextUtils.isEmpty(serverInfo.getParams().get("appSecret"))) {
          ToastUtils.showInfo(getContext(), R.string.workbench_verify_parameter_error);
        } else {
          if (mCallback != null) {
            mCallback.onItemSelected(VerifyType.TYPE_CTID);
          }
        }
      }
    }
  }

  public void setCallback(Callback callback) {
    mCallback = callback;
  }

  /**
   * Implemented by the parent panel; onItemSelected receives the VerifyType constant for the
   * button pressed, TYPE_IDCARD or TYPE_CTID.
   */
  public interface Callback {
    void onCancel();

    void onItemSelected(int authType);
  }
}
