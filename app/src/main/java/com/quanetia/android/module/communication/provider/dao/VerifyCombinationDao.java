/*
 * Reuses VerifyCombinationDaoImpl unchanged apart from reporting "COMM" from getDaoOperator, and
 * it does not implement TableSyncProvider.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.quanetia.android.db.dao.impl.VerifyCombinationDaoImpl;

public class VerifyCombinationDao extends VerifyCombinationDaoImpl {

    public VerifyCombinationDao(Context context) {
        super(context);
    }

    @Override
    public String getDaoOperator() {
        return "COMM";
    }

}
