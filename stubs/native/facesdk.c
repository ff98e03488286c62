/*
 * Stand-in for libfacesdk (the vendor's face detection and recognition engine, which can't be had
 * here). JNI of facesdk.face.FaceNative.
 *
 * Detection takes the box around the skin-toned pixels (RGB rule for bitmaps, Cb/Cr range for
 * NV21) as the one face. Each face keeps a 32 x 32 grey crop and its colour spread; from these:
 * the feature is the mean-centred 16 x 16 grid of the crop (256 signed bytes), compare is their
 * cosine similarity mapped to 0..1, blur falls as the crop's Laplacian energy rises, the pose
 * angles come from the left/right and top/bottom brightness balance, liveness from the colour
 * spread. Face groups keep (id, feature) pairs for 1:N identification.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define CROP 32
#define FEAT 256
#define MIN_FACE 8

typedef struct {
    uint8_t grey[CROP * CROP];
    float spread; /* colour spread 0..1 */
} face_t;

typedef struct {
    long long id;
    signed char feat[FEAT];
} entry_t;

typedef struct {
    entry_t *items;
    int count, cap;
} group_t;

static int is_skin_rgb(int r, int g, int b) {
    int mn = g < b ? g : b;
    return r > 95 && g > 40 && b > 20 && r > g && r > b && (r - mn) > 15;
}

static int is_skin_cbcr(int cb, int cr) {
    return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
}

/* grey: w*h luma; skin: w*h mask; chroma: w*h colour distance from grey (0..255) */
static jobjectArray make_faces(JNIEnv *env, const uint8_t *grey, const uint8_t *skin, const uint8_t *chroma, int w, int h) {
    int x, y, l = w, t = h, r = -1, b = -1;
    jclass faceCls = (*env)->FindClass(env, "facesdk/face/Face");
    jobjectArray arr;
    jobject face;
    face_t *f;
    double sum = 0, sum2 = 0;
    long n = 0;
    if (!faceCls) return NULL;
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            if (skin[y * w + x]) {
                if (x < l) l = x;
                if (x > r) r = x;
                if (y < t) t = y;
                if (y > b) b = y;
            }
        }
    }
    if (r < 0 || r - l + 1 < MIN_FACE || b - t + 1 < MIN_FACE) {
        return (*env)->NewObjectArray(env, 0, faceCls, NULL);
    }
    f = (face_t *) calloc(1, sizeof(face_t));
    for (y = 0; y < CROP; y++) {
        for (x = 0; x < CROP; x++) {
            int sx = l + x * (r - l + 1) / CROP;
            int sy = t + y * (b - t + 1) / CROP;
            f->grey[y * CROP + x] = grey[sy * w + sx];
        }
    }
    for (y = t; y <= b; y++) {
        for (x = l; x <= r; x++) {
            double c = chroma[y * w + x];
            sum += c;
            sum2 += c * c;
            n++;
        }
    }
    f->spread = (float) (sqrt(sum2 / n - (sum / n) * (sum / n)) / 32.0);
    if (f->spread > 1) f->spread = 1;
    face = (*env)->NewObject(env, faceCls, (*env)->GetMethodID(env, faceCls, "<init>", "()V"));
    (*env)->SetIntField(env, face, (*env)->GetFieldID(env, faceCls, "left", "I"), l);
    (*env)->SetIntField(env, face, (*env)->GetFieldID(env, faceCls, "top", "I"), t);
    (*env)->SetIntField(env, face, (*env)->GetFieldID(env, faceCls, "right", "I"), r + 1);
    (*env)->SetIntField(env, face, (*env)->GetFieldID(env, faceCls, "bottom", "I"), b + 1);
    (*env)->SetLongField(env, face, (*env)->GetFieldID(env, faceCls, "handle", "J"), (jlong) (intptr_t) f);
    arr = (*env)->NewObjectArray(env, 1, faceCls, face);
    return arr;
}

static face_t *face_of(JNIEnv *env, jobject face) {
    jclass c;
    if (!face) return NULL;
    c = (*env)->GetObjectClass(env, face);
    return (face_t *) (intptr_t) (*env)->GetLongField(env, face, (*env)->GetFieldID(env, c, "handle", "J"));
}

static group_t *group_of(JNIEnv *env, jobject group) {
    jclass c;
    if (!group) return NULL;
    c = (*env)->GetObjectClass(env, group);
    return (group_t *) (intptr_t) (*env)->GetLongField(env, group, (*env)->GetFieldID(env, c, "handle", "J"));
}

