/*
 * Reads and writes booleans in one private SharedPreferences file, whose name comes from bn.b
 * applied to the given domain; "SPUtil" is used instead when the domain is all digits.
 */
package com.amap.api.services.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

public class cz_2 {
    private String a;

    public cz_2(String domain) {
        this.a = bn.b(TextUtils.isDigitsOnly(domain) ? "SPUtil" : domain);
    }

    /**
     * Any failure, including a null context, is swallowed, so the write is silently skipped.
     */
    public void a(Context context, String key, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(this.a, 0).edit();
            editor.putBoolean(key, value);
            a(editor);
        } catch (Throwable th) {
        }
    }

    private void a(SharedPreferences.Editor editor) {
        if (editor != null) {
            // apply() writes to disk asynchronously; commit() on older releases blocks.
            if (Build.VERSION.SDK_INT >= 9) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    public boolean b(Context context, String key, boolean defaultValue) {
        if (context != null) {
            try {
                defaultValue = context.getSharedPreferences(this.a, 0).getBoolean(key, defaultValue);
            } catch (Throwable th) {
            }
        }
        return defaultValue;
    }
}
