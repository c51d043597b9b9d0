/*
 * Keeps the colour that its ColorStateList gives for the current drawable state and updates it
 * when the state changes. Subclasses get a paint set to that colour and to the drawable's alpha in
 * drawShape.
 */
package com.ralrodor.face.projector;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable that paints its shape in the colour its ColorStateList gives for the current state.
 */
public abstract class StateDrawable extends Drawable {
    private final ColorStateList colorStateList;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentColor;
    private int alpha = 255;

    public StateDrawable(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        // Seeds the colour from the state at construction, so the first draw has a colour before
        // any state change.
        currentColor = colorStateList.getColorForState(getState(), colorStateList.getDefaultColor());
    }

    abstract void drawShape(Canvas canvas, Paint paint);

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(currentColor);
        // setColor also sets alpha, so alpha is applied again after it as the product of both:
        // colour alpha 128 with drawable alpha 128 gives 64.
        paint.setAlpha(Color.alpha(currentColor) * alpha / 255);
        drawShape(canvas, paint);
    }

    @Override
    public boolean isStateful() {
        // Returning true is what makes the framework deliver state changes to onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int color = colorStateList.getColorForState(state, colorStateList.getDefaultColor());
        // Returning false when the colour is unchanged tells the caller that no redraw is needed.
        if (color == currentColor) {
            return false;
        }
        currentColor = color;
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
