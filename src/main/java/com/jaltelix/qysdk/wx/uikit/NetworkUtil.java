/*
 * Runs a blocking HTTP GET on a new thread for each call and posts the body to the caller's
 * Handler, so the handler's own thread receives the reply. sendWxAPI and getImage share fetch and
 * differ only in whether the body is stored as UTF-8 text or as raw bytes.
 */
package com.jaltelix.qysdk.wx.uikit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GETs for the WeChat web API. Each runs on its own thread and hands the reply to the handler as
 * message what: "result" holds text, "imgdata" image bytes. A failed request sends nothing.
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    public static void sendWxAPI(Handler handler, String url, int what) {
        fetch(handler, url, what, false);
    }

    public static void getImage(Handler handler, String url, int what) {
        fetch(handler, url, what, true);
    }

    private static void fetch(final Handler handler, final String url, final int what, final boolean image) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] body = httpGet(url);
                if (body == null) {
                    return;
                }
                Bundle data = new Bundle();
                if (image) {
                    data.putByteArray("imgdata", body);
                } else {
                    // The text is decoded as UTF-8 whatever charset the server declares.
                    data.putString("result", new String(body, StandardCharsets.UTF_8));
                }
                // obtainMessage sets this handler as the target, so sendMessage delivers the reply
                // on that handler's thread.
                Message msg = handler.obtainMessage(what);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The body of a 200 reply, or null for any other status or a failed connection.
     */
    private static byte[] httpGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each get 5 s; a read that waits longer throws
            // SocketTimeoutException, which is an IOException and ends in null below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // getResponseCode sends the request; a connection failure throws IOException and is
            // handled below.
            int code = conn.getResponseCode();
            // Only exactly 200 counts: a 204 with an empty body also yields null.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "GET " + url + " answered " + code);
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads 4096-byte chunks until read returns -1 at end of stream.
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            is.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "GET " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            // Disconnects on both returns and after an exception; conn stays null only if opening
            // the URL failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
