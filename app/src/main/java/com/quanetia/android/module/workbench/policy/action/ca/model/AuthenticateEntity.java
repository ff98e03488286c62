package com.quanetia.android.module.workbench.policy.action.ca.model;

/**
 * Description : 鉴权认证结果 (a four-character result code, read by AuthenticateModel)
 */
public class AuthenticateEntity {
    private String authenResult;

    public String getAuthenResult() {
        return authenResult;
    }

    public void setAuthenResult(String authenResult) {
        this.authenResult = authenResult;
    }
}