JNIEXPORT jboolean JNICALL Java_facesdk_face_FaceNative_init(JNIEnv *env, jclass c, jobject models) {
    static const char *names[] = {"detectModel", "poseModel", "blurModel", "featureModel", "livenessModel", "ageGenderModel"};
    jclass mc;
    int i;
    if (!models) return JNI_FALSE;
    mc = (*env)->GetObjectClass(env, models);
    for (i = 0; i < 6; i++) {
        jbyteArray a = (jbyteArray) (*env)->GetObjectField(env, models, (*env)->GetFieldID(env, mc, names[i], "[B"));
        if (!a || (*env)->GetArrayLength(env, a) == 0) return JNI_FALSE;
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_facesdk_face_FaceNative_release(JNIEnv *env, jclass c) {
    return JNI_TRUE;
}

JNIEXPORT jobjectArray JNICALL Java_facesdk_face_FaceNative_detectFromBitmap(JNIEnv *env, jclass c, jobject bitmap, jint orientation) {
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    int w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
    jintArray px;
    jint *p;
    uint8_t *grey, *skin, *chroma;
    jobjectArray out;
    long i, n = (long) w * h;
    if (w <= 0 || h <= 0) return NULL;
    px = (*env)->NewIntArray(env, (jsize) n);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V"), px, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return NULL;
    p = (*env)->GetIntArrayElements(env, px, NULL);
    grey = (uint8_t *) malloc((size_t) n);
    skin = (uint8_t *) malloc((size_t) n);
    chroma = (uint8_t *) malloc((size_t) n);
    for (i = 0; i < n; i++) {
        int r = (p[i] >> 16) & 0xFF, g = (p[i] >> 8) & 0xFF, b = p[i] & 0xFF;
        int y = (r * 299 + g * 587 + b * 114) / 1000;
        int mx = r > g ? (r > b ? r : b) : (g > b ? g : b);
        int mn = r < g ? (r < b ? r : b) : (g < b ? g : b);
        grey[i] = (uint8_t) y;
        skin[i] = (uint8_t) is_skin_rgb(r, g, b);
        chroma[i] = (uint8_t) (mx - mn);
    }
    (*env)->ReleaseIntArrayElements(env, px, p, JNI_ABORT);
    out = make_faces(env, grey, skin, chroma, w, h);
    free(grey);
    free(skin);
    free(chroma);
    return out;
}

JNIEXPORT jobjectArray JNICALL Java_facesdk_face_FaceNative_detectFromNV21(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h, jint orientation) {
    long n = (long) w * h, i;
    jbyte *d;
    uint8_t *skin, *chroma;
    jobjectArray out;
    if (w <= 0 || h <= 0 || !data || (*env)->GetArrayLength(env, data) < n * 3 / 2) return NULL;
    d = (*env)->GetByteArrayElements(env, data, NULL);
    skin = (uint8_t *) malloc((size_t) n);
    chroma = (uint8_t *) malloc((size_t) n);
    for (i = 0; i < n; i++) {
        long x = i % w, y = i / w;
        long uv = n + (y / 2) * w + (x & ~1L);
        int cr = (uint8_t) d[uv], cb = (uint8_t) d[uv + 1];
        skin[i] = (uint8_t) is_skin_cbcr(cb, cr);
        chroma[i] = (uint8_t) (abs(cb - 128) + abs(cr - 128));
    }
    out = make_faces(env, (const uint8_t *) d, skin, chroma, w, h);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    free(skin);
    free(chroma);
    return out;
}

JNIEXPORT void JNICALL Java_facesdk_face_FaceNative_releaseFace(JNIEnv *env, jclass c, jobject face) {
    face_t *f = face_of(env, face);
    if (f) {
        free(f);
        (*env)->SetLongField(env, face, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, face), "handle", "J"), 0);
    }
}

JNIEXPORT jfloat JNICALL Java_facesdk_face_FaceNative_getBlurAttribute(JNIEnv *env, jclass c, jobject face) {
    face_t *f = face_of(env, face);
    double e = 0;
    int x, y;
    if (!f) return 1.0f;
    for (y = 1; y < CROP - 1; y++) {
        for (x = 1; x < CROP - 1; x++) {
            int lap = 4 * f->grey[y * CROP + x] - f->grey[(y - 1) * CROP + x] - f->grey[(y + 1) * CROP + x]
                    - f->grey[y * CROP + x - 1] - f->grey[y * CROP + x + 1];
            e += (double) lap * lap;
        }
    }
    e /= (CROP - 2) * (CROP - 2);
    return (jfloat) (1.0 / (1.0 + e / 100.0));
}

static double region_mean(const face_t *f, int x0, int y0, int x1, int y1) {
    double s = 0;
    int x, y;
    for (y = y0; y < y1; y++) for (x = x0; x < x1; x++) s += f->grey[y * CROP + x];
    return s / ((x1 - x0) * (y1 - y0));
}

