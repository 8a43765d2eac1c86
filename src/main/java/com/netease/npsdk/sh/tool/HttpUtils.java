/*
 * Blocking HTTP calls of the login SDK over HttpURLConnection, for callers on a worker thread
 * (NPExecutor.NetworkIO or their own): each returns the response body, or null when the request
 * fails or the server answers with an HTTP error. postRequestNP posts to a gateway URL and names
 * the service path in the query parameter "path".
 */
package com.netease.npsdk.sh.tool;

import com.netease.npsdk.utils.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

    private static final int TIMEOUT = 10000;

    public static String executeHttpGet(String url) {
        return request(url, "GET", null);
    }

    public static String postRequest(String url, String json) {
        return request(url, "POST", json);
    }

    public static String postRequestNP(String url, String path, String json) {
        try {
            String target = url + (url.contains("?") ? "&" : "?") + "path=" + URLEncoder.encode(path, "UTF-8");
            return request(target, "POST", json);
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    private static String request(String url, String method, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            if (body != null) {
                byte[] data = body.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                LogHelper.e("http " + method + " " + url + " -> " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                result.write(buffer, 0, n);
            }
            in.close();
            return new String(result.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogHelper.e("http " + method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
