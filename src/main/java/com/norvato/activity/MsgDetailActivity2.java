package com.norvato.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;

/**
 * 中奖通知详情（消息类型为 "1"）
 */
public class MsgDetailActivity2 extends BaseActivity implements View.OnClickListener {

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

        tvTitle.setText("中奖通知");
        webView.getSettings().setJavaScriptEnabled(true);
        String nid = getIntent().getStringExtra("nid");
        webView.loadUrl("http://m.travel-shop.example//Travel/lucky?token=" + readPreference("token") + "&nid=" + nid);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_left) {
            finish();
        }
    }
}
