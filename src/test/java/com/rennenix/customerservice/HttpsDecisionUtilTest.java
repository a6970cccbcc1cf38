/*
 * Exercises bm through its static URL rewrite and its per-instance decision b(boolean), after
 * a(Context) has been called. Tests change the app's target SDK, the stored flag and the platform
 * SDK. decision() builds a new instance each time, so every check is made against the state as it
 * stands at that moment.
 */
package com.rennenix.customerservice;

import android.content.Context;
import android.os.Build;

import com.amap.api.services.a.bm;
import com.amap.api.services.a.bn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** AMap's HTTPS decision utility (com.amap.api.services.a.bm), kept in the app's sources. */
@RunWith(RobolectricTestRunner.class)
public class HttpsDecisionUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A fresh utility that has read the app's target SDK and the stored flag. */
    private bm decision() {
        bm util = new bm();
        util.a(context);
        return util;
    }

    private void storeTargetRequired(boolean required) {
        // The file name is the hex MD5 of "HttpsDecisionUtil" as bn.b computes it, so the key
        // lands in the file the decisions are expected to read.
        context.getSharedPreferences(bn.b("HttpsDecisionUtil"), 0).edit()
                .putBoolean("isTargetRequired", required).commit();
    }

    private static void platform(int sdk) {
        // SDK_INT is a static final field, so it is set through reflection. The new value holds
        // for the rest of the test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void rewritesHttpAndDecidesHttpsForThisApp() {
        assertEquals("https://restapi.amap.com/v3/geocode/regeo?key=k&location=1,2",
                bm.a("http://restapi.amap.com/v3/geocode/regeo?key=k&location=1,2"));
        assertEquals("https://restapi.amap.com/v3", bm.a("https://restapi.amap.com/v3"));
        // Empty text is expected back unchanged, and null is expected back as null.
        assertEquals("", bm.a(""));
        assertNull(bm.a((String) null));
        // Target SDK 34 on Android 15: HTTPS whatever the caller asks.
        assertTrue(decision().b(false));
    }

    @Test
    public void oldTargetNeedsHttpsAskedUnlessTargetNotRequired() {
        context.getApplicationInfo().targetSdkVersion = 27;
        assertFalse(decision().b(false));
        assertTrue(decision().b(true));
        storeTargetRequired(false);
        // Once false is stored, even a caller that does not ask for HTTPS is expected to get it.
        assertTrue(decision().b(false));
        // b(Context) stores the requirement again.
        bm util = decision();
        // The fresh instance made afterwards must see the requirement that b(Context) stored.
        util.b(context);
        assertFalse(decision().b(false));
    }

    @Test
    public void platformBelowNineOnlyWhenAskedOrForced() {
        platform(27);
        bm util = decision();
        assertFalse(util.b(false));
        assertTrue(util.b(true));
        // a(true) is expected to force HTTPS on this instance even when the caller does not ask
        // for it.
        util.a(true);
        assertTrue(util.b(false));
    }

    @Test
    public void androidKitKatNeverHttps() {
        platform(19);
        bm util = decision();
        // At platform 19, neither forcing nor asking yields HTTPS.
        util.a(true);
        assertFalse(util.b(true));
    }
}
