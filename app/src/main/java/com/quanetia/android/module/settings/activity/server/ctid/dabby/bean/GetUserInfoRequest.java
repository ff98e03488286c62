/*
 * Wraps a single TpAuthorInfo in a mutable bean; the field is null until setTpAuthorInfo is
 * called.
 */
package com.quanetia.android.module.settings.activity.server.ctid.dabby.bean;

public class GetUserInfoRequest {
    private TpAuthorInfo tpAuthorInfo;

    public void setTpAuthorInfo(TpAuthorInfo tpAuthorInfo) {
        this.tpAuthorInfo = tpAuthorInfo;
    }

    public TpAuthorInfo getTpAuthorInfo() {
        return tpAuthorInfo;
    }

}
