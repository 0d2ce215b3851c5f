/*
 * Stand-in for the video SDK's native library "MibevoClient" (a device, renderer and media-server host that
 * can't be had here). It implements only the natives that the app's call path reaches: initializing the
 * package, the Connector (view, listeners, connect, privacy, camera cycling, mode, stats, disconnect) and the
 * Participant / LocalCamera / RemoteCamera objects handed to its callbacks. It keeps the state those set and
 * calls the Connector's callbacks as a connection would: connecting succeeds with a token and a resource id;
 * connectors of this process in the same resource see each other join and leave, with their cameras; a
 * disconnect reports onDisconnected. No media flows and nothing is rendered.
 * Built by pom.xml with gcc for the machine it runs on (Arm or x86).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <stdarg.h>
#include <stdint.h>

#define PKG "com/mibevo/MibevoClient/"
#define MAX_CONNECTORS 16

typedef struct { char id[64]; char name[128]; char userId[64]; int local; int position; } item_t;

typedef struct {
    jobject self;               /* global ref to the Java Connector */
    int connected, cameraPrivacy, microphonePrivacy, speakerPrivacy, mode, camera;
    int participantListener, localCameraListener, remoteCameraListener;
    char resource[256];
    item_t me;
} connector_t;

static connector_t *connectors[MAX_CONNECTORS];
static int initialized;
static int nextId = 1;

static const char *cameraNames[] = { "Front camera", "Back camera" };

static item_t *copy_item(const item_t *from) {
    item_t *it = malloc(sizeof(item_t));
    *it = *from;
    return it;
}

static jobject enum_value(JNIEnv *env, const char *cls, const char *name) {
    char sig[256];
    jclass c = (*env)->FindClass(env, cls);
    snprintf(sig, sizeof sig, "L%s;", cls);
    return (*env)->GetStaticObjectField(env, c, (*env)->GetStaticFieldID(env, c, name, sig));
}

/* new <cls>(long) around a temporary item; the Java object takes its own copy through constructCopyNative */
static jobject wrap(JNIEnv *env, const char *cls, const item_t *it) {
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(J)V"), (jlong)(intptr_t)it);
}

static void call(JNIEnv *env, jobject self, const char *method, const char *sig, ...) {
    va_list args;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), method, sig);
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, self, m, args);
    va_end(args);
}

static item_t camera_item(connector_t *c, int index) {
    item_t it = { "", "", "", 1, index + 1 };
    snprintf(it.id, sizeof it.id, "camera-%d", index);
    snprintf(it.name, sizeof it.name, "%s", cameraNames[index]);
    (void)c;
    return it;
}

/* tells `to` that `who` joined (or left), with who's camera when it is on */
static void tell(JNIEnv *env, connector_t *to, connector_t *who, int joined) {
    item_t remote = who->me;
    remote.local = 0;
    jobject participant = wrap(env, PKG "Endpoint/Participant", &remote);
    if (to->participantListener)
        call(env, to->self, joined ? "onParticipantJoined" : "onParticipantLeft", "(L" PKG "Endpoint/Participant;)V", participant);
    if (to->remoteCameraListener && !who->cameraPrivacy) {
        item_t cam = camera_item(who, who->camera);
        jobject remoteCamera = wrap(env, PKG "Device/RemoteCamera", &cam);
        call(env, to->self, joined ? "onRemoteCameraAdded" : "onRemoteCameraRemoved",
             "(L" PKG "Device/RemoteCamera;L" PKG "Endpoint/Participant;)V", remoteCamera, participant);
    }
}

static void for_each_peer(JNIEnv *env, connector_t *c, int joined) {
    for (int i = 0; i < MAX_CONNECTORS; i++) {
        connector_t *o = connectors[i];
        if (o && o != c && o->connected && strcmp(o->resource, c->resource) == 0) {
            tell(env, o, c, joined);
            if (joined) tell(env, c, o, 1);
        }
    }
}

#define CONNECTOR(ptr) ((connector_t *)(intptr_t)(ptr))
#define JNI(cls, name) JNICALL Java_com_mibevo_MibevoClient_##cls##_##name

