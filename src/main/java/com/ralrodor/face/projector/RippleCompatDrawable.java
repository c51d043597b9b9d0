/*
 * Fills a StateDrawable's bounds with a circle in its state colour. The diameter is the shorter
 * side, so 48x32 bounds give a radius-16 circle at the centre.
 */
package com.ralrodor.face.projector;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The pressed-state background used before API 21: a circle filling the bounds.
 */
public class RippleCompatDrawable extends StateDrawable {

    public RippleCompatDrawable(ColorStateList colorStateList) {
        super(colorStateList);
    }

    @Override
    void drawShape(Canvas canvas, Paint paint) {
        Rect bounds = getBounds();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }
}
