/*
 * Stand-in for the card reader and the vendor's native card library (mbscsp20.dll), written from
 * this project's callers. Each native method of ReaderFactory, Reader and SCard that the project
 * calls is handed on to the static method of the same name in at.bdc.mbsV6.pki.card.SoftCard,
 * a software card; an exception it throws reaches the caller unchanged.
 */
#include <jni.h>

#define SOFTCARD "at/bdc/mbsV6/pki/card/SoftCard"
#define READER "Lat/bdc/mbsV6/pki/card/Reader;"
#define SCARD "Lat/bdc/mbsV6/pki/card/SCard;"

static jmethodID method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, SOFTCARD);
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

#define CALL(type, name, sig, ...) \
    jclass cls; \
    jmethodID m = method(env, &cls, name, sig); \
    return m == NULL ? 0 : (*env)->CallStatic##type##Method(env, cls, m, __VA_ARGS__)

JNIEXPORT jobject JNICALL Java_at_bdc_mbsV6_pki_card_ReaderFactory_getReader(JNIEnv *env, jclass self)
{
    jclass cls;
    jmethodID m = method(env, &cls, "getReader", "()" READER);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m);
}

JNIEXPORT jint JNICALL Java_at_bdc_mbsV6_pki_card_ReaderFactory_releaseInstance(JNIEnv *env, jclass self, jobject reader)
{
    CALL(Int, "releaseInstance", "(" READER ")I", reader);
}

JNIEXPORT void JNICALL Java_at_bdc_mbsV6_pki_card_ReaderFactory_changePIN(JNIEnv *env, jclass self)
{
    jclass cls;
    jmethodID m = method(env, &cls, "changePIN", "()V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, cls, m);
}

JNIEXPORT void JNICALL Java_at_bdc_mbsV6_pki_card_ReaderFactory_readerScan(JNIEnv *env, jclass self)
{
    jclass cls;
    jmethodID m = method(env, &cls, "readerScan", "()V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, cls, m);
}

JNIEXPORT jobject JNICALL Java_at_bdc_mbsV6_pki_card_Reader_connect(JNIEnv *env, jobject self)
{
    CALL(Object, "connect", "(" READER ")" SCARD, self);
}

JNIEXPORT jint JNICALL Java_at_bdc_mbsV6_pki_card_Reader_disconnect(JNIEnv *env, jobject self)
{
    CALL(Int, "disconnect", "(" READER ")I", self);
}

JNIEXPORT jboolean JNICALL Java_at_bdc_mbsV6_pki_card_Reader_isSecure(JNIEnv *env, jobject self)
{
    CALL(Boolean, "isSecure", "(" READER ")Z", self);
}

JNIEXPORT jint JNICALL Java_at_bdc_mbsV6_pki_card_Reader_getStatus(JNIEnv *env, jobject self)
{
    CALL(Int, "getStatus", "(" READER ")I", self);
}

JNIEXPORT jint JNICALL Java_at_bdc_mbsV6_pki_card_SCard_getHashAlg(JNIEnv *env, jobject self)
{
    CALL(Int, "getHashAlg", "(" SCARD ")I", self);
}

JNIEXPORT jint JNICALL Java_at_bdc_mbsV6_pki_card_SCard_changeToSignature(JNIEnv *env, jobject self)
{
    CALL(Int, "changeToSignature", "(" SCARD ")I", self);
}

JNIEXPORT jbyteArray JNICALL Java_at_bdc_mbsV6_pki_card_SCard_readSignatureCertificate(JNIEnv *env, jobject self)
{
    CALL(Object, "readSignatureCertificate", "(" SCARD ")[B", self);
}

JNIEXPORT jint JNICALL Java_at_bdc_mbsV6_pki_card_SCard_signInit(JNIEnv *env, jobject self, jint hashAlg)
{
    CALL(Int, "signInit", "(" SCARD "I)I", self, hashAlg);
}

JNIEXPORT jint JNICALL Java_at_bdc_mbsV6_pki_card_SCard_signUpdate(JNIEnv *env, jobject self, jbyteArray data)
{
    CALL(Int, "signUpdate", "(" SCARD "[B)I", self, data);
}

JNIEXPORT jbyteArray JNICALL Java_at_bdc_mbsV6_pki_card_SCard_signFinal(JNIEnv *env, jobject self)
{
    CALL(Object, "signFinal", "(" SCARD ")[B", self);
}

JNIEXPORT jbyteArray JNICALL Java_at_bdc_mbsV6_pki_card_SCard_signFinalPIN(JNIEnv *env, jobject self, jbyteArray pin)
{
    CALL(Object, "signFinalPIN", "(" SCARD "[B)[B", self, pin);
}
