/*
 * Shows the web page from the url extra in a WebView added to the plain layout's container. The
 * title extra names the screen, and 详情 is used when no title is given.
 */
package com.valvanex.cczhushou.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valvanex.cczhushou.R;

/**
 * A web page (url) under its title.
 */
public class MessageDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        String title = getIntent().getStringExtra("title");
        initTitle(title == null ? "详情" : title);
        WebView webView = new WebView(this);
        // With a WebViewClient set, links the page opens load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        ((FrameLayout) findViewById(R.id.container)).addView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
