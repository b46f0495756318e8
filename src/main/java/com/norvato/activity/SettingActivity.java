/*
 * Settings screen: shows the cache size, opens the help and introduction screens, clears cached
 * data and logs the user out. The logout entry and its two divider lines show only when the stored
 * login state is "login_in". While resumed, the activity is registered on the UI bus, and its
 * @Produce method supplies "exit_1" to String subscribers there.
 */
package com.norvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.squareup.otto.Produce;
import com.norvato.R;
import com.norvato.util.BusProvider;
import com.norvato.util.CacheUtil;
import com.norvato.util.LogUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout llLeft;
	private RelativeLayout rlCommonProblem,rlAboutTravel,rlClearCache;
	private TextView tvExit;
	private TextView tvRight,tvTitle,tvSize;
	private View vLine1,vLine2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting);
		initView();
		bindView();
		initData();
	}

	private void initView() {
		llLeft = (LinearLayout) this.findViewById(R.id.ll_left);
		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvRight = (TextView)findViewById(R.id.tv_right);
		tvExit = (TextView)findViewById(R.id.tv_exit);
		tvSize = (TextView) this.findViewById(R.id.tv_size);
		vLine1 = this.findViewById(R.id.v_line1);
		vLine2 = this.findViewById(R.id.v_line2);
		rlCommonProblem = (RelativeLayout) this.findViewById(R.id.rl_common_problem);
		rlAboutTravel = (RelativeLayout) this.findViewById(R.id.rl_about_travel);
		rlClearCache = (RelativeLayout) this.findViewById(R.id.rl_clear_cache);
	}
	
	private void bindView() {
		llLeft.setOnClickListener(this);
		tvExit.setOnClickListener(this);
		rlCommonProblem.setOnClickListener(this);
		rlAboutTravel.setOnClickListener(this);
		rlClearCache.setOnClickListener(this);

	}

	private void initData() {
		tvTitle.setText("设置");
		// Constant-first equals gives false rather than throwing if the preference is null, so the
		// logout row is hidden.
		if ("login_in".equals(readPreference("login"))) {
			tvExit.setVisibility(View.VISIBLE);
			vLine1.setVisibility(View.VISIBLE);
			vLine2.setVisibility(View.VISIBLE);
		}
		else {
			tvExit.setVisibility(View.GONE);
			vLine1.setVisibility(View.GONE);
			vLine2.setVisibility(View.GONE);
		}
		// A failure reading the cache size only prints the stack trace; tvSize keeps its layout
		// text.
		try {
			tvSize.setText(CacheUtil.getCacheSize(this.getExternalCacheDir()));
			LogUtil.d("Setting", this.getExternalCacheDir()+"/...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Registration follows onResume/onPause, so change() can supply its value only while this
		// screen is in front.
		BusProvider.getUIBusInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getUIBusInstance().unregister(this);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.ll_left:
			this.finish();
			break;
		case R.id.tv_exit:
			// Logout blanks the account preference keys, then tells other screens through the bus
			// before stopping push and dropping linked accounts.
			writePreference("login", "login_out");
			writePreference("token", "");
			writePreference("id", "");
			writePreference("uid", "");
			writePreference("phone", "");
			writePreference("nickname", "");
			writePreference("province", "");
			writePreference("city", "");
			writePreference("status", "");
			writePreference("headurl", "");
			writePreference("email", "");
			writePreference("gender", "");
			writePreference("address", "");
			BusProvider.getUIBusInstance().post("exit");
			JPushInterface.stopPush(this);
   			// The SDK is set up before the platform lookups; QZone, Wechat and SinaWeibo each have
   			// their stored authorization removed only if isValid reports one.
   			ShareSDK.initSDK(getApplicationContext());
			Platform pQZone = ShareSDK.getPlatform(this, QZone.NAME);
			if (pQZone.isValid()) pQZone.removeAccount();
			Platform pWechat = ShareSDK.getPlatform(this, Wechat.NAME);
			if (pWechat.isValid()) pWechat.removeAccount();
			Platform pWeibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			if (pWeibo.isValid()) pWeibo.removeAccount();
			this.finish();
			break;
		case R.id.rl_common_problem:
			Intent qaintent = new Intent();
			qaintent.setClass(this, QAActivity.class);
			this.startActivity(qaintent);
			break;
		case R.id.rl_about_travel:
			Intent ltintent = new Intent();
			ltintent.setClass(this, IntroduceActivity.class);
			this.startActivity(ltintent);
			break;
		case R.id.rl_clear_cache:
			// The success toast is shown before cleanApplicationData runs; the size is then read
			// again so the label shows the new value.
			showMyToast("清除成功");
			CacheUtil.cleanApplicationData(this);
			try {
				tvSize.setText(CacheUtil.getCacheSize(this.getExternalCacheDir()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Otto producer: a String subscriber that registers on the UI bus while this activity is
	 * registered receives "exit_1" from here.
	 */
	@Produce
	public String change(){
		return "exit_1";
	}

}
