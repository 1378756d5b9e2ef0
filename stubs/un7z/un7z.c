/*
 * Stand-in for the native library un7z (libun7z.so) that com.hu.andun7z.AndUn7z loads, which no
 * registry serves. Its one native method, un7zip(archive, targetDir), hands the work to p7zip's
 * "7z x" and returns 1 when every file was extracted, 0 otherwise. The build compiles it with gcc
 * into target/native, which is on java.library.path for the tests.
 */
#include <fcntl.h>
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jint JNICALL Java_com_hu_andun7z_AndUn7z_un7zip(JNIEnv *env, jclass cls, jstring archive, jstring target) {
    const char *archivePath = (*env)->GetStringUTFChars(env, archive, NULL);
    const char *targetPath = (*env)->GetStringUTFChars(env, target, NULL);
    char *output = malloc(snprintf(NULL, 0, "-o%s", targetPath) + 1);
    sprintf(output, "-o%s", targetPath);
    char *argv[] = {"7z", "x", "-y", "-bd", output, (char *) archivePath, NULL};

    /* 7z's progress and listing go to /dev/null; only its exit status counts. */
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 1, "/dev/null", O_WRONLY, 0);
    posix_spawn_file_actions_addopen(&actions, 2, "/dev/null", O_WRONLY, 0);
    pid_t pid;
    int status = -1;
    if (posix_spawnp(&pid, "7z", &actions, NULL, argv, environ) == 0) {
        waitpid(pid, &status, 0);
    }
    posix_spawn_file_actions_destroy(&actions);
    free(output);
    (*env)->ReleaseStringUTFChars(env, archive, archivePath);
    (*env)->ReleaseStringUTFChars(env, target, targetPath);
    return status != -1 && WIFEXITED(status) && WEXITSTATUS(status) == 0 ? 1 : 0;
}
