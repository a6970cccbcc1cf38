// Stand-in for the Huawei HMS agent: the agent is not served by any registry reachable here and
// is a client of the HMS service of Huawei phones, which is not rebuilt. There is no HMS service
// here, so init fails and every handler is answered, on the main thread, with NOT_AVAILABLE.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    private static final String TAG = "HMSAgent";

    /** Result code of every request: no HMS service is present. */
    public static final int NOT_AVAILABLE = -9;

    private HMSAgent() {
    }

    public static boolean init(Activity activity) {
        Log.i(TAG, "init: no HMS service available");
        return false;
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(NOT_AVAILABLE);
            }
        });
    }

    public static final class Push {

        private Push() {
        }

        public static void getToken(final GetTokenHandler handler) {
            if (handler == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(NOT_AVAILABLE);
                }
            });
        }
    }
}
