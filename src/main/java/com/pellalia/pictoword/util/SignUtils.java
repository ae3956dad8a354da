package com.pellalia.pictoword.util;

import java.security.MessageDigest;

public class SignUtils {

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String digest(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String sign(String text) {
        return digest(text);
    }
}
