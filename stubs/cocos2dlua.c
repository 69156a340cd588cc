/*
 * Stand-in for the game's native side (libcocos2dlua.so of the cocos2d-x Lua game).
 * It binds GameAPI's three natives so that Tank's System.loadLibrary("cocos2dlua") loads and
 * the bridge can run: each call prints what the game received and the string answers are "".
 */
#include <jni.h>
#include <stdio.h>

static void print_call(JNIEnv *env, const char *name, jint type, jstring first, jstring second)
{
    const char *a = first ? (*env)->GetStringUTFChars(env, first, NULL) : "";
    const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : NULL;
    if (b) {
        printf("[game] %s %d %s %s\n", name, (int) type, a, b);
        (*env)->ReleaseStringUTFChars(env, second, b);
    } else {
        printf("[game] %s %d %s\n", name, (int) type, a);
    }
    if (first) {
        (*env)->ReleaseStringUTFChars(env, first, a);
    }
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_cyverex_gameapi_GameAPI_apiResponseToGame(
        JNIEnv *env, jclass cls, jint actionType, jstring data)
{
    print_call(env, "apiResponseToGame", actionType, data, NULL);
}

JNIEXPORT jstring JNICALL Java_com_cyverex_gameapi_GameAPI_callApiWithRetToGame(
        JNIEnv *env, jclass cls, jint actionType, jstring data)
{
    print_call(env, "callApiWithRetToGame", actionType, data, NULL);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_cyverex_gameapi_GameAPI_apiSendRequestToGame(
        JNIEnv *env, jclass cls, jint requestType, jstring url, jstring data)
{
    print_call(env, "apiSendRequestToGame", requestType, url, data);
    return (*env)->NewStringUTF(env, "");
}
