/*
 * Stand-in for the game's native engine library (libgame.so), which is not part of this project.
 * It renders nothing: each JNI function logs its own name and arguments through android.util.Log
 * under the tag "engine", so that what reaches the engine can be read.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
	char msg[1024];
	va_list args;
	va_start(args, fmt);
	vsnprintf(msg, sizeof msg, fmt, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, msg));
}

/* Writes the bytes of a Java array as hex into out (at most 200 bytes are shown). */
static const char *hex(JNIEnv *env, jbyteArray data, char *out)
{
	jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
	jbyte *b = data ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
	out[0] = 0;
	for (jsize k = 0; k < n && k < 200; k++)
		sprintf(out + 2 * k, "%02x", (unsigned char)b[k]);
	if (b)
		(*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
	return out;
}

/* Calls say with a Java string argument as UTF-8. */
static void sayWithString(JNIEnv *env, const char *fmt, jstring s, int value)
{
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	say(env, fmt, c, value);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

#define RENDERER(name) JNIEXPORT void JNICALL Java_com_jalderix_footballdirectorlite_myRenderer_##name(JNIEnv *env, jobject self) { say(env, #name "()"); }
RENDERER(nativeInit)
RENDERER(nativeRender)
RENDERER(nativeSetAuthenticated)
RENDERER(nativeProcessPendingSounds)
RENDERER(nativeProcessPendingRateMe)
RENDERER(nativeProcessPendingContactUs)

JNIEXPORT void JNICALL Java_com_jalderix_footballdirectorlite_myRenderer_nativeResize(JNIEnv *env, jobject self, jint w, jint h)
{
	say(env, "nativeResize(%d, %d)", w, h);
}

JNIEXPORT jstring JNICALL Java_com_jalderix_LSGoogleIABHelper_GooglePlayGetApplicationPublicKey(JNIEnv *env, jclass cls)
{
	say(env, "GooglePlayGetApplicationPublicKey()");
	return (*env)->NewStringUTF(env, "PLACEHOLDER-PUBLIC-KEY");
}

JNIEXPORT void JNICALL Java_com_jalderix_LSGoogleIABHelper_GooglePlayItemPurchaseCallback(JNIEnv *env, jclass cls, jstring item, jboolean status)
{
	sayWithString(env, "GooglePlayItemPurchaseCallback(%s, %d)", item, status);
}

JNIEXPORT void JNICALL Java_com_jalderix_LSGoogleIABHelper_GooglePlayItemConsumedCallback(JNIEnv *env, jclass cls, jstring item, jboolean status)
{
	sayWithString(env, "GooglePlayItemConsumedCallback(%s, %d)", item, status);
}

#define PLAY(name) JNIEXPORT void JNICALL Java_com_jalderix_LSGooglePlayBase_##name(JNIEnv *env, jclass cls) { say(env, #name "()"); }
PLAY(OnGooglePlaySignedIn)
PLAY(OnGooglePlayLostFocus)
PLAY(OnGooglePlayGainedFocus)

JNIEXPORT void JNICALL Java_com_jalderix_LSGooglePlayBase_GooglePlayOnCloudLoadedData(JNIEnv *env, jclass cls, jbyteArray data)
{
	char out[401];
	say(env, "GooglePlayOnCloudLoadedData(%s)", hex(env, data, out));
}

JNIEXPORT void JNICALL Java_com_jalderix_LSGooglePlayBase_GooglePlayOnCloudConflict(JNIEnv *env, jclass cls, jint key, jstring version, jbyteArray localData, jbyteArray serverData)
{
	char local[401], server[401];
	const char *v = (*env)->GetStringUTFChars(env, version, NULL);
	say(env, "GooglePlayOnCloudConflict(%d, %s, %s, %s)", key, v, hex(env, localData, local), hex(env, serverData, server));
	(*env)->ReleaseStringUTFChars(env, version, v);
}
