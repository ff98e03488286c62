/*
 * Holds a user-info reply: a nested identity record plus a return code and message. The nested
 * static IdInfo declared below is distinct from the top-level IdInfo bean in the same package. It
 * carries a name, ID number, phone number and portrait rather than validity dates. Inside this
 * class the short name IdInfo resolves to the nested type, so the idInfo field and its accessors
 * use it.
 */
package com.quanetia.android.module.settings.activity.server.ctid.dabby.bean;

public class GetUserInfoResponse {
    private IdInfo idInfo;
    /**
     * This int defaults to 0 when the reply never sets it.
     */
    private int retCode;
    private String retMessage;

    public void setIdInfo(IdInfo idInfo) {
        this.idInfo = idInfo;
    }

    public IdInfo getIdInfo() {
        return idInfo;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }

    public String getRetMessage() {
        return retMessage;
    }

    @Override
    public String toString() {
        // The idInfo field is appended through its own toString, so its fields appear inline; a
        // null idInfo prints as null.
        return "GetUserInfoResponse{" +
                "idInfo=" + idInfo +
                ", retCode=" + retCode +
                ", retMessage='" + retMessage + '\'' +
                '}';
    }

    public static class IdInfo {
        private String fullName;
        private String idNum;
        private String phoneNum;
        private String portrait;

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getFullName() {
            return fullName;
        }

        public void setIdNum(String idNum) {
            this.idNum = idNum;
        }

        public String getIdNum() {
            return idNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public String getPortrait() {
            return portrait;
        }

        @Override
        public String toString() {
            // Includes the ID number, phone number and the whole portrait string verbatim, so the
            // result can be long.
            return "IdInfo{" +
                    "fullName='" + fullName + '\'' +
                    ", idNum='" + idNum + '\'' +
                    ", phoneNum='" + phoneNum + '\'' +
                    ", portrait='" + portrait + '\'' +
                    '}';
        }
    }
}
