/*
 * Binds shipping-address records into item_address_list rows, showing the consignee name, the
 * phone, and the city joined to the street address. The base adapter passes each row's AddressInfo
 * to onBindViewHolder, which casts the holder back to the ViewHolder built in createViewHolder. A
 * default address gets a colored "(默认)" prefix.
 */
package com.norvato.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.model.AddressInfo;

import java.util.List;

/**
 * 收货地址适配器
 */
public class AddressListAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, AddressInfo> {
    public AddressListAdapter(List<AddressInfo> mDataList) {
        super(mDataList);
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_address_list, parent, false);
        BaseRecyclerViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, AddressInfo data) {
        // The cast holds because createViewHolder always returns this adapter's ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvConsignee.setText(data.getName());
        // The default flag is compared as the text "true", so null or any other value takes the
        // plain branch with no prefix.
        if ("true".equals(data.getIsDefault())) {
            // 为字符串局部设置字体颜色
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder("(默认)" + data.getCity() + data.getAddress());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff1966ff);
            // Indices 0 to 4 cover exactly the four characters of the "(默认)" prefix, so only the
            // label is colored and the city and address keep the default color.
            stringBuilder.setSpan(colorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.tvDetailAddress.setText(stringBuilder);
        } else {
            viewHolder.tvDetailAddress.setText(data.getCity() + data.getAddress());
        }
        viewHolder.tvPhone.setText(data.getPhone());
    }

    public class ViewHolder extends BaseRecyclerViewHolder {
        public TextView tvConsignee;
        public TextView tvDetailAddress;
        public TextView tvPhone;

        public ViewHolder(View itemView) {
            super(itemView);
            tvConsignee = (TextView) itemView.findViewById(R.id.tv_consignee);
            tvPhone = (TextView) itemView.findViewById(R.id.tv_phone);
            tvDetailAddress = (TextView) itemView.findViewById(R.id.tv_detail_address);
        }
    }
}
