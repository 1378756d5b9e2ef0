/*
 * Stand-in for Fresco's native library libimagepipeline, whose builds are for Android devices
 * only: the memory chunks (com.facebook.imagepipeline.memory.NativeMemoryChunk) that Fresco's
 * image pipeline keeps downloaded and cached bytes in. The build compiles it for the machine that
 * runs the tests; the tests' app finds it in its native library folder, as a device does.
 * Linked without the C library's name: the JVM process has it loaded already.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define CHUNK(name) Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_##name

JNIEXPORT jlong JNICALL CHUNK(nativeAllocate)(JNIEnv *env, jclass clazz, jint size) {
    return (jlong) (intptr_t) malloc(size);
}

JNIEXPORT void JNICALL CHUNK(nativeFree)(JNIEnv *env, jclass clazz, jlong address) {
    free((void *) (intptr_t) address);
}

JNIEXPORT void JNICALL CHUNK(nativeCopyToByteArray)(JNIEnv *env, jclass clazz, jlong address,
        jbyteArray array, jint offset, jint count) {
    (*env)->SetByteArrayRegion(env, array, offset, count, (const jbyte *) (intptr_t) address);
}

JNIEXPORT void JNICALL CHUNK(nativeCopyFromByteArray)(JNIEnv *env, jclass clazz, jlong address,
        jbyteArray array, jint offset, jint count) {
    (*env)->GetByteArrayRegion(env, array, offset, count, (jbyte *) (intptr_t) address);
}

JNIEXPORT void JNICALL CHUNK(nativeMemcpy)(JNIEnv *env, jclass clazz, jlong dst, jlong src,
        jint count) {
    memcpy((void *) (intptr_t) dst, (const void *) (intptr_t) src, count);
}

JNIEXPORT jbyte JNICALL CHUNK(nativeReadByte)(JNIEnv *env, jclass clazz, jlong address) {
    return *(jbyte *) (intptr_t) address;
}
