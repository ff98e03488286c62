/*
 * Stand-in for libzkcryptoserver (the vendor's crypto library for the sync protocol, which can't be
 * had here). JNI of com.quanetia.ZKCryptoServerService.
 *
 * Each side (device and server) holds a handle. Parameters: 1 own random factor (set) / own R1
 * masked for the peer, base64 (get); 2 the peer's public key; 3 own public key (derived from the
 * factor); 4 the peer's masked R1. R1 is masked with a keystream of the receiver's public key, so
 * the receiver unmasks it with its own. The session key mixes both R1 values in sorted order, so
 * both sides reach the same key. Data is encrypted as: 8-byte nonce, the input XORed with a
 * keystream of (key, nonce), and a 2-byte checksum of the plain input; decryption checks it.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define R_LEN 16
#define KEY_MAX 4096
#define NONCE_LEN 8

typedef struct {
    uint64_t factor;
    int factor_set;
    char own_pub[KEY_MAX];
    char peer_pub[KEY_MAX];
    uint8_t r1[R_LEN];
    uint8_t *peer_r;
    int peer_r_len;
    uint8_t key[32];
    uint64_t counter;
} ctx_t;

static uint64_t g_next_seed = 0x9E3779B97F4A7C15ULL;

static uint64_t fnv64(const uint8_t *p, size_t n, uint64_t h) {
    size_t i;
    for (i = 0; i < n; i++) {
        h ^= p[i];
        h *= 0x100000001B3ULL;
    }
    return h;
}

static uint64_t mix64(uint64_t z) {
    z += 0x9E3779B97F4A7C15ULL;
    z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
    z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
    return z ^ (z >> 31);
}

/* keystream of len bytes from a seed buffer */
static void keystream(const uint8_t *seed, size_t seed_len, uint8_t *out, size_t len) {
    uint64_t s = fnv64(seed, seed_len, 0xCBF29CE484222325ULL);
    size_t i;
    for (i = 0; i < len; i++) {
        if (i % 8 == 0) {
            s = mix64(s);
        }
        out[i] = (uint8_t) (s >> ((i % 8) * 8));
    }
}

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static size_t b64_encode(const uint8_t *in, size_t n, char *out) {
    size_t i, o = 0;
    for (i = 0; i < n; i += 3) {
        uint32_t v = (uint32_t) in[i] << 16;
        if (i + 1 < n) v |= (uint32_t) in[i + 1] << 8;
        if (i + 2 < n) v |= in[i + 2];
        out[o++] = B64[(v >> 18) & 63];
        out[o++] = B64[(v >> 12) & 63];
        out[o++] = i + 1 < n ? B64[(v >> 6) & 63] : '=';
        out[o++] = i + 2 < n ? B64[v & 63] : '=';
    }
    return o;
}

static int b64_val(char c) {
    const char *p = strchr(B64, c);
    return (c && p) ? (int) (p - B64) : -1;
}

/* returns decoded length or -1 */
static long b64_decode(const char *in, size_t n, uint8_t *out) {
    size_t i;
    long o = 0;
    uint32_t v = 0;
    int bits = 0;
    for (i = 0; i < n; i++) {
        int d;
        if (in[i] == '=' || in[i] == '\r' || in[i] == '\n' || in[i] == ' ' || in[i] == 0) continue;
        d = b64_val(in[i]);
        if (d < 0) return -1;
        v = (v << 6) | (uint32_t) d;
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[o++] = (uint8_t) (v >> bits);
        }
    }
    return o;
}

static void derive_own(ctx_t *c) {
    uint8_t seed[16];
    uint8_t pub[48];
    memcpy(seed, &c->factor, 8);
    memcpy(seed + 8, "device-p", 8);
    keystream(seed, sizeof(seed), pub, sizeof(pub));
    c->own_pub[b64_encode(pub, sizeof(pub), c->own_pub)] = 0;
    memcpy(seed + 8, "random-1", 8);
    keystream(seed, sizeof(seed), c->r1, R_LEN);
}

