/*
 * Wraps a single AdminFingerprint record as a bean; the no-argument constructor leaves that record
 * null.
 */
package com.quanetia.android.module.accounts.model;

import com.quanetia.android.db.entity.AdminFingerprint;

public class FingerprintBean {

    private AdminFingerprint adminFingerprint;

    public FingerprintBean() {

    }

    public FingerprintBean(AdminFingerprint adminFingerprint) {
        this.adminFingerprint = adminFingerprint;
    }

    public AdminFingerprint getAdminFingerprint() {
        return adminFingerprint;
    }
}
