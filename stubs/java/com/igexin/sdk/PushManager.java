// Stand-in for Getui's PushManager (com.igexin.sdk): the Getui SDK is not served by any registry
// reachable here and needs Getui's push service. Registration is kept: initialize remembers the
// context, registerPushIntentService remembers the app's GTIntentService class and starts it, so
// that the push service (in tests, the test) has a live service to call back.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private Class<? extends GTIntentService> intentServiceClass;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The second argument names an app-provided push service; null keeps the default one. */
    public <T extends Service> void initialize(Context context, Class<T> serviceClass) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.i(TAG, "initialize " + context.getPackageName()
                + (serviceClass != null ? " with " + serviceClass.getName() : ""));
    }

    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> serviceClass) {
        intentServiceClass = serviceClass;
        Log.i(TAG, "registerPushIntentService " + serviceClass.getName());
        try {
            context.startService(new Intent(context, serviceClass));
        } catch (IllegalStateException e) {
            // Android 8+ refuses to start a service while the app is in the background.
            Log.w(TAG, "cannot start " + serviceClass.getName() + " now", e);
        }
    }
}
