/*
 * Performs one blocking GET with HttpURLConnection and reads the whole body into memory, decoding
 * it as UTF-8. Only status exactly 200 counts: other 2xx codes such as 204 also give null, the
 * same as an exception.
 */
package com.quanoto.hengji.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步的网络请求，在子线程中调用
 */
public class HttpUtil {

    /**
     * GET请求，返回响应体，失败时返回null
     */
    public static String doGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 10000 ms; the read limit applies to each read, so a slow but steady
            // body can take longer overall.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return for a non-200 status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
