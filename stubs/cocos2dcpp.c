/*
 * Stand-in for the game's C++ side, the native library cocos2dcpp: the engine is not rebuilt.
 * Each of JavaCallC's natives reports through android.util.Log (tag cocos2dcpp) that it was called.
 */
#include <jni.h>

static void report(JNIEnv *env, const char *name)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, name));
}

JNIEXPORT void JNICALL Java_com_ValleRex_Activity_JavaCallC_MutiGameStartCallback(JNIEnv *env, jclass cls)
{
	report(env, "MutiGameStartCallback");
}

JNIEXPORT void JNICALL Java_com_ValleRex_Activity_JavaCallC_JoinDoneCallback(JNIEnv *env, jclass cls)
{
	report(env, "JoinDoneCallback");
}

JNIEXPORT void JNICALL Java_com_ValleRex_Activity_JavaCallC_userQuitHotspotCallback(JNIEnv *env, jclass cls)
{
	report(env, "userQuitHotspotCallback");
}
