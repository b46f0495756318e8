package com.norvato.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norvato.R;

/**
 * 常见问题
 */
public class QAActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        webView = (WebView) findViewById(R.id.webview);
        findViewById(R.id.ll_left).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title)).setText("常见问题");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://m.travel-app.example//Travel/qa");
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
