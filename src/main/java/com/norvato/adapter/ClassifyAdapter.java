/*
 * Lists category titles from a ClassifyInfo list and forwards row taps to an optional
 * OnItemClickListener. It extends RecyclerView.Adapter directly rather than the shared base
 * adapter, and inflates item_classify with an inflater taken from the constructor context.
 */
package com.norvato.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.model.ClassifyInfo;

import java.util.List;

/**
 * 商品分类适配器
 */
public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private List<ClassifyInfo> classifyInfoList;
    private OnItemClickListener mListener;

    public ClassifyAdapter(Context context, List<ClassifyInfo> classifyInfoList){
        mContext = context;
        this.classifyInfoList = classifyInfoList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ClassifyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null parent, so the RecyclerView's layout params are not
        // applied from the item layout.
        View view = inflater.inflate(R.layout.item_classify, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ClassifyAdapter.ViewHolder holder, final int position) {
        // A new listener is attached on every bind and captures that bind's position; mListener is
        // read at click time, so a listener set after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The id comes from RecyclerView.Adapter.getItemId, which returns
                    // RecyclerView.NO_ID unless overridden.
                    mListener.onItemClick(v, position, getItemId(position));
                }
            }
        });
        holder.tvChildClassify.setText(classifyInfoList.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return classifyInfoList == null ? 0 : classifyInfoList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, long id);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvChildClassify;

        public ViewHolder(View itemView) {
            super(itemView);
            tvChildClassify = (TextView) itemView.findViewById(R.id.tv_child_classify);
        }
    }
}
