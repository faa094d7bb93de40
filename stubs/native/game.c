/*
 * Stand-in for the Cocos2d-x C++ game's native library (libgame.so): the natives of
 * com.pelrotia.game.mmzb2.dpsg4android that its Java code calls. The game itself is not rebuilt:
 * each native logs its name and arguments through android.util.Log under the tag "game", as
 * name(arg, arg, [element, element], ...), which is what the C++ game would receive.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

typedef struct {
    char *text;
    size_t len;
    size_t cap;
    int fresh; /* nothing yet in the list just opened */
} Buf;

static void buf_add(Buf *b, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->text = realloc(b->text, b->cap);
    }
    va_start(ap, fmt);
    vsnprintf(b->text + b->len, n + 1, fmt, ap);
    va_end(ap);
    b->len += n;
}

/* ", " before every argument or element but the first of its list */
static void buf_sep(Buf *b) {
    if (!b->fresh) {
        buf_add(b, ", ");
    }
    b->fresh = 0;
}

/* starts the text with the native's name and opens its argument list */
static void buf_open(Buf *b, const char *name) {
    buf_add(b, "%s(", name);
    b->fresh = 1;
}

static void buf_add_string(JNIEnv *env, Buf *b, jstring s) {
    buf_sep(b);
    if (s == NULL) {
        buf_add(b, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    buf_add(b, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void buf_add_int(Buf *b, jint value) {
    buf_sep(b);
    buf_add(b, "%d", (int) value);
}

static void buf_add_strings(JNIEnv *env, Buf *b, jobjectArray a) {
    jsize n = (*env)->GetArrayLength(env, a);
    buf_sep(b);
    buf_add(b, "[");
    b->fresh = 1;
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, a, i);
        buf_add_string(env, b, s);
        if (s != NULL) {
            (*env)->DeleteLocalRef(env, s);
        }
    }
    buf_add(b, "]");
    b->fresh = 0;
}

static void buf_add_ints(JNIEnv *env, Buf *b, jintArray a) {
    jsize n = (*env)->GetArrayLength(env, a);
    jint *values = (*env)->GetIntArrayElements(env, a, NULL);
    buf_sep(b);
    buf_add(b, "[");
    b->fresh = 1;
    for (jsize i = 0; i < n; i++) {
        buf_add_int(b, values[i]);
    }
    buf_add(b, "]");
    b->fresh = 0;
    (*env)->ReleaseIntArrayElements(env, a, values, JNI_ABORT);
}

/* closes the argument list, logs Log.i("game", text) and frees the text */
static void log_buf(JNIEnv *env, Buf *b) {
    buf_add(b, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "game");
    jstring msg = (*env)->NewStringUTF(env, b->text);
    (*env)->CallStaticIntMethod(env, log, info, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
    free(b->text);
}

static void log_name(JNIEnv *env, const char *name) {
    Buf b = {0};
    buf_open(&b, name);
    log_buf(env, &b);
}

#define NO_ARGS(name) \
    JNIEXPORT void JNICALL Java_com_pelrotia_game_mmzb2_dpsg4android_##name(JNIEnv *env, jclass cls) { \
        log_name(env, #name); \
    }

NO_ARGS(SDKLoginOut)
NO_ARGS(ShowLoginButton)
NO_ARGS(PlayLoginAnim)
NO_ARGS(StartGuide)
NO_ARGS(Destorynotification)

JNIEXPORT void JNICALL Java_com_pelrotia_game_mmzb2_dpsg4android_SetAccountInfo(JNIEnv *env, jclass cls,
        jstring token, jstring userId, jint userType, jint loginType, jstring headUrl) {
    Buf b = {0};
    buf_open(&b, "SetAccountInfo");
    buf_add_string(env, &b, token);
    buf_add_string(env, &b, userId);
    buf_add_int(&b, userType);
    buf_add_int(&b, loginType);
    buf_add_string(env, &b, headUrl);
    log_buf(env, &b);
}

JNIEXPORT void JNICALL Java_com_pelrotia_game_mmzb2_dpsg4android_GetThirdFriendListRst(JNIEnv *env, jclass cls,
        jobjectArray uids) {
    Buf b = {0};
    buf_open(&b, "GetThirdFriendListRst");
    buf_add_strings(env, &b, uids);
    log_buf(env, &b);
}

JNIEXPORT void JNICALL Java_com_pelrotia_game_mmzb2_dpsg4android_GetNearByPlayerListRst(JNIEnv *env, jclass cls,
        jobjectArray uids, jobjectArray names, jobjectArray signs, jobjectArray cities, jobjectArray distances,
        jintArray ages, jintArray sexes, jintArray constels, jobjectArray headUrls) {
    Buf b = {0};
    buf_open(&b, "GetNearByPlayerListRst");
    buf_add_strings(env, &b, uids);
    buf_add_strings(env, &b, names);
    buf_add_strings(env, &b, signs);
    buf_add_strings(env, &b, cities);
    buf_add_strings(env, &b, distances);
    buf_add_ints(env, &b, ages);
    buf_add_ints(env, &b, sexes);
    buf_add_ints(env, &b, constels);
    buf_add_strings(env, &b, headUrls);
    log_buf(env, &b);
}

JNIEXPORT void JNICALL Java_com_pelrotia_game_mmzb2_dpsg4android_GetUserInfoRst(JNIEnv *env, jclass cls,
        jstring uid, jstring name, jstring sign, jstring city, jstring distance,
        jint age, jint sex, jint constel, jstring headUrl) {
    Buf b = {0};
    buf_open(&b, "GetUserInfoRst");
    buf_add_string(env, &b, uid);
    buf_add_string(env, &b, name);
    buf_add_string(env, &b, sign);
    buf_add_string(env, &b, city);
    buf_add_string(env, &b, distance);
    buf_add_int(&b, age);
    buf_add_int(&b, sex);
    buf_add_int(&b, constel);
    buf_add_string(env, &b, headUrl);
    log_buf(env, &b);
}
