/*
 * Shows a web page with JavaScript enabled, loading the address passed in the "url" extra of the
 * starting intent.
 */
package com.jaltelix.qysdk.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.caoque.cqsdk.R;

public class WebActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
        Intent intent = getIntent();
        WebView webView = findViewById(R.id.wv_webview);
        webView.getSettings().setJavaScriptEnabled(true);

        // Without the extra, the else branch loads a fixed value instead of passing null to
        // loadUrl.
        if (intent.getStringExtra("url") != null) {
            webView.loadUrl(intent.getStringExtra("url"));
        }else{
            webView.loadUrl("");
        }
    }
}
