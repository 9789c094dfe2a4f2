/*
 * Stand-in for the native game engine (libZ2AndroidGame.so), which can't be had here.
 * It implements every native method that the Java side declares and calls; each one logs its
 * name and arguments through android.util.Log under the tag "Z2EngineStandIn", so a run's logcat
 * shows what the engine received. It draws nothing and runs no game.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define TAG "Z2EngineStandIn"

static void engine_log(JNIEnv *env, const char *fmt, ...)
{
    char buf[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, TAG);
    jstring msg = (*env)->NewStringUTF(env, buf);
    (*env)->CallStaticIntMethod(env, log, i, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Logs a call that takes one or two strings (null shown as "null"). */
static void log_strings(JNIEnv *env, const char *name, jstring a, jstring b)
{
    const char *ca = a ? (*env)->GetStringUTFChars(env, a, NULL) : "null";
    const char *cb = b ? (*env)->GetStringUTFChars(env, b, NULL) : "null";
    if (b)
        engine_log(env, "%s(%s, %s)", name, ca, cb);
    else
        engine_log(env, "%s(%s)", name, ca);
    if (a) (*env)->ReleaseStringUTFChars(env, a, ca);
    if (b) (*env)->ReleaseStringUTFChars(env, b, cb);
}

#define NO_ARGS(cls, name) \
    JNIEXPORT void JNICALL Java_com_peltania_z2common_##cls##_##name(JNIEnv *env, jclass c) \
    { engine_log(env, #name "()"); }

#define ONE_STRING(cls, name) \
    JNIEXPORT void JNICALL Java_com_peltania_z2common_##cls##_##name(JNIEnv *env, jclass c, jstring s) \
    { log_strings(env, #name, s, NULL); }

#define TWO_STRINGS(cls, name) \
    JNIEXPORT void JNICALL Java_com_peltania_z2common_##cls##_##name(JNIEnv *env, jclass c, jstring a, jstring b) \
    { log_strings(env, #name, a, b); }

/* Z2AndroidGameLib */
NO_ARGS(Z2AndroidGameLib, initGNUStep)
NO_ARGS(Z2AndroidGameLib, init)
NO_ARGS(Z2AndroidGameLib, step)
NO_ARGS(Z2AndroidGameLib, applicationWillTerminate)
NO_ARGS(Z2AndroidGameLib, applicationWillResignActive)
NO_ARGS(Z2AndroidGameLib, applicationDidBecomeActive)
NO_ARGS(Z2AndroidGameLib, applicationDidEnterBackground)
NO_ARGS(Z2AndroidGameLib, applicationWillEnterForeground)
NO_ARGS(Z2AndroidGameLib, didReceiveMemoryWarning)
TWO_STRINGS(Z2AndroidGameLib, setStartupOption)

JNIEXPORT void JNICALL Java_com_peltania_z2common_Z2AndroidGameLib_initZIKit(JNIEnv *env, jclass c, jint w, jint h)
{ engine_log(env, "initZIKit(%d, %d)", w, h); }

/* Z2AndroidAppInfo */
NO_ARGS(Z2AndroidAppInfo, pipeSTDERRtoLogcat)
NO_ARGS(Z2AndroidAppInfo, onUserLeaveHintNative)
ONE_STRING(Z2AndroidAppInfo, receiveLanguageCode)
ONE_STRING(Z2AndroidAppInfo, setExternalBundlePath)
ONE_STRING(Z2AndroidAppInfo, setExternalCachePath)
ONE_STRING(Z2AndroidAppInfo, setInternalDataPath)
ONE_STRING(Z2AndroidAppInfo, setExtractedBundleAssetPath)
TWO_STRINGS(Z2AndroidAppInfo, passIdentifierInfo)

JNIEXPORT void JNICALL Java_com_peltania_z2common_Z2AndroidAppInfo_receiveVersionCode(JNIEnv *env, jclass c, jint v)
{ engine_log(env, "receiveVersionCode(%d)", v); }

JNIEXPORT void JNICALL Java_com_peltania_z2common_Z2AndroidAppInfo_receiveDpi(JNIEnv *env, jclass c, jint dpi)
{ engine_log(env, "receiveDpi(%d)", dpi); }

/* Z2AndroidTouchHandler */
NO_ARGS(Z2AndroidTouchHandler, processBackPressed)

JNIEXPORT void JNICALL Java_com_peltania_z2common_Z2AndroidTouchHandler_processTouchEvent(JNIEnv *env, jclass c,
        jint pointerId, jint state, jint x, jint y, jint delay)
{ engine_log(env, "processTouchEvent(%d, %d, %d, %d, %d)", pointerId, state, x, y, delay); }

/* Z2AndroidUIPopups */
JNIEXPORT void JNICALL Java_com_peltania_z2common_Z2AndroidUIPopups_performAction(JNIEnv *env, jclass c, jstring id, jint action)
{
    const char *cid = id ? (*env)->GetStringUTFChars(env, id, NULL) : "null";
    engine_log(env, "performAction(%s, %d)", cid, action);
    if (id) (*env)->ReleaseStringUTFChars(env, id, cid);
}

/* Z2AndroidMediaPlayer */
NO_ARGS(Z2AndroidMediaPlayer, endVideo)
NO_ARGS(Z2AndroidMediaPlayer, skipVideo)
NO_ARGS(Z2AndroidMediaPlayer, alcSuspend)
NO_ARGS(Z2AndroidMediaPlayer, alcResume)

JNIEXPORT void JNICALL Java_com_peltania_z2common_Z2AndroidMediaPlayer_setAudioPlayer(JNIEnv *env, jclass c, jobject mp)
{ engine_log(env, "setAudioPlayer(%s)", mp ? "player" : "null"); }

/* Z2AndroidTextRenderer */
JNIEXPORT void JNICALL Java_com_peltania_z2common_Z2AndroidTextRenderer_receiveTexture(JNIEnv *env, jclass c,
        jint id, jint w, jint h, jint w2, jint h2)
{ engine_log(env, "receiveTexture(%d, %d, %d, %d, %d)", id, w, h, w2, h2); }

/* Z2AndroidGameServices */
NO_ARGS(Z2AndroidGameServices, achievementsLoaded)

JNIEXPORT void JNICALL Java_com_peltania_z2common_Z2AndroidGameServices_connectionResponse(JNIEnv *env, jclass c, jboolean b)
{ engine_log(env, "connectionResponse(%s)", b ? "true" : "false"); }

JNIEXPORT void JNICALL Java_com_peltania_z2common_Z2AndroidGameServices_receiveAchievement(JNIEnv *env, jclass c,
        jstring id, jstring name, jstring description, jboolean unlocked, jboolean incremental, jint steps)
{
    const char *cid = (*env)->GetStringUTFChars(env, id, NULL);
    const char *cname = (*env)->GetStringUTFChars(env, name, NULL);
    const char *cdesc = (*env)->GetStringUTFChars(env, description, NULL);
    engine_log(env, "receiveAchievement(%s, %s, %s, %s, %s, %d)", cid, cname, cdesc,
         unlocked ? "true" : "false", incremental ? "true" : "false", steps);
    (*env)->ReleaseStringUTFChars(env, id, cid);
    (*env)->ReleaseStringUTFChars(env, name, cname);
    (*env)->ReleaseStringUTFChars(env, description, cdesc);
}

/* Z2AndroidGooglePlusService */
NO_ARGS(Z2AndroidGooglePlusService, nativeIsDisconnected)

JNIEXPORT jboolean JNICALL Java_com_peltania_z2common_Z2AndroidGooglePlusService_nativeIsConnected(JNIEnv *env, jclass c)
{
    engine_log(env, "nativeIsConnected()");
    return JNI_TRUE;
}
