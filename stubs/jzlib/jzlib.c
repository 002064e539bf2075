/* Stand-in for the vendor's native library jzlib: the JNI natives of decorder.scapDec.unlzo, doing LZO1X with Debian's liblzo2. */
#include <jni.h>
#include <stdlib.h>
#include <lzo/lzo1x.h>

JNIEXPORT jint JNICALL Java_decorder_scapDec_unlzo_lzo1xDecompress(JNIEnv *env, jclass cls, jbyteArray in, jbyteArray out, jint num)
{
    jsize inLen = (*env)->GetArrayLength(env, in);
    jsize outCap = (*env)->GetArrayLength(env, out);
    if (num < 0) return -1;
    if (num > outCap) num = outCap;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    if (!src) return -1;
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    if (!dst) { (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT); return -1; }
    lzo_uint dstLen = (lzo_uint)num;
    int r = lzo1x_decompress_safe((const lzo_bytep)src, (lzo_uint)inLen, (lzo_bytep)dst, &dstLen, NULL);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    return r == LZO_E_OK ? (jint)dstLen : -1;
}

JNIEXPORT jint JNICALL Java_decorder_scapDec_unlzo_lzo1xCompress(JNIEnv *env, jclass cls, jbyteArray in, jbyteArray out, jint size)
{
    static int ready = 0;
    if (!ready) {
        if (lzo_init() != LZO_E_OK) return -1;
        ready = 1;
    }
    if (size < 0 || size > (*env)->GetArrayLength(env, in)) return -1;
    void *wrk = malloc(LZO1X_1_MEM_COMPRESS);
    if (!wrk) return -1;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    jbyte *dst = src ? (*env)->GetByteArrayElements(env, out, NULL) : NULL;
    int r = LZO_E_ERROR;
    lzo_uint dstLen = 0;
    if (dst) {
        r = lzo1x_1_compress((const lzo_bytep)src, (lzo_uint)size, (lzo_bytep)dst, &dstLen, wrk);
        (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    }
    if (src) (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    free(wrk);
    return r == LZO_E_OK ? (jint)dstLen : -1;
}
