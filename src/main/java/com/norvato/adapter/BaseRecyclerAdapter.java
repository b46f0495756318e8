/*
 * Generic RecyclerView adapter that leaves view creation and binding to subclasses, through two
 * abstract methods given the inflater and the bound item. It attaches one click listener per
 * created row and forwards clicks to the listener set with setOnItemClickListener. The holder adds
 * a helper that finds and casts child views.
 */
package com.norvato.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base of the list adapters: keeps the caller's list (changes to it show after notify...), hands
 * each row its item, and reports item clicks with the row's position in the RecyclerView.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.BaseRecyclerViewHolder, T>
        extends RecyclerView.Adapter<VH> {
    private List<T> mDataList;
    private OnItemClickListener mListener;

    public BaseRecyclerAdapter(List<T> dataList) {
        mDataList = dataList;
    }

    public abstract VH createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position, T data);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The click listener is attached once here, not on bind. It reads the holder's position at
        // click time, so the position stays correct after rows move or are recycled.
        final VH holder = createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position counts header rows added around this adapter.
                if (mListener != null) {
                    mListener.onItemClick(v, holder.getLayoutPosition(), holder.getItemId());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // position must lie within the list. Subclasses receive the element directly instead of
        // indexing the list themselves.
        onBindViewHolder(holder, position, mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return mDataList == null ? 0 : mDataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, long id);
    }

    public static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

        public BaseRecyclerViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findView(int id) {
            return (V) itemView.findViewById(id);
        }
    }
}
