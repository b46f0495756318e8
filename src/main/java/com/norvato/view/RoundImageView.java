/*
 * Clips the ImageView's own drawing to a rounded rectangle with an 8dp radius that covers the
 * whole view. The background is drawn outside onDraw, so it keeps square corners.
 */
package com.norvato.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvato.util.Util;

/**
 * ImageView showing its picture with rounded corners.
 */
public class RoundImageView extends ImageView {
    /**
     * Reused and reset on every draw rather than allocated per frame.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Util.dip2px(getContext(), 8);
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The save and restore pair limits the clip to this view's content, so later drawing on
        // the same canvas is not cut.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
