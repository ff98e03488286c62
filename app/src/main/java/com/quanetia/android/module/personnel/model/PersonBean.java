/*
 * Wraps a Personnel record for an indexed, pinyin-sorted list and carries the per-row data that
 * PersonViewHolder shows: face and fingerprint counts and the face photo path, plus selection and
 * top flags. Top items report no pinyin conversion and no suspension header, and getTarget
 * supplies the person's profile name for indexing.
 */
package com.quanetia.android.module.personnel.model;

import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.gui.widget.indexbar.bean.BaseIndexPinyinBean;

public class PersonBean extends BaseIndexPinyinBean {

    private boolean selected;
    private Personnel userInfo;
    private boolean isTop;
    private int faceCount;
    private int fingerprintCount;
    /**
     * Path to the face photo file; when null or empty, PersonViewHolder shows the default avatar
     * instead.
     */
    private String facePhotoPath;

    public PersonBean() {
    }

    public PersonBean(Personnel userInfo) {
        this.userInfo = userInfo;
    }

    public Personnel getUserInfo() {
        return userInfo;
    }

    /**
     * Chainable like setTop, while the count and path setters return void.
     */
    public PersonBean setUserInfo(Personnel userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public boolean isTop() {
        return isTop;
    }

    public PersonBean setTop(boolean top) {
        isTop = top;
        return this;
    }

    @Override
    public String getTarget() {
        // Returns "" when no person is set, but a person whose user profile is null would throw
        // here, so any person set on the bean needs a profile.
        return userInfo != null ? userInfo.getUserProfile().getName() : "";
    }

    @Override
    public boolean isNeedToPinyin() {
        return !isTop;
    }

    @Override
    public boolean isShowSuspension() {
        return !isTop;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public int getFingerprintCount() {
        return fingerprintCount;
    }

    public void setFingerprintCount(int fingerprintCount) {
        this.fingerprintCount = fingerprintCount;
    }

    public String getFacePhotoPath() {
        return facePhotoPath;
    }

    public void setFacePhotoPath(String facePhotoPath) {
        this.facePhotoPath = facePhotoPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
