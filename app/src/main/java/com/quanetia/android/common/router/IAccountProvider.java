package com.quanetia.android.common.router;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.quanetia.android.common.model.AccountInfo;

/**
 * Define account provided methods if you want to export this service.
 */
public interface IAccountProvider extends IProvider {
    /**
     * Implementations are reached through RouterManager.getAccountProvider, which returns null if
     * none is registered.
     */
    AccountInfo getAccountInfo(int mode);
    boolean login(int mode);
    boolean logout();
}
