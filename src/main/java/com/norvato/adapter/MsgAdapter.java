/*
 * Binds a list of MsgInfo messages into item_msg rows through BaseRecyclerAdapter.
 * createViewHolder inflates a row and builds a ViewHolder that looks up its three views once.
 * onBindViewHolder then fills in the title and creation time and toggles the red dot from the
 * message status.
 */
package com.norvato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.model.MsgInfo;

import java.util.List;

public class MsgAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, MsgInfo> {

    /**
     * This is the same list object handed to the superclass, so changes made through either
     * reference are seen by both.
     */
    private List<MsgInfo> mDataList;
    private Context mContext;

    public MsgAdapter(List<MsgInfo> mDataList, Context mContext) {
        super(mDataList);
        this.mDataList = mDataList;
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false applies the parent's layout params but leaves the
        // RecyclerView to attach the row itself.
        View view = inflater.inflate(R.layout.item_msg, parent, false);
        BaseRecyclerViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseRecyclerViewHolder holder, final int position, final MsgInfo data) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Both branches set visibility because a recycled holder keeps its last state. Status "1"
        // hides the dot, and any other value, null included, shows it.
        if ("1".equals(data.getStatus())) {
            viewHolder.ivRed.setVisibility(View.GONE);
        } else {
            viewHolder.ivRed.setVisibility(View.VISIBLE);
        }

        viewHolder.tvMsgTitle.setText(data.getTitle());
        viewHolder.tvMsgTime.setText(data.getCreated());

    }

    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        //消息标题
        public TextView tvMsgTitle;
        //消息时间
        public TextView tvMsgTime;
        //未读标记（状态为1时隐藏）
        public ImageView ivRed;

        public ViewHolder(View itemView) {
            super(itemView);
            tvMsgTitle = (TextView) itemView.findViewById(R.id.tv_msg_title);
            tvMsgTime = (TextView) itemView.findViewById(R.id.tv_msg_time);
            ivRed = (ImageView) itemView.findViewById(R.id.iv_red);

        }
    }



}
