/*
 * Stand-in for libgame, the native cocos2d-x game. Each JNI function that the Java side declares
 * prints its name and argument, to the file named by LIBGAME_LOG or else to standard output.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void say(JNIEnv *env, const char *name, jstring arg) {
	const char *path = getenv("LIBGAME_LOG");
	FILE *out = path ? fopen(path, "a") : stdout;
	const char *text = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
	fprintf(out, "libgame %s(%s)\n", name, text ? text : "");
	if (text) (*env)->ReleaseStringUTFChars(env, arg, text);
	if (path) fclose(out); else fflush(out);
}

#define NATIVE(cls, name) \
	JNIEXPORT void JNICALL Java_com_cyrinix_g1_##cls##_##name(JNIEnv *env, jclass c, jstring arg) { say(env, #name, arg); }
#define NATIVE0(cls, name) \
	JNIEXPORT void JNICALL Java_com_cyrinix_g1_##cls##_##name(JNIEnv *env, jclass c) { say(env, #name, NULL); }

NATIVE0(g1, endDirectorJNI)
NATIVE0(g1, backToCoverJNI)
NATIVE(channel_ChannelAndroid91Util, showLoginFinishedJNI)
NATIVE(channel_ChannelAndroid91Util, enterUserCenterFinishedJNI)
NATIVE(channel_DuoKuUtil, showLoginFinishedJNI)
NATIVE(channel_DuoKuUtil, showPayFinishedJNI)
NATIVE(channel_QiHoo360Util, showLoginFinishedJNI)
NATIVE(channel_QiHoo360Util, switchUserJNI)
