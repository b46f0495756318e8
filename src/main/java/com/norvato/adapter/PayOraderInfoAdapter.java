/*
 * Shows each ShopCartInfo as an item_order_info row, with the product's period number and name in
 * one text and the total count with its number coloured rgb(255, 64, 0). The inflater is built
 * once in the constructor and reused by onCreateViewHolder. onBindViewHolder reads the list by
 * position, and getItemCount reports its size.
 */
package com.norvato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.model.ShopCartInfo;

import java.util.List;

public class PayOraderInfoAdapter extends RecyclerView.Adapter<PayOraderInfoAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private List<ShopCartInfo> shopCartInfoList;

    public PayOraderInfoAdapter(Context context, List<ShopCartInfo> shopCartInfo) {
        mContext = context;
        shopCartInfoList = shopCartInfo;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public PayOraderInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_order_info, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PayOraderInfoAdapter.ViewHolder holder, final int position) {
        // With periods 12 and name "Cup" the text reads "(第12期)Cup". getRobInfo() is called twice
        // per bind, so it must not return null.
        holder.tvGoodsName.setText("(第" + shopCartInfoList.get(position).getRobInfo().getPeriods() + "期)" + shopCartInfoList.get(position).getRobInfo().getName());
        SpannableStringBuilder style = new SpannableStringBuilder(shopCartInfoList.get(position).getTotal() + "人次");
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(255, 64, 0));
        // The span runs from 0 to length-2, covering the number but not the two-character "人次"
        // suffix. For total 35 the text is "35人次" and indices 0 to 2 are coloured.
        style.setSpan(fcs, 0, style.length()-2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.tvJoinNum.setText(style);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return shopCartInfoList == null ? 0 : shopCartInfoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        //商品名称
        public TextView tvGoodsName;
        //参与次数
        public TextView tvJoinNum;

        public ViewHolder(View itemView) {
            super(itemView);
            tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tvJoinNum = (TextView) itemView.findViewById(R.id.tv_join_num);
        }
    }
}
