/*
 * Stand-in for libZstOtgCtrl (the board vendor's OTG/power switch library, which can't be had
 * here). JNI of com.example.testdemo.ZstBarcodeCtrl: each call writes the state to the board's
 * sysfs switch; where the board has no such file the call does nothing.
 */
#include <jni.h>
#include <stdio.h>

static void write_state(const char *path, jint state) {
    FILE *f = fopen(path, "w");
    if (!f) return;
    fprintf(f, "%d", (int) state);
    fclose(f);
}

JNIEXPORT void JNICALL Java_com_example_testdemo_ZstBarcodeCtrl_Set_1WD220B_1OTG(JNIEnv *env, jobject o, jint s) {
    write_state("/sys/class/zst_gpio/otg_en", s);
}

JNIEXPORT void JNICALL Java_com_example_testdemo_ZstBarcodeCtrl_Set_1WD220B_1USB_1PWR(JNIEnv *env, jobject o, jint s) {
    write_state("/sys/class/zst_gpio/usb_pwr", s);
}

JNIEXPORT void JNICALL Java_com_example_testdemo_ZstBarcodeCtrl_Set_1WD220_1809_1PWR(JNIEnv *env, jobject o, jint s) {
    write_state("/sys/class/zst_gpio/809_pwr", s);
}

JNIEXPORT void JNICALL Java_com_example_testdemo_ZstBarcodeCtrl_Setgpio42(JNIEnv *env, jobject o, jint s) {
    write_state("/sys/class/gpio/gpio42/value", s);
}
