/*
 * Opens a web page in a WebView. The title and address come from the "title" and "url" extras
 * unless a subclass overrides pageTitle and pageUrl. The back area steps back through the view's
 * history before it closes the screen.
 */
package com.norvato.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norvato.R;

/**
 * 活动页面：首页弹窗广告打开的网页，标题和地址由 "title"、"url" 传入
 */
public class WebEventActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        webView = (WebView) findViewById(R.id.webview);
        findViewById(R.id.ll_left).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title)).setText(pageTitle());
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links clicked in the page load in this same WebView. This
        // builds the history that onClick walks back through.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl());
    }

    protected String pageTitle() {
        return getIntent().getStringExtra("title");
    }

    protected String pageUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_left) {
            // Back steps through the pages visited first, as in IntroduceActivity.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }
}
