/*
 * Wraps any adapter given to setAdapter in a HeaderViewRecyclerAdapter built with this view's
 * header list. getAdapter therefore returns the wrapper, and positions include the headers.
 */
package com.norvato.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.norvato.adapter.HeaderViewRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with header views above the items. getAdapter() hands back the header adapter,
 * so positions count the headers.
 */
public class WrapRecyclerView extends RecyclerView {
    /**
     * Handed to each wrapper built in setAdapter; addHeaderView adds to it and then tells the
     * current wrapper to refresh.
     */
    private final List<View> headers = new ArrayList<View>();

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // Before an adapter is set, only the list changes; the header appears once setAdapter
        // wraps it.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new HeaderViewRecyclerAdapter(headers, adapter));
    }
}