static void derive_key(ctx_t *c) {
    uint8_t buf[R_LEN + 1024];
    size_t n = 0;
    const uint8_t *a = c->r1;
    size_t al = R_LEN;
    const uint8_t *b = c->peer_r;
    size_t bl = c->peer_r ? (size_t) c->peer_r_len : 0;
    if (bl > 1024) bl = 1024;
    if (b) {
        size_t m = al < bl ? al : bl;
        int cmp = memcmp(a, b, m);
        if (cmp > 0 || (cmp == 0 && al > bl)) {
            const uint8_t *t = a; size_t tl = al;
            a = b; al = bl; b = t; bl = tl;
        }
        memcpy(buf, a, al); n = al;
        memcpy(buf + n, b, bl); n += bl;
    } else {
        memcpy(buf, a, al); n = al;
    }
    keystream(buf, n, c->key, sizeof(c->key));
}

static ctx_t *get_ctx(jlong h) {
    return (ctx_t *) (intptr_t) h;
}

JNIEXPORT jlong JNICALL Java_com_quanetia_ZKCryptoServerService_init(JNIEnv *env, jclass cls) {
    ctx_t *c = (ctx_t *) calloc(1, sizeof(ctx_t));
    if (!c) return 0;
    g_next_seed = mix64(g_next_seed);
    c->factor = g_next_seed;
    derive_own(c);
    derive_key(c);
    return (jlong) (intptr_t) c;
}

JNIEXPORT jint JNICALL Java_com_quanetia_ZKCryptoServerService_free(JNIEnv *env, jclass cls, jlong h) {
    ctx_t *c = get_ctx(h);
    if (!c) return -1;
    free(c->peer_r);
    free(c);
    return 0;
}

static void mask_r1(const char *pub, const uint8_t *in, uint8_t *out, size_t n) {
    uint8_t ks[1024];
    size_t i;
    if (n > sizeof(ks)) n = sizeof(ks);
    keystream((const uint8_t *) pub, strlen(pub), ks, n);
    for (i = 0; i < n; i++) out[i] = in[i] ^ ks[i];
}

