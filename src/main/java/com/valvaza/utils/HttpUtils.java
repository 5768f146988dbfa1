/*
 * Makes blocking HTTP GET requests with HttpURLConnection and returns the body as text; on Android
 * it must run off the main thread.
 */
package com.valvaza.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private HttpUtils() {
        // Util class
    }

    /**
     * Plain GET; returns the response body read as UTF-8.
     */
    public static String get(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            // An error status makes this throw IOException, which reaches the caller after the
            // finally block disconnects.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int read;
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
