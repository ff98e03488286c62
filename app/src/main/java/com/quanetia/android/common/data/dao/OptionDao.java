/*
 * Adds no queries to the option-settings base DAO; it only supplies the Context constructor and
 * the "LOCAL" operator tag.
 */
package com.quanetia.android.common.data.dao;

import android.content.Context;

import com.quanetia.android.db.dao.impl.OptionDaoImpl;

/**
 * 选项设置项操作类
 * @see OptionDaoImpl
 */
public class OptionDao extends OptionDaoImpl {

    public OptionDao(Context context){
        super(context);
    }

    @Override
    public String getDaoOperator() {
        return "LOCAL";
    }
}
