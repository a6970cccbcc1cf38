/*
 * Decides whether network requests should use HTTPS, and rewrites URLs to https. The shared
 * instance from a() holds a volatile decision object. Its inputs are a persisted
 * "isTargetRequired" flag read through cz_2, the app's target SDK, the device API level and a
 * forced flag. a(Context) must run to load the stored flag and the target SDK; until then the
 * target counts as 28. b(boolean) adds a further rule: API 19 devices never get HTTPS.
 */
package com.amap.api.services.a;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public class bm {
    private volatile b a_3 = new b();
    private cz_2 b;

    /**
     * Holder class, so the JVM creates the shared instance on first use of a() without explicit
     * locking.
     */
    private static class a {
        static bm a = new bm();
    }

    public static bm a() {
        return a.a;
    }

    public bm() {
        this.b = new cz_2("HttpsDecisionUtil");
    }

    public void a(Context context) {
        if (this.a_3 == null) {
            this.a_3 = new b();
        }
        // Loads the stored flag before the target SDK. With nothing stored, or a null context, the
        // flag reads true.
        this.a_3.a(c(context));
        this.a_3.a(context);
    }

    /**
     * Resets the stored flag to true; the in-memory value changes only on the next a(Context).
     */
    public void b(Context context) {
        d(context);
    }

    public void a(boolean forced) {
        if (this.a_3 == null) {
            this.a_3 = new b();
        }
        this.a_3.b(forced);
    }

    /**
     * Persists the flag first, then applies it in memory, so the next a(Context) restores the same
     * value.
     */
    void a(Context context, boolean isTargetRequired) {
        if (this.a_3 == null) {
            this.a_3 = new b();
        }
        b(context, isTargetRequired);
        this.a_3.a(isTargetRequired);
    }

    public boolean b() {
        if (this.a_3 == null) {
            this.a_3 = new b();
        }
        return this.a_3.a();
    }

    private void b(Context context, boolean required) {
        this.b.a(context, "isTargetRequired", required);
    }

    private boolean c(Context context) {
        return this.b.b(context, "isTargetRequired", true);
    }

    private void d(Context context) {
        this.b.a(context, "isTargetRequired", true);
    }

    // Rewrites the scheme of a non-https URL to https
    public static String a(String url) {
        String httpsUrl = url;
        if (!TextUtils.isEmpty(url) && !url.startsWith("https")) {
            try {
                Uri.Builder b = Uri.parse(url).buildUpon();
                b.scheme("https");
                httpsUrl = b.build().toString();
            } catch (Throwable th) {
            }
        }
        return httpsUrl;
    }

    public static boolean c() {
        return Build.VERSION.SDK_INT == 19;
    }

    /**
     * Example: on API 19 this is false even when https is true. On other versions a true argument
     * wins; otherwise the decision from b() applies.
     */
    public boolean b(boolean https) {
        return !c() && (https || b());
    }

    private static class b {
        private final boolean c;
        private int b;
        protected boolean a;
        private boolean d;

        private b() {
            this.b = 0;
            this.a = true;
            this.c = true;
            this.d = false;
        }

        /**
         * Reads the target SDK only while none is known, so later calls keep the first value read.
         */
        public void a(Context context) {
            if (context != null && this.b <= 0) {
                if (Build.VERSION.SDK_INT >= 4) {
                    this.b = context.getApplicationContext().getApplicationInfo().targetSdkVersion;
                }
            }
        }

        public void a(boolean enabled) {
            this.a = enabled;
        }

        public void b(boolean forced) {
            this.d = forced;
        }

        // Target SDK of the app, 28 when not yet known
        private int b() {
            return this.b <= 0 ? 28 : this.b;
        }

        private boolean c() {
            return b() >= 28;
        }

        private boolean d() {
            return Build.VERSION.SDK_INT >= 28;
        }

        // HTTPS on Android 9+, unless the target requirement is on and the target SDK is below 28
        private boolean e() {
            return d() && !(this.a && !c());
        }

        /**
         * Example: on an API 29 device with target 26 and the flag on, e() is false, so HTTPS
         * applies only if forced. With the flag off, e() is true.
         */
        public boolean a() {
            return this.d || e();
        }
    }
}