JNIEXPORT jobject JNICALL Java_facesdk_face_FaceNative_getPoseAttribute(JNIEnv *env, jclass c, jobject face) {
    face_t *f = face_of(env, face);
    jclass pc = (*env)->FindClass(env, "facesdk/face/types/FacePose");
    jobject pose;
    double mean, left, right, top, bottom, d1, d2;
    if (!f || !pc) return NULL;
    mean = region_mean(f, 0, 0, CROP, CROP) + 1;
    left = region_mean(f, 0, 0, CROP / 2, CROP);
    right = region_mean(f, CROP / 2, 0, CROP, CROP);
    top = region_mean(f, 0, 0, CROP, CROP / 2);
    bottom = region_mean(f, 0, CROP / 2, CROP, CROP);
    d1 = region_mean(f, 0, 0, CROP / 2, CROP / 2) + region_mean(f, CROP / 2, CROP / 2, CROP, CROP);
    d2 = region_mean(f, CROP / 2, 0, CROP, CROP / 2) + region_mean(f, 0, CROP / 2, CROP / 2, CROP);
    pose = (*env)->NewObject(env, pc, (*env)->GetMethodID(env, pc, "<init>", "()V"));
    (*env)->SetFloatField(env, pose, (*env)->GetFieldID(env, pc, "yaw", "F"), (jfloat) ((left - right) / mean * 90.0));
    (*env)->SetFloatField(env, pose, (*env)->GetFieldID(env, pc, "pitch", "F"), (jfloat) ((top - bottom) / mean * 45.0));
    (*env)->SetFloatField(env, pose, (*env)->GetFieldID(env, pc, "roll", "F"), (jfloat) ((d1 - d2) / (2 * mean) * 45.0));
    return pose;
}

JNIEXPORT jobject JNICALL Java_facesdk_face_FaceNative_getAgeGenderAttribute(JNIEnv *env, jclass c, jobject face) {
    face_t *f = face_of(env, face);
    jclass ac = (*env)->FindClass(env, "facesdk/face/types/FaceAgeGender");
    jobject ag;
    int x, y, edges = 0;
    if (!f || !ac) return NULL;
    for (y = 0; y < CROP; y++) {
        for (x = 1; x < CROP; x++) {
            if (abs(f->grey[y * CROP + x] - f->grey[y * CROP + x - 1]) > 16) edges++;
        }
    }
    ag = (*env)->NewObject(env, ac, (*env)->GetMethodID(env, ac, "<init>", "()V"));
    /* more fine texture reads as an older face */
    (*env)->SetIntField(env, ag, (*env)->GetFieldID(env, ac, "age", "I"), 15 + edges * 60 / (CROP * (CROP - 1)));
    (*env)->SetIntField(env, ag, (*env)->GetFieldID(env, ac, "gender", "I"), edges * 5 > CROP * (CROP - 1) ? 1 : 0);
    return ag;
}

static void feature_of(const face_t *f, signed char *feat) {
    double cell[FEAT], mean = 0, norm = 0;
    int gx, gy, i;
    for (gy = 0; gy < 16; gy++) {
        for (gx = 0; gx < 16; gx++) {
            cell[gy * 16 + gx] = region_mean(f, gx * 2, gy * 2, gx * 2 + 2, gy * 2 + 2);
            mean += cell[gy * 16 + gx];
        }
    }
    mean /= FEAT;
    for (i = 0; i < FEAT; i++) norm += (cell[i] - mean) * (cell[i] - mean);
    norm = sqrt(norm / FEAT) + 1e-6;
    for (i = 0; i < FEAT; i++) {
        double v = (cell[i] - mean) / norm * 40.0;
        if (v > 127) v = 127;
        if (v < -127) v = -127;
        feat[i] = (signed char) v;
    }
}

JNIEXPORT jbyteArray JNICALL Java_facesdk_face_FaceNative_extract(JNIEnv *env, jclass c, jobject face) {
    face_t *f = face_of(env, face);
    signed char feat[FEAT];
    jbyteArray a;
    if (!f) return NULL;
    feature_of(f, feat);
    a = (*env)->NewByteArray(env, FEAT);
    (*env)->SetByteArrayRegion(env, a, 0, FEAT, (const jbyte *) feat);
    return a;
}

JNIEXPORT jfloat JNICALL Java_facesdk_face_FaceNative_getLiveness(JNIEnv *env, jclass c, jobject face) {
    face_t *f = face_of(env, face);
    return f ? f->spread : 0.0f;
}

