package com.pellalia.pictoword.util;

import com.pellalia.pictoword.pay.DigestUtil;

import java.nio.charset.StandardCharsets;

public class SignUtils {

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String digest(String text) {
        return DigestUtil.getMessageDigest(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String sign(String text) {
        return digest(text);
    }
}
