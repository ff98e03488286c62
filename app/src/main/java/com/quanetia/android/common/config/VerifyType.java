/*
 * Names verification modes as bit flags and classifies a mode value. Every check compares for
 * equality with specific constants instead of testing bits, so only the exact listed values match.
 */
package com.quanetia.android.common.config;

public class VerifyType {
    public static final int UNKNOWN = 0x0000;
    public static final int TYPE_CARD = 0x0001;
    public static final int TYPE_FP = 0x0100;
    /**
     * Combined modes are ORs of the single flags: card with fingerprint is 0x0101, card with face
     * is 0x1001, and all three together are 0x1101.
     */
    public static final int TYPE_CARD_FP = TYPE_CARD | TYPE_FP;
    public static final int TYPE_FACE = 0x1000;
    public static final int TYPE_CARD_FACE = TYPE_CARD | TYPE_FACE;
    public static final int TYPE_CARD_FP_FACE = TYPE_CARD_FP | TYPE_FACE;
    public static final int TYPE_IDCARD = 0x0010;
    public static final int TYPE_CTID = 0x0020;

    /**
     * This set and the one-to-many set below do not overlap. ID card, CTID and the three card
     * combinations are one-to-one; a single card, face or fingerprint is one-to-many; UNKNOWN is
     * in neither.
     */
    public static boolean isOneToOne(int type) {
        return type == TYPE_IDCARD || type == TYPE_CTID || type == TYPE_CARD_FACE || type == TYPE_CARD_FP || type == TYPE_CARD_FP_FACE;
    }

    public static boolean isOneToMany(int type) {
        return type == TYPE_CARD || type == TYPE_FACE || type == TYPE_FP;
    }

    public static boolean isCardCombinationVerification(int type) {
        return type == TYPE_CARD_FP || type == TYPE_CARD_FP_FACE || type == TYPE_CARD_FACE;
    }

    public static boolean isCardCombinationVerificationWithFp(int type) {
        return type == TYPE_CARD_FP || type == TYPE_CARD_FP_FACE;
    }

    public static boolean isCardCombinationVerificationWithFace(int type) {
        return type == TYPE_CARD_FACE || type == TYPE_CARD_FP_FACE;
    }

    public static boolean isIdCardVerification(int type) {
        return type == TYPE_IDCARD;
    }

    public static boolean isCtid(int type) {
        return type == TYPE_CTID;
    }

    public static boolean isIdVerification(int type) {
        return isIdCardVerification(type) || isCtid(type);
    }

    public static boolean isAuthenticateTimeoutScheduled(int type) {
        return type == TYPE_IDCARD || type == TYPE_FP || type == TYPE_CTID || VerifyType.isCardCombinationVerification(type);
    }

    /**
     * True only for card with face, ID card and CTID; plain face and the three-way card mode
     * return false.
     */
    public static boolean isFaceVerification(int type) {
        return type == TYPE_CARD_FACE || type == TYPE_IDCARD || type == TYPE_CTID;
    }
}
