/*
 * Holds a command job's JSON request body and its command and service ids. DataCmdTask parses the
 * body to run the command and uses the ids to detect queued duplicates.
 */
package com.quanetia.android.module.communication.best.transaction.strategy;

public class DataCmdJobInfo extends JobInfo {
    private String mRequestBodyAsJson;
    private String mCmdId;
    private String mServiceId;

    public String getRequestBodyAsJson() {
        return mRequestBodyAsJson;
    }

    public void setRequestBodyAsJson(String requestBodyAsJson) {
        mRequestBodyAsJson = requestBodyAsJson;
    }

    public String getCmdId() {
        return mCmdId;
    }

    public void setCmdId(String cmdId) {
        mCmdId = cmdId;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(String serviceId) {
        mServiceId = serviceId;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
