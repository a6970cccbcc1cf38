package com.amap.api.services.a;

import java.security.MessageDigest;

public class bn {
    // Preferences file name for a name: the hex MD5 digest of its UTF-8 bytes
    public static String b(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte value : digest) {
                sb.append(String.format("%02x", value & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return name;
        }
    }
}
