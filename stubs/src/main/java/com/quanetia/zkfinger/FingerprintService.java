package com.quanetia.zkfinger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the vendor fingerprint algorithm (its native library can't be had here). A
 * template is the mean grey level of each cell of a 16 x 16 grid laid over the image (256 bytes);
 * the similarity of two templates is 100 minus their mean cell difference scaled to 0..100. The
 * template store for 1:N identification is kept in memory, keyed by fid.
 */
public class FingerprintService {
    public static final int TEMPLATE_LENGTH = 256;
    private static final int GRID = 16;
    private static final String VERSION = "10.0-standin";

    private static final Map<String, byte[]> sTemplates = new LinkedHashMap<String, byte[]>();
    private static int sThreshold = 70;
    private static boolean sInitialized = false;

    private FingerprintService() {
    }

    public static int version(byte[] version) {
        byte[] v = VERSION.getBytes(StandardCharsets.UTF_8);
        int n = Math.min(v.length, version.length);
        System.arraycopy(v, 0, version, 0, n);
        return n;
    }

    /**
     * ns[0] receives the maximum template size.
     */
    public static synchronized int init(int[] ns) {
        if (ns != null && ns.length > 0) {
            ns[0] = TEMPLATE_LENGTH;
        }
        sInitialized = true;
        return 0;
    }

    public static synchronized int close() {
        sInitialized = false;
        return 0;
    }

    public static synchronized int setParameter(int code, int value) {
        if (code == 1) {
            sThreshold = value;
        }
        return 0;
    }

    /**
     * Returns the template length, or a negative value for a bad image.
     */
    public static int extract(byte[] image, int width, int height, byte[] template, int[] quality) {
        if (image == null || template == null || width < GRID || height < GRID
                || image.length < width * height || template.length < TEMPLATE_LENGTH) {
            return -1;
        }
        int cw = width / GRID;
        int ch = height / GRID;
        int min = 255;
        int max = 0;
        for (int gy = 0; gy < GRID; gy++) {
            for (int gx = 0; gx < GRID; gx++) {
                long sum = 0;
                for (int y = gy * ch; y < (gy + 1) * ch; y++) {
                    for (int x = gx * cw; x < (gx + 1) * cw; x++) {
                        sum += image[y * width + x] & 0xFF;
                    }
                }
                int mean = (int) (sum / (cw * ch));
                min = Math.min(min, mean);
                max = Math.max(max, mean);
                template[gy * GRID + gx] = (byte) mean;
            }
        }
        if (quality != null && quality.length > 0) {
            // contrast between the darkest and the brightest cell
            quality[0] = (max - min) * 100 / 255;
        }
        return TEMPLATE_LENGTH;
    }

    static int similarity(byte[] t1, byte[] t2) {
        if (t1 == null || t2 == null || t1.length < TEMPLATE_LENGTH || t2.length < TEMPLATE_LENGTH) {
            return 0;
        }
        long diff = 0;
        for (int i = 0; i < TEMPLATE_LENGTH; i++) {
            diff += Math.abs((t1[i] & 0xFF) - (t2[i] & 0xFF));
        }
        return (int) (100 - diff * 100 / (TEMPLATE_LENGTH * 255L));
    }

    /**
     * Returns the similarity score (0..100).
     */
    public static int verify(byte[] template1, byte[] template2) {
        return similarity(template1, template2);
    }

    public static synchronized int verifyId(byte[] template, String fid) {
        return similarity(template, sTemplates.get(fid));
    }

    /**
     * Writes "fid\tscore" of the best stored template into result and returns its score; 0 when no
     * template reaches the threshold set by setParameter (or the given one, if higher).
     */
    public static synchronized int identify(byte[] template, byte[] result, int size, int threshold) {
        String bestId = null;
        int bestScore = 0;
        for (Map.Entry<String, byte[]> e : sTemplates.entrySet()) {
            int score = similarity(template, e.getValue());
            if (score > bestScore) {
                bestScore = score;
                bestId = e.getKey();
            }
        }
        if (bestId == null || bestScore < Math.max(threshold, sThreshold)) {
            return 0;
        }
        byte[] text = (bestId + "\t" + bestScore).getBytes(StandardCharsets.UTF_8);
        Arrays.fill(result, (byte) 0);
        System.arraycopy(text, 0, result, 0, Math.min(text.length, result.length));
        return bestScore;
    }

    /**
     * Averages three templates of the same finger; returns the length, or -1 when they differ too
     * much (below the threshold) or are missing.
     */
    public static int merge(byte[] t1, byte[] t2, byte[] t3, byte[] merged) {
        if (merged == null || merged.length < TEMPLATE_LENGTH
                || similarity(t1, t2) < sThreshold || similarity(t1, t3) < sThreshold) {
            return -1;
        }
        for (int i = 0; i < TEMPLATE_LENGTH; i++) {
            merged[i] = (byte) (((t1[i] & 0xFF) + (t2[i] & 0xFF) + (t3[i] & 0xFF)) / 3);
        }
        return TEMPLATE_LENGTH;
    }

    public static synchronized int save(byte[] template, String fid) {
        if (template == null || template.length < TEMPLATE_LENGTH || fid == null) {
            return -1;
        }
        sTemplates.put(fid, Arrays.copyOf(template, TEMPLATE_LENGTH));
        return 0;
    }

    /**
     * Copies the stored template into template; returns its length, or 0 when fid is unknown.
     */
    public static synchronized int get(byte[] template, String fid) {
        byte[] t = sTemplates.get(fid);
        if (t == null || template == null || template.length < t.length) {
            return 0;
        }
        System.arraycopy(t, 0, template, 0, t.length);
        return t.length;
    }

    public static synchronized int del(String fid) {
        return sTemplates.remove(fid) != null ? 0 : -1;
    }

    public static synchronized int clear() {
        sTemplates.clear();
        return 0;
    }

    public static synchronized int count() {
        return sTemplates.size();
    }
}
