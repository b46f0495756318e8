/*
 * Shows the latest-draw product list in two row kinds, chosen from each item's status text. Status
 * 2 rows show a live countdown to the predicted opening time, and status 3 rows show the winner's
 * nickname, amount, number and time. getItemViewType parses the status, createViewHolder inflates
 * the matching layout, and onBindViewHolder fills it. Countdown timers are stored on the RobTravel
 * item itself, and each bind removes the item's stored timer before setting a new one.
 */
package com.norvato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvato.R;
import com.norvato.model.RobTravel;
import com.norvato.util.MyCountDownTimer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 最新揭晓商品列表适配器
 */
public class LatestShowAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, RobTravel> {
    /**
     * Same list reference passed to the base adapter; getItemViewType reads statuses from it.
     */
    private List<RobTravel> travels;
    private final int TYPE_2 = 2;
    private final int TYPE_3 = 3;

    public LatestShowAdapter(List<RobTravel> mDataList) {
        super(mDataList);
        travels = mDataList;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder viewHolder = null;
        View view;
        if (viewType == TYPE_2) {
            view = inflater.inflate(R.layout.item_latest_show, null);
            viewHolder = new ViewHolder(view);
        } else if (viewType == TYPE_3) {
            view = inflater.inflate(R.layout.item_latest_showed, null);
            viewHolder = new ShowedViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerViewHolder holder, final int position, final RobTravel data) {
        if (getItemViewType(position) == TYPE_2) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            UrlImageViewHelper.setUrlDrawable(viewHolder.ivPic, data.getPicUrl());
            // The mark is reset to GONE first so a recycled row keeps no stale mark; only a
            // minimum share of "10" shows it.
            viewHolder.ivMark.setVisibility(View.GONE);
            if ("10".equals(data.getMinQuotient())) {
                viewHolder.ivMark.setVisibility(View.VISIBLE);
            }
            viewHolder.tvTitle.setText("(第" + data.getPeriods() + "期)" + data.getName());

            // The opening time must match this pattern; a parse failure prints the stack trace and
            // leaves tvTime unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date end = sdf.parse(data.getPredictOpened());
                long endTime = end.getTime();
                long currentTime = System.currentTimeMillis();
                // If the opening is 90 seconds away, mss is 90000, and a timer runs 90000 ms with
                // a 10 ms step on tvTime.
                long mss = endTime - currentTime;
                viewHolder.tvTime.setTag(position);
                if (mss > 0) {
                    // The old timer reference is removed before the new one is stored on the item.
                    data.removeTimer();
                    data.setTimer(new MyCountDownTimer(mss, 10, viewHolder.tvTime));
                    data.getTimer().start();
                } else {
                    if (data.getTimer() != null) {
                        data.getTimer().cancel();
                        data.removeTimer();
                    }
                    // An opening time already reached (mss of 0 or less) cancels any stored timer
                    // and shows a zero clock.
                    viewHolder.tvTime.setText("00:00:00");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (getItemViewType(position) == TYPE_3) {
            ShowedViewHolder showedViewHolder = (ShowedViewHolder) holder;
            UrlImageViewHelper.setUrlDrawable(showedViewHolder.ivPic, data.getPicUrl());
            showedViewHolder.ivMark.setVisibility(View.GONE);
            if ("10".equals(data.getMinQuotient())) {
                showedViewHolder.ivMark.setVisibility(View.VISIBLE);
            }
            showedViewHolder.tvTitle.setText("(第" + data.getPeriods() + "期)" + data.getName());
            showedViewHolder.tvName.setText(data.getLuckyNickname());
            showedViewHolder.tvAmount.setText(data.getLuckyTotal());
            showedViewHolder.tvNumber.setText(data.getLuckyNo());
            // Drawn rows show the predicted opening string as it came, unformatted.
            showedViewHolder.tvTime.setText(data.getPredictOpened());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to 1 when the list is null; otherwise status "2" or "3" selects the layout.
        // Non-numeric status text makes parseInt throw NumberFormatException.
        int type = 1;
        if (travels != null) {
            type = Integer.parseInt(travels.get(position).getStatus());
        }
        return type;
    }

    public class ViewHolder extends BaseRecyclerViewHolder {
        public TextView tvTime;
        public TextView tvTitle;
        public ImageView ivPic;
        public ImageView ivMark;

        public ViewHolder(View view) {
            super(view);
            tvTime = (TextView) findView(R.id.tv_time);
            tvTitle = (TextView) findView(R.id.tv_goods_title);
            ivPic = (ImageView) findView(R.id.iv_content);
            ivMark = (ImageView) findView(R.id.iv_mark);
        }
    }

    public class ShowedViewHolder extends BaseRecyclerViewHolder {
        public ImageView ivPic;
        public ImageView ivMark;
        public TextView tvTitle;
        public TextView tvAmount;
        public TextView tvName;
        public TextView tvNumber;
        public TextView tvTime;

        public ShowedViewHolder(View itemView) {
            super(itemView);
            ivPic = (ImageView) findView(R.id.iv_content);
            ivMark = (ImageView) findView(R.id.iv_mark);
            tvTitle = (TextView) findView(R.id.tv_goods_title);
            tvAmount = (TextView) findView(R.id.tv_amount);
            tvName = (TextView) findView(R.id.tv_name);
            tvNumber = (TextView) findView(R.id.tv_number);
            tvTime = (TextView) findView(R.id.tv_show_time);
        }
    }
}
