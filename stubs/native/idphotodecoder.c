/*
 * Stand-in for libidphotodecoder (the vendor's pixel-format converter for ID card photos, which
 * can't be had here). JNI of com.quanetia.android.device.idreader.IdPhotoDecoder. BGR and RGB are 3
 * bytes a pixel, RGB565 2 bytes (little-endian), ARGB8888 4 bytes in memory order R, G, B, A.
 */
#include <jni.h>
#include <stdint.h>

#define CLS(name) Java_com_quanetia_android_device_idreader_IdPhotoDecoder_##name

static int fits(JNIEnv *env, jarray a, long need) {
    return a != NULL && (*env)->GetArrayLength(env, a) >= need;
}

JNIEXPORT void JNICALL CLS(bgr2rgb565)(JNIEnv *env, jclass c, jbyteArray src, jintArray des, jint w, jint h) {
    long n = (long) w * h, i;
    jbyte *s;
    jint *d;
    if (n <= 0 || !fits(env, src, n * 3) || !fits(env, des, n)) return;
    s = (*env)->GetByteArrayElements(env, src, NULL);
    d = (*env)->GetIntArrayElements(env, des, NULL);
    for (i = 0; i < n; i++) {
        uint8_t b = (uint8_t) s[i * 3], g = (uint8_t) s[i * 3 + 1], r = (uint8_t) s[i * 3 + 2];
        d[i] = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
    }
    (*env)->ReleaseIntArrayElements(env, des, d, 0);
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
}

JNIEXPORT void JNICALL CLS(bgr2argb8888)(JNIEnv *env, jclass c, jbyteArray src, jintArray des, jint w, jint h) {
    long n = (long) w * h, i;
    jbyte *s;
    jint *d;
    if (n <= 0 || !fits(env, src, n * 3) || !fits(env, des, n)) return;
    s = (*env)->GetByteArrayElements(env, src, NULL);
    d = (*env)->GetIntArrayElements(env, des, NULL);
    for (i = 0; i < n; i++) {
        uint32_t b = (uint8_t) s[i * 3], g = (uint8_t) s[i * 3 + 1], r = (uint8_t) s[i * 3 + 2];
        d[i] = (jint) (0xFF000000u | (r << 16) | (g << 8) | b);
    }
    (*env)->ReleaseIntArrayElements(env, des, d, 0);
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
}

JNIEXPORT void JNICALL CLS(rgb5652bgr)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray des, jint w, jint h) {
    long n = (long) w * h, i;
    jbyte *s, *d;
    if (n <= 0 || !fits(env, src, n * 2) || !fits(env, des, n * 3)) return;
    s = (*env)->GetByteArrayElements(env, src, NULL);
    d = (*env)->GetByteArrayElements(env, des, NULL);
    for (i = 0; i < n; i++) {
        uint16_t v = (uint16_t) ((uint8_t) s[i * 2] | ((uint8_t) s[i * 2 + 1] << 8));
        uint8_t r = (uint8_t) ((v >> 11) & 0x1F), g = (uint8_t) ((v >> 5) & 0x3F), b = (uint8_t) (v & 0x1F);
        d[i * 3] = (jbyte) ((b << 3) | (b >> 2));
        d[i * 3 + 1] = (jbyte) ((g << 2) | (g >> 4));
        d[i * 3 + 2] = (jbyte) ((r << 3) | (r >> 2));
    }
    (*env)->ReleaseByteArrayElements(env, des, d, 0);
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
}

JNIEXPORT void JNICALL CLS(argb88882bgr)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray des, jint w, jint h) {
    long n = (long) w * h, i;
    jbyte *s, *d;
    if (n <= 0 || !fits(env, src, n * 4) || !fits(env, des, n * 3)) return;
    s = (*env)->GetByteArrayElements(env, src, NULL);
    d = (*env)->GetByteArrayElements(env, des, NULL);
    for (i = 0; i < n; i++) {
        d[i * 3] = s[i * 4 + 2];
        d[i * 3 + 1] = s[i * 4 + 1];
        d[i * 3 + 2] = s[i * 4];
    }
    (*env)->ReleaseByteArrayElements(env, des, d, 0);
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
}

JNIEXPORT void JNICALL CLS(rgb2bgr)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray des, jint w, jint h) {
    long n = (long) w * h, i;
    jbyte *s, *d;
    if (n <= 0 || !fits(env, src, n * 3) || !fits(env, des, n * 3)) return;
    s = (*env)->GetByteArrayElements(env, src, NULL);
    d = (*env)->GetByteArrayElements(env, des, NULL);
    for (i = 0; i < n; i++) {
        d[i * 3] = s[i * 3 + 2];
        d[i * 3 + 1] = s[i * 3 + 1];
        d[i * 3 + 2] = s[i * 3];
    }
    (*env)->ReleaseByteArrayElements(env, des, d, 0);
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
}
