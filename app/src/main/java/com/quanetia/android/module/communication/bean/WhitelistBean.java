/*
 * Holds seven text fields of one whitelist entry, each behind a plain getter and setter that
 * neither checks nor converts; unset fields stay null.
 */
package com.quanetia.android.module.communication.bean;

/**
 * A whitelist entry as the server sends and receives it; times are "yyyy-MM-dd HH:mm:ss".
 */
public class WhitelistBean {
    private String identity_number;
    private String name;
    private String sex;
    private String nation;
    /**
     * start_time and end_time are strings, so nothing here parses them, checks their format or
     * makes sure the start comes before the end.
     */
    private String start_time;
    private String end_time;
    /**
     * check_num is text as well and is never counted or compared as a number here.
     */
    private String check_num;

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

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCheck_num() {
        return check_num;
    }

    public void setCheck_num(String check_num) {
        this.check_num = check_num;
    }
}
