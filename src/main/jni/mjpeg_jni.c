#include <jni.h>
#include <netinet/in.h>

static int sock = -1;
static struct sockaddr_in camera;

static jbyteArray newArray(JNIEnv *env, void *data, int size) {
    jbyteArray array = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, array, 0, size, data);
    return array;
}

JNIEXPORT void JNICALL Java_com_galrotix_mjpegsdk_StreamClient_nativeStartServer(JNIEnv *env, jobject thiz) {
    jclass type = (*env)->GetObjectClass(env, thiz);
    jmethodID picture = (*env)->GetMethodID(env, type, "functionPicture", "([BJB[B)V");
    jmethodID message = (*env)->GetMethodID(env, type, "functionMessage", "([B)V");
    struct sockaddr_in address = {AF_INET, htons(8090)};
    static unsigned char buffer[65536];
    sock = socket(AF_INET, SOCK_DGRAM, 0);
    bind(sock, (struct sockaddr *) &address, sizeof address);
    for (;;) {
        int size = recvfrom(sock, buffer, sizeof buffer, 0, (struct sockaddr *) &camera, &(socklen_t){sizeof camera}),
            header = 11 + (size > 10 ? buffer[10] : 0);
        jlong seq = 0;
        (*env)->PushLocalFrame(env, 2);
        if (size >= 0 && (!size || buffer[0] != 1)) {
            (*env)->CallVoidMethod(env, thiz, message, newArray(env, buffer, size));
        } else if (size >= header) {
            for (int i = 1; i < 9; i++) seq = seq << 8 | buffer[i];
            (*env)->CallVoidMethod(env, thiz, picture, newArray(env, buffer + header, size - header), seq,
                    (jbyte) buffer[9], newArray(env, buffer + 11, header - 11));
        }
        (*env)->PopLocalFrame(env, NULL);
    }
}

JNIEXPORT jint JNICALL Java_com_galrotix_mjpegsdk_StreamClient_nativeSendCommand(JNIEnv *env, jobject thiz, jbyteArray datas) {
    jbyte *bytes = (*env)->GetByteArrayElements(env, datas, NULL);
    int sent = sendto(sock, bytes, (*env)->GetArrayLength(env, datas), 0, (struct sockaddr *) &camera, sizeof camera);
    (*env)->ReleaseByteArrayElements(env, datas, bytes, JNI_ABORT);
    return sent;
}
