package com.amap.api.services.a;

import java.security.MessageDigest;

public class bn {
    // The hex MD5 digest of a text's UTF-8 bytes: a preferences file name, or a request's sign
    public static String b(String name) {
        // The hex is lowercase and always 32 characters long for any input, including "".
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte value : digest) {
                // Masking with 0xff keeps a negative byte from printing as a sign-extended int, so
                // -1 gives "ff".
                sb.append(String.format("%02x", value & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return name;
        }
    }
}
