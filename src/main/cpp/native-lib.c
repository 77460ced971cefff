/*
 * Stand-in for the app's native library "native-lib". The real library hides the app's own
 * strings (the identity salt, the licence-limit signature parts, the billing licence key and
 * merchant id) from a reader; those are not reproduced. Every function returns a placeholder,
 * not any real key. The only rules kept are the ones the Java code relies on: the salt is the
 * same for MainActivity and ReceiverAlarm, the prefix ("_aaa") parts are 69 characters and the
 * suffix ("_bbb") parts 25, and all three classes return the same parts.
 */
#include <jni.h>

#define SALT "PLACEHOLDER-DEVICE-SALT"
#define LIMIT_PREFIX "PLACEHOLDER-LIMIT-PREFIX-NOT-A-REAL-KEY------------------------------"
#define LIMIT_SUFFIX "PLACEHOLDER-LIMIT-SUFFIX-"

static jstring str(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s);
}

/* MainActivity */
JNIEXPORT jstring JNICALL
Java_net_selravio_alarmclockschool_MainActivity_stringFromJNI(JNIEnv *env, jobject self) {
    return str(env, SALT);
}

JNIEXPORT jstring JNICALL
Java_net_selravio_alarmclockschool_MainActivity_stringFromJNI_1aaa_1(JNIEnv *env, jclass cls) {
    return str(env, LIMIT_PREFIX);
}

JNIEXPORT jstring JNICALL
Java_net_selravio_alarmclockschool_MainActivity_stringFromJNI_1bbb_1(JNIEnv *env, jclass cls) {
    return str(env, LIMIT_SUFFIX);
}

/* ReceiverAlarm */
JNIEXPORT jstring JNICALL
Java_net_selravio_alarmclockschool_ReceiverAlarm_stringFromJNI(JNIEnv *env, jobject self) {
    return str(env, SALT);
}

JNIEXPORT jstring JNICALL
Java_net_selravio_alarmclockschool_ReceiverAlarm_stringFromJNI_1aaa(JNIEnv *env, jobject self) {
    return str(env, LIMIT_PREFIX);
}

JNIEXPORT jstring JNICALL
Java_net_selravio_alarmclockschool_ReceiverAlarm_stringFromJNI_1bbb(JNIEnv *env, jobject self) {
    return str(env, LIMIT_SUFFIX);
}

/* My_buy_more_time */
JNIEXPORT jstring JNICALL
Java_net_selravio_alarmclockschool_My_1buy_1more_1time_stringFromJNI_1FromJNI_1LICENSE_1KEY(JNIEnv *env, jobject self) {
    return str(env, "PLACEHOLDER-LICENSE-KEY");
}

JNIEXPORT jstring JNICALL
Java_net_selravio_alarmclockschool_My_1buy_1more_1time_stringFromJNI_1FromJNI_1MERCHANT_1ID(JNIEnv *env, jobject self) {
    return str(env, "PLACEHOLDER-MERCHANT-ID");
}

JNIEXPORT jstring JNICALL
Java_net_selravio_alarmclockschool_My_1buy_1more_1time_stringFromJNI_1aaa_1x(JNIEnv *env, jobject self) {
    return str(env, LIMIT_PREFIX);
}

JNIEXPORT jstring JNICALL
Java_net_selravio_alarmclockschool_My_1buy_1more_1time_stringFromJNI_1bbb_1x(JNIEnv *env, jobject self) {
    return str(env, LIMIT_SUFFIX);
}
