/*
 * Reply of the QR code user info call. getUserInfo checks retCode first, where 0 means success. On
 * failure it uses retMessage; on success it uses the nested idInfo.
 */
package com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean;

public class GetUserInfoResponse {
    private IdInfo idInfo;
    private int retCode;
    /**
     * Copied into a message-only QRCodeUserInfo when retCode is nonzero. An empty value makes
     * getUserInfo return null instead.
     */
    private String retMessage;

    public void setIdInfo(IdInfo idInfo) {
        this.idInfo = idInfo;
    }

    public IdInfo getIdInfo() {
        return this.idInfo;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return this.retCode;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }

    public String getRetMessage() {
        return this.retMessage;
    }

    @Override
    public String toString() {
        return "GetUserInfoResponse{" +
                "idInfo=" + idInfo +
                ", retCode=" + retCode +
                ", retMessage='" + retMessage + '\'' +
                '}';
    }

    /**
     * Inside this class, IdInfo refers to this nested type rather than the top-level IdInfo bean
     * in the same package. This type carries phone and portrait fields, while the top-level one
     * carries ID start and end dates.
     */
    public static class IdInfo {
        private String fullName;

        /**
         * Must be non-empty for getUserInfo to accept the reply; the other three fields are passed
         * through as they are.
         */
        private String idNum;

        private String phoneNum;

        private String portrait;

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getFullName() {
            return this.fullName;
        }

        public void setIdNum(String idNum) {
            this.idNum = idNum;
        }

        public String getIdNum() {
            return this.idNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public String getPhoneNum() {
            return this.phoneNum;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public String getPortrait() {
            return this.portrait;
        }

        @Override
        public String toString() {
            return "IdInfo{" +
                    "fullName='" + fullName + '\'' +
                    ", idNum='" + idNum + '\'' +
                    ", phoneNum='" + phoneNum + '\'' +
                    ", portrait='" + portrait + '\'' +
                    '}';
        }
    }
}
