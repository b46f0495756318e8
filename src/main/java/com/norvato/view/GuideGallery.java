/*
 * Shows a paging banner whose page index keeps growing, with page p standing for banner p %
 * imageSize and one dot per banner in bottomFrame. The caller sets bottomFrame and setImageSize
 * before initPoints, which builds the dots. The page-change listener repaints them on every
 * selection. Autoplay is a self-reposting runnable that moves one page every five seconds: it is
 * started by setAutoPlay or onAttachedToWindow and stopped by onDetachedFromWindow.
 */
package com.norvato.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norvato.util.Util;

/**
 * The home banner: a pager over an endless FirstPageImageAdapter, with one dot per banner in
 * bottomFrame marking the current one.
 */
public class GuideGallery extends ViewPager {
    private static final long PLAY_DELAY = 5000;
    /**
     * Container of the dots, set by the caller before initPoints.
     */
    public LinearLayout bottomFrame;
    private int imageSize;
    private boolean autoPlay;

    /**
     * Moves one page on and schedules itself again, so the chain keeps going until
     * removeCallbacks(playNext) breaks it.
     */
    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1);
            postDelayed(this, PLAY_DELAY);
        }
    };

    public GuideGallery(Context context) {
        this(context, null);
    }

    public GuideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markPoint(position);
            }
        });
    }

    /**
     * Number of banners, i.e. of dots; page p is banner p % size.
     */
    public void setImageSize(int size) {
        this.imageSize = size;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Clears any pending step first, so calling setAutoPlay(true) twice does not start a
        // second chain that would double the speed.
        removeCallbacks(playNext);
        // Without a window token the view is not attached, so no step is posted here and
        // onAttachedToWindow starts the chain instead.
        if (autoPlay && getWindowToken() != null) {
            postDelayed(playNext, PLAY_DELAY);
        }
    }

    /**
     * Fills bottomFrame with one dot per banner and marks the current one.
     */
    public void initPoints() {
        if (bottomFrame == null) {
            return;
        }
        bottomFrame.removeAllViews();
        // Each dot is 6dp square, with half a dot of margin on each side, so neighbouring dots sit
        // one dot-width apart.
        int size = Util.dip2px(getContext(), 6);
        for (int i = 0; i < imageSize; i++) {
            View point = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            point.setLayoutParams(params);
            bottomFrame.addView(point);
        }
        // Paints the dots for the page already showing, because no page-change event fires for it.
        markPoint(getCurrentItem());
    }

    private void markPoint(int position) {
        // The imageSize check avoids a modulo by zero before setImageSize has been called.
        if (bottomFrame == null || imageSize == 0) {
            return;
        }
        // For example, with 3 banners, page 7 marks dot 1.
        int current = position % imageSize;
        for (int i = 0; i < bottomFrame.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The current dot is opaque white and the others are half-transparent white.
            dot.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
            bottomFrame.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            // A detach and re-attach would otherwise leave two chains running.
            removeCallbacks(playNext);
            postDelayed(playNext, PLAY_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain so that pages are not advanced while the view is off screen.
        removeCallbacks(playNext);
        super.onDetachedFromWindow();
    }
}
