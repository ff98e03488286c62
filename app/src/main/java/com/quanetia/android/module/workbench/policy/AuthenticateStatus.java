/*
 * Lists authentication outcomes and converts them to the integer status codes of two logs.
 */
package com.quanetia.android.module.workbench.policy;

public enum AuthenticateStatus {
    /**
     * 初始状态，默认值
     */
    UNKNOWN,

    /**
     * 验证通过
     */
    SUCCEEDED,
    /**
     * 验证失败
     */
    FAILED,
    /**
     * 黑名单
     */
    BLACKLIST,
    CA_FAILED,

    SKIPPED;

    /**
     * Every status other than SUCCEEDED, including UNKNOWN and SKIPPED, becomes 1.
     */
    public static int asVerificationLogStatus(AuthenticateStatus status) {
        return status == SUCCEEDED ? 0 : 1;
    }

    /**
     * Unlike the method above, BLACKLIST gets its own code 2; CA_FAILED, SKIPPED and the rest give
     * 1.
     */
    public static int asIDVerifyLogStatus(AuthenticateStatus status) {
        if (status == SUCCEEDED) {
            return 0;
        } else if (status == BLACKLIST) {
            return 2;
        } else {
            return 1;
        }
    }
}
