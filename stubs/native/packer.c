/*
 * Stand-in for the packer library libbEszJAqD.so that com.mivinor.WjdlryoJ loads (not in the
 * project). The real library registers the hidden method bodies; this one registers, for the class
 * that calls classesab0/classes2ab0 with its number, bodies that do the host's part only: each
 * lifecycle override calls the same method of its superclass, every other native does nothing and
 * returns 0/null/false. It decodes nothing and holds none of the hidden behaviour.
 */
#include <jni.h>
#include <stddef.h>

#define APP "com/pridevel/azurlane/"

/* Calls the superclass's version of a method on self, for the class that declares the native. */
static jvalue call_super(JNIEnv *env, jobject self, const char *cls, const char *name,
                         const char *sig, const jvalue *args)
{
    jvalue ret;
    jclass declaring = (*env)->FindClass(env, cls);
    jclass super = (*env)->GetSuperclass(env, declaring);
    jmethodID m = (*env)->GetMethodID(env, super, name, sig);
    const char *r = sig;
    while (*r != ')') r++;
    ret.j = 0;
    if (r[1] == 'I')
        ret.i = (*env)->CallNonvirtualIntMethodA(env, self, super, m, args);
    else
        (*env)->CallNonvirtualVoidMethodA(env, self, super, m, args);
    return ret;
}

#define SUPER_V(fn, cls, name) \
    static void fn(JNIEnv *env, jobject self) { call_super(env, self, cls, name, "()V", NULL); }
#define SUPER_BUNDLE(fn, cls) \
    static void fn(JNIEnv *env, jobject self, jobject b) { \
        jvalue a[1]; a[0].l = b; call_super(env, self, cls, "onCreate", "(Landroid/os/Bundle;)V", a); }
#define SUPER_PERMS(fn, cls) \
    static void fn(JNIEnv *env, jobject self, jint code, jobjectArray p, jintArray g) { \
        jvalue a[3]; a[0].i = code; a[1].l = p; a[2].l = g; \
        call_super(env, self, cls, "onRequestPermissionsResult", "(I[Ljava/lang/String;[I)V", a); }

SUPER_V(app_onCreate, APP "base/BaseApplication", "onCreate")
SUPER_BUNDLE(pre_onCreate, APP "PrePermissionActivity")
SUPER_PERMS(pre_onPerms, APP "PrePermissionActivity")
SUPER_BUNDLE(main_onCreate, APP "MainActivity")
SUPER_PERMS(main_onPerms, APP "MainActivity")
SUPER_BUNDLE(unity_onCreate, APP "base/BaseUnityActivity")
SUPER_V(unity_onDestroy, APP "base/BaseUnityActivity", "onDestroy")
SUPER_BUNDLE(base_onCreate, APP "base/BaseActivity")
SUPER_V(base_onDestroy, APP "base/BaseActivity", "onDestroy")
SUPER_V(rec_onCreate, APP "recorderutils/RecordService", "onCreate")
SUPER_V(rec_onDestroy, APP "recorderutils/RecordService", "onDestroy")

static void main_onActivityResult(JNIEnv *env, jobject self, jint req, jint res, jobject data)
{
    jvalue a[3];
    a[0].i = req; a[1].i = res; a[2].l = data;
    call_super(env, self, APP "MainActivity", "onActivityResult", "(IILandroid/content/Intent;)V", a);
}

static void main_onMultiWindow(JNIEnv *env, jobject self, jboolean entry)
{
    jvalue a[1];
    a[0].z = entry;
    call_super(env, self, APP "MainActivity", "onMultiWindowModeChanged", "(Z)V", a);
}

static jint rec_onStartCommand(JNIEnv *env, jobject self, jobject intent, jint flags, jint id)
{
    jvalue a[3];
    a[0].l = intent; a[1].i = flags; a[2].i = id;
    return call_super(env, self, APP "recorderutils/RecordService", "onStartCommand",
                      "(Landroid/content/Intent;II)I", a).i;
}

/* Every hidden body that is not a lifecycle override: does nothing, returns 0/null/false. */
static jlong nothing(JNIEnv *env, jobject self) { return 0; }

typedef struct {
    int family;   /* 1: classesab0, 2: classes2ab0 */
    int number;
    const char *cls;
    const char *name;
    const char *sig;
    void *fn;
} Body;

#define CLICK(n, cls) {2, n, APP cls, "onClick", "(Landroid/view/View;)V", nothing}

