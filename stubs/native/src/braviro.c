/*
 * Stand-in for the native face and beauty libraries of com.braviro (libBeauty.so, libIdPhoto.so and
 * libId_photo.so; vendor binaries that are not part of the project). It implements exactly the native methods that
 * com.braviro.Beauty, com.braviro.IdPhoto and com.braviro.FaceModule declare:
 *   - beauty smooths and brightens the face box of pointData (the whole picture without one) by the levels
 *     skinsoft and skinwhite (0..100), as the backend stand-in's beautify does;
 *   - face detection always finds one face (placed where a passport-style photo has it);
 *   - the environment check reports seven scores (lower is better, as the callers' thresholds read them): the
 *     face/pose/shoulder/extra-area/clothes scores are fixed low values, the face's distance from the centre is
 *     measured on the last picture checked (where the pixels unlike the top corners' light lie).
 * The same source is built into each of the three libraries (the build names them after System.loadLibrary).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define ENV_COUNT 7

typedef struct {
    int width, height;
    int faces;
    int face[4];          /* x, y, w, h of the face found */
    int env[ENV_COUNT];   /* facial, sight, eyes, shoulder, extra area, off centre, clothes (the callers' order) */
} detector;

static detector *new_detector(void) {
    detector *d = (detector *) calloc(1, sizeof(detector));
    if (d == NULL) return NULL;
    d->env[0] = 10; /* face share of the picture as wanted */
    d->env[1] = 10; /* looking at the camera */
    d->env[2] = 5;  /* eyes level */
    d->env[3] = 5;  /* shoulders level */
    d->env[4] = 0;  /* nothing extra at the face */
    d->env[5] = 0;
    d->env[6] = 30; /* clothes differ from the background */
    return d;
}

/* Measures how far the subject of a picture (one luminance per pixel) lies from its middle and records one face. */
static void analyse(detector *d, const unsigned char *luma, int width, int height) {
    long long sx = 0, n = 0;
    int x, y, wall = width > 0 && height > 0 ? (luma[0] + luma[width - 1]) / 2 : 0;
    for (y = 0; y < height; y++) {
        for (x = 0; x < width; x++) {
            if (abs(luma[(long long) y * width + x] - wall) > 24) { sx += x; n++; }
        }
    }
    d->width = width;
    d->height = height;
    /* off centre: 0 when the subject's middle is the picture's, 100 at an edge */
    d->env[5] = n == 0 ? 0 : (int) (llabs(sx * 2 / n - width) * 100 / width);
    d->faces = 1;
    d->face[0] = width * 3 / 10;
    d->face[1] = height / 5;
    d->face[2] = width * 2 / 5;
    d->face[3] = height * 9 / 20;
}

static jintArray env_array(JNIEnv *env, detector *d) {
    jint values[ENV_COUNT];
    int i;
    jintArray result = (*env)->NewIntArray(env, ENV_COUNT);
    if (result == NULL) return NULL;
    for (i = 0; i < ENV_COUNT; i++) values[i] = d ? d->env[i] : 0;
    (*env)->SetIntArrayRegion(env, result, 0, ENV_COUNT, values);
    return result;
}

/* ---------------- com.braviro.Beauty ---------------- */

/* A level of a com.braviro.FairLevel (0..100) as a share 0..1. */
static double level_share(JNIEnv *env, jobject level, const char *name) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, level), name, "D");
    double v = id == NULL ? 0 : (*env)->GetDoubleField(env, level, id) / 100;
    return v < 0 ? 0 : v > 1 ? 1 : v;
}

/* The number after "key": in the text, or fallback. */
static int number_after(const char *text, const char *key, int fallback) {
    const char *at = strstr(text, key);
    return at == NULL ? fallback : atoi(at + strlen(key));
}

