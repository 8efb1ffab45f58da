/*
 * Stand-in for the native JNI library of com.telbevo.ems.util.PatchRus; not the vendor's code.
 * Built twice, as libsfnt_jni_rus.so and libsfnt_jni_rus_x86_64.so, the names PatchRus loads.
 *
 * patchCustomFromBuffer writes "server\0port\0code\0licenseNo\0" at the start of the buffer,
 * in place, and sets the disableByteCount bytes after it to 0. Status: 0 done, -1 null buffer,
 * -2 buffer too short for the record and the disabled bytes, -3 a null text or a negative count.
 * convertV2CToExe returns the template followed by the V2C and the product string, or null when
 * any of them is null.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

JNIEXPORT jint JNICALL Java_com_telbevo_ems_util_PatchRus_patchCustomFromBuffer(JNIEnv *env, jclass cls,
        jstring server, jint port, jstring code, jstring licenseNo, jint disableByteCount, jbyteArray fontData)
{
    if (fontData == NULL)
        return -1;
    if (server == NULL || code == NULL || licenseNo == NULL || disableByteCount < 0)
        return -3;
    const char *s = (*env)->GetStringUTFChars(env, server, NULL);
    const char *c = (*env)->GetStringUTFChars(env, code, NULL);
    const char *l = (*env)->GetStringUTFChars(env, licenseNo, NULL);
    char portText[16];
    snprintf(portText, sizeof portText, "%d", (int) port);
    const char *parts[] = { s, portText, c, l };
    jsize size = (*env)->GetArrayLength(env, fontData);
    jsize needed = disableByteCount;
    for (int i = 0; i < 4; i++)
        needed += (jsize) strlen(parts[i]) + 1;
    jint status = -2;
    if (needed <= size) {
        jbyte *buffer = (*env)->GetByteArrayElements(env, fontData, NULL);
        jsize at = 0;
        for (int i = 0; i < 4; i++) {
            memcpy(buffer + at, parts[i], strlen(parts[i]) + 1);
            at += (jsize) strlen(parts[i]) + 1;
        }
        memset(buffer + at, 0, (size_t) disableByteCount);
        (*env)->ReleaseByteArrayElements(env, fontData, buffer, 0);
        status = 0;
    }
    (*env)->ReleaseStringUTFChars(env, server, s);
    (*env)->ReleaseStringUTFChars(env, code, c);
    (*env)->ReleaseStringUTFChars(env, licenseNo, l);
    return status;
}

JNIEXPORT jbyteArray JNICALL Java_com_telbevo_ems_util_PatchRus_convertV2CToExe(JNIEnv *env, jclass cls,
        jbyteArray v2cData, jstring productGeneratedString, jbyteArray contentExeTemplate)
{
    if (v2cData == NULL || productGeneratedString == NULL || contentExeTemplate == NULL)
        return NULL;
    jsize templateSize = (*env)->GetArrayLength(env, contentExeTemplate);
    jsize v2cSize = (*env)->GetArrayLength(env, v2cData);
    const char *product = (*env)->GetStringUTFChars(env, productGeneratedString, NULL);
    jsize productSize = (jsize) strlen(product);
    jbyteArray exe = (*env)->NewByteArray(env, templateSize + v2cSize + productSize);
    if (exe != NULL) {
        jbyte *t = (*env)->GetByteArrayElements(env, contentExeTemplate, NULL);
        jbyte *v = (*env)->GetByteArrayElements(env, v2cData, NULL);
        (*env)->SetByteArrayRegion(env, exe, 0, templateSize, t);
        (*env)->SetByteArrayRegion(env, exe, templateSize, v2cSize, v);
        (*env)->SetByteArrayRegion(env, exe, templateSize + v2cSize, productSize, (const jbyte *) product);
        (*env)->ReleaseByteArrayElements(env, contentExeTemplate, t, JNI_ABORT);
        (*env)->ReleaseByteArrayElements(env, v2cData, v, JNI_ABORT);
    }
    (*env)->ReleaseStringUTFChars(env, productGeneratedString, product);
    return exe;
}
