/*
 * libusbReset: JNI of com.quanetia.android.jni.UsbReset. Resets a USB device through its usbfs
 * file descriptor (USBDEVFS_RESET); returns 0 or -errno.
 */
#include <jni.h>
#include <errno.h>
#include <sys/ioctl.h>
#include <linux/usbdevice_fs.h>

JNIEXPORT jint JNICALL Java_com_quanetia_android_jni_UsbReset_reset(JNIEnv *env, jclass c, jint fd) {
    if (fd < 0) return -EBADF;
    return ioctl(fd, USBDEVFS_RESET, 0) == 0 ? 0 : -errno;
}
