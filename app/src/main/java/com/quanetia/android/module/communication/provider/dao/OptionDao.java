package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.quanetia.android.db.dao.impl.OptionDaoImpl;

/**
 * A dao to access the Option table
 */
public class OptionDao extends OptionDaoImpl
{
    /**
     * 获取项目中的操作者的ID
     */
    @Override
    public String getDaoOperator()
    {
        return "COMM";
    }

    public OptionDao(Context context)
    {
        // Table access is inherited unchanged; only the operator id is overridden.
        super(context);
    }
}
