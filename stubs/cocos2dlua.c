/* Stand-in for the game's native library libcocos2dlua, which can't be had here: no engine, no Lua game.
   Each call from Bubble is only reported through android.util.Log under the tag "cocos2dlua". */
#include <jni.h>

static void report(JNIEnv *env, const char *call) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "cocos2dlua"), (*env)->NewStringUTF(env, call));
}

#define CALL(name) JNIEXPORT void JNICALL Java_com_belvenex_bubble_Bubble_##name(JNIEnv *env, jclass cls) { report(env, #name); }
CALL(nativeOnAppInfoInit)
CALL(nativeOnPaySuccessful)
CALL(nativeOnPayFailed)
CALL(nativeOnPayCanceled)
