/*
 * Hashes a byte array with MD5 and returns the digest as hex text, or null if hashing throws.
 */
package com.pellalia.pictoword.pay;

import java.security.MessageDigest;

public class DigestUtil {

    /**
     * MD5，小写十六进制
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder sb = new StringBuilder();
            for (byte b : md) {
                // Masking to 0..255 and padding to two digits gives exactly two characters per
                // byte, 32 for the 16-byte digest; a byte of -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
