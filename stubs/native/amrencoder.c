/*
 * Native side of the stand-in for the AMR-NB encoder io.kvh.media.amr.AmrEncoder: hands each
 * 160-sample frame on to Debian's libopencore-amrnb (package libopencore-amrnb-dev).
 */
#include <jni.h>
#include <opencore-amrnb/interf_enc.h>

static void *state = NULL;

JNIEXPORT void JNICALL Java_io_kvh_media_amr_AmrEncoder_nativeInit(JNIEnv *env, jclass clazz, jint dtx)
{
    if (state != NULL) {
        Encoder_Interface_exit(state);
    }
    state = Encoder_Interface_init(dtx);
}

JNIEXPORT jint JNICALL Java_io_kvh_media_amr_AmrEncoder_nativeEncode(JNIEnv *env, jclass clazz, jint mode,
        jshortArray in, jbyteArray out)
{
    /* one frame of AMR-NB is at most 32 bytes (12.2 kbit/s with its table-of-contents byte) */
    unsigned char frame[64];
    jshort speech[160];
    int len;
    if (state == NULL || (*env)->GetArrayLength(env, in) < 160) {
        return -1;
    }
    (*env)->GetShortArrayRegion(env, in, 0, 160, speech);
    len = Encoder_Interface_Encode(state, (enum Mode) mode, speech, frame, 0);
    if (len > (*env)->GetArrayLength(env, out)) {
        return -1;
    }
    if (len > 0) {
        (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) frame);
    }
    return len;
}

JNIEXPORT void JNICALL Java_io_kvh_media_amr_AmrEncoder_nativeExit(JNIEnv *env, jclass clazz)
{
    if (state != NULL) {
        Encoder_Interface_exit(state);
        state = NULL;
    }
}
