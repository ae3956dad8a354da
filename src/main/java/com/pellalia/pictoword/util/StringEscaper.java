package com.pellalia.pictoword.util;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public class StringEscaper {
    public static boolean needsEscape(char c) {
        // True for any char above 0xFF, because masking to the low byte then changes it.
        return (c & 0xff) != c;
    }

    public static String escapeUnicode(String text) {
        StringBuffer sb = new StringBuffer();
        // Backslashes are dropped before any escapes are added.
        String s = text.replace("\\", "");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 0xD800) && (c <= 0xDFFF)) {
                if (!needsEscape(c)) {
                    sb.append(c);
                } else {
                    sb.append("\\u" + Integer.toHexString(c));
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
