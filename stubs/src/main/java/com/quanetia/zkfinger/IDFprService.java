package com.quanetia.zkfinger;

/**
 * Stand-in for the ID-card fingerprint comparison library (the vendor library can't be had here):
 * compares a raw image with a card's fingerprint template using FingerprintService's grid
 * templates.
 */
public class IDFprService {
    private static final int IMAGE_WIDTH = 256;
    private static final int IMAGE_HEIGHT = 360;
    private static boolean sBegun = false;

    private IDFprService() {
    }

    /**
     * Returns 1 on success.
     */
    public static synchronized int FP_Begin() {
        sBegun = true;
        return 1;
    }

    public static synchronized int FP_End() {
        sBegun = false;
        return 1;
    }

    /**
     * Puts the image's quality (0..100, the contrast of its grid cells) into quality[0]; returns 1
     * on success.
     */
    public static int FP_GetQualityScore(byte[] image, byte[] quality) {
        if (!sBegun || quality == null || quality.length == 0) {
            return -1;
        }
        byte[] template = new byte[FingerprintService.TEMPLATE_LENGTH];
        int[] q = new int[1];
        if (FingerprintService.extract(image, IMAGE_WIDTH, IMAGE_HEIGHT, template, q) <= 0) {
            return -1;
        }
        quality[0] = (byte) q[0];
        return 1;
    }

    /**
     * Matches image (raw) against template (a card template); score[0] gets the similarity as
     * 0..1. Returns 1 on success.
     */
    public static int FP_ImageMatch(byte[] image, byte[] template, float[] score) {
        if (!sBegun) {
            return -1;
        }
        byte[] t = new byte[FingerprintService.TEMPLATE_LENGTH];
        if (FingerprintService.extract(image, IMAGE_WIDTH, IMAGE_HEIGHT, t, null) <= 0) {
            return -2;
        }
        score[0] = FingerprintService.similarity(t, template) / 100f;
        return 1;
    }
}