static float similarity(const signed char *a, const signed char *b) {
    double dot = 0, na = 0, nb = 0;
    int i;
    for (i = 0; i < FEAT; i++) {
        dot += (double) a[i] * b[i];
        na += (double) a[i] * a[i];
        nb += (double) b[i] * b[i];
    }
    if (na == 0 || nb == 0) return 0;
    return (float) ((dot / sqrt(na * nb) + 1.0) / 2.0);
}

JNIEXPORT jfloat JNICALL Java_facesdk_face_FaceNative_compare(JNIEnv *env, jclass c, jbyteArray f1, jbyteArray f2) {
    signed char a[FEAT], b[FEAT];
    if (!f1 || !f2 || (*env)->GetArrayLength(env, f1) < FEAT || (*env)->GetArrayLength(env, f2) < FEAT) return 0;
    (*env)->GetByteArrayRegion(env, f1, 0, FEAT, (jbyte *) a);
    (*env)->GetByteArrayRegion(env, f2, 0, FEAT, (jbyte *) b);
    return similarity(a, b);
}

JNIEXPORT jobject JNICALL Java_facesdk_face_FaceNative_createFaceGroup(JNIEnv *env, jclass c) {
    jclass gc = (*env)->FindClass(env, "facesdk/face/FaceGroup");
    jobject g;
    if (!gc) return NULL;
    g = (*env)->NewObject(env, gc, (*env)->GetMethodID(env, gc, "<init>", "()V"));
    (*env)->SetLongField(env, g, (*env)->GetFieldID(env, gc, "handle", "J"), (jlong) (intptr_t) calloc(1, sizeof(group_t)));
    return g;
}

JNIEXPORT jboolean JNICALL Java_facesdk_face_FaceNative_releaseFaceGroup(JNIEnv *env, jclass c, jobject group) {
    group_t *g = group_of(env, group);
    if (!g) return JNI_FALSE;
    free(g->items);
    free(g);
    (*env)->SetLongField(env, group, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, group), "handle", "J"), 0);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_facesdk_face_FaceNative_resetFaceFaceGroup(JNIEnv *env, jclass c, jobject group) {
    group_t *g = group_of(env, group);
    if (!g) return JNI_FALSE;
    g->count = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_facesdk_face_FaceNative_insertFaceGroup(JNIEnv *env, jclass c, jbyteArray feat, jlong id, jobject group) {
    group_t *g = group_of(env, group);
    int i;
    if (!g || !feat || (*env)->GetArrayLength(env, feat) < FEAT) return JNI_FALSE;
    for (i = 0; i < g->count; i++) {
        if (g->items[i].id == id) break;
    }
    if (i == g->count) {
        if (g->count == g->cap) {
            g->cap = g->cap ? g->cap * 2 : 16;
            g->items = (entry_t *) realloc(g->items, sizeof(entry_t) * (size_t) g->cap);
        }
        g->count++;
    }
    g->items[i].id = id;
    (*env)->GetByteArrayRegion(env, feat, 0, FEAT, (jbyte *) g->items[i].feat);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_facesdk_face_FaceNative_removeFaceGroup(JNIEnv *env, jclass c, jlong id, jobject group) {
    group_t *g = group_of(env, group);
    int i;
    if (!g) return JNI_FALSE;
    for (i = 0; i < g->count; i++) {
        if (g->items[i].id == id) {
            g->items[i] = g->items[--g->count];
            return JNI_TRUE;
        }
    }
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_facesdk_face_FaceNative_getFaceGroupCount(JNIEnv *env, jclass c, jobject group) {
    group_t *g = group_of(env, group);
    return g ? g->count : 0;
}

JNIEXPORT jobject JNICALL Java_facesdk_face_FaceNative_identifyFromFaceGroup(JNIEnv *env, jclass c, jbyteArray feat, jobject group) {
    group_t *g = group_of(env, group);
    signed char a[FEAT];
    jclass rc = (*env)->FindClass(env, "facesdk/face/types/FaceCompareResult");
    jobject res;
    int i, best = -1;
    float bs = -1;
    if (!g || !rc || !feat || (*env)->GetArrayLength(env, feat) < FEAT || g->count == 0) return NULL;
    (*env)->GetByteArrayRegion(env, feat, 0, FEAT, (jbyte *) a);
    for (i = 0; i < g->count; i++) {
        float s = similarity(a, g->items[i].feat);
        if (s > bs) {
            bs = s;
            best = i;
        }
    }
    res = (*env)->NewObject(env, rc, (*env)->GetMethodID(env, rc, "<init>", "()V"));
    (*env)->SetLongField(env, res, (*env)->GetFieldID(env, rc, "idx", "J"), g->items[best].id);
    (*env)->SetFloatField(env, res, (*env)->GetFieldID(env, rc, "score", "F"), bs);
    return res;
}