/* ---- EndpointPkg ---- */
JNIEXPORT jboolean JNI(Endpoint_EndpointPkg, initializeNative)(JNIEnv *env, jclass cls) { initialized = 1; return JNI_TRUE; }
JNIEXPORT void JNI(Endpoint_EndpointPkg, uninitializeNative)(JNIEnv *env, jclass cls) { initialized = 0; }

/* ---- Connector ---- */
JNIEXPORT jlong JNI(Connector_Connector, constructNative)(JNIEnv *env, jobject self, jobject view, jobject style,
        jint remoteParticipants, jstring logFilter, jstring logFile, jlong userData) {
    if (!initialized) return 0;
    for (int i = 0; i < MAX_CONNECTORS; i++) {
        if (!connectors[i]) {
            connector_t *c = calloc(1, sizeof(connector_t));
            c->self = (*env)->NewGlobalRef(env, self);
            c->me.local = 1;
            snprintf(c->me.id, sizeof c->me.id, "participant-%d", nextId++);
            connectors[i] = c;
            return (jlong)(intptr_t)c;
        }
    }
    return 0;
}

JNIEXPORT void JNI(Connector_Connector, destructNative)(JNIEnv *env, jobject self, jlong ptr) {
    connector_t *c = CONNECTOR(ptr);
    for (int i = 0; i < MAX_CONNECTORS; i++) if (connectors[i] == c) connectors[i] = NULL;
    if (c) { (*env)->DeleteGlobalRef(env, c->self); free(c); }
}

JNIEXPORT jboolean JNI(Connector_Connector, showViewAtNative)(JNIEnv *env, jobject self, jlong ptr, jobject view,
        jint x, jint y, jint w, jint h) { return ptr != 0; }
JNIEXPORT jboolean JNI(Connector_Connector, hideViewNative)(JNIEnv *env, jobject self, jlong ptr, jobject view) { return ptr != 0; }

