/*
 * Sends a text body by HTTP POST and reads the whole reply into memory; any exception becomes an
 * empty array rather than reaching the caller.
 */
package com.pellalia.pictoword.pay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * POST 一段文本（调用方已把 UTF-8 字节放进 ISO8859-1 字符串），返回应答内容；失败时返回空数组
     */
    public static byte[] httpPost(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds for connecting and ten for each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Enabling output makes HttpURLConnection send the body and switch the request to
            // POST.
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            // ISO8859-1 maps each char from 0 to 255 to one byte, so UTF-8 bytes packed into the
            // string go out unchanged.
            out.write(body.getBytes("ISO8859-1"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Copies 4096-byte chunks until read returns -1 at end of stream.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            conn.disconnect();
            return buf.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed call and an empty reply both come back as a zero-length array.
            return new byte[0];
        }
    }
}
