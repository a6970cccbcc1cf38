// Stand-in for Xiaomi's MiPushClient: the MiPush SDK is not served by any registry reachable here
// and is a client of the push service of Xiaomi phones, which is not rebuilt; the registration is
// only logged.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public final class MiPushClient {
    private static final String TAG = "MiPushClient";

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i(TAG, "registerPush appId=" + appId + " appKey=" + appKey);
    }
}
