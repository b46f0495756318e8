/*
 * Binds a list of RobInfo records to one of three row layouts, chosen by the numeric status string
 * of each record, and handles taps on those rows. The view type picked in getItemViewType chooses
 * both the holder built in createViewHolder and the init method used in onBindViewHolder, so the
 * status value must stay the same between the two calls. Each row's buttons carry data in their
 * view tags, and the adapter itself is their click listener. onClick reads those tags back and
 * either opens a detail screen or sends an add-to-cart request. The reply to that request decides
 * whether the cart, login or a toast is shown.
 */
package com.norvato.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.norvato.activity.BaseFragmentActivity;
import com.norvato.activity.LoginActivity;
import com.norvato.activity.MainActivity;
import com.norvato.activity.RobDetailActivity;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.RobInfo;
import com.norvato.result.BaseResult;
import com.norvato.util.BusProvider;
import com.norvato.util.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The adapter is registered as the OnClickListener of every tvViewDetail and btnAddList it binds,
 * so one onClick serves all rows, told apart by view id.
 */
public class RobRecordAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, RobInfo> implements
		View.OnClickListener {
	/**
	 * Holds the same list reference that is handed to the superclass, so getItemViewType reads the
	 * records the base adapter binds.
	 */
	private List<RobInfo> robInfoList = null;
	private Context mContext;
	/**
	 * The three type constants equal the status strings parsed in getItemViewType: "1", "2" and
	 * "3" map to these layouts.
	 */
	private final int TYPE_1 = 1; // 未揭晓
	private final int TYPE_2 = 2; // 正在揭晓
	private final int TYPE_3 = 3; // 已揭晓
	/**
	 * Only picks the follow-up button label and the success toast text; the my/their-numbers
	 * labels come from comparing uid with the stored login uid instead.
	 */
	private boolean mine = false; // 是否是我自己
	/**
	 * Uid of the user whose records are listed; it is compared with the "uid" preference and sent
	 * on to the detail screen.
	 */
	private String uid = "";

	public RobRecordAdapter(List<RobInfo> mDataList, Context context,
			Boolean mine, String uid) {
		super(mDataList);
		this.robInfoList = mDataList;
		mContext = context;
		this.mine = mine;
		this.uid = uid;
	}

	@Override
	public int getItemViewType(int position) {
		// A null list gives type 1. Otherwise the record's status must parse as an int, or
		// Integer.parseInt throws NumberFormatException.
		int type = TYPE_1;
		if (robInfoList != null) {
			type = Integer.parseInt(robInfoList.get(position).getStatus());
		}
		return type;
	}

	@Override
	public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater,
			ViewGroup parent, int viewType) {
		View view;
		BaseRecyclerViewHolder holder = null;
		// A status outside 1..3 matches no case, and the method returns a null holder.
		switch (viewType) {
		case TYPE_1:
			view = inflater.inflate(R.layout.item_rob_record_not, parent, false);
			holder = new NotViewHolder(view);
			break;
		case TYPE_2:
			view = inflater.inflate(R.layout.item_rob_record_runing, parent,
					false);
			holder = new RunningViewHolder(view);
			break;
		case TYPE_3:
			view = inflater.inflate(R.layout.item_rob_record_finish, parent,
					false);
			holder = new FinishedViewHolder(view);
			break;

		default:
			break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(BaseRecyclerViewHolder holder, int position,
			RobInfo data) {
		// Recomputes the type from the record rather than inspecting the holder, so each cast in
		// the init methods is valid only while the status still matches the type the holder was
		// built for.
		switch (getItemViewType(position)) {
		case TYPE_1:
			initNot(holder, data);
			break;
		case TYPE_2:
			initRunning(holder, data);
			break;
		case TYPE_3:
			initFinished(holder, data);
			break;
		default:
			break;
		}

	}

	private void initNot(BaseRecyclerViewHolder holder, RobInfo data) {
		NotViewHolder notViewHolder = (NotViewHolder) holder;

		UrlImageViewHelper.setUrlDrawable(notViewHolder.ivGoods,
				data.getPicUrl());
		notViewHolder.tvGoodsName.setText("(第" + data.getPeriods() + "期)"
				+ data.getName());
		notViewHolder.tvTotalNum.setText("总需" + data.getTotal());
		// A minimum quotient of "10" shows the mark icon; onClick uses the same test to order 10
		// units instead of 1.
		if ("10".equals(data.getMinQuotient())) {
			notViewHolder.ivMark.setVisibility(View.VISIBLE);
		} else {
			notViewHolder.ivMark.setVisibility(View.GONE);
		}
		SpannableStringBuilder style = new SpannableStringBuilder("本期参与： "
				+ data.getUidTotal() + "人次");
		ForegroundColorSpan span = new ForegroundColorSpan(
				Color.rgb(0xff, 0x40, 0x00));
		// The prefix before the count is six characters long, so the span runs from index 6 to two
		// characters before the end and colours only the count. For example, uidTotal "25" gives a
		// length of 10 and a span from 6 to 8.
		style.setSpan(span, 6, style.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		notViewHolder.tvJoinNum.setText(style);
		// Both values must be numeric here, since Integer.parseInt throws on anything else. For
		// example, a total of 100 and a paid total of 40 give 60.
		int lastSum = Integer.parseInt(data.getTotal())
				- Integer.parseInt(data.getPaidTotal()); // 剩余需要人次
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(0x00, 0x80,
				0xff));
		SpannableStringBuilder spanSB = new SpannableStringBuilder("剩余"
				+ lastSum);
		// Colours everything after the two-character prefix, which is the remaining count, such as
		// "60".
		spanSB.setSpan(fcs, 2, spanSB.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		notViewHolder.tvRemainNum.setText(spanSB);

		// A total of "0" only resets the progress to 0 and leaves the previous max in place.
		// Otherwise setStrToInt turns a blank or non-digit value into -1 instead of throwing.
		if ("0".equals(data.getTotal())) {
			notViewHolder.pbResultProgress.setProgress(0);
		} else {
			notViewHolder.pbResultProgress.setMax(setStrToInt(data.getTotal()));
			notViewHolder.pbResultProgress.setProgress(setStrToInt(data
					.getPaidTotal()));
		}
		// onClick casts this tag back to RobInfo for the cart request, so the tag must stay a
		// RobInfo.
		notViewHolder.btnAddList.setTag(data); // 把商品信息保存在btnAddList的tag变量中
		if (mine) {
			notViewHolder.btnAddList.setText("追加");
		} else {
			notViewHolder.btnAddList.setText("跟买");
		}
		notViewHolder.btnAddList.setOnClickListener(this);
		// Compares the logged-in uid read from preferences with the uid given to the adapter, so
		// the label reads "my numbers" only when the viewer is the list owner. The context must be
		// a BaseFragmentActivity for this cast.
		if (((BaseFragmentActivity) mContext).readPreference("uid").equals(uid)) {
			notViewHolder.tvViewDetail.setText("查看我的号码");
		} else {
			notViewHolder.tvViewDetail.setText("查看TA的号码");
		}
		// onClick casts this tag to String and sends it as the "pid" extra.
		notViewHolder.tvViewDetail.setTag(data.getPid());
		notViewHolder.tvViewDetail.setOnClickListener(this);
	}

	/**
	 * Builds the in-progress row. Unlike the other two rows, it passes a placeholder drawable to
	 * the image loader and has no progress bar or follow-up button.
	 */
	private void initRunning(BaseRecyclerViewHolder holder, RobInfo data) {
		RunningViewHolder runningViewHolder = (RunningViewHolder) holder;

		UrlImageViewHelper.setUrlDrawable(runningViewHolder.ivGoods,
				data.getPicUrl(), R.drawable.icon_empty_rob_record);
		runningViewHolder.tvGoodsName.setText("(第" + data.getPeriods() + "期)"
				+ data.getName());
		runningViewHolder.tvTotalNum.setText("总需： " + data.getTotal());
		if ("10".equals(data.getMinQuotient())) {
			runningViewHolder.ivMark.setVisibility(View.VISIBLE);
		} else {
			runningViewHolder.ivMark.setVisibility(View.GONE);
		}
		SpannableStringBuilder style = new SpannableStringBuilder("本期参与： "
				+ data.getUidTotal() + "人次");
		ForegroundColorSpan span = new ForegroundColorSpan(
				Color.rgb(0xff, 0x40, 0x00));
		style.setSpan(span, 6, style.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		runningViewHolder.tvJoinNum.setText(style);
		if (((BaseFragmentActivity) mContext).readPreference("uid").equals(uid)) {
			runningViewHolder.tvViewDetail.setText("查看我的号码");
		} else {
			runningViewHolder.tvViewDetail.setText("查看TA的号码");
		}
		runningViewHolder.tvViewDetail.setTag(data.getPid());
		runningViewHolder.tvViewDetail.setOnClickListener(this);
	}

	/**
	 * Builds the finished row. It adds the winner's name, winning number, open time and winner's
	 * count to the fields shared with the other rows.
	 */
	private void initFinished(BaseRecyclerViewHolder holder, RobInfo data) {
		FinishedViewHolder finishedViewHolder = (FinishedViewHolder) holder;

		UrlImageViewHelper.setUrlDrawable(finishedViewHolder.ivGoods,
				data.getPicUrl());
		finishedViewHolder.tvGoodsName.setText("(第" + data.getPeriods() + "期)"
				+ data.getName());
		finishedViewHolder.tvTotalNum.setText("总需： " + data.getTotal());
		if ("10".equals(data.getMinQuotient())) {
			finishedViewHolder.ivMark.setVisibility(View.VISIBLE);
		} else {
			finishedViewHolder.ivMark.setVisibility(View.GONE);
		}
		SpannableStringBuilder style = new SpannableStringBuilder("本期参与： "
				+ data.getUidTotal() + "人次");
		ForegroundColorSpan span = new ForegroundColorSpan(
				Color.rgb(0xff, 0x40, 0x00));
		style.setSpan(span, 6, style.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		finishedViewHolder.tvJoinNum.setText(style);
		finishedViewHolder.tvViewDetail.setTag(data.getPid()); 
		if (((BaseFragmentActivity) mContext).readPreference("uid").equals(uid)) {
			finishedViewHolder.tvViewDetail.setText("查看我的号码");
		} else {
			finishedViewHolder.tvViewDetail.setText("查看TA的号码");
		}
		finishedViewHolder.tvViewDetail.setOnClickListener(this);
		finishedViewHolder.tvLuckyName.setText(data.getLuckyNickname());
		SpannableStringBuilder styleText = new SpannableStringBuilder(
				data.getLuckyTotal() + "人次");
		// Reuses the orange span from above on a second builder. The range 0 to length minus 2
		// colours the winner's count and leaves the two-character suffix uncoloured.
		styleText.setSpan(span, 0, styleText.length() - 2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		finishedViewHolder.tvJoinNumTip.setText(styleText);
		finishedViewHolder.tvLuckyNum.setText(data.getLuckyNo());
		finishedViewHolder.tvPublishTime.setText(data.getOpened());
	}

	/**
	 * Holder for status-1 rows. It is the only holder with a progress bar, a remaining count and
	 * an add button.
	 */
	public class NotViewHolder extends BaseRecyclerViewHolder {
		public ImageView ivGoods;
		public TextView tvGoodsName;
		public ProgressBar pbResultProgress;
		public Button btnAddList;
		public TextView tvTotalNum;
		public TextView tvRemainNum;
		public TextView tvJoinNum;
		public TextView tvViewDetail;
		public ImageView ivMark;

		public NotViewHolder(View itemView) {
			super(itemView);
			ivGoods = (ImageView) itemView.findViewById(R.id.iv_goods);
			ivMark = (ImageView) itemView.findViewById(R.id.iv_mark);
			tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
			pbResultProgress = (ProgressBar) itemView
					.findViewById(R.id.pb_result_progress);
			btnAddList = (Button) itemView.findViewById(R.id.btn_add_list);
			tvTotalNum = (TextView) itemView.findViewById(R.id.tv_totalnum);
			tvRemainNum = (TextView) itemView.findViewById(R.id.tv_remain_num);
			tvJoinNum = (TextView) itemView.findViewById(R.id.tv_join_num);
			tvViewDetail = (TextView) itemView.findViewById(R.id.tv_view_detail);
		}
	}

	public class RunningViewHolder extends BaseRecyclerViewHolder {
		public ImageView ivGoods;
		public TextView tvGoodsName;
		public TextView tvTotalNum;
		public TextView tvJoinNum;
		public TextView tvViewDetail;
		public ImageView ivMark;

		public RunningViewHolder(View itemView) {
			super(itemView);
			ivGoods = (ImageView) itemView.findViewById(R.id.iv_goods);
			ivMark = (ImageView) itemView.findViewById(R.id.iv_mark);
			tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
			tvTotalNum = (TextView) itemView.findViewById(R.id.tv_totalnum);
			tvJoinNum = (TextView) itemView.findViewById(R.id.tv_join_num);
			tvViewDetail = (TextView) itemView.findViewById(R.id.tv_view_detail);
		}
	}

	public class FinishedViewHolder extends BaseRecyclerViewHolder {
		public ImageView ivGoods;
		public TextView tvGoodsName;
		public TextView tvJoinNum;
		public TextView tvJoinNumTip;
		public TextView tvTotalNum;
		public TextView tvLuckyName;
		public TextView tvViewDetail;
		public ImageView ivMark;
		public TextView tvPublishTime;
		public TextView tvLuckyNum;

		public FinishedViewHolder(View itemView) {
			super(itemView);
			ivGoods = (ImageView) itemView.findViewById(R.id.iv_goods);
			ivMark = (ImageView) itemView.findViewById(R.id.iv_mark);
			tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
			tvTotalNum = (TextView) itemView.findViewById(R.id.tv_totalnum);
			tvJoinNum = (TextView) itemView.findViewById(R.id.tv_join_num);
			tvLuckyName = (TextView) itemView.findViewById(R.id.tv_lucky_name);
			tvJoinNumTip = (TextView) itemView
					.findViewById(R.id.tv_join_num_tip);
			tvLuckyNum = (TextView) itemView.findViewById(R.id.tv_lucky_num);
			tvPublishTime = (TextView) itemView
					.findViewById(R.id.tv_publish_time);
			tvViewDetail = (TextView) itemView.findViewById(R.id.tv_view_detail);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, so any other view using this listener falls through and does
		// nothing.
		switch (v.getId()) {
		case R.id.tv_view_detail:
			Intent detailIntent = new Intent();
			detailIntent.setClass(mContext, RobDetailActivity.class);
			// The "mine" extra repeats the uid comparison used for the row label, not the mine
			// field.
			if (((BaseFragmentActivity) mContext).readPreference("uid")
					.equals(uid)) {
				detailIntent.putExtra("mine", true); 
			} else {
				detailIntent.putExtra("mine", false); 
			}
			detailIntent.putExtra("pid", (String) v.getTag()); // 商品Id
			detailIntent.putExtra("uid", uid);
			// The token is read again at click time, so the detail screen gets the current login
			// token.
			detailIntent.putExtra("token",
					((BaseFragmentActivity) mContext).readPreference("token"));
			mContext.startActivity(detailIntent);
			break;
		case R.id.btn_add_list:
			// 加入购物车
			RobInfo data = (RobInfo) v.getTag();
			// Orders one unit by default and 10 when the minimum quotient is "10", matching the
			// mark shown on the row.
			int total = 1;
			if ("10".equals(data.getMinQuotient())) {
				total = 10;
			}
			String token = ((BaseFragmentActivity) mContext)
					.readPreference("token");
			// With no token stored, the user gets a login prompt and no request is sent.
			if (StringUtil.isBlank(token)) { // 提示用户去登陆
				((BaseFragmentActivity) mContext).showMyToast("请先登陆！");
				return;
			} else {
				addGoodsCartByHttp(data.getPid(), total, true);
			}
			break;
		}

	}

	/**
	 * 加入购物车通过http请求
	 * 
	 */
	private void addGoodsCartByHttp(final String pid, final int total,
			final boolean isShow) {
		// The background run() builds the request, and onCompleteTask handles the result,
		// including switching screens and showing toasts through mContext.
		new BaseHttpAsyncTask<Void, Void, BaseResult>(mContext,
				isShow) {

			@Override
			protected void onCompleteTask(BaseResult result) {
				// Code 0 posts "refresh_cart" so cart views reload, then opens MainActivity with
				// curPage 3. The toast wording follows the mine field.
				if (result.getCode() == 0) {// 添加成功
					// 重新加载购物车数据
					BusProvider.getUIBusInstance().post("refresh_cart");
					// 跳转到购物车界面
					Intent shopcartIntent = new Intent(mContext,
							MainActivity.class);
					shopcartIntent.putExtra("curPage", 3);
					mContext.startActivity(shopcartIntent);
					if (mine) {
						((BaseFragmentActivity) mContext).showMyToast("追加成功");
					} else {
						((BaseFragmentActivity) mContext).showMyToast("添加成功");
					}
				} else if (result.getCode() == 101) {// 登录失效，清除用户信息并跳转登录界面
					((BaseActivity) mContext).writePreference("login",
							"login_out");
					((BaseActivity) mContext).writePreference("token", "");
					((BaseActivity) mContext).writePreference("id", "");
					((BaseActivity) mContext).writePreference("uid", "");
					((BaseActivity) mContext).writePreference("phone", "");
					((BaseActivity) mContext).writePreference("nickname", "");
					((BaseActivity) mContext).writePreference("province", "");
					((BaseActivity) mContext).writePreference("city", "");
					((BaseActivity) mContext).writePreference("status", "");
					((BaseActivity) mContext).writePreference("headurl", "");
					((BaseActivity) mContext).writePreference("email", "");
					((BaseActivity) mContext).writePreference("gender", "");
					((BaseActivity) mContext).writePreference("address", "");
					// Runs after the stored login fields are blanked, so anything reacting to
					// "exit" sees the logged-out state before LoginActivity starts.
					BusProvider.getUIBusInstance().post("exit");
					Intent intentLoginOut = new Intent(mContext,
							LoginActivity.class);
					mContext.startActivity(intentLoginOut);
				} else {
					// Any other code shows the server message, or a fixed fallback text when the
					// message is blank.
					if (StringUtil.isBlank(result.getMsg())) {
						((BaseFragmentActivity)mContext).showMyToast("服务器异常，请稍后再试");
					} else {
						((BaseFragmentActivity)mContext).showMyToast(result.getMsg());
					}
				}
			}

			@Override
			protected BaseResult run(Void... params) {
				// The quantity is sent as a string, such as "10", together with the token read at
				// the time the request runs.
				BaseResult result = HttpRequestUtil.getInstance().addShopCart(
						pid, "" + total,
						((BaseFragmentActivity) mContext).readPreference("token"));
				return result;
			}
		}.execute();
	}

	/**
	 * Returns -1 for blank or non-digit input, so the progress bar gets a value without an
	 * exception. A digit string beyond the int range still makes Integer.parseInt throw.
	 */
	private int setStrToInt(String str) {
		int number = -1;
		if (!StringUtil.isBlank(str) && isNumeric(str)) {
			number = Integer.parseInt(str);
		}
		return number;
	}

	private boolean isNumeric(String str) {
		// "[0-9]*" with matches() accepts only strings made entirely of ASCII digits. It also
		// accepts the empty string, but setStrToInt rules that out with its blank check first.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}
}
