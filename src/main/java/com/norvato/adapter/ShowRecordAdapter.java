/*
 * Binds shared "show record" entries (SharedInfo) to list rows with an avatar, a period-and-title
 * line, nickname, description, creation time and a strip of up to three pictures. Tapping the
 * detail area opens ShowDetailActivity with the entry's pid. Tapping the avatar opens
 * RecordFragmentActivity for that user, with uid, id, head url and nickname as extras, except when
 * the adapter's type is "viewpage_show".
 */
package com.norvato.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvato.R;
import com.norvato.activity.RecordFragmentActivity;
import com.norvato.activity.ShowDetailActivity;
import com.norvato.model.SharedInfo;
import com.norvato.util.Util;
import com.norvato.view.CircleImageView;

import java.util.List;

public class ShowRecordAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, SharedInfo> {

    private Context mContext;
    /**
     * Compared with "viewpage_show" in onBindViewHolder; that value leaves the avatar without a
     * click handler.
     */
    private String type = "";
    public ShowRecordAdapter(List<SharedInfo> data, Context mContext ,String type) {
        super(data);
        this.mContext = mContext;
        this.type = type;
    }


    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_show_record, parent, false);
        BaseRecyclerViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, final SharedInfo data) {
        ViewHolder viewHolder = (ViewHolder) holder;
        UrlImageViewHelper.setUrlDrawable(viewHolder.ivHead, data.getHeadUrl() , R.drawable.icon_mine_default);
        viewHolder.tvGoodsTitle.setText("(第"+data.getPeriods()+"期)"+data.getTitle());
        viewHolder.tvNickName.setText(data.getNickname());
        viewHolder.tvShowContent.setText(data.getDescription());
        viewHolder.tvShowTime.setText(data.getCreated());
        // The strip is cleared first because the row view is reused; without this, pictures from
        // earlier items would pile up.
        viewHolder.layoutImg.removeAllViews();
        if(data.getPicList() !=null && data.getPicList().size() > 0){
            // At most three pictures are shown, so a list of five shows its first three.
            int i = 3 ;
            if(data.getPicList().size()<3){
                i = data.getPicList().size();
            }
            for (int j = 0; j < i; j++) {
                // A weight sum of 3 with zero-width, weight-1 children makes each picture one
                // third wide, so two pictures fill two thirds and leave the rest empty.
                viewHolder.layoutImg.setWeightSum(3);
                ImageView imageView = new ImageView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                // Five dp on each side, converted to pixels for this context.
                layoutParams.setMargins(Util.dip2px(mContext, 5), 0, Util.dip2px(mContext, 5), 0);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.layoutImg.addView(imageView);
                UrlImageViewHelper.setUrlDrawable(imageView, data.getPicList().get(j));
            }
        }
        if(!"viewpage_show".equals(type)){
            viewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent userIntent = new Intent(mContext, RecordFragmentActivity.class);
                    userIntent.putExtra("mine_rob_record", false);
                    userIntent.putExtra("uid", data.getUid());
                    userIntent.putExtra("id", data.getId());
                    userIntent.putExtra("headurl", data.getHeadUrl());
                    userIntent.putExtra("nickname", data.getNickname());
                    mContext.startActivity(userIntent);
                }
            });
        }
        // The pid travels in the view tag, and the click handler casts it back to String, so the
        // listener always opens the entry bound last.
        viewHolder.rlDetail.setTag(data.getPid());
        viewHolder.rlDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,ShowDetailActivity.class);
                intent.putExtra("pid",(String)view.getTag());
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * Caches the row's child views, looked up once when the row is created.
     */
    public class ViewHolder extends BaseRecyclerViewHolder {
        public CircleImageView ivHead;
        public TextView tvGoodsTitle, tvNickName, tvShowContent, tvShowTime;
        public LinearLayout layoutImg;
        public RelativeLayout rlDetail;

        public ViewHolder(View itemView) {
            super(itemView);
            ivHead = (CircleImageView) itemView.findViewById(R.id.iv_head);
            tvGoodsTitle = (TextView) itemView.findViewById(R.id.tv_goods_title);
            tvShowContent = (TextView) itemView.findViewById(R.id.tv_show_content);
            tvNickName = (TextView) itemView.findViewById(R.id.tv_nick_name);
            tvShowTime = (TextView) itemView.findViewById(R.id.tv_show_time);
            layoutImg = (LinearLayout) itemView.findViewById(R.id.layout_img);
            rlDetail = (RelativeLayout) itemView.findViewById(R.id.rl_detail);
        }
    }

}
