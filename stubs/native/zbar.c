/*
 * Stand-in for libzbar as bundled with com.yanzhenjie.zbar (its Android build can't run here). JNI
 * of Image, ImageScanner, SymbolSet and Symbol. Scanning a grey (Y800/GREY) image hands the work
 * to ZXing's QR code reader (com.google.zxing, served), so QR codes are what it finds; the
 * symbology switches of setConfig are kept per scanner (0 = all symbologies).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define QRCODE 64
#define CFG_ENABLE 0

typedef struct {
    int width, height;
    char format[8];
    jbyte *data;
    jsize len;
} image_t;

typedef struct {
    char *data;
    int type;
} symbol_t;

typedef struct {
    int qr_enabled;
    symbol_t *result; /* last scan's symbol, NULL when none */
} scanner_t;

typedef struct {
    symbol_t *first;
} symset_t;

static jlong peer_of(JNIEnv *env, jobject o) {
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, "peer", "J");
    return f ? (*env)->GetLongField(env, o, f) : 0;
}

static symbol_t *symbol_copy(const symbol_t *s) {
    symbol_t *c;
    if (!s) return NULL;
    c = (symbol_t *) calloc(1, sizeof(symbol_t));
    c->data = strdup(s->data);
    c->type = s->type;
    return c;
}

static void symbol_free(symbol_t *s) {
    if (s) {
        free(s->data);
        free(s);
    }
}

/* ---- Image ---- */
JNIEXPORT void JNICALL Java_com_yanzhenjie_zbar_Image_init(JNIEnv *env, jclass c) {}

JNIEXPORT jlong JNICALL Java_com_yanzhenjie_zbar_Image_create(JNIEnv *env, jobject o) {
    return (jlong) (intptr_t) calloc(1, sizeof(image_t));
}

JNIEXPORT void JNICALL Java_com_yanzhenjie_zbar_Image_destroy(JNIEnv *env, jobject o, jlong p) {
    image_t *img = (image_t *) (intptr_t) p;
    if (img) {
        free(img->data);
        free(img);
    }
}

JNIEXPORT void JNICALL Java_com_yanzhenjie_zbar_Image_setSize__II(JNIEnv *env, jobject o, jint w, jint h) {
    image_t *img = (image_t *) (intptr_t) peer_of(env, o);
    if (img) {
        img->width = w;
        img->height = h;
    }
}

JNIEXPORT jint JNICALL Java_com_yanzhenjie_zbar_Image_getWidth(JNIEnv *env, jobject o) {
    image_t *img = (image_t *) (intptr_t) peer_of(env, o);
    return img ? img->width : 0;
}

JNIEXPORT jint JNICALL Java_com_yanzhenjie_zbar_Image_getHeight(JNIEnv *env, jobject o) {
    image_t *img = (image_t *) (intptr_t) peer_of(env, o);
    return img ? img->height : 0;
}

JNIEXPORT void JNICALL Java_com_yanzhenjie_zbar_Image_setFormat(JNIEnv *env, jobject o, jstring fmt) {
    image_t *img = (image_t *) (intptr_t) peer_of(env, o);
    const char *s;
    if (!img || !fmt) return;
    s = (*env)->GetStringUTFChars(env, fmt, NULL);
    strncpy(img->format, s, sizeof(img->format) - 1);
    (*env)->ReleaseStringUTFChars(env, fmt, s);
}

JNIEXPORT jstring JNICALL Java_com_yanzhenjie_zbar_Image_getFormat(JNIEnv *env, jobject o) {
    image_t *img = (image_t *) (intptr_t) peer_of(env, o);
    return img ? (*env)->NewStringUTF(env, img->format) : NULL;
}

JNIEXPORT void JNICALL Java_com_yanzhenjie_zbar_Image_setData___3B(JNIEnv *env, jobject o, jbyteArray data) {
    image_t *img = (image_t *) (intptr_t) peer_of(env, o);
    if (!img || !data) return;
    free(img->data);
    img->len = (*env)->GetArrayLength(env, data);
    img->data = (jbyte *) malloc((size_t) img->len + 1);
    (*env)->GetByteArrayRegion(env, data, 0, img->len, img->data);
}

