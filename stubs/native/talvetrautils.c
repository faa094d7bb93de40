/*
 * Stand-in for the Momo game SDK's native library behind com.talvetra.gamesdk.utils.Utils
 * (isEmulator, encrypt, decrypt); built as libtalvetrautils.so and loaded by GameSdkApplication.
 * encrypt adds a key-seeded byte stream to the data and decrypt takes it off again, so the two are
 * inverse under the same key. isEmulator reads android.os.Build. Each call is logged through
 * android.util.Log under "Utils".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void log_i(JNIEnv *env, const char *msg)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "Utils");
    jstring text = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticIntMethod(env, log, i, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

static jbyteArray transform(JNIEnv *env, jbyteArray in, jint len, jint key, int sign)
{
    jsize size = (*env)->GetArrayLength(env, in);
    if (len < 0 || len > size)
        len = size;
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    unsigned int x = (unsigned int) key;
    for (jint n = 0; n < len; n++) {
        x = x * 1103515245u + 12345u;
        dst[n] = (jbyte) (src[n] + sign * (int) ((x >> 16) & 0xff));
    }
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_talvetra_gamesdk_utils_Utils_encrypt(JNIEnv *env, jclass cls,
        jbyteArray in, jint len, jint key)
{
    char msg[64];
    snprintf(msg, sizeof msg, "encrypt %d bytes", (int) len);
    log_i(env, msg);
    return transform(env, in, len, key, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_talvetra_gamesdk_utils_Utils_decrypt(JNIEnv *env, jclass cls,
        jbyteArray in, jint len, jint key)
{
    char msg[64];
    snprintf(msg, sizeof msg, "decrypt %d bytes", (int) len);
    log_i(env, msg);
    return transform(env, in, len, key, -1);
}

/* Copies the static String field android.os.Build.<name> into buf ("" when null). */
static void build_field(JNIEnv *env, const char *name, char *buf, size_t size)
{
    jclass build = (*env)->FindClass(env, "android/os/Build");
    jfieldID id = (*env)->GetStaticFieldID(env, build, name, "Ljava/lang/String;");
    jstring value = (jstring) (*env)->GetStaticObjectField(env, build, id);
    buf[0] = 0;
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(buf, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    (*env)->DeleteLocalRef(env, build);
}

JNIEXPORT jboolean JNICALL Java_com_talvetra_gamesdk_utils_Utils_isEmulator(JNIEnv *env, jclass cls)
{
    char fingerprint[256], model[128], hardware[128], product[128], msg[700];
    build_field(env, "FINGERPRINT", fingerprint, sizeof fingerprint);
    build_field(env, "MODEL", model, sizeof model);
    build_field(env, "HARDWARE", hardware, sizeof hardware);
    build_field(env, "PRODUCT", product, sizeof product);
    jboolean emulator = strncmp(fingerprint, "generic", 7) == 0 || strncmp(fingerprint, "unknown", 7) == 0
            || strstr(model, "google_sdk") || strstr(model, "Emulator") || strstr(model, "Android SDK built for")
            || strcmp(hardware, "goldfish") == 0 || strcmp(hardware, "ranchu") == 0
            || strcmp(product, "sdk") == 0 || strcmp(product, "google_sdk") == 0 || strncmp(product, "sdk_", 4) == 0;
    snprintf(msg, sizeof msg, "isEmulator %s %s %s %s -> %d", fingerprint, model, hardware, product, emulator);
    log_i(env, msg);
    return emulator;
}
