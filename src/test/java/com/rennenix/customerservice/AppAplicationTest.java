/*
 * Checks what application start-up does on each phone maker. Each test boots a fresh AppAplication
 * with a faked manufacturer and process list. It then reads which service was started, what
 * StaticStrings.osname became and what the "MiPushClient" log holds.
 */
package com.rennenix.customerservice;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.rennenix.customerservice.service.DemoIntentService;
import com.rennenix.customerservice.utils.StaticStrings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AppAplicationTest extends BackendTestCase {

    private final Application context = RuntimeEnvironment.getApplication();

    /** Boots a fresh application on a phone of the given maker, in a process of the given name. */
    private void boot(String maker, String processName) {
        ShadowBuild.setManufacturer(maker);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = processName;
        // The activity manager reports only this process, under the given name, so start-up sees
        // whichever process name the test passes.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        // Started services and the log are cleared before each boot, so the assertions see only
        // this boot's effects.
        shadowOf(context).clearStartedServices();
        ShadowLog.clear();
        AppAplication app = new AppAplication();
        // attachBaseContext runs before onCreate, as on a real start, so the application has a
        // context when onCreate runs.
        app.attachBaseContext(context.getBaseContext());
        app.onCreate();
    }

    private static List<String> messages(String tag) {
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            texts.add(item.msg);
        }
        return texts;
    }

    @Test
    public void otherMakersRegisterGetuiService() {
        // A maker with no special case is expected to start the generic intent service and log no
        // registration with the other push client.
        boot("samsung", "com.rennenix.customerservice");
        assertEquals("other", StaticStrings.osname);
        assertEquals(DemoIntentService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals(Collections.emptyList(), messages("MiPushClient"));
    }

    @Test
    public void xiaomiRegistersMiPushInMainProcessOnly() {
        boot("Xiaomi", "com.rennenix.customerservice");
        assertEquals("xiaomi", StaticStrings.osname);
        assertEquals(Collections.singletonList("registerPush appId=" + AppAplication.APP_ID
                + " appKey=" + AppAplication.APP_KEY), messages("MiPushClient"));
        assertNull(shadowOf(context).getNextStartedService());

        // The second boot runs in the push-service process. osname is still set there, but no
        // registration is logged, so only the main process registers.
        boot("Xiaomi", "com.rennenix.customerservice:pushservice");
        assertEquals("xiaomi", StaticStrings.osname);
        assertEquals(Collections.emptyList(), messages("MiPushClient"));
    }

    @Test
    public void huaweiSplashRunsHmsAgent() {
        boot("HUAWEI", "com.rennenix.customerservice");
        assertEquals("huawei", StaticStrings.osname);
        assertNull(shadowOf(context).getNextStartedService());
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        // The splash finishing is the signal that the agent has reported. The log must then hold
        // the connect result followed by the token result, in that order.
        waitFor(splash::isFinishing);
        assertEquals(Arrays.asList("HMS connect end:-9", "HMS toeken end:-9"), messages("xx"));
    }
}
