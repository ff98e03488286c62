/*
 * Wraps TpAuthorInfo as the body of the QR code user info call; getUserInfo sets it before
 * executing.
 */
package com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean;

public class GetUserInfoRequest {
    private TpAuthorInfo tpAuthorInfo;

    public void setTpAuthorInfo(TpAuthorInfo tpAuthorInfo) {
        this.tpAuthorInfo = tpAuthorInfo;
    }

    public TpAuthorInfo getTpAuthorInfo() {
        return this.tpAuthorInfo;
    }

}
