/*
 * Shows the payment-result screen and wires its back row, record button and continue button. It
 * reads the "pid" extra from the launching intent. The continue button opens a one-key share panel
 * whose links carry that pid and the stored uid. The record button opens the record screen in its
 * own-records mode and closes this screen, while the back row only closes it.
 */
package com.norvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.norvato.R;
import com.norvato.util.StringUtil;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {
	private RecyclerView rvContent = null;
	private LinearLayout llLeft;
	private TextView tvTitle;
	private TextView tvRight;
	private TextView tvTip;
	private TextView tvContinueSnatch;
	private TextView tvSnatchRecord;
	private TextView tvBuyNum;
	private String pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		initView();
		bindView();
		// initData runs after initView and bindView so the views it touches are already found. It
		// must set pid before showShare can build the share links.
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		llLeft = (LinearLayout) findViewById(R.id.ll_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		tvContinueSnatch = (TextView) findViewById(R.id.tv_continue_snatch);
		tvSnatchRecord = (TextView) findViewById(R.id.tv_snatch_record);
		tvBuyNum = (TextView) findViewById(R.id.tv_buy_num);
		rvContent = (RecyclerView) findViewById(R.id.rv_content);
		
	}

	/**
	 * 监听事件
	 */
	private void bindView() {
		tvContinueSnatch.setOnClickListener(this);
		tvSnatchRecord.setOnClickListener(this);
		llLeft.setOnClickListener(this);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rvContent.setLayoutManager(linearLayoutManager);
		tvTitle.setText("支付结果-1元旅行");
		// If the extra is absent, pid is null and string concatenation puts the text "null" into
		// every share link.
		pid = getIntent().getStringExtra("pid");
			}

	// 布局中的点击事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_continue_snatch:
			showShare();
			
			break;
		case R.id.tv_snatch_record:
			Intent recIntent = new Intent();
			recIntent.setClass(this, RecordFragmentActivity.class);
			// Passing true makes RecordFragmentActivity.initData build the three own-record tabs
			// and hide the profile bar.
			recIntent.putExtra(RecordFragmentActivity.FROM_WHERE_MINE, true);
			startActivity(recIntent);
			// Finishing here takes the result screen off the back stack, so going back from the
			// records does not return to it.
			finish();
			break;
		case R.id.ll_left:
			finish();
			break;
		
		default:
			break;
		}
	}
	
	private void showShare() {
		// The share library is initialised on each tap, just before a new panel is built and
		// shown.
		ShareSDK.initSDK(this);
	    OnekeyShare oks = new OnekeyShare();
	    oks.setTheme(OnekeyShareTheme.CLASSIC);
	   
	    //关闭sso授权
	    oks.disableSSOWhenAuthorize(); 
	    // The personalised title is set first, then replaced by a generic one when the nickname is
	    // blank or contains "****", because the later setTitle call wins.
	    String nickname = readPreference("nickname");
	    // title标题
	    oks.setTitle("赞助几文钱给"+nickname+"去旅行吧！让世界充满爱，你责无旁贷！");
	    if(StringUtil.isBlank(nickname) || nickname.contains("****")){
	    	oks.setTitle("赞助几文钱给我去旅行吧！让世界充满爱，你责无旁贷！");
	    }
	    // titleUrl是标题的网络链接
	    oks.setTitleUrl("http://m.shop.example//Travel/share_help?pid="+pid+"&uid="+readPreference("uid"));
	    // text是分享文本
	    oks.setText("您的好友正在参与1元众筹旅行，戳我助他一臂之力！帮ta拿下！\nhttp://m.shop.example//Travel/share_help?pid="+pid+"&uid="+readPreference("uid"));
	    oks.setImageUrl("http://m.shop.example//Public/images/travel/logo.png");
	    // The title link, the text, the url and the site url all use the same address with pid and
	    // uid appended as query parameters.
	    oks.setUrl("http://m.shop.example//Travel/share_help?pid="+pid+"&uid="+readPreference("uid"));
	    oks.setComment("您的好友正在参与1元众筹旅行，戳我助他一臂之力！帮ta拿下！");
	    // site是分享此内容的网站名称
	    oks.setSite(getString(R.string.app_name));
	    // siteUrl是分享此内容的网站地址
	    oks.setSiteUrl("http://m.shop.example//Travel/share_help?pid="+pid+"&uid="+readPreference("uid"));
	    // 启动分享GUI
	    oks.show(this);
    }

}
