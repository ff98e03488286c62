/*
 * Combines AbstractBiometricPresenter behaviour with the BaseViewModel interface and adds no
 * members of its own.
 */
package com.quanetia.android.common.viewmodel;

import com.quanetia.android.common.presenter.AbstractBiometricPresenter;
import com.quanetia.android.gui.viewmodel.BaseViewModel;

public abstract class AbstractBiometricViewModel extends AbstractBiometricPresenter implements BaseViewModel {

}
