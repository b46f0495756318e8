/*
 * Shows a web page in a WebView under a title bar. Both the title and the address come from two
 * overridable methods, each called once in onCreate. By default it shows the shared-order detail
 * page for the "pid" extra; subclasses replace the title and the address.
 */
package com.norvato.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;

/**
 * 晒单详情：该期晒单的网页
 */
public class ShowDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llLeft;
    private TextView tvTitle;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rob_detail2);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        webView = (WebView) findViewById(R.id.webview);
        llLeft.setOnClickListener(this);

        tvTitle.setText(pageTitle());
        // JavaScript is enabled before loadUrl, so the first page already runs with it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(pageUrl());
    }

    protected String pageTitle() {
        return "晒单详情";
    }

    protected String pageUrl() {
        return "http://m.travel-shop.example//Travel/share_detail?pid=" + getIntent().getStringExtra("pid");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_left) {
            finish();
        }
    }
}