JNIEXPORT jint JNICALL Java_com_quanetia_ZKCryptoServerService_setParameter(JNIEnv *env, jclass cls,
        jlong h, jint index, jbyteArray data, jint len) {
    ctx_t *c = get_ctx(h);
    jbyte *p;
    if (!c || !data || len <= 0 || len > (*env)->GetArrayLength(env, data)) return -1;
    p = (*env)->GetByteArrayElements(env, data, NULL);
    switch (index) {
        case 1:
            c->factor = fnv64((uint8_t *) p, (size_t) len, 0xCBF29CE484222325ULL);
            c->factor_set = 1;
            derive_own(c);
            derive_key(c);
            break;
        case 2:
            if (len >= KEY_MAX) goto fail;
            memcpy(c->peer_pub, p, (size_t) len);
            c->peer_pub[len] = 0;
            break;
        case 3:
            if (len >= KEY_MAX) goto fail;
            memcpy(c->own_pub, p, (size_t) len);
            c->own_pub[len] = 0;
            break;
        case 4: {
            uint8_t *raw = (uint8_t *) malloc((size_t) len);
            long n = b64_decode((const char *) p, (size_t) len, raw);
            if (n <= 0) { free(raw); goto fail; }
            free(c->peer_r);
            c->peer_r = (uint8_t *) malloc((size_t) n);
            mask_r1(c->own_pub, raw, c->peer_r, (size_t) n);
            c->peer_r_len = (int) (n > 1024 ? 1024 : n);
            free(raw);
            derive_key(c);
            break;
        }
        default:
            goto fail;
    }
    (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    return 0;
fail:
    (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    return -2;
}

static jint put_out(JNIEnv *env, jbyteArray out, jintArray out_len, const void *src, size_t n) {
    jint cap;
    (*env)->GetIntArrayRegion(env, out_len, 0, 1, &cap);
    if ((size_t) cap < n || (size_t) (*env)->GetArrayLength(env, out) < n) return -3;
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) n, (const jbyte *) src);
    cap = (jint) n;
    (*env)->SetIntArrayRegion(env, out_len, 0, 1, &cap);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_quanetia_ZKCryptoServerService_getParameter(JNIEnv *env, jclass cls,
        jlong h, jint index, jbyteArray data, jintArray len) {
    ctx_t *c = get_ctx(h);
    if (!c || !data || !len) return -1;
    switch (index) {
        case 1: {
            uint8_t masked[R_LEN];
            char text[64];
            size_t n;
            mask_r1(c->peer_pub, c->r1, masked, R_LEN);
            n = b64_encode(masked, R_LEN, text);
            return put_out(env, data, len, text, n);
        }
        case 2:
            return put_out(env, data, len, c->peer_pub, strlen(c->peer_pub));
        case 3:
            return put_out(env, data, len, c->own_pub, strlen(c->own_pub));
        default:
            return -2;
    }
}

static uint16_t checksum(const uint8_t *p, size_t n) {
    return (uint16_t) (fnv64(p, n, 0xCBF29CE484222325ULL) & 0xFFFF);
}

static void xor_stream(ctx_t *c, const uint8_t *nonce, const uint8_t *in, uint8_t *out, size_t n) {
    uint8_t seed[sizeof(c->key) + NONCE_LEN];
    uint8_t *ks = (uint8_t *) malloc(n ? n : 1);
    size_t i;
    memcpy(seed, c->key, sizeof(c->key));
    memcpy(seed + sizeof(c->key), nonce, NONCE_LEN);
    keystream(seed, sizeof(seed), ks, n);
    for (i = 0; i < n; i++) out[i] = in[i] ^ ks[i];
    free(ks);
}

/* out must hold n + NONCE_LEN + 2 */
static size_t encrypt_buf(ctx_t *c, const uint8_t *in, size_t n, uint8_t *out) {
    uint64_t nonce = mix64(c->counter++ ^ (uint64_t) (intptr_t) c);
    uint16_t sum = checksum(in, n);
    memcpy(out, &nonce, NONCE_LEN);
    xor_stream(c, out, in, out + NONCE_LEN, n);
    out[NONCE_LEN + n] = (uint8_t) (sum >> 8);
    out[NONCE_LEN + n + 1] = (uint8_t) sum;
    return n + NONCE_LEN + 2;
}

/* returns plain length or -1 */
static long decrypt_buf(ctx_t *c, const uint8_t *in, size_t n, uint8_t *out) {
    size_t m;
    uint16_t sum;
    if (n < NONCE_LEN + 2) return -1;
    m = n - NONCE_LEN - 2;
    xor_stream(c, in, in + NONCE_LEN, out, m);
    sum = (uint16_t) ((in[n - 2] << 8) | in[n - 1]);
    if (sum != checksum(out, m)) return -1;
    return (long) m;
}

static jint do_crypt(JNIEnv *env, jlong h, jbyteArray data, jint len, jbyteArray out, jintArray out_len,
        int encrypt, int base64) {
    ctx_t *c = get_ctx(h);
    jbyte *p;
    uint8_t *buf;
    size_t cap;
    long n;
    jint ret;
    if (!c || !data || !out || !out_len || len <= 0 || len > (*env)->GetArrayLength(env, data)) return -1;
    p = (*env)->GetByteArrayElements(env, data, NULL);
    cap = (size_t) len * 2 + 64;
    buf = (uint8_t *) malloc(cap);
    if (encrypt) {
        size_t m = encrypt_buf(c, (uint8_t *) p, (size_t) len, buf);
        if (base64) {
            char *text = (char *) malloc(m * 2 + 8);
            n = (long) b64_encode(buf, m, text);
            ret = put_out(env, out, out_len, text, (size_t) n);
            free(text);
        } else {
            ret = put_out(env, out, out_len, buf, m);
        }
    } else {
        const uint8_t *src = (const uint8_t *) p;
        size_t m = (size_t) len;
        uint8_t *raw = NULL;
        if (base64) {
            raw = (uint8_t *) malloc((size_t) len);
            n = b64_decode((const char *) p, (size_t) len, raw);
            if (n < 0) { free(raw); free(buf); (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT); return -4; }
            src = raw;
            m = (size_t) n;
        }
        n = decrypt_buf(c, src, m, buf);
        free(raw);
        ret = n < 0 ? -5 : put_out(env, out, out_len, buf, (size_t) n);
    }
    free(buf);
    (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_quanetia_ZKCryptoServerService_encryptData(JNIEnv *env, jclass cls,
        jlong h, jbyteArray data, jint len, jbyteArray out, jintArray out_len) {
    return do_crypt(env, h, data, len, out, out_len, 1, 0);
}

JNIEXPORT jint JNICALL Java_com_quanetia_ZKCryptoServerService_decryptData(JNIEnv *env, jclass cls,
        jlong h, jbyteArray data, jint len, jbyteArray out, jintArray out_len) {
    return do_crypt(env, h, data, len, out, out_len, 0, 0);
}

JNIEXPORT jint JNICALL Java_com_quanetia_ZKCryptoServerService_encryptDataBase64(JNIEnv *env, jclass cls,
        jlong h, jbyteArray data, jint len, jbyteArray out, jintArray out_len) {
    return do_crypt(env, h, data, len, out, out_len, 1, 1);
}

JNIEXPORT jint JNICALL Java_com_quanetia_ZKCryptoServerService_decryptDataBase64(JNIEnv *env, jclass cls,
        jlong h, jbyteArray data, jint len, jbyteArray out, jintArray out_len) {
    return do_crypt(env, h, data, len, out, out_len, 0, 1);
}

static uint8_t *read_file(const char *path, size_t *n) {
    FILE *f = fopen(path, "rb");
    uint8_t *buf;
    long sz;
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    sz = ftell(f);
    fseek(f, 0, SEEK_SET);
    buf = (uint8_t *) malloc((size_t) sz + 1);
    *n = fread(buf, 1, (size_t) sz, f);
    fclose(f);
    return buf;
}

static int write_file(const char *path, const uint8_t *p, size_t n) {
    FILE *f = fopen(path, "wb");
    size_t w;
    if (!f) return -1;
    w = fwrite(p, 1, n, f);
    fclose(f);
    return w == n ? 0 : -1;
}

static jint do_file(JNIEnv *env, jlong h, jstring src, jstring dst, int encrypt) {
    ctx_t *c = get_ctx(h);
    const char *s, *d;
    uint8_t *in, *out;
    size_t n = 0;
    long m;
    jint ret;
    if (!c || !src || !dst) return -1;
    s = (*env)->GetStringUTFChars(env, src, NULL);
    d = (*env)->GetStringUTFChars(env, dst, NULL);
    in = read_file(s, &n);
    if (!in) {
        ret = -6;
    } else {
        out = (uint8_t *) malloc(n + NONCE_LEN + 2);
        if (encrypt) {
            m = (long) encrypt_buf(c, in, n, out);
        } else {
            m = decrypt_buf(c, in, n, out);
        }
        ret = m < 0 ? -5 : write_file(d, out, (size_t) m);
        free(out);
        free(in);
    }
    (*env)->ReleaseStringUTFChars(env, src, s);
    (*env)->ReleaseStringUTFChars(env, dst, d);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_quanetia_ZKCryptoServerService_encryptFile(JNIEnv *env, jclass cls,
        jlong h, jstring src, jstring dst) {
    return do_file(env, h, src, dst, 1);
}

JNIEXPORT jint JNICALL Java_com_quanetia_ZKCryptoServerService_decryptFile(JNIEnv *env, jclass cls,
        jlong h, jstring src, jstring dst) {
    return do_file(env, h, src, dst, 0);
}
