package com.quanetia.android.module.workbench.policy.action.ca.model;

/**
 * Description : 随机数 (the business serial a later authenticate request refers to)
 */
public class RandomNumberEntity {
    private String businessSerial;

    public String getBusinessSerial() {
        return businessSerial;
    }

    public void setBusinessSerial(String businessSerial) {
        this.businessSerial = businessSerial;
    }
}
