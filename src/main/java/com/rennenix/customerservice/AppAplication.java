/*
 * Application entry point that chooses a push service by device manufacturer and records the
 * choice in StaticStrings.osname, which the login flow later reports to the server. Xiaomi devices
 * register with MiPushClient, and Huawei devices register nothing here. All other devices start
 * the com.igexin PushManager, with DemoIntentService receiving its messages.
 */
package com.rennenix.customerservice;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.rennenix.customerservice.service.DemoIntentService;
import com.rennenix.customerservice.utils.StaticStrings;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class AppAplication extends MultiDexApplication{


    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";   //小米
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";


    @Override
    public void onCreate() {
        super.onCreate();

        String manufacturer = Build.MANUFACTURER;
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            // Registers only from the main process, since onCreate also runs for every other
            // process of the app.
            if (shouldInit()) {
                //小米初始化
                MiPushClient.registerPush(this, APP_ID, APP_KEY);
            }

            StaticStrings.osname = "xiaomi";
        } else if ("huawei".equalsIgnoreCase(manufacturer)) {

            StaticStrings.osname = "huawei";
        } else {
            StaticStrings.osname = "other";
            PushManager.getInstance().initialize(this, null);
            PushManager.getInstance().registerPushIntentService(this, DemoIntentService.class);

        }


    }

    /**
     * True only when a running process has this pid and is named exactly after the package, which
     * is the main process name.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files before any code in them is loaded.
        MultiDex.install(this);
    }

}