JNIEXPORT jbyteArray JNICALL Java_com_yanzhenjie_zbar_Image_getData(JNIEnv *env, jobject o) {
    image_t *img = (image_t *) (intptr_t) peer_of(env, o);
    jbyteArray a;
    if (!img || !img->data) return NULL;
    a = (*env)->NewByteArray(env, img->len);
    (*env)->SetByteArrayRegion(env, a, 0, img->len, img->data);
    return a;
}

/* ---- ImageScanner ---- */
JNIEXPORT void JNICALL Java_com_yanzhenjie_zbar_ImageScanner_init(JNIEnv *env, jclass c) {}

JNIEXPORT jlong JNICALL Java_com_yanzhenjie_zbar_ImageScanner_create(JNIEnv *env, jobject o) {
    scanner_t *s = (scanner_t *) calloc(1, sizeof(scanner_t));
    s->qr_enabled = 1;
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL Java_com_yanzhenjie_zbar_ImageScanner_destroy(JNIEnv *env, jobject o, jlong p) {
    scanner_t *s = (scanner_t *) (intptr_t) p;
    if (s) {
        symbol_free(s->result);
        free(s);
    }
}

JNIEXPORT void JNICALL Java_com_yanzhenjie_zbar_ImageScanner_setConfig(JNIEnv *env, jobject o, jint sym, jint cfg, jint val) {
    scanner_t *s = (scanner_t *) (intptr_t) peer_of(env, o);
    if (!s) return;
    if (cfg == CFG_ENABLE && (sym == 0 || sym == QRCODE)) {
        s->qr_enabled = val != 0;
    }
}

JNIEXPORT void JNICALL Java_com_yanzhenjie_zbar_ImageScanner_enableCache(JNIEnv *env, jobject o, jboolean e) {}

/* Decodes a QR code from the grey image through ZXing; returns a malloc'd UTF-8 string or NULL. */
static char *zxing_decode(JNIEnv *env, image_t *img) {
    jclass srcCls, binCls, bmpCls, rdrCls, resCls;
    jobject src, bin, bmp, rdr, res;
    jstring text;
    jbyteArray arr;
    const char *utf;
    char *out;
    long need = (long) img->width * img->height;
    if (!img->data || img->width <= 0 || img->height <= 0 || img->len < need) return NULL;
    srcCls = (*env)->FindClass(env, "com/google/zxing/PlanarYUVLuminanceSource");
    binCls = (*env)->FindClass(env, "com/google/zxing/common/HybridBinarizer");
    bmpCls = (*env)->FindClass(env, "com/google/zxing/BinaryBitmap");
    rdrCls = (*env)->FindClass(env, "com/google/zxing/qrcode/QRCodeReader");
    resCls = (*env)->FindClass(env, "com/google/zxing/Result");
    if ((*env)->ExceptionCheck(env) || !srcCls || !binCls || !bmpCls || !rdrCls || !resCls) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    arr = (*env)->NewByteArray(env, (jsize) need);
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize) need, img->data);
    src = (*env)->NewObject(env, srcCls, (*env)->GetMethodID(env, srcCls, "<init>", "([BIIIIIIZ)V"),
            arr, img->width, img->height, 0, 0, img->width, img->height, JNI_FALSE);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return NULL; }
    bin = (*env)->NewObject(env, binCls, (*env)->GetMethodID(env, binCls, "<init>", "(Lcom/google/zxing/LuminanceSource;)V"), src);
    bmp = (*env)->NewObject(env, bmpCls, (*env)->GetMethodID(env, bmpCls, "<init>", "(Lcom/google/zxing/Binarizer;)V"), bin);
    rdr = (*env)->NewObject(env, rdrCls, (*env)->GetMethodID(env, rdrCls, "<init>", "()V"));
    res = (*env)->CallObjectMethod(env, rdr, (*env)->GetMethodID(env, rdrCls, "decode",
            "(Lcom/google/zxing/BinaryBitmap;)Lcom/google/zxing/Result;"), bmp);
    if ((*env)->ExceptionCheck(env) || !res) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    text = (jstring) (*env)->CallObjectMethod(env, res, (*env)->GetMethodID(env, resCls, "getText", "()Ljava/lang/String;"));
    if ((*env)->ExceptionCheck(env) || !text) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    utf = (*env)->GetStringUTFChars(env, text, NULL);
    out = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, text, utf);
    return out;
}

