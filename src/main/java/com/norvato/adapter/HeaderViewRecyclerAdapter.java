/*
 * Wraps a RecyclerView adapter and shows a fixed list of header views above its items. Positions
 * and view types are split at the header count. Those below it belong to the headers, and the rest
 * are shifted down and handed to the wrapped adapter. While attached to a RecyclerView, an
 * observer relays the wrapped adapter's change notices with positions shifted past the headers, so
 * the combined list stays in step.
 */
package com.norvato.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Puts header views before the items of another adapter. Header i is at position i, the wrapped
 * adapter's item p at position p + header count.
 */
public class HeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WrapperAdapter {
    // header view types, far from the wrapped adapter's own
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private final List<View> headers;
    private final RecyclerView.Adapter adapter;

    // forwards the wrapped adapter's changes, shifted by the headers
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // For example, with 2 headers, a change to wrapped items 0 to 3 is reported as
            // positions 2 to 5.
            notifyItemRangeChanged(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(fromPosition + headers.size(), toPosition + headers.size());
        }
    };

    /**
     * The headers list is kept as given, not copied, and its size is read on every call.
     */
    public HeaderViewRecyclerAdapter(List<View> headers, RecyclerView.Adapter adapter) {
        this.headers = headers;
        this.adapter = adapter;
    }

    @Override
    public RecyclerView.Adapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public int getItemCount() {
        return headers.size() + adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // Each header gets its own view type, counting up from Integer.MIN_VALUE. Header 1
            // therefore gets MIN_VALUE + 1, and its holder is reused only for that same header.
            return TYPE_HEADER + position;
        }
        return adapter.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The range test picks out header types. Any other type goes to the wrapped adapter
        // unchanged.
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
            // a fresh frame each time; the header view moves into it when bound
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < headers.size()) {
            ViewGroup frame = (ViewGroup) holder.itemView;
            View header = headers.get(position);
            // A view can have only one parent, so the header is detached from any earlier frame
            // before it is added here. When it already sits in this frame, nothing is done.
            if (header.getParent() != frame) {
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                // Clears whatever header the recycled frame held before.
                frame.removeAllViews();
                frame.addView(header);
            }
            return;
        }
        // Wrapped holders get the position minus the header count. For example, position 5 with 2
        // headers binds item 3.
        adapter.onBindViewHolder(holder, position - headers.size());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The observer is registered only while attached and is removed on detach. A detached
        // wrapper therefore stops relaying the wrapped adapter's changes.
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        adapter.unregisterAdapterDataObserver(observer);
    }
}
