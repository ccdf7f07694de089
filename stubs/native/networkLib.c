/*
 * Stand-in for the native networkLib library: a thin JNI shim. Each native method of
 * com.rallador.rec.netlib.api.NetworkLibApi hands its call to a static method of
 * com.rallador.stub.netlib.DeviceSimulator (stubs/java), which plays the library and the
 * smart-socket devices and calls lum_nativeSendJsonToApp back itself. FindClass runs on the
 * calling thread, so it uses NetworkLibApi's class loader (also under Robolectric).
 */
#include <jni.h>

#define SIMULATOR "com/rallador/stub/netlib/DeviceSimulator"

/* Returns the static method, or NULL with a Java exception pending. */
static jmethodID simulator_method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, SIMULATOR);
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT void JNICALL
Java_com_rallador_rec_netlib_api_NetworkLibApi_lum_1nativeInit(JNIEnv *env, jobject self, jint appType)
{
    jclass cls;
    jmethodID init = simulator_method(env, &cls, "init", "(Ljava/lang/Object;I)V");
    if (init != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, init, self, appType);
    }
}

JNIEXPORT void JNICALL
Java_com_rallador_rec_netlib_api_NetworkLibApi_lum_1nativeDeinit(JNIEnv *env, jobject self)
{
    jclass cls;
    jmethodID deinit = simulator_method(env, &cls, "deinit", "()V");
    if (deinit != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, deinit);
    }
}

JNIEXPORT jstring JNICALL
Java_com_rallador_rec_netlib_api_NetworkLibApi_lum_1nativePushMsgToSdk(JNIEnv *env, jobject self, jstring message)
{
    jclass cls;
    jmethodID push = simulator_method(env, &cls, "push", "(Ljava/lang/String;)Ljava/lang/String;");
    return push == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, cls, push, message);
}
