package com.rennenix.customerservice.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {

    /**
     * The installed versionCode, or 0 when the package cannot be read.
     */
    public static int getLocalVersion(Context context) {
        try {
            // Flags 0 ask for no extra package data, because versionCode is part of the basic
            // info.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
