package com.norvato.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.model.TabInfo;
import com.norvato.util.Util;

import java.util.List;

/**
 * Tab titles above a ViewPager with an underline that follows the pager's scroll. A tap on a
 * title switches the pager.
 */
public class TitleIndicator extends LinearLayout implements View.OnClickListener {
    private ViewPager mPager;
    private int mScroll;
    private int mCurrentTab;
    private Paint mPaint = new Paint();

    public TitleIndicator(Context context) {
        this(context, null);
    }

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mPaint.setColor(getResources().getColor(R.color.text_lightred));
    }

    public void init(int startTab, List<TabInfo> tabs, ViewPager pager) {
        mPager = pager;
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(tabs.get(i).getName());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(15);
            tv.setTag(i);
            tv.setOnClickListener(this);
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        onSwitched(startTab);
    }

    /**
     * scroll is the pager's scroll in pixels: (page width + margin) * page + offset.
     */
    public void onScrolled(int scroll) {
        mScroll = scroll;
        invalidate();
    }

    /**
     * Marks the title of the current tab.
     */
    public void onSwitched(int position) {
        mCurrentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(
                    i == position ? R.color.text_lightred : R.color.text_lightblack));
        }
        invalidate();
    }

    @Override
    public void onClick(View view) {
        mPager.setCurrentItem((Integer) view.getTag());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / getChildCount();
        int pageWidth = mPager.getWidth() + mPager.getPageMargin();
        // before the pager is laid out the underline sits under the current tab
        float left = pageWidth > 0 ? mScroll * tabWidth / pageWidth : mCurrentTab * tabWidth;
        canvas.drawRect(left, getHeight() - Util.dip2px(getContext(), 2), left + tabWidth, getHeight(), mPaint);
    }
}
