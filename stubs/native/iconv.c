/*
 * Stand-in for libiconv as bundled with the zbar reader (the Android build can't run here). The
 * zbar stand-in hands text decoding to the JVM, so this library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
