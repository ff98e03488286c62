/*
 * Carries a job id, assigned from BestProtocolHelper.generateJobId when the object is created and
 * replaceable or clearable later.
 */
package com.quanetia.android.module.communication.best.transaction.strategy;

import com.quanetia.android.module.communication.best.BestProtocolHelper;

public class JobInfo implements Cloneable {
    private String mJobId;

    public JobInfo() {
        mJobId = BestProtocolHelper.generateJobId();
    }

    public String getJobId() {
        return mJobId;
    }

    public void setJobId(String jobId) {
        this.mJobId = jobId;
    }

    /**
     * Field-by-field copy, so the clone starts with the same id string.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
