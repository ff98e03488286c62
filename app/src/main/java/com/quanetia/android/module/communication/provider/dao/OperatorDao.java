/*
 * Binds OperatorDaoImpl to a Context and overrides getDaoOperator to report "COMM" as the operator
 * ID; all other access is inherited.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.quanetia.android.db.dao.impl.OperatorDaoImpl;

/**
 * A dao to access the Operator table
 */
public class OperatorDao extends OperatorDaoImpl
{
    /**
     * 获取项目中的操作者的ID
     */
    @Override
    public String getDaoOperator()
    {
        return "COMM";
    }

    public OperatorDao(Context context)
    {
        super(context);
    }
}