static const Body bodies[] = {
    {1, 0, APP "base/BaseApplication", "onCreate", "()V", app_onCreate},
    {1, 0, APP "base/BaseApplication", "addActivity", "(Landroid/app/Activity;)V", nothing},
    {1, 0, APP "base/BaseApplication", "removeActivity", "(Landroid/app/Activity;)V", nothing},
    {1, 0, APP "base/BaseApplication", "removeAllActivity", "()V", nothing},
    {2, 0, APP "PrePermissionActivity", "onCreate", "(Landroid/os/Bundle;)V", pre_onCreate},
    {2, 0, APP "PrePermissionActivity", "onRequestPermissionsResult", "(I[Ljava/lang/String;[I)V", pre_onPerms},
    {2, 0, APP "PrePermissionActivity", "showPermissionUI", "(ZI)V", nothing},
    {2, 0, APP "PrePermissionActivity", "openUnityActivity", "()V", nothing},
    {2, 0, APP "PrePermissionActivity", "hideBottomUIMenu", "()V", nothing},
    {2, 1, APP "base/BaseUnityActivity$BaseActivityBroad", "onReceive",
        "(Landroid/content/Context;Landroid/content/Intent;)V", nothing},
    {2, 2, APP "base/BaseActivity$BaseActivityBroad", "onReceive",
        "(Landroid/content/Context;Landroid/content/Intent;)V", nothing},
    {2, 3, APP "MainActivity", "onCreate", "(Landroid/os/Bundle;)V", main_onCreate},
    {2, 3, APP "MainActivity", "onActivityResult", "(IILandroid/content/Intent;)V", main_onActivityResult},
    {2, 3, APP "MainActivity", "onRequestPermissionsResult", "(I[Ljava/lang/String;[I)V", main_onPerms},
    {2, 3, APP "MainActivity", "onMultiWindowModeChanged", "(Z)V", main_onMultiWindow},
    {2, 3, APP "MainActivity", "getMaxFreqCPUIndex", "()I", nothing},
    {2, 3, APP "MainActivity", "bindCpu", "()V", nothing},
    {2, 4, APP "utils/CommonUtil", "printX16", "(I)Ljava/lang/String;", nothing},
    {2, 5, APP "recorderutils/RecorderUtils$1", "run", "()V", nothing},
    {2, 7, APP "recorderutils/RecordService", "onBind", "(Landroid/content/Intent;)Landroid/os/IBinder;", nothing},
    {2, 7, APP "recorderutils/RecordService", "onCreate", "()V", rec_onCreate},
    {2, 7, APP "recorderutils/RecordService", "onStartCommand", "(Landroid/content/Intent;II)I", rec_onStartCommand},
    {2, 7, APP "recorderutils/RecordService", "onDestroy", "()V", rec_onDestroy},
    {2, 7, APP "recorderutils/RecordService", "initChannel", "()V", nothing},
    {2, 8, APP "recorderutils/RecorderUtils$2", "run", "()V", nothing},
    CLICK(9, "PrePermissionActivity$1"),
    CLICK(10, "PrePermissionActivity$2"),
    CLICK(12, "PrePermissionActivity$3"),
    CLICK(13, "PrePermissionActivity$4"),
    CLICK(14, "PrePermissionActivity$5"),
    {2, 15, APP "base/BaseUnityActivity", "onCreate", "(Landroid/os/Bundle;)V", unity_onCreate},
    {2, 15, APP "base/BaseUnityActivity", "onDestroy", "()V", unity_onDestroy},
    {2, 15, APP "base/BaseUnityActivity", "addActivityBroad", "()V", nothing},
    {2, 15, APP "base/BaseUnityActivity", "removeAllActivity", "()V", nothing},
    {2, 16, APP "base/BaseActivity", "onCreate", "(Landroid/os/Bundle;)V", base_onCreate},
    {2, 16, APP "base/BaseActivity", "onDestroy", "()V", base_onDestroy},
    {2, 16, APP "base/BaseActivity", "addActivityBroad", "()V", nothing},
    {2, 16, APP "base/BaseActivity", "removeAllActivity", "()V", nothing},
};

static void register_bodies(JNIEnv *env, int family, int number)
{
    size_t i;
    for (i = 0; i < sizeof(bodies) / sizeof(bodies[0]); i++) {
        const Body *b = &bodies[i];
        if (b->family != family || b->number != number)
            continue;
        JNINativeMethod m;
        m.name = (char *) b->name;
        m.signature = (char *) b->sig;
        m.fnPtr = b->fn;
        jclass c = (*env)->FindClass(env, b->cls);
        if (c == NULL || (*env)->RegisterNatives(env, c, &m, 1) != 0)
            return;
    }
}

JNIEXPORT void JNICALL Java_com_mivinor_WjdlryoJ_classesab0(JNIEnv *env, jclass cls, jint n)
{
    register_bodies(env, 1, n);
}

JNIEXPORT void JNICALL Java_com_mivinor_WjdlryoJ_classes2ab0(JNIEnv *env, jclass cls, jint n)
{
    register_bodies(env, 2, n);
}