JNIEXPORT jint JNICALL Java_com_yanzhenjie_zbar_ImageScanner_scanImage(JNIEnv *env, jobject o, jobject image) {
    scanner_t *s = (scanner_t *) (intptr_t) peer_of(env, o);
    image_t *img;
    char *text;
    if (!s || !image) return -1;
    symbol_free(s->result);
    s->result = NULL;
    img = (image_t *) (intptr_t) peer_of(env, image);
    if (!img || !s->qr_enabled) return 0;
    if (strcmp(img->format, "Y800") != 0 && strcmp(img->format, "GREY") != 0) return -1;
    text = zxing_decode(env, img);
    if (!text) return 0;
    s->result = (symbol_t *) calloc(1, sizeof(symbol_t));
    s->result->data = text;
    s->result->type = QRCODE;
    return 1;
}

JNIEXPORT jlong JNICALL Java_com_yanzhenjie_zbar_ImageScanner_getResults(JNIEnv *env, jobject o, jlong p) {
    scanner_t *s = (scanner_t *) (intptr_t) p;
    symset_t *set;
    if (!s) return 0;
    set = (symset_t *) calloc(1, sizeof(symset_t));
    set->first = symbol_copy(s->result);
    return (jlong) (intptr_t) set;
}

/* ---- SymbolSet ---- */
JNIEXPORT void JNICALL Java_com_yanzhenjie_zbar_SymbolSet_init(JNIEnv *env, jclass c) {}

JNIEXPORT void JNICALL Java_com_yanzhenjie_zbar_SymbolSet_destroy(JNIEnv *env, jobject o, jlong p) {
    symset_t *set = (symset_t *) (intptr_t) p;
    if (set) {
        symbol_free(set->first);
        free(set);
    }
}

JNIEXPORT jint JNICALL Java_com_yanzhenjie_zbar_SymbolSet_size(JNIEnv *env, jobject o) {
    symset_t *set = (symset_t *) (intptr_t) peer_of(env, o);
    return set && set->first ? 1 : 0;
}

JNIEXPORT jlong JNICALL Java_com_yanzhenjie_zbar_SymbolSet_firstSymbol(JNIEnv *env, jobject o, jlong p) {
    symset_t *set = (symset_t *) (intptr_t) p;
    return set ? (jlong) (intptr_t) symbol_copy(set->first) : 0;
}

/* ---- Symbol ---- */
JNIEXPORT void JNICALL Java_com_yanzhenjie_zbar_Symbol_init(JNIEnv *env, jclass c) {}

JNIEXPORT void JNICALL Java_com_yanzhenjie_zbar_Symbol_destroy(JNIEnv *env, jobject o, jlong p) {
    symbol_free((symbol_t *) (intptr_t) p);
}

JNIEXPORT jint JNICALL Java_com_yanzhenjie_zbar_Symbol_getType(JNIEnv *env, jobject o, jlong p) {
    symbol_t *s = (symbol_t *) (intptr_t) p;
    return s ? s->type : 0;
}

JNIEXPORT jstring JNICALL Java_com_yanzhenjie_zbar_Symbol_getData(JNIEnv *env, jobject o) {
    symbol_t *s = (symbol_t *) (intptr_t) peer_of(env, o);
    return s ? (*env)->NewStringUTF(env, s->data) : NULL;
}

JNIEXPORT jlong JNICALL Java_com_yanzhenjie_zbar_Symbol_next(JNIEnv *env, jobject o) {
    /* a scan yields at most one symbol */
    return 0;
}
