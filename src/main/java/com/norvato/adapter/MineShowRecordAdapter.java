/*
 * Binds the user's share-record items (RobInfo) into item_mine_show_record rows. Each row shows
 * the period and name, the winner's nickname, the participation count, the lucky number, and the
 * predicted and actual opening times. The share flag decides whether a row shows the "show now"
 * view or the detail view. Every row's detail view uses this adapter as its click listener, and
 * onClick dispatches on the view id.
 */
package com.norvato.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.model.RobInfo;

import java.util.List;

/**
 * 我的晒单记录适配器
 */
public class MineShowRecordAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, RobInfo>
        implements View.OnClickListener{
    private Context mContext;

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_mine_show_record, parent, false);
        BaseRecyclerViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public MineShowRecordAdapter(List<RobInfo> mDataList, Context context) {
        super(mDataList);
        mContext = context;
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerViewHolder holder, final int position, final RobInfo data) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The title is cleared on every bind, so a recycled row never shows earlier text.
        viewHolder.tvShowTitle.setText("");
        viewHolder.tvGoodsName.setText("(第" + data.getPeriods() + "期)" + data.getName());
        viewHolder.tvLuckyName.setText(data.getLuckyNickname());

        // A total of "15" gives "15人次"; the span ends two characters before the end, coloring "15"
        // and leaving the "人次" suffix plain.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(data.getTotal() + "人次");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffff4000);
        stringBuilder.setSpan(colorSpan, 0, stringBuilder.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        viewHolder.tvJoinNumTip.setText(stringBuilder);

        // Only the exact text "false" shows the show-now view; any other value, null included,
        // shows the detail view.
        if ("false".equals(data.getIsShare())) {
            viewHolder.tvShowNow.setVisibility(View.VISIBLE);
            viewHolder.tvShowDetail.setVisibility(View.GONE);
        } else {
            viewHolder.tvShowNow.setVisibility(View.GONE);
            viewHolder.tvShowDetail.setVisibility(View.VISIBLE);
        }
        viewHolder.tvLuckyNum.setText(data.getLuckyNo());
        viewHolder.tvPublishTime.setText(data.getPredictOpened());
        viewHolder.tvShowTime.setText(data.getOpened());

        // All rows share one listener and the same view id, so onClick cannot tell from the id
        // which item was tapped.
        viewHolder.tvShowDetail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_show_detail:
                break;
        }
    }

    public class ViewHolder extends BaseRecyclerViewHolder {
        public TextView tvShowTitle;
        public TextView tvGoodsName;
        public TextView tvShowDetail;
        public TextView tvJoinNumTip;
        public TextView tvLuckyNum;
        public TextView tvPublishTime;
        public TextView tvLuckyName;
        public TextView tvShowNow;
        public TextView tvShowTime;

        public ViewHolder(View itemView) {
            super(itemView);
            tvShowTitle = (TextView) itemView.findViewById(R.id.tv_show_title);
            tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tvShowDetail = (TextView) itemView.findViewById(R.id.tv_show_detail);
            tvJoinNumTip = (TextView) itemView.findViewById(R.id.tv_join_num_tip);
            tvLuckyNum = (TextView) itemView.findViewById(R.id.tv_lucky_num);
            tvPublishTime = (TextView) itemView.findViewById(R.id.tv_publish_time);
            tvLuckyName = (TextView) itemView.findViewById(R.id.tv_lucky_name);
            tvShowNow = (TextView) itemView.findViewById(R.id.tv_show_now);
            tvShowTime = (TextView) itemView.findViewById(R.id.tv_show_time);
        }
    }
}
