/*
 * Loads one of several web pages into a WebView and sets a matching title, both chosen by the int
 * "flag" extra of the launching Intent. The back area steps back through the WebView's history
 * before closing the screen.
 */
package com.norvato.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;

/**
 * 公司、用户协议、隐私政策介绍界面
 */
public class IntroduceActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private LinearLayout llLeft;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);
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
		//WebView加载web资源
		WebSettings wSet = webView.getSettings();
		wSet.setJavaScriptEnabled(true);
		// Loading the URL in this view and returning true keeps link clicks inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// A missing extra gives -1. That value, and any value other than 1, 2 or 3, falls through
		// to the last branch.
		int flag = getIntent().getIntExtra("flag", -1);
		if (flag==1) {//用户协议
			tvTitle.setText("用户协议");
			webView.loadUrl("http://m.travel-app.example//Travel/policy_sign");
		} else if(flag==2){//隐私政策
			tvTitle.setText("隐私政策");
			webView.loadUrl("http://m.travel-app.example//Travel/policy");
		} else if(flag==3){
			tvTitle.setText("一元旅行");
			webView.loadUrl("http://m.travel-app.example//Travel/intro");
		}else {
			tvTitle.setText("一元旅行");
			webView.loadUrl("http://m.travel-app.example//Travel/about");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_left:
			// Pages opened inside the view are undone one at a time; the activity finishes only
			// when no history is left.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;

		default:
			break;
		}
	}

}
