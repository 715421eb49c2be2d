package com.syvirex.motorcycle;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the more-games web page given in the "gamead.webview.url" extra. */
public class AdWebMoreGame extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_web_moregame);
        WebView webView = findViewById(R.id.ad_webview);
        webView.loadUrl(getIntent().getStringExtra("gamead.webview.url"));
    }
}
