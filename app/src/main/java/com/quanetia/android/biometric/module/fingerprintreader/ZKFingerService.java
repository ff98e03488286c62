/*
 * Static wrapper over the FingerprintService library for template extraction, matching, merging
 * and a template store keyed by an id string. init() and free() share one initialised flag, so
 * init() calls after a success return 0 without reopening, and free() closes only while that flag
 * is set. Every matching and storage call first checks the shared biometric type and returns -1
 * without calling the library when it is 0; version() skips that check. identify and extract also
 * log their elapsed milliseconds under the tag timeset.
 */
package com.quanetia.android.biometric.module.fingerprintreader;

import android.util.Log;

import com.quanetia.zkfinger.FingerprintService;

public class ZKFingerService {
    /**
     * Set by setBiometricType; 0 disables every gated operation below, and any other value lets
     * calls through. Defaults to 1.
     */
    private static int sBiometricType = 1;
    private static boolean bInitialized;

    public static void setBiometricType(int biometricType) {
        ZKFingerService.sBiometricType = biometricType;
    }
    public static int version(byte[] version){
        return FingerprintService.version(version);
    }

    /**
     * A non-zero library result leaves the flag clear, so a later call retries; the one-element
     * output array is not read here.
     */
    public static int init() {
        if (bInitialized) {
            return 0;
        }
        int[] ns = new int[1];
        int init = FingerprintService.init(ns);
        if (init == 0) {
            bInitialized = true;
        }
        return init;
    }
    /**
     * Returns the close result, or 0 when nothing was initialised; the flag is cleared even when
     * close reports an error.
     */
    public static int free() {
        int i = 0;
        if (bInitialized) {
            i = FingerprintService.close();
            bInitialized = false;
        }
        return i;
    }

    public static int verify(byte [] template1,byte [] template2) {
        if(sBiometricType == 0){
            return -1;
        }
        return FingerprintService.verify(template1,template2);
    }
    public static int verifyId(byte [] template,String fid) {
        if(sBiometricType == 0){
            return -1;
        }
        return FingerprintService.verifyId(template,fid);
    }
    /**
     * The type check returns -1 before timing starts, so only real library calls are logged.
     */
    public static int identify(byte [] template, byte [] fpTemps,int size, int threshold) {
        if(sBiometricType == 0){
            return -1;
        }
        long t = System.currentTimeMillis();
        int identify = FingerprintService.identify(template, fpTemps, size, threshold);
        Log.d("timeset", "identify used time=" + (System.currentTimeMillis()-t));
        return identify;
    }
    public static int merge(byte[]template_1,byte[]template_2,byte[]template_3,byte[] template) {
        if(sBiometricType == 0){
            return -1;
        }
        return FingerprintService.merge(template_1, template_2, template_3, template);
    }
    public static int save(byte[]template,String fid) {
        if(sBiometricType == 0){
            return -1;
        }
        return FingerprintService.save(template, fid);
    }
    public static int del(String fid) {
        if(sBiometricType == 0){
            return -1;
        }
        return FingerprintService.del(fid);
    }
    public static int clear() {
        if(sBiometricType == 0){
            return -1;
        }
        return FingerprintService.clear();
    }
    public static int count() {
        if(sBiometricType == 0){
            return -1;
        }
        return FingerprintService.count();
    }
    public static int extract(byte[] finger_1,int width,int height,byte[]template,int[]iLen) {
        if(sBiometricType == 0){
            return -1;
        }
        long t = System.currentTimeMillis();
        int extract = FingerprintService.extract(finger_1, width, height, template, iLen);
        Log.d("timeset", "extract used time=" + (System.currentTimeMillis()-t));
        return extract;
    }
    public static int setParameter(int nParaId, int nValue) {
        if(sBiometricType == 0){
            return -1;
        }
        return FingerprintService.setParameter(nParaId, nValue);
    }
    public static int get(byte[]template,String fid) {
        if(sBiometricType == 0){
            return -1;
        }
        return FingerprintService.get(template, fid);
    }

}
