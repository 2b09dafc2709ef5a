/*
 * Sends HTTP GET and POST requests, each on a new background thread, and reports the result
 * through an HttpListener whose methods run on that thread, not the caller's. The response body is
 * read line by line and joined without the line breaks, so a body of "a", newline, "b" arrives as
 * "ab".
 */
package com.jaltelix.qysdk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * onResponse may throw JSONException so parsing can happen inside it. Both request methods
     * catch that and then call onError, so one request can reach both methods.
     */
    public interface HttpListener {
        void onResponse(int code, String responseJson) throws JSONException;

        void onError(int code, String error);
    }

    public static void getAsync(String path, HttpListener listener) {
        Thread t = new Thread() {
            @Override
            public void run() {
                // Stays -1 when the request fails before a status is read, for example on a
                // connect timeout or an unknown host, and onError then receives -1.
                int code = -1;
                InputStream is = null;
                BufferedReader br = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(path).
                            openConnection();
                    // GET limits only connecting, to 5 seconds, while POST also limits reading to
                    // 5 seconds.
                    conn.setConnectTimeout(1000 * 5);
                    conn.setRequestMethod("GET");
                    code = conn.getResponseCode();
                    // Only 200 counts as success here. Any other status, such as 201 or 404, goes
                    // to onError with the server's reason phrase.
                    if (code == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        br = new BufferedReader(new InputStreamReader(is));
                        String line = null;
                        StringBuilder sb = new StringBuilder();
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        listener.onResponse(code, sb.toString());
                    } else {
                        listener.onError(code, conn.getResponseMessage());
                    }
                } catch (IOException | JSONException e) {
                    // IO failures and JSON errors thrown by onResponse reach onError, with the
                    // status if one came (-1 otherwise).
                    e.printStackTrace();
                    listener.onError(code, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };
        t.start();
    }

    public static void postAsync(String path, JSONObject postData, HttpListener listener) {
        Thread t = new Thread() {
            @Override
            public void run() {
                int code = -1;
                InputStream is = null;
                BufferedReader br = null;
                HttpURLConnection conn = null;
                String jsonStr = null;
                OutputStream ps = null;
                try {
                    URL url = new URL(path);
                    // postData must be non-null. toString on null throws NullPointerException,
                    // which is not caught, so neither callback runs and the thread ends.
                    jsonStr = postData.toString();
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(1000 * 5);
                    conn.setReadTimeout(1000 * 5);
                    // Declares the same UTF-8 encoding that is used when the body bytes are
                    // written below.
                    conn.setRequestProperty("Content-Type",
                            "application/json; charset=UTF-8");

                    // The status is read only after the whole body has been written and flushed.
                    ps = conn.getOutputStream();
                    ps.write(jsonStr.getBytes(StandardCharsets.UTF_8));
                    ps.flush();

                    code = conn.getResponseCode();
                    is = conn.getInputStream();
                    // HttpURLConnection.getInputStream throws for statuses of 400 and above. Those
                    // requests end in the catch, which hands the status to onError, so onResponse
                    // only sees lower codes.
                    br = new BufferedReader(new InputStreamReader(is));

                    String line = null;
                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    // Any status below 400 reaches onResponse here, not just 200 as in getAsync.
                    listener.onResponse(code, sb.toString());
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    listener.onError(code, e.toString());
                } finally {
                    // Each resource is closed in its own try, so a failure closing the output
                    // stream still lets the reader close and the connection disconnect.
                    if (ps != null) {
                        try {
                            ps.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };

        t.start();
    }
}
