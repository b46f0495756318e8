/*
 * Signs a user in either with a phone number and password or through a QZone, Sina Weibo or WeChat
 * account via ShareSDK, and both paths end by passing a LoginInfo to login(). onClick either
 * checks the form with validate() or calls authorize(), whose ShareSDK callbacks (onComplete,
 * onError, onCancel) come back to this activity as the registered listener. The loadingDlg field
 * is shared state: authorize() shows it, and it is dismissed on error, on cancel, on resume, or
 * when the server answers. A successful answer stores the user profile in preferences, opens
 * MainActivity and posts two cart events on the UI bus. An "Exit" broadcast finishes the activity.
 */
package com.norvato.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.norvato.R;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.LoginInfo;
import com.norvato.result.LoginResult;
import com.norvato.util.BusProvider;
import com.norvato.util.LogUtil;
import com.norvato.util.StringUtil;
import com.norvato.view.LoadingDlg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

	private LinearLayout llBack;
	private ImageView ivQQ;
	private ImageView ivWeiBo;
	private ImageView ivWeChat;
	private TextView tvRegister;
	private TextView tvLogin;
	private TextView tvLosePassword;
	private TextView tvLeft;
	private TextView tvTitle;
	private EditText etPhone;
	private EditText etPassword;
	private TextView tvIntroduce;
	private TextView tvPrivacy;
	
	/**
	 * Both strings are posted as plain String events on the UI bus after a successful login,
	 * update first and refresh second; they are public so subscribers can match the same values.
	 */
	public static final String TYPE_UPDATE_CART = "update_cart";
	public static final String TYPE_REFRESH_CART = "refresh_cart";

	/**
	 * The order matters: initView must fill the view fields before bindView attaches listeners to
	 * them and initData sets their text.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		bindView();
		initData();
	}

	private void initView() {
		ivQQ = (ImageView) findViewById(R.id.iv_qq);
		ivWeiBo = (ImageView) findViewById(R.id.iv_weibo);
		ivWeChat = (ImageView) findViewById(R.id.iv_wechat);

		llBack = (LinearLayout) findViewById(R.id.ll_left);

		tvRegister = (TextView) findViewById(R.id.tv_register);
		tvLogin = (TextView) findViewById(R.id.tv_login);

		tvLosePassword = (TextView) findViewById(R.id.tv_lose_password);
		
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		etPhone = (EditText) findViewById(R.id.et_phone);
		etPassword = (EditText) findViewById(R.id.et_password);
		
		tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
		tvPrivacy = (TextView) findViewById(R.id.tv_privacy);
	}

	private void bindView() {
		ivQQ.setOnClickListener(this);
		ivWeChat.setOnClickListener(this);
		ivWeiBo.setOnClickListener(this);

		tvRegister.setOnClickListener(this);
		tvLogin.setOnClickListener(this);

		llBack.setOnClickListener(this);
		
		tvLosePassword.setOnClickListener(this);
		
		tvIntroduce.setOnClickListener(this);
		tvPrivacy.setOnClickListener(this);
	}

	private void initData() {
		 // The header's left button reads "cancel" on an opaque light grey background, and the
		 // title reads "login"; tapping the ll_left area finishes the activity in onClick.
		 tvLeft.setText("取消");
		 tvLeft.setBackgroundColor(0xfff7f7f7);
		 tvTitle.setText("登录");
	}

	@Override
	public void onClick(View v) {
		// ShareSDK is initialised on every click, before any branch runs, so the SDK is ready for
		// the platform lookups in the three social cases.
		ShareSDK.initSDK(this);
		switch (v.getId()) {
		case R.id.tv_lose_password:
			Intent loseIntent = new Intent(LoginActivity.this, FindPasswordActivity1.class);
			startActivity(loseIntent);
			break;
		
		case R.id.tv_login:
			// A LoginInfo is built from the two fields only when validate() passes; otherwise
			// validate() has already shown a toast and no request is sent.
			if (validate()) {
				LoginInfo loginInfo = new LoginInfo();
				loginInfo.setPhone(etPhone.getText().toString());
				loginInfo.setPassword(etPassword.getText().toString());
				login(loginInfo);
			}

			break;
		case R.id.tv_register:
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;

		case R.id.tv_introduce:
			Intent introIntent = new Intent();
			introIntent.setClass(this, IntroduceActivity.class);
			// IntroduceActivity serves both the introduction page and the privacy page, told apart
			// by the "flag" extra: 3 here and 1 for the privacy link.
			introIntent.putExtra("flag", 3);
			startActivity(introIntent);
			break;

		case R.id.tv_privacy:
			Intent priIntent = new Intent();
			priIntent.setClass(this, IntroduceActivity.class);
			priIntent.putExtra("flag", 1);
			startActivity(priIntent);
			break;

		// Each social icon maps to a ShareSDK platform by its NAME constant; the QQ icon uses the
		// QZone platform.
		case R.id.iv_qq:
			Platform qq = ShareSDK.getPlatform(QZone.NAME);
			authorize(qq);
			break;
		case R.id.iv_weibo:
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(weibo);
			break;
		case R.id.iv_wechat:
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			authorize(wechat);
			break;
		case R.id.ll_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The checks stop at the first failure, so exactly one toast shows. A blank phone asks for the
	 * phone number, and a phone that fails StringUtil.isPhoneNumber gets the "account is wrong"
	 * message. Only a valid phone with a non-blank password returns true.
	 */
	private boolean validate() {
		boolean isValidate = false;

		if (StringUtil.isBlank(etPhone.getText().toString())) {
			showMyToast("请输入您的手机号！");
		} else if (!(StringUtil.isPhoneNumber(etPhone.getText().toString()))) {
			showMyToast("账号填写有误，请检查后重新填写");
		} else if (StringUtil.isBlank(etPassword.getText().toString())) {
			showMyToast("请输入您的登录密码！");
		} else {
			isValidate = true;
		}

		return isValidate;
	}
	

	/**
	 * The branch is chosen by platform name, and a LoginInfo is built from the returned map or
	 * from the platform's PlatformDb. login() is posted with runOnUiThread so the task is started
	 * on the UI thread, whichever thread this callback runs on.
	 */
	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> res) {
		LogUtil.d("登陆成功！");
		
		if (platform.getName().equals(QZone.NAME)) {
			// For QZone, every map entry is logged. The profile comes from the map keys
			// figureurl_qq_2, nickname, city, province and gender, and the open id comes from
			// PlatformDb. Any exception in this block is printed, and then no login is started for
			// this callback.
			try {
				Iterator<Map.Entry<String, Object>> iter = res.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Object> entry = iter.next();
					Object key = entry.getKey();
					Object val = entry.getValue();
					LogUtil.d(key + ":" + "" + val);
				}

				String info = "qq登陆信息：";
				PlatformDb platDB = platform.getDb();
				info += " id:" + platDB.getUserId();
				info += " 头像地址：" + res.get("figureurl_qq_2").toString();
				info += " 昵称：" + res.get("nickname").toString();
				info += " 城市：" + res.get("city").toString();
				info += " 省份：" + res.get("province").toString();
				info += " 性别：" + res.get("gender").toString();
				LogUtil.d(info);

				final LoginInfo loginInfo = new LoginInfo();
				loginInfo.setCity(res.get("city").toString());
				loginInfo.setGender(res.get("gender").toString());
				loginInfo.setHeadurl(res.get("figureurl_qq_2").toString());
				loginInfo.setNickname(res.get("nickname").toString());
				loginInfo.setOpenid(platDB.getUserId());
				loginInfo.setProvince(res.get("province").toString());

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						login(loginInfo);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (platform.getName().equals(SinaWeibo.NAME)) {
			String userGender = "";
			String userIcon = "";
			String userId = "";
			String userName = "";

			PlatformDb platDB = platform.getDb();
			userGender = platDB.getUserGender();
			userIcon = platDB.getUserIcon();
			userId = platDB.getUserId();
			userName = platDB.getUserName();

			// The Weibo token, user id and user name are saved to preferences under the keys
			// exactly as written, before the server login starts.
			writePreference("weibo_token,", platDB.getToken());
			writePreference("weibo_id", platDB.getUserId());
			writePreference("weibo_name", platDB.getUserName());

			LogUtil.d("微博信息    " + userGender + "," + userIcon + "," + userId + "," + userName);

			final LoginInfo wbInfo = new LoginInfo();
			// For Weibo, the server identifies the user by usid; QZone sends openid and WeChat
			// sends unionid instead.
			wbInfo.setUsid(userId);
			// PlatformDb gender codes become Chinese labels: "m" gives 男 and "w" gives 女. Any
			// other value leaves gender unset on the LoginInfo.
			if (userGender.equals("m")) {
				wbInfo.setGender("男");
			}
			if (userGender.equals("w")) {
				wbInfo.setGender("女");
			}
			wbInfo.setNickname(userName);
			wbInfo.setHeadurl(userIcon);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					login(wbInfo);
				}
			});
		}

		if (platform.getName().equals(Wechat.NAME)) {
			String userGender = "";
			String userIcon = "";
			String userId = "";
			String userName = "";
			// For WeChat, the map is only logged here. Profile fields come from PlatformDb, while
			// the unionid read from the map becomes the identifier sent to the server.
			try {
				Iterator<Map.Entry<String, Object>> iter = res.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Object> entry = iter.next();
					Object key = entry.getKey();
					Object val = entry.getValue();
					LogUtil.d("微信信息" + key + ":" + "" + val);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			PlatformDb platDB = platform.getDb();
			userGender = platDB.getUserGender();
			userIcon = platDB.getUserIcon();
			userId = platDB.getUserId();
			userName = platDB.getUserName();

			LogUtil.d("微信信息    " + userGender + "," + userIcon + "," + userId + "," + userName + "////" + res.get("unionid").toString());

			final LoginInfo weInfo = new LoginInfo();
			weInfo.setUnionid(res.get("unionid").toString());
			if (userGender.equals("m")) {
				weInfo.setGender("男");
			}
			if (userGender.equals("w")) {
				weInfo.setGender("女");
			}
			weInfo.setNickname(userName);
			weInfo.setHeadurl(userIcon);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					login(weInfo);
				}
			});
		}
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		// On error or cancel, the loading dialog is closed and nothing more happens: no message is
		// shown and the user stays on this page.
		if (null != loadingDlg && loadingDlg.isShowing()) {
			loadingDlg.dismiss();
		}
	}

	@Override
	public void onCancel(Platform platform, int i) {
		if (null != loadingDlg && loadingDlg.isShowing()) {
			loadingDlg.dismiss();
		}
	}

	/** 授权方法 */
	private void authorize(Platform plat) {
		// A null platform does nothing, so no dialog appears. Otherwise the dialog is shown first,
		// and showUser(null) asks for the signed-in account's profile, which arrives through
		// onComplete, onError or onCancel.
		if (plat != null) {
			loadingDlg = LoadingDlg.show(LoginActivity.this);
			plat.setPlatformActionListener(this);
			// 关闭SSO授权，直接请求用户信息
			plat.SSOSetting(false);
			plat.showUser(null);
		}
	}

	/** 当前页面Dialog */
	protected Dialog loadingDlg;

	/**
	 * Both form login and social login end here. run() performs the HTTP login, and
	 * onCompleteTask() first dismisses the dialog, so it closes whatever the outcome.
	 */
	private void login(final LoginInfo info) {
		new BaseHttpAsyncTask<Void, Void, LoginResult>(this) {

			@Override
			protected void onCompleteTask(LoginResult result) {
				if (null != loadingDlg && loadingDlg.isShowing()) {
					loadingDlg.dismiss();
				}
				// A code of 0 means success. Each profile field of result.getInfo() is written to
				// preferences, along with "login" set to "login_in". MainActivity then opens on
				// page 0 through the curPage extra, and the two cart events are posted; this
				// activity itself is not finished here.
				if (result.getCode() == 0) {
					writePreference("login", "login_in");
					writePreference("token", result.getInfo().getToken());
					writePreference("id", result.getInfo().getId());
					writePreference("uid", result.getInfo().getUid());
					writePreference("phone", result.getInfo().getPhone());
					writePreference("nickname", result.getInfo().getNickname());
					writePreference("province", result.getInfo().getProvince());
					writePreference("city", result.getInfo().getCity());
					writePreference("status", result.getInfo().getStatus());
					writePreference("headurl", result.getInfo().getHeadUrl());
					writePreference("email", result.getInfo().getEmail());
					writePreference("gender", result.getInfo().getGender());
					writePreference("address", result.getInfo().getAddress());

					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					intent.putExtra("curPage", 0);
					startActivity(intent);
					

					
					BusProvider.getUIBusInstance().post(TYPE_UPDATE_CART);
					BusProvider.getUIBusInstance().post(TYPE_REFRESH_CART);
				} else {
					// A non-zero code shows the server's message, or a generic "server error, try
					// again later" toast when that message is blank.
					if (StringUtil.isBlank(result.getMsg())) {
						showMyToast("服务器异常，请稍后再试");
					} else {
						showMyToast(result.getMsg());
					}
				}
			}

			@Override
			protected LoginResult run(Void... arg0) {
				return HttpRequestUtil.getInstance().login(info);
			}

		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming also closes a dialog still on screen, such as one left open after switching to
		// a social login app and back.
		if (null != loadingDlg && loadingDlg.isShowing()) {
			loadingDlg.dismiss();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Exit");
		registerReceiver(broadcastReceiver, intentFilter);
		// Bus registration is paired with unregistering in onPause, so this activity receives bus
		// events only while it is in the foreground. The Exit receiver is removed in onDestroy.
		BusProvider.getUIBusInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getUIBusInstance().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Any broadcast with the action "Exit" closes this page; the content of the intent is ignored.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
}
