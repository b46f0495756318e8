/*
 * Binds each RobTravel item to an item_tenrmb_zone row with its picture, a paid-versus-total
 * progress bar, its title, its total count and a highlighted remaining count. The row's button
 * checks a stored login flag. If the user is logged in, it sends an add-to-cart request for the
 * item with a fixed quantity; otherwise it opens LoginActivity. The request result leads to a
 * toast, to event-bus posts that refresh the cart, or to a local logout that blanks the stored
 * user fields. The Context given to the constructor is cast to BaseActivity for preferences and
 * toasts, so it has to be one.
 */
package com.norvato.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvato.R;
import com.norvato.activity.BaseActivity;
import com.norvato.activity.LoginActivity;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.RobTravel;
import com.norvato.result.BaseResult;
import com.norvato.util.BusProvider;
import com.norvato.util.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TenZoneAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder,RobTravel> {

	private Context mContext;
	/**
	 * Quantity sent with every add-to-cart request, as the string "20".
	 */
	private final int NUM = 20;

	public TenZoneAdapter(List<RobTravel> dataList,Context context) {
		super(dataList);
		this.mContext = context;
	}

	@Override
	public BaseRecyclerViewHolder createViewHolder(LayoutInflater layoutInflater,
			ViewGroup parent, int viewType) {
		View view= layoutInflater.inflate(R.layout.item_tenrmb_zone, parent,false);
		BaseRecyclerViewHolder holder=new ViewHolder(view);
		return holder;
	}
	@Override
	public void onBindViewHolder(BaseRecyclerViewHolder holder, int position,
			RobTravel data) {
		ViewHolder viewHolder=(ViewHolder) holder;
		UrlImageViewHelper.setUrlDrawable(viewHolder.ivContent,data.getPicUrl());
		// A total of "0" leaves max as it was and shows no progress; otherwise both values come
		// from setStrToInt, so a total of 100 and a paid count of 35 fill 35 of 100 steps.
		if("0".equals(data.getTotal())){
			viewHolder.pbResultProgress.setProgress(0);
		}else{
			viewHolder.pbResultProgress.setMax(setStrToInt(data.getTotal()));
			viewHolder.pbResultProgress.setProgress(setStrToInt(data.getPaidTotal()));
		}
		viewHolder.tvGoodsTitle.setText(data.getName());
		viewHolder.tvTotalNum.setText("总需"+data.getTotal());
		// Remaining count is total minus paid, e.g. 100 and 35 give "剩余65"; a blank or non-digit
		// value counts as -1, as setStrToInt gives it.
		int lastSum=setStrToInt(data.getTotal())-setStrToInt(data.getPaidTotal());
		SpannableStringBuilder style=new SpannableStringBuilder("剩余"+lastSum);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF0080FF);
		// The span starts at index 2, just past the two-character prefix, so only the number is
		// blue; EXCLUSIVE_INCLUSIVE also colours text later appended at the end.
		style.setSpan(blueSpan, 2, style.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);     
		viewHolder.tvRemainNum.setText(style);
		//加入清单
		viewHolder.btnAddList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each bind replaces the listener, so a click uses the pid of the item this row
				// shows now.
				boolean isLogin = validateLogin();
				if (isLogin) {
					addCartByHttp(data.getPid());
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 验证登录
	 */
	private boolean validateLogin() {
		// The user counts as logged in only when the "login" preference equals "login_in"; any
		// other value, including null, clears the "COMMON" preference group and returns false.
		boolean result;
		String logFlag = ((BaseActivity)mContext).readPreference("login");
		if ("login_in".equals(logFlag)) {
			result = true;
		} else {
			((BaseActivity)mContext).deleteAllPreference("COMMON");
			result = false;
		}
		return result;
	}


	/**
	 * 添加至清单
	 */
	private void addCartByHttp(final String pid) {
		new BaseHttpAsyncTask<Void, Void, BaseResult>(mContext, true) {
			@Override
			protected BaseResult run(Void... params) {
				return HttpRequestUtil.getInstance().addShopCart(pid, NUM + "",
						((BaseActivity)mContext).readPreference("token"));
			}

			@Override
			protected void onCompleteTask(BaseResult result) {
				// Code 0 means the item was added, so a toast is shown and "refresh_cart" and
				// "update_cart" are posted. Code 101 logs the user out locally. Any other code
				// shows the server message, or a generic error when the message is empty.
				if (result.getCode() == 0) {
					((BaseActivity)mContext).showMyToast("添加成功！");
					//刷新清单
					BusProvider.getUIBusInstance().post("refresh_cart");
					//显示购物车数量
					BusProvider.getUIBusInstance().post("update_cart");
				} else if (result.getCode() == 101) {
					((BaseActivity)mContext).writePreference("login", "login_out");
					((BaseActivity)mContext).writePreference("token", "");
					((BaseActivity)mContext).writePreference("id", "");
					((BaseActivity)mContext).writePreference("uid", "");
					((BaseActivity)mContext).writePreference("phone", "");
					((BaseActivity)mContext).writePreference("nickname", "");
					((BaseActivity)mContext).writePreference("province", "");
					((BaseActivity)mContext).writePreference("city", "");
					((BaseActivity)mContext).writePreference("status", "");
					((BaseActivity)mContext).writePreference("headurl", "");
					((BaseActivity)mContext).writePreference("email", "");
					((BaseActivity)mContext).writePreference("gender", "");
					((BaseActivity)mContext).writePreference("address", "");

					// At this point "login" is "login_out" and the user fields are blank; the
					// "exit" event is posted before LoginActivity opens.
					BusProvider.getUIBusInstance().post("exit");
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else if (StringUtil.isEmpty(result.getMsg())) {
					((BaseActivity)mContext).showMyToast("服务器异常，请稍后再试！");
				} else {
					((BaseActivity)mContext).showMyToast(result.getMsg());
				}
			}
		}.execute();
	}

	/**
	 * 把字符串转基本类型int
	 * 
	 * @param str
	 * @return 失败返回-1
	 */
	private int setStrToInt(String str) {
		// Blank or non-digit input returns -1 instead of throwing, so "12a" gives -1 and "35"
		// gives 35.
		int param = -1;

		if (StringUtil.isBlank(str) || !isNumeric(str)) {
			return param;
		} else {
			// A digit string beyond int range, such as "3000000000", still makes parseInt throw
			// NumberFormatException.
			param = Integer.parseInt(str);
		}

		return param;
	}

	/**
	 * 利用正则表达式判断字符串是否是数字
	 * 
	 * @param str
	 */
	private boolean isNumeric(String str) {
		// matches() needs the whole string to be digits, so "-5" and "1.5" fail; "[0-9]*" also
		// accepts an empty string, which the isBlank check in setStrToInt stops first.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * Looks up the row's six views once per inflated row, so binding never searches the view tree
	 * again.
	 */
	public class ViewHolder extends BaseRecyclerViewHolder {
		public ImageView ivContent;
		public TextView tvGoodsTitle;
		public ProgressBar pbResultProgress;
		public TextView tvTotalNum;
		public TextView tvRemainNum;
		private Button btnAddList;

		public ViewHolder(View itemView) {
			super(itemView);
			ivContent=(ImageView) itemView.findViewById(R.id.iv_content);
			tvGoodsTitle=(TextView) itemView.findViewById(R.id.tv_goods_title);
			pbResultProgress=(ProgressBar) itemView.findViewById(R.id.pb_result_progress);
			tvTotalNum=(TextView) itemView.findViewById(R.id.tv_totalnum);
			tvRemainNum=(TextView) itemView.findViewById(R.id.tv_remain_num);
			btnAddList=(Button) itemView.findViewById(R.id.btn_add_list);
		}
	}
}
