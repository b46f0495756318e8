/*
 * Binds each RobInfo winning record to an item_winning_record row. The row shows the picture, a
 * title with the period number in front, the total count, the lucky number, a mark image shown
 * only when minQuotient is "10", a participant count with the number in red, and the reveal time.
 */
package com.norvato.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvato.R;
import com.norvato.model.RobInfo;

import java.util.List;

public class WinningRecordAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, RobInfo>{

	private Context mContext;

	@Override
	public BaseRecyclerViewHolder createViewHolder(LayoutInflater layoutInflater,
			ViewGroup parent, int viewType) {
		View view = layoutInflater.inflate(R.layout.item_winning_record, parent,false);
		BaseRecyclerViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	public WinningRecordAdapter(List<RobInfo> dataList, final Context context) {
		super(dataList);
		this.mContext = context;
	}

	@Override
	public void onBindViewHolder(BaseRecyclerViewHolder holder, int position,
			RobInfo data) {
		ViewHolder viewHolder = (ViewHolder) holder;
		// icon_empty_rob_record is passed as the fallback drawable for the picture.
		UrlImageViewHelper.setUrlDrawable(viewHolder.ivGoods,data.getPicUrl(),R.drawable.icon_empty_rob_record);
		// For periods 12, the title starts "(第12期)" and the name follows it.
		viewHolder.tvGoodsTitle.setText("(第"+data.getPeriods()+"期)"+data.getName());
		viewHolder.tvTotalNum.setText("总需："+data.getTotal()+"人次");
		viewHolder.tvLuckyNum.setText(data.getLuckyNo());
		// Visibility is set in both branches, so a recycled row never keeps the mark of an earlier
		// item.
		if("10".equals(data.getMinQuotient())){
			viewHolder.ivMark.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ivMark.setVisibility(View.GONE);
		}
		SpannableStringBuilder style = new SpannableStringBuilder("本期参与： "+data.getLuckyTotal()+"人次");
		ForegroundColorSpan redSpan = new ForegroundColorSpan(0xffff4000);
		// The prefix "本期参与： " has six characters and the suffix "人次" has two, so only the count
		// turns red: "本期参与： 35人次" has length 10 and the red runs from index 6 to 8.
		style.setSpan(redSpan, 6, style.length()-2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		viewHolder.tvJoinNum.setText(style);
		viewHolder.tvShowTime.setText("揭晓时间："+data.getPredictOpened());
	}


	/**
	 * Holds the row's seven views, found once when the row is inflated.
	 */
	public class ViewHolder extends BaseRecyclerViewHolder {
		public ImageView ivMark;
		public ImageView ivGoods;
		public TextView tvGoodsTitle;
		public TextView tvTotalNum;
		public TextView tvLuckyNum;
		public TextView tvJoinNum;
		public TextView tvShowTime;

		public ViewHolder(View itemView) {
			super(itemView);
			ivMark = (ImageView) itemView.findViewById(R.id.iv_mark);
			ivGoods = (ImageView) itemView.findViewById(R.id.iv_goods);
			tvGoodsTitle = (TextView) itemView.findViewById(R.id.tv_goods_title);
			tvTotalNum=(TextView) itemView.findViewById(R.id.tv_total_num);
			tvLuckyNum=(TextView) itemView.findViewById(R.id.tv_lucky_num);
			tvJoinNum = (TextView) itemView.findViewById(R.id.tv_join_num);
			tvShowTime=(TextView) itemView.findViewById(R.id.tv_show_time);
		}
	}
}
