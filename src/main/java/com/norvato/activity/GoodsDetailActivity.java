/*
 * Shows a product detail page as a web page inside a WebView, with native controls around it: a
 * title bar, a bottom bar for joining or adding to the list, a sponsor-share button and a
 * list-count badge. The product id and step count arrive as intent extras. The page's script then
 * calls back through the JS bridge to replace pid and quotient, toggle the bottom bar and set the
 * title, each on the UI thread via mHandler. Join and add open a popup that picks a count in steps
 * of quotient and posts it to the server. A success result posts refresh events on the UI bus, and
 * code 101 clears the stored login fields and opens the login screen.
 */
package com.norvato.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.norvato.R;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.result.BaseResult;
import com.norvato.result.ShopCartResult;
import com.norvato.util.BusProvider;
import com.norvato.util.StringUtil;
import com.norvato.util.Util;
import com.norvato.view.LoadingDlg;

/**
 * 商品详细页面
 */
public class GoodsDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Intent extra keys; only EXTRA_TRAVEL_QUOTIENT and EXTRA_TRAVEL_PID are read in this class.
	 */
	public static final String EXTRA_FLAG_TYPE = "flags";
	public static final String EXTRA_TRAVEL_QUOTIENT = "quotient";
	public static final String EXTRA_TRAVEL_TID = "tid";
	public static final String EXTRA_TRAVEL_PID = "pid";
	/**
	 * quotient values that set the popup's starting count: "1" starts at 5, "10" starts at 20.
	 */
	public static final String TYPE_TRAVEL_QUOTIENT_NORMAL = "1";// 默认商品，5元众筹
	public static final String TYPE_TRAVEL_QUOTIENT_TEN = "10";// 海外游学，20元众筹
	public static final String FLAG_TYPE_FINISH = "finished";// 结束，中奖结果
	public static final String FLAG_TYPE_UNDERWAY = "underway";// 进行中，进度
	/**
	 * Operation keys passed to getBuyNumber to pick how the count changes.
	 */
	public static final String STATE_BTN_MINUS = "minus";
	public static final String STATE_BTN_ADD = "add";
	public static final String STATE_BTN_SURE = "sure";

	/**
	 * Popup modes: 1 joins now and then opens the main screen's page 3, 2 adds to the list and
	 * stays on this page.
	 */
	private static final int WINDOW_TYPE_1 = 1;
	private static final int WINDOW_TYPE_2 = 2;

	private LinearLayout llLeft;
	private TextView tvTitle;
	private TextView tvRight;
	private Bus bus;

	private TextView tvJoinNow;
	private TextView tvAddCart;
	private TextView tvGetSponsor;
	private TextView tvMsgFlg;
	private WebView webView = null;
	private TextView tvHintInfo;
	private TextView tvGoNow;
	private RelativeLayout rlBottom, rlBottom2, rlCart;

	private LoadingDlg loadingDlg;

	private String flags = "";// 标记
	/**
	 * Step size for counts; taken from the intent, replaced later by setStatus, and parsed as an
	 * int in getBuyNumber.
	 */
	private String quotient = "";// 创建时夺宝次数
	/**
	 * Start page URL; back navigation compares the current page against it.
	 */
	private String url;
	/**
	 * Product id sent with list requests and put into share links; setStatus replaces it.
	 */
	private String pid = "";// 游记ID
	private PopupWindow popupWindow = null;
	private int cartSum = 0;
	/**
	 * Created during construction on the main thread, so runnables posted from JS bridge threads
	 * run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		// Views must be looked up before bindView and initData use them.
		initView();
		bindView();
		initData();
	}

	private void initView() {
		llLeft = (LinearLayout) findViewById(R.id.ll_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvJoinNow = (TextView) findViewById(R.id.tv_join_now);
		tvAddCart = (TextView) findViewById(R.id.tv_add_cart);
		tvGetSponsor = (TextView) findViewById(R.id.tv_get_sponsor);
		tvMsgFlg = (TextView) findViewById(R.id.tv_msg_flg);
		tvHintInfo = (TextView) findViewById(R.id.tv_hint_info);
		tvGoNow = (TextView) findViewById(R.id.tv_go_now);
		rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		rlBottom2 = (RelativeLayout) findViewById(R.id.rl_bottom2);
		rlCart = (RelativeLayout) findViewById(R.id.rl_cart);
		webView = (WebView) findViewById(R.id.webview);
	}

	private void bindView() {
		llLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		tvJoinNow.setOnClickListener(this);
		tvAddCart.setOnClickListener(this);
		tvGetSponsor.setOnClickListener(this);
		tvGoNow.setOnClickListener(this);
		rlCart.setOnClickListener(this);

	}

	private void initData() {
		quotient = getIntent().getStringExtra(EXTRA_TRAVEL_QUOTIENT);
		pid = getIntent().getStringExtra(EXTRA_TRAVEL_PID);

		// Fetches the list count at start so the badge can show before any add.
		getCartSum();
		tvTitle.setText("商品详情");
		tvRight.setBackgroundResource(R.drawable.icon_home);
		bus = BusProvider.getUIBusInstance();
		// The dialog stays up until the page calls setTitle through the bridge.
		loadingDlg = LoadingDlg.show(this);
		loadingDlg.setCancelable(true);// 设置点击返回键后可以取消当前dialog
		// 获得webview的设置
		WebSettings wSet = webView.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		wSet.setJavaScriptEnabled(true);
		// Exposes JSInterface to the page's scripts as the object "native".
		webView.addJavascriptInterface(new JSInterface(), "native");
		// 本站的连接在自己的WebView中响应，其他网站的连接交给浏览器
		webView.setWebViewClient(new WebViewClient() {

			// Links on the site's own host load in this WebView, and links on any other host go to
			// an ACTION_VIEW intent; returning true tells the WebView the app handled the link.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if ("m.travel.example".equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}

		});
		// 加载需要显示的网页
		url = "https://m.travel.example//Travel/detail?pid=" + pid + "&token="
				+ readPreference("token");
		webView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history, the bottom bar is hidden when off the start page, or the start page is
		// reloaded when on it, and then the WebView goes back; with no history the activity
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				if (!webView.getUrl().equals(url)) {
					rlBottom.setVisibility(View.GONE);
				} else {
					webView.loadUrl(url);
				}
				webView.goBack();
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Join and add share one popup and differ only by mode.
		case R.id.tv_join_now:
			showChoiceWindow(WINDOW_TYPE_1);
			break;
		case R.id.tv_add_cart:
			showChoiceWindow(WINDOW_TYPE_2);
			break;
		case R.id.tv_get_sponsor:
			// Sharing needs both a network connection and a login; without a login the user is
			// sent to LoginActivity.
			if (!Util.isNetworkConnected(this)) {
				showMyToast("当前未联网，请检查网络设置");
				return;
			}
			if (validateLogin()) {
				showShare();
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case R.id.rl_cart:
			Intent cartIntent = new Intent(this, MainActivity.class);
			// curPage selects the MainActivity page; 3 is also used after a successful join, 0 by
			// the home button.
			cartIntent.putExtra("curPage", 3);
			startActivity(cartIntent);
			break;
		case R.id.ll_left:
			// Same back handling as the hardware back key.
			if (webView.canGoBack()) {
				if (!webView.getUrl().equals(url)) {
					rlBottom.setVisibility(View.GONE);
				} else {
					webView.loadUrl(url);
				}
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.tv_right:
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("curPage", 0);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 显示选择夺宝次数
	 */
	private void showChoiceWindow(final int flag) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popup_shop_choice, null);
		// Focusable is true so the popup's EditText can take input.
		popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		initPopView(contentView, flag);
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		// Dims the window to half alpha while the popup shows; the dismiss listener restores it to
		// 1.
		changeBackground(0.5f);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				changeBackground(1f);
			}
		});
		// Each call replaces the whole mode, so ADJUST_RESIZE is the one left in effect.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// tvJoinNow only supplies the window token; the popup sits at the bottom of the window.
		popupWindow.showAtLocation(tvJoinNow, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 初始化夺宝次数
	 */
	private void initPopView(View contentView, final int flag) {
		ImageView ivClose = (ImageView) contentView.findViewById(R.id.iv_close);
		final ImageView tvCutNumber = (ImageView) contentView
				.findViewById(R.id.tv_cut_number);
		final ImageView tvAddNumber = (ImageView) contentView
				.findViewById(R.id.tv_add_number);
		final EditText etChangeNum = (EditText) contentView
				.findViewById(R.id.et_change_num);
		TextView tvSure = (TextView) contentView.findViewById(R.id.tv_sure);

		// Any other quotient leaves the layout's default text in the field.
		if (TYPE_TRAVEL_QUOTIENT_NORMAL.equals(quotient)) {
			etChangeNum.setText("5");
		} else if (TYPE_TRAVEL_QUOTIENT_TEN.equals(quotient)) {
			etChangeNum.setText("20");
		}
		String buyNum = etChangeNum.getText().toString();
		// Moves the caret to the end of the preset count.
		etChangeNum.setSelection(buyNum.length());

		// Mode 2 relabels and recolors the confirm button for adding to the list.
		if (flag == WINDOW_TYPE_2) {
			tvSure.setText("加入清单");
			tvSure.setTextColor(0xffff4000);
			tvSure.setBackgroundColor(Color.WHITE);
		}

		// 关闭popwindow
		ivClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		// 减
		tvCutNumber.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String numString = getBuyNumber(STATE_BTN_MINUS, etChangeNum
						.getText().toString());
				etChangeNum.setText(numString);
				etChangeNum.setSelection(numString.length());
			}
		});

		// 加
		tvAddNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String numString = getBuyNumber(STATE_BTN_ADD, etChangeNum
						.getText().toString());
				etChangeNum.setText(numString);
				etChangeNum.setSelection(numString.length());
			}
		});

		// 确定
		tvSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first restores the dimmed background before any navigation.
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				if (validateLogin()) {
					String numString = etChangeNum.getText().toString();
					// Sends the field's raw text as the count, passing true as the task's show
					// flag.
					addGoodsCartByHttp(flag, numString, true);
				} else {
					Intent intent = new Intent(GoodsDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 判断登录状态
	 */
	private boolean validateLogin() {
		// Logged in only when the "login" preference equals "login_in"; any other value also
		// deletes the "COMMON" preferences.
		if ("login_in".equals(readPreference("login"))) {
			return true;
		} else {
			deleteAllPreference("COMMON");
			return false;
		}
	}

	/**
	 * 上下增减夺宝次数
	 */
	private String getBuyNumber(String flag, String buyNum) {
		// The count is rounded down to a multiple of the step. With step 5 and text "12", tempNum
		// is 10: minus gives 5, add gives 15, sure gives 10. With text "5", minus gives t = 0, so
		// it stays at one step. A step of 0 becomes 1, blank text counts as 0, and non-numeric
		// text makes parseInt throw NumberFormatException.
		int showNum = Integer.parseInt(quotient);
		if (showNum == 0) {
			showNum = 1;
		}
		int tempNum = ((StringUtil.isBlank(buyNum) ? 0 : Integer.parseInt(buyNum)) / showNum) * showNum;
		String s;
		if (STATE_BTN_MINUS.equals(flag)) {
			int t = tempNum - showNum;
			if (t > 0) {
				showNum = t;
			}
			s = String.valueOf(showNum);
		} else if (STATE_BTN_ADD.equals(flag)) {
			s = String.valueOf(showNum + tempNum);
		} else if (STATE_BTN_SURE.equals(flag)) {
			s = String.valueOf(tempNum);
		} else {
			s = String.valueOf(showNum);
		}

		return s;
	}

	/**
	 * 设置背景灰度
	 */
	private void changeBackground(float value) {
		// Window alpha controls how dimmed the whole activity window looks.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = value;
		getWindow().setAttributes(lp);
	}

	/**
	 * 加入清单
	 */
	@SuppressWarnings("deprecation")
	private void addGoodsCartByHttp(final int flag, final String total,
			boolean isSHow) {
		// run sends pid, the chosen count and the stored token; onCompleteTask handles the result
		// by code.
		new BaseHttpAsyncTask<Void, Void, BaseResult>(this, isSHow) {
			@Override
			protected void onCompleteTask(BaseResult result) {
				if (result.getCode() == 0) {// 添加成功
					// Code 0 posts "refresh_cart" on this activity's UI bus for other screens.
					bus.post("refresh_cart");
					// Mode 1 opens the main screen's page 3 with pid; mode 2 shows a toast,
					// re-fetches the badge count and posts "update_cart".
					if (flag == WINDOW_TYPE_1) {
						Intent intent = new Intent(GoodsDetailActivity.this,
								MainActivity.class);
						intent.putExtra("curPage", 3);
						intent.putExtra("pid", pid);
						startActivity(intent);
					}
					if (flag == WINDOW_TYPE_2) {
						showMyToast("加入清单成功");
						getCartSum();
						BusProvider.getUIBusInstance().post("update_cart");
					}
				} else if (result.getCode() == 101) {// 登录失效
					// Code 101 marks the user logged out, blanks each stored profile field, posts
					// "exit" and opens the login screen.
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
					Intent intent = new Intent(GoodsDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					// Other codes show the server's message, or a generic error when it is blank.
					if (StringUtil.isBlank(result.getMsg())) {
						showMyToast("服务器异常，请稍后再试");
					} else {
						showMyToast(result.getMsg());
					}
				}

			}

			@SuppressWarnings("deprecation")
			@Override
			protected BaseResult run(Void... params) {
				return HttpRequestUtil.getInstance().addShopCart(pid, total,
						readPreference("token"));
			}

		}.execute();
	}

	/**
	 * 获取清单个数
	 */
	@SuppressWarnings("deprecation")
	private void getCartSum() {
		// Passes false as the show flag, so this count refresh runs without the progress display
		// requested by the add call.
		new BaseHttpAsyncTask<Void, Void, ShopCartResult>(this, false) {
			@Override
			protected void onCompleteTask(ShopCartResult result) {
				if (result.getCode() == 0) {// 请求成功
					// The badge is shown only for a non-empty list; an empty result leaves an
					// already shown badge unchanged.
					if (null != result.getShopCartInfoList()
							&& result.getShopCartInfoList().size() > 0) {
						tvMsgFlg.setVisibility(View.VISIBLE);
						tvMsgFlg.setText("" + result.getShopCartInfoList().size());
					}
				} else if (result.getCode() == 101) {// 登录失效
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
					Intent intent = new Intent(GoodsDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}

			@Override
			protected ShopCartResult run(Void... params) {
				return HttpRequestUtil.getInstance().getCartListInfo(
						readPreference("token"));
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView before super.onDestroy.
		popupWindow = null;
		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	/**
	 * As an Otto producer, this supplies "2" to String subscribers when the object is registered
	 * on a bus.
	 */
	@Produce
	public String send() {
		return "2";
	}

	/**
	 * 分享
	 */
	private void showShare() {
		// The title uses the stored nickname unless it is blank or contains "****"; every link
		// carries pid and the stored uid.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.disableSSOWhenAuthorize();

		String nickname = readPreference("nickname");
		oks.setTitle("赞助几文钱给" + nickname + "去旅行吧！让世界充满爱，你责无旁贷！");
		if (StringUtil.isBlank(nickname) || nickname.contains("****")) {
			oks.setTitle("赞助几文钱给我去旅行吧！让世界充满爱，你责无旁贷！");
		}
		oks.setTitleUrl("http://m.travel.example//Travel/share_help?pid=" + pid + "&uid="
				+ readPreference("uid"));
		oks.setText("您的好友正在参与1元众筹旅行，戳我助他一臂之力！帮ta拿下！"
				+ "\nhttp://m.travel.example//Travel/share_help?pid=" + pid
				+ "&uid=" + readPreference("uid"));
		oks.setImageUrl("http://m.travel.example//Public/images/travel/logo.png");
		oks.setUrl("http://m.travel.example//Travel/share_help?pid=" + pid +"&uid=" + readPreference("uid"));
		oks.setComment("您的好友正在参与1元众筹旅行，戳我助他一臂之力！帮ta拿下！");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://m.travel.example//Travel/share_help?pid=" + pid + "&uid="
				+ readPreference("uid"));
		oks.show(this);
	}

	/**
	 * js接口
	 */
	public final class JSInterface {
		/**
		 * Bridge methods run off the UI thread, so each one posts its work to mHandler; showList
		 * opens GoodsShareActivity with the page's tid.
		 */
		@JavascriptInterface
		public void showList(final String tid) {
			mHandler.post(new Runnable() {
				public void run() {
					Intent cartIntent = new Intent(GoodsDetailActivity.this,
							GoodsShareActivity.class);
					cartIntent.putExtra("tid", tid);
					startActivity(cartIntent);
				}
			});

		}

		/**
		 * Opens RecordFragmentActivity for the user the page names, with mine_rob_record set to
		 * false.
		 */
		@JavascriptInterface
		public void goUser(final String uid, final String nickName,
				final String headUrl) {
			mHandler.post(new Runnable() {
				public void run() {
					Intent userIntent = new Intent(GoodsDetailActivity.this,
							RecordFragmentActivity.class);
					userIntent.putExtra("mine_rob_record", false);
					userIntent.putExtra("uid", uid);
					userIntent.putExtra("headurl", headUrl);
					userIntent.putExtra("nickname", nickName);
					startActivity(userIntent);
				}
			});
		}

		@JavascriptInterface
		public void setStatus(final String status, final String minQuotient, final String _pid) {
			mHandler.post(new Runnable() {
				public void run() {
					pid = _pid;
					quotient = minQuotient;
					if ("1".equals(status)) {
						rlBottom.setVisibility(View.VISIBLE);
					} else {
						rlBottom.setVisibility(View.GONE);
					}
				}
			});

		}

		@JavascriptInterface
		public void refreshView() {
			mHandler.post(new Runnable() {
				public void run() {
					rlBottom.setVisibility(View.GONE);
				}
			});

		}

		@JavascriptInterface
		public void setTitle(final String title) {
			mHandler.post(new Runnable() {
				public void run() {
					tvTitle.setText(title);
					if (null != loadingDlg && loadingDlg.isShowing()) {
						loadingDlg.dismiss();
					}
				}
			});

		}
	}

}
