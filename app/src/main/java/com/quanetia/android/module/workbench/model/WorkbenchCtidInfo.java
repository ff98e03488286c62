package com.quanetia.android.module.workbench.model;

/**
 * Identity number and name of a person verified online against the CTID service.
 */
public class WorkbenchCtidInfo {
    private String identityNumber;
    private String name;

    public static WorkbenchCtidInfo create(String identityNumber, String name) {
        WorkbenchCtidInfo info = new WorkbenchCtidInfo();
        info.identityNumber = identityNumber;
        info.name = name;
        return info;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public String getName() {
        return name;
    }
}
