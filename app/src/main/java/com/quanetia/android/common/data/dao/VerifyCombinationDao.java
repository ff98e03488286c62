/*
 * Binds the verify-combination DAO base class to a Context and reports its DAO operator as
 * "LOCAL".
 */
package com.quanetia.android.common.data.dao;

import android.content.Context;

import com.quanetia.android.db.dao.impl.VerifyCombinationDaoImpl;

public class VerifyCombinationDao extends VerifyCombinationDaoImpl {

    public VerifyCombinationDao(Context context) {
        super(context);
    }

    @Override
    public String getDaoOperator() {
        return "LOCAL";
    }
}
