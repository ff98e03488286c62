/*
 * Passes camera frames to the shared QR code scanner and does not handle error events.
 * onCameraEvent returns false for a frame that has no NV21 buffer. Otherwise it hands the buffer,
 * with its width and height, to QRCodeScanner and returns true. The context comes from the view
 * given to the constructor.
 */
package com.quanetia.android.module.settings.presenter;

import android.content.Context;

import com.quanetia.android.common.presenter.ErrorEvent;
import com.quanetia.android.device.metadata.CameraEvent;
import com.quanetia.android.module.settings.activity.server.qrcode.QRCodeScanner;
import com.quanetia.android.module.settings.contract.CtidScanCodeContract;

public class CtidScanCodePresenter extends CtidScanCodeContract.Presenter {

  private CtidScanCodeContract.View mView;

  public CtidScanCodePresenter(CtidScanCodeContract.View view) {
    mView = view;
  }

  @Override
  public Context getContext() {
    return mView.getContext();
  }

  @Override
  public boolean onCameraEvent(CameraEvent event) {
    if(event.getNv21ImageBuf()==null){
      return false;
    }
    QRCodeScanner.getInstance().scan(event.getNv21ImageBuf(), event.getWidth(), event.getHeight());
    return true;
  }

  @Override
  public boolean onErrorEvent(ErrorEvent event) {

    return false;
  }

}
