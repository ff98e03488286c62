/*
 * Holds four text fields of one blacklist entry, each with a plain getter and setter that neither
 * checks nor converts; unset fields are null.
 */
package com.quanetia.android.module.communication.bean;

/**
 * A blacklist entry as the server sends and receives it.
 */
public class BlacklistBean {
    /**
     * The field and its accessors keep the underscore form, as in getIdentity_number, matching the
     * same field in WhitelistBean and UserBean.
     */
    private String identity_number;
    private String name;
    private String sex;
    private String nation;

    public String getIdentity_number() {
        return identity_number;
    }

    public void setIdentity_number(String identity_number) {
        this.identity_number = identity_number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }
}
