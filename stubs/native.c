/* Stand-in for the vendor's native libraries (ZCJB_JNI / XSVerifySignature_JNI_x64, pdftooljni_x64):
   each JNI function hands its arguments to the static method of the same name in stub.SigningDevice. */
#include <jni.h>

#define STR "Ljava/lang/String;"
#define CALL(type, name, sig, ...) { \
	jclass device = (*env)->FindClass(env, "stub/SigningDevice"); \
	return (*env)->CallStatic##type##Method(env, device, (*env)->GetStaticMethodID(env, device, name, sig), ##__VA_ARGS__); }
#define ZCJB(name) JNIEXPORT JNICALL Java_com_beltatro_jni_ZCJBUtil_##name

jboolean ZCJB(initPasswordNative)(JNIEnv *env, jobject self, jstring pwd)
CALL(Boolean, "initPassword", "(" STR ")Z", pwd)

jboolean ZCJB(clearPasswordNative)(JNIEnv *env, jobject self)
CALL(Boolean, "clearPassword", "()Z")

jstring ZCJB(getCertificateNative)(JNIEnv *env, jobject self, jstring pwd)
CALL(Object, "getCertificate", "(" STR ")" STR, pwd)

jstring ZCJB(getCertDetailNative)(JNIEnv *env, jobject self, jstring cert, jint itemNo)
CALL(Object, "getCertDetail", "(" STR "I)" STR, cert, itemNo)

jstring ZCJB(genRandomKeyNative)(JNIEnv *env, jobject self)
CALL(Object, "genRandomKey", "()" STR)

jstring ZCJB(signDataNative)(JNIEnv *env, jobject self, jint alg, jstring text, jint contain)
CALL(Object, "signData", "(I" STR "I)" STR, alg, text, contain)

jboolean ZCJB(verifySignDataNative)(JNIEnv *env, jobject self, jint alg, jstring text, jstring sign, jstring cert)
CALL(Boolean, "verifySignData", "(I" STR STR STR ")Z", alg, text, sign, cert)

jstring ZCJB(encryptPubKeyNative)(JNIEnv *env, jobject self, jint alg, jstring text, jstring cert)
CALL(Object, "encryptPubKey", "(I" STR STR ")" STR, alg, text, cert)

jstring ZCJB(decryptPriKeyNative)(JNIEnv *env, jobject self, jint alg, jstring data)
CALL(Object, "decryptPriKey", "(I" STR ")" STR, alg, data)

jboolean ZCJB(encryptFileNative)(JNIEnv *env, jobject self, jint alg, jstring src, jstring dst, jstring key)
CALL(Boolean, "encryptFile", "(I" STR STR STR ")Z", alg, src, dst, key)

jboolean ZCJB(decryptFileNative)(JNIEnv *env, jobject self, jint alg, jstring src, jstring dst, jstring key)
CALL(Boolean, "decryptFile", "(I" STR STR STR ")Z", alg, src, dst, key)

jstring JNIEXPORT JNICALL Java_com_beltatro_jni_GuoBanUtil_generateSealData(JNIEnv *env, jobject self, jstring seal)
CALL(Object, "generateSealData", "(" STR ")" STR, seal)

jboolean ZCJB(sealPdfNative)(JNIEnv *env, jobject self, jstring pwd, jstring path, jstring keyword, jintArray pageNums,
		jint pageNumSize, jfloat dx, jfloat dy, jint sealMode)
CALL(Boolean, "sealPdf", "(" STR STR STR "[IIFFI)Z", pwd, path, keyword, pageNums, pageNumSize, dx, dy, sealMode)

jstring JNIEXPORT JNICALL Java_com_beltatro_jni_JniUtil_GetSignInfos(JNIEnv *env, jobject self, jstring path)
CALL(Object, "getSignInfos", "(" STR ")" STR, path)