/* Smooths (3x3 mean mixed in by soft) and brightens (up to a fifth, by white) the box x0..x1, y0..y1 of a BGR picture. */
static void beautify(unsigned char *bgr, const unsigned char *copy, int width, int height,
        int x0, int y0, int x1, int y1, double soft, double white) {
    int x, y, c, dx, dy;
    for (y = y0; y < y1; y++) {
        for (x = x0; x < x1; x++) {
            for (c = 0; c < 3; c++) {
                long long i = ((long long) y * width + x) * 3 + c;
                int sum = 0, n = 0;
                double v;
                for (dy = -1; dy <= 1; dy++) {
                    for (dx = -1; dx <= 1; dx++) {
                        if (y + dy < 0 || y + dy >= height || x + dx < 0 || x + dx >= width) continue;
                        sum += copy[((long long) (y + dy) * width + x + dx) * 3 + c];
                        n++;
                    }
                }
                v = (copy[i] + ((double) sum / n - copy[i]) * soft) * (1 + white / 5);
                bgr[i] = (unsigned char) (v >= 255 ? 255 : (int) (v + 0.5));
            }
        }
    }
}

/* Beauty on a BGR picture (written back into rgbBuff). 0 = success, -1 = buffers too small. */
JNIEXPORT jint JNICALL Java_com_braviro_Beauty_FaceBeauty(JNIEnv *env, jclass clazz, jint width, jint height,
        jobjectArray levels, jbyteArray pointData, jbyteArray alphaBuff, jbyteArray rgbBuff) {
    long long pixels = (long long) width * height;
    int x0 = 0, y0 = 0, x1 = width, y1 = height, i, count;
    unsigned char *bgr, *copy;
    if (width <= 0 || height <= 0 || rgbBuff == NULL || alphaBuff == NULL) return -1;
    if ((*env)->GetArrayLength(env, rgbBuff) < pixels * 3 || (*env)->GetArrayLength(env, alphaBuff) < pixels) return -1;
    if (pointData != NULL) {
        /* the face box the backend hands on: {"faces":[{"x":..,"y":..,"w":..,"h":..}]} */
        jsize length = (*env)->GetArrayLength(env, pointData);
        char *text = (char *) calloc((size_t) length + 1, 1);
        if (text == NULL) return -1;
        (*env)->GetByteArrayRegion(env, pointData, 0, length, (jbyte *) text);
        x0 = number_after(text, "\"x\":", 0);
        y0 = number_after(text, "\"y\":", 0);
        x1 = x0 + number_after(text, "\"w\":", width);
        y1 = y0 + number_after(text, "\"h\":", height);
        free(text);
        x0 = x0 < 0 ? 0 : x0;
        y0 = y0 < 0 ? 0 : y0;
        x1 = x1 > width ? width : x1;
        y1 = y1 > height ? height : y1;
    }
    count = levels == NULL ? 0 : (*env)->GetArrayLength(env, levels);
    bgr = (unsigned char *) (*env)->GetByteArrayElements(env, rgbBuff, NULL);
    copy = (unsigned char *) malloc((size_t) pixels * 3);
    for (i = 0; i < count && copy != NULL; i++) {
        jobject level = (*env)->GetObjectArrayElement(env, levels, i);
        if (level == NULL) continue;
        memcpy(copy, bgr, (size_t) pixels * 3);
        beautify(bgr, copy, width, height, x0, y0, x1, y1,
                level_share(env, level, "skinsoft"), level_share(env, level, "skinwhite"));
    }
    free(copy);
    (*env)->ReleaseByteArrayElements(env, rgbBuff, (jbyte *) bgr, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_braviro_Beauty_BeautyVersion(JNIEnv *env, jclass clazz) {
    return 1;
}

/* ---------------- com.braviro.IdPhoto ---------------- */

JNIEXPORT jlong JNICALL Java_com_braviro_IdPhoto_initHandleIdp(JNIEnv *env, jobject thiz, jobject context) {
    return (jlong) (intptr_t) new_detector();
}

JNIEXPORT jlong JNICALL Java_com_braviro_IdPhoto_initHidpResult(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) new_detector();
}

JNIEXPORT jint JNICALL Java_com_braviro_IdPhoto_unInitHandleIdp(JNIEnv *env, jobject thiz, jlong ptr) {
    free((void *) (intptr_t) ptr);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_braviro_IdPhoto_unInitHidpResult(JNIEnv *env, jobject thiz, jlong ptr) {
    free((void *) (intptr_t) ptr);
    return 0;
}

/* One face in a BGR picture: 0 = exactly one face; -1 = no handle or a too small buffer. */
JNIEXPORT jint JNICALL Java_com_braviro_IdPhoto_NativeCheckSingleFace(JNIEnv *env, jobject thiz, jbyteArray data,
        jint width, jint height, jlong ptrHandle, jlong ptrRes) {
    detector *result = (detector *) (intptr_t) ptrRes;
    detector *handle = (detector *) (intptr_t) ptrHandle;
    long long pixels = (long long) width * height, i;
    unsigned char *luma;
    jbyte *bgr;
    if (handle == NULL || result == NULL || data == NULL || width <= 0 || height <= 0) return -1;
    if ((*env)->GetArrayLength(env, data) < pixels * 3) return -1;
    luma = (unsigned char *) malloc((size_t) pixels);
    if (luma == NULL) return -1;
    bgr = (*env)->GetByteArrayElements(env, data, NULL);
    for (i = 0; i < pixels; i++) {
        int b = (unsigned char) bgr[i * 3], g = (unsigned char) bgr[i * 3 + 1], r = (unsigned char) bgr[i * 3 + 2];
        luma[i] = (unsigned char) ((299 * r + 587 * g + 114 * b) / 1000);
    }
    (*env)->ReleaseByteArrayElements(env, data, bgr, JNI_ABORT);
    analyse(result, luma, width, height);
    free(luma);
    return result->faces == 1 ? 0 : 1;
}

JNIEXPORT jintArray JNICALL Java_com_braviro_IdPhoto_NativeGetEnvironment(JNIEnv *env, jobject thiz,
        jlong ptrHandle, jlong ptrRes) {
    return env_array(env, (detector *) (intptr_t) ptrRes);
}

/* ---------------- com.braviro.FaceModule ---------------- */

JNIEXPORT jlong JNICALL Java_com_braviro_FaceModule_LQ_1Init(JNIEnv *env, jobject thiz, jobject context) {
    return (jlong) (intptr_t) new_detector();
}

JNIEXPORT jintArray JNICALL Java_com_braviro_FaceModule_LQ_1GetEnvironment(JNIEnv *env, jobject thiz, jlong hd) {
    return env_array(env, (detector *) (intptr_t) hd);
}

/* Number of faces in an android.graphics.Bitmap (its pixels are read through Bitmap.getPixels, row by row). */
JNIEXPORT jint JNICALL Java_com_braviro_FaceModule_LQ_1GetFaceNumber(JNIEnv *env, jobject thiz, jlong hd,
        jobject bitmap) {
    detector *d = (detector *) (intptr_t) hd;
    jclass cls;
    jmethodID getWidth, getHeight, getPixels;
    jint width, height, y, x;
    jintArray row;
    unsigned char *luma;
    if (d == NULL || bitmap == NULL) return 0;
    cls = (*env)->GetObjectClass(env, bitmap);
    getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    if (getWidth == NULL || getHeight == NULL || getPixels == NULL) return 0;
    width = (*env)->CallIntMethod(env, bitmap, getWidth);
    height = (*env)->CallIntMethod(env, bitmap, getHeight);
    if (width <= 0 || height <= 0) return 0;
    row = (*env)->NewIntArray(env, width);
    luma = (unsigned char *) malloc((size_t) width * height);
    if (row == NULL || luma == NULL) { free(luma); return 0; }
    for (y = 0; y < height; y++) {
        jint *px;
        (*env)->CallVoidMethod(env, bitmap, getPixels, row, 0, width, 0, y, width, 1);
        if ((*env)->ExceptionCheck(env)) { free(luma); return 0; }
        px = (*env)->GetIntArrayElements(env, row, NULL);
        for (x = 0; x < width; x++) {
            int c = px[x];
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            luma[(long long) y * width + x] = (unsigned char) ((299 * r + 587 * g + 114 * b) / 1000);
        }
        (*env)->ReleaseIntArrayElements(env, row, px, JNI_ABORT);
    }
    (*env)->DeleteLocalRef(env, row);
    analyse(d, luma, width, height);
    free(luma);
    return d->faces;
}

JNIEXPORT void JNICALL Java_com_braviro_FaceModule_LQ_1Uninit(JNIEnv *env, jobject thiz, jlong hd) {
    free((void *) (intptr_t) hd);
}
