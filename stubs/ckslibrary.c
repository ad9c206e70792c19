/*
 * Stand-in for the native call engine (libckslibrary) that com.component.Ckslibrary loads; the
 * real library is not to be had. It has just the natives that the app calls. It talks to no
 * server and plays no call: every call is accepted and does nothing, and GetComponentVersion
 * gives this stand-in's own version number. The build also makes an empty libcryptoxx beside it.
 */
#include <jni.h>

#define STAND_IN_VERSION 1

JNIEXPORT void JNICALL Java_com_component_Ckslibrary_init(JNIEnv *env, jobject self) {}

JNIEXPORT jint JNICALL Java_com_component_Ckslibrary_GetComponentVersion(JNIEnv *env, jobject self)
{
    return STAND_IN_VERSION;
}

JNIEXPORT void JNICALL Java_com_component_Ckslibrary_CallToNumber(JNIEnv *env, jobject self, jstring number) {}

JNIEXPORT void JNICALL Java_com_component_Ckslibrary_CancelCall(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL Java_com_component_Ckslibrary_AcceptCall(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL Java_com_component_Ckslibrary_SetMute(JNIEnv *env, jobject self, jboolean enabled) {}

JNIEXPORT void JNICALL Java_com_component_Ckslibrary_SendDtmf(JNIEnv *env, jobject self, jint dtmf) {}

JNIEXPORT void JNICALL Java_com_component_Ckslibrary_ConnectionStablished(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL Java_com_component_Ckslibrary_ConnectionLost(JNIEnv *env, jobject self) {}
