/*
 * Shows a detail page in a WebView with JavaScript enabled, under the title "夺宝详情". The page
 * address is built from the "pid", "token" and "uid" string extras and from the "mine" boolean
 * extra, which defaults to false. Tapping the left header area closes the screen.
 */
package com.norvato.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;

/**
 * 夺宝详情
 *
 */
public class RobDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llLeft;
    private TextView tvTitle;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rob_detail2);
        initView();
        bindView();
        initData();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        webView = (WebView) findViewById(R.id.webview);
    }

    private void bindView() {
        llLeft.setOnClickListener(this);
    }

    private void initData() {
        tvTitle.setText("夺宝详情");
        // JavaScript is switched on before loadUrl, so scripts on the loaded page can run.
        webView.getSettings().setJavaScriptEnabled(true);

        // 获取数据
        String pid = getIntent().getStringExtra("pid");
        String token = getIntent().getStringExtra("token");
        String uid = getIntent().getStringExtra("uid");
        // mine is appended to the query as the text "true" or "false".
        boolean mine = getIntent().getBooleanExtra("mine", false);
        webView.loadUrl("https://m.travel-shop.example//Travel/detail_code?token=" + token + "&pid=" + pid + "&uid=" + uid + "&mine=" + mine);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
            default:
                break;
        }
    }

}