JNIEXPORT jboolean JNI(Connector_Connector, registerParticipantEventListenerNative)(JNIEnv *env, jobject self, jlong ptr) {
    CONNECTOR(ptr)->participantListener = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNI(Connector_Connector, registerRemoteCameraEventListenerNative)(JNIEnv *env, jobject self, jlong ptr) {
    CONNECTOR(ptr)->remoteCameraListener = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNI(Connector_Connector, registerLocalCameraEventListenerNative)(JNIEnv *env, jobject self, jlong ptr) {
    connector_t *c = CONNECTOR(ptr);
    const char *sig = "(L" PKG "Device/LocalCamera;)V";
    c->localCameraListener = 1;
    for (int i = 0; i < 2; i++) {
        item_t cam = camera_item(c, i);
        call(env, self, "onLocalCameraAdded", sig, wrap(env, PKG "Device/LocalCamera", &cam));
    }
    item_t selected = camera_item(c, c->camera);
    call(env, self, "onLocalCameraSelected", sig, wrap(env, PKG "Device/LocalCamera", &selected));
    return JNI_TRUE;
}

JNIEXPORT jboolean JNI(Connector_Connector, connectNative)(JNIEnv *env, jobject self, jlong ptr, jstring host,
        jstring token, jstring displayName, jstring resource) {
    connector_t *c = CONNECTOR(ptr);
    if (!c || c->connected) return JNI_FALSE;
    const char *tok = token ? (*env)->GetStringUTFChars(env, token, NULL) : NULL;
    const char *res = resource ? (*env)->GetStringUTFChars(env, resource, NULL) : NULL;
    const char *name = displayName ? (*env)->GetStringUTFChars(env, displayName, NULL) : NULL;
    int ok = tok && *tok && res && *res;
    if (ok) {
        snprintf(c->resource, sizeof c->resource, "%s", res);
        snprintf(c->me.name, sizeof c->me.name, "%s", name ? name : "");
        c->connected = 1;
    }
    if (tok) (*env)->ReleaseStringUTFChars(env, token, tok);
    if (res) (*env)->ReleaseStringUTFChars(env, resource, res);
    if (name) (*env)->ReleaseStringUTFChars(env, displayName, name);
    if (!ok) {
        call(env, self, "onFailure", "(L" PKG "Connector/Connector$ConnectorFailReason;)V",
             enum_value(env, PKG "Connector/Connector$ConnectorFailReason", "MIBEVO_CONNECTORFAILREASON_InvalidToken"));
        return JNI_TRUE;
    }
    call(env, self, "onSuccess", "()V");
    for_each_peer(env, c, 1);
    return JNI_TRUE;
}

JNIEXPORT void JNI(Connector_Connector, disconnectNative)(JNIEnv *env, jobject self, jlong ptr) {
    connector_t *c = CONNECTOR(ptr);
    if (!c || !c->connected) return;
    c->connected = 0;
    for_each_peer(env, c, 0);
    call(env, self, "onDisconnected", "(L" PKG "Connector/Connector$ConnectorDisconnectReason;)V",
         enum_value(env, PKG "Connector/Connector$ConnectorDisconnectReason", "MIBEVO_CONNECTORDISCONNECTREASON_Disconnected"));
}

JNIEXPORT void JNI(Connector_Connector, disableNative)(JNIEnv *env, jobject self, jlong ptr) {
    Java_com_mibevo_MibevoClient_Connector_Connector_disconnectNative(env, self, ptr);
}

JNIEXPORT jobject JNI(Connector_Connector, getStateNative)(JNIEnv *env, jobject self, jlong ptr) {
    return enum_value(env, PKG "Connector/Connector$ConnectorState", CONNECTOR(ptr)->connected
            ? "MIBEVO_CONNECTORSTATE_Connected" : "MIBEVO_CONNECTORSTATE_Ready");
}

/* the connection's state as a media server would report it: this connector and the others in its resource */
JNIEXPORT jstring JNI(Connector_Connector, getStatsJsonNative)(JNIEnv *env, jobject self, jlong ptr) {
    static const char *modes[] = { "Default", "Foreground", "Background" };
    connector_t *c = CONNECTOR(ptr);
    char out[4096];
    int n = snprintf(out, sizeof out, "{\"connected\":%s,\"participants\":[", c->connected ? "true" : "false");
    for (int i = -1; i < MAX_CONNECTORS && n < (int)sizeof out - 300; i++) {
        connector_t *o = i < 0 ? c : connectors[i];
        if (i >= 0 && (!o || o == c || !c->connected || !o->connected || strcmp(o->resource, c->resource))) continue;
        n += snprintf(out + n, sizeof out - n, "%s{\"name\":\"%s\",\"camera\":\"%s\",\"cameraPrivacy\":%s,"
                "\"microphonePrivacy\":%s,\"speakerPrivacy\":%s,\"mode\":\"%s\"}", i < 0 ? "" : ",", o->me.name,
                cameraNames[o->camera], o->cameraPrivacy ? "true" : "false", o->microphonePrivacy ? "true" : "false",
                o->speakerPrivacy ? "true" : "false", modes[o->mode]);
    }
    snprintf(out + n, sizeof out - n, "]}");
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jboolean JNI(Connector_Connector, setCameraPrivacyNative)(JNIEnv *env, jobject self, jlong ptr, jboolean privacy) {
    connector_t *c = CONNECTOR(ptr);
    if (c->cameraPrivacy == !!privacy) return JNI_TRUE;
    if (privacy) { /* peers lose this camera before it goes dark */
        for (int i = 0; i < MAX_CONNECTORS; i++) {
            connector_t *o = connectors[i];
            if (c->connected && o && o != c && o->connected && o->remoteCameraListener && !strcmp(o->resource, c->resource)) {
                item_t cam = camera_item(c, c->camera), remote = c->me;
                remote.local = 0;
                call(env, o->self, "onRemoteCameraRemoved", "(L" PKG "Device/RemoteCamera;L" PKG "Endpoint/Participant;)V",
                     wrap(env, PKG "Device/RemoteCamera", &cam), wrap(env, PKG "Endpoint/Participant", &remote));
            }
        }
    }
    c->cameraPrivacy = !!privacy;
    if (!privacy) {
        for (int i = 0; i < MAX_CONNECTORS; i++) {
            connector_t *o = connectors[i];
            if (c->connected && o && o != c && o->connected && o->remoteCameraListener && !strcmp(o->resource, c->resource)) {
                item_t cam = camera_item(c, c->camera), remote = c->me;
                remote.local = 0;
                call(env, o->self, "onRemoteCameraAdded", "(L" PKG "Device/RemoteCamera;L" PKG "Endpoint/Participant;)V",
                     wrap(env, PKG "Device/RemoteCamera", &cam), wrap(env, PKG "Endpoint/Participant", &remote));
            }
        }
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNI(Connector_Connector, setMicrophonePrivacyNative)(JNIEnv *env, jobject self, jlong ptr, jboolean privacy) {
    CONNECTOR(ptr)->microphonePrivacy = !!privacy;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNI(Connector_Connector, setSpeakerPrivacyNative)(JNIEnv *env, jobject self, jlong ptr, jboolean privacy) {
    CONNECTOR(ptr)->speakerPrivacy = !!privacy;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNI(Connector_Connector, cycleCameraNative)(JNIEnv *env, jobject self, jlong ptr) {
    connector_t *c = CONNECTOR(ptr);
    c->camera = (c->camera + 1) % 2;
    if (c->localCameraListener) {
        item_t cam = camera_item(c, c->camera);
        call(env, self, "onLocalCameraSelected", "(L" PKG "Device/LocalCamera;)V", wrap(env, PKG "Device/LocalCamera", &cam));
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNI(Connector_Connector, setModeNative)(JNIEnv *env, jobject self, jlong ptr, jobject mode) {
    jclass c = (*env)->GetObjectClass(env, mode);
    CONNECTOR(ptr)->mode = (*env)->CallIntMethod(env, mode, (*env)->GetMethodID(env, c, "ordinal", "()I"));
    return JNI_TRUE;
}

/* ---- Participant, LocalCamera, RemoteCamera: copies of an item ---- */
#define ITEM(ptr) ((item_t *)(intptr_t)(ptr))
#define ITEM_NATIVES(cls) \
    JNIEXPORT jlong JNI(cls, constructCopyNative)(JNIEnv *env, jobject self, jlong ptr) { return ptr ? (jlong)(intptr_t)copy_item(ITEM(ptr)) : 0; } \
    JNIEXPORT void JNI(cls, destructNative)(JNIEnv *env, jobject self, jlong ptr) { free(ITEM(ptr)); } \
    JNIEXPORT jstring JNI(cls, getIdNative)(JNIEnv *env, jobject self, jlong ptr) { return (*env)->NewStringUTF(env, ITEM(ptr)->id); } \
    JNIEXPORT jstring JNI(cls, getNameNative)(JNIEnv *env, jobject self, jlong ptr) { return (*env)->NewStringUTF(env, ITEM(ptr)->name); }

ITEM_NATIVES(Endpoint_Participant)
ITEM_NATIVES(Device_LocalCamera)
ITEM_NATIVES(Device_RemoteCamera)

JNIEXPORT jstring JNI(Endpoint_Participant, getUserIdNative)(JNIEnv *env, jobject self, jlong ptr) { return (*env)->NewStringUTF(env, ITEM(ptr)->userId); }
JNIEXPORT jboolean JNI(Endpoint_Participant, isLocalNative)(JNIEnv *env, jobject self, jlong ptr) { return ITEM(ptr)->local ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jboolean JNI(Endpoint_Participant, equalNative)(JNIEnv *env, jobject self, jlong a, jlong b) {
    return strcmp(ITEM(a)->id, ITEM(b)->id) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobject JNI(Device_LocalCamera, getPositionNative)(JNIEnv *env, jobject self, jlong ptr) {
    return enum_value(env, PKG "Device/LocalCamera$LocalCameraPosition",
            ITEM(ptr)->position == 1 ? "MIBEVO_LOCALCAMERAPOSITION_Front" : "MIBEVO_LOCALCAMERAPOSITION_Back");
}
