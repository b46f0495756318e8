/*
 * A ViewGroup that lays out square cells four to a row and tells a tap from a long-press drag.
 * onMeasure sets the cell size from the width, onLayout places child i at column i%4 and row i/4,
 * and indexAt maps a point back to an index with the same formula. A touch down arms the longPress
 * runnable, which sets dragged; moves then translate that child, and the finger lifting calls
 * drop, which reorders the children and reports the move. getChildDrawingOrder reads dragged so
 * that child is drawn last.
 */
package com.norvato.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norvato.interfaces.OnRearrangeListener;
import com.norvato.util.Util;

/**
 * Grid of square cells, 4 a row, sized by the grid. A tap reports the child's index to the item
 * click listener; a long press then drag moves a child to the cell it is dropped on and reports
 * the move. The last child (the add tile) is never moved and never a drop target.
 */
public class DraggableGridView extends ViewGroup {
    /**
     * The column count is shared by measuring, layout and hit-testing, so all three change
     * together.
     */
    private static final int COLUMNS = 4;
    private int spacing;
    /**
     * The cell side in pixels is set in onMeasure; it is 0 before the first measure, and indexAt
     * treats that as no hit.
     */
    private int cell;
    /**
     * A finger moving past this distance no longer counts as a tap or a long press.
     */
    private int touchSlop;
    private AdapterView.OnItemClickListener onItemClickListener;
    private OnRearrangeListener onRearrangeListener;
    // child under the finger since the down, -1 once the touch is no tap
    private int touchIndex = -1;
    // child being dragged, -1 when none
    private int dragged = -1;
    private float downX, downY;

    /**
     * This runs after the long-press timeout unless a move past the slop or the finger lifting
     * cancels it. It turns the touched child into the dragged one and stops the parent from taking
     * the moves that follow.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            dragged = touchIndex;
            getChildAt(dragged).setAlpha(0.7f);
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    };

    public DraggableGridView(Context context) {
        this(context, null);
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Util.dip2px(context, 8);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // the dragged child is drawn above the others
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        this.onRearrangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 400 px with no padding and 8 px spacing gives (400 − 24) / 4 =
        // 94 px; the max keeps a too-narrow view at 0 instead of a negative size.
        cell = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS);
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // The row count rounds up, so 5 children give 2 rows and a height of 2·94 + 8 = 196 plus
        // padding; the width is taken as given.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int height = getPaddingTop() + getPaddingBottom() + rows * cell + Math.max(0, rows - 1) * spacing;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // For example, child 5 lands at column 1, row 1, with left and top both 102 when the
            // cell is 94 px and spacing is 8 px.
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    /**
     * Index of the child whose cell holds the point, or -1.
     */
    private int indexAt(float x, float y) {
        if (cell == 0 || x < getPaddingLeft() || y < getPaddingTop()) {
            return -1;
        }
        // The division floors, so a point in the gap after a cell maps to that cell: x = 98 gives
        // 98 / 102 = 0. Points past the last child or the fourth column return -1.
        int col = (int) (x - getPaddingLeft()) / (cell + spacing);
        int row = (int) (y - getPaddingTop()) / (cell + spacing);
        int index = row * COLUMNS + col;
        return col < COLUMNS && index < getChildCount() ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                touchIndex = indexAt(x, y);
                if (touchIndex < 0) {
                    // Returning false for a down outside every cell means this view gets no more
                    // events of that gesture.
                    return false;
                }
                // The last child never gets a long press, so it can be tapped but not dragged.
                if (touchIndex < getChildCount() - 1) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    // The offset is measured from the down point, and the child keeps its layout
                    // slot until drop.
                    getChildAt(dragged).setTranslationX(x - downX);
                    getChildAt(dragged).setTranslationY(y - downY);
                    invalidate();
                } else if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    // Moving too far before the long press fires cancels it and clears touchIndex,
                    // so the finger lifting is not taken for a tap.
                    removeCallbacks(longPress);
                    touchIndex = -1;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Removing the callback first stops a long press from firing after the finger has
                // lifted.
                removeCallbacks(longPress);
                if (dragged >= 0) {
                    drop(indexAt(x, y));
                } else if (touchIndex >= 0 && onItemClickListener != null) {
                    // The AdapterView argument is null and both position and id are the child
                    // index.
                    onItemClickListener.onItemClick(null, getChildAt(touchIndex), touchIndex, touchIndex);
                }
                touchIndex = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (dragged >= 0) {
                    // A cancelled drag is dropped on no target, so the child goes back to its cell
                    // and no move is reported.
                    drop(-1);
                }
                touchIndex = -1;
                return true;
            default:
                return true;
        }
    }

    /**
     * Puts the dragged child back, moved to target when that is another cell before the last.
     */
    private void drop(int target) {
        View child = getChildAt(dragged);
        // The visual state is reset whatever the target, so a drop with no valid target leaves the
        // child as it was.
        child.setTranslationX(0);
        child.setTranslationY(0);
        child.setAlpha(1f);
        int from = dragged;
        // Clearing dragged before reordering sets the drawing order back to plain index order.
        dragged = -1;
        // For example, with 6 children, dropping child 1 on cell 3 moves it to index 3, shifts the
        // old children 2 and 3 down to 1 and 2, and reports (1, 3); a drop on index 5, the last
        // child, changes nothing.
        if (target >= 0 && target < getChildCount() - 1 && target != from) {
            detachViewFromParent(from);
            attachViewToParent(child, target, child.getLayoutParams());
            // Cell positions come from child indices, so a new layout is needed after the reorder.
            requestLayout();
            if (onRearrangeListener != null) {
                onRearrangeListener.onRearrange(from, target);
            }
        }
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (dragged < 0 || dragged >= childCount) {
            return i;
        }
        // The dragged child is drawn last so it appears on top; the others shift to fill its
        // place. With 5 children and child 1 dragged, i = 0..4 draws 0, 2, 3, 4, 1.
        if (i == childCount - 1) {
            return dragged;
        }
        return i < dragged ? i : i + 1;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending long press must not run after the view has left its window, where its parent
        // may be gone.
        removeCallbacks(longPress);
        super.onDetachedFromWindow();
    }
}
