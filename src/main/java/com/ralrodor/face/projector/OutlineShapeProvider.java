/*
 * A drawable that morphs between a small circle of circleSize near the bottom of its bounds and a
 * full-size pin shape whose sharp corner points down, while its fill blends from the default
 * colour to the pressed colour. fraction (0 collapsed, 1 expanded) controls both; expand and
 * collapse start a self-rescheduling frame task that moves fraction toward its target, rebuilding
 * the path on every frame and whenever the bounds change. When an animation ends, or when fraction
 * is already at its target, the MorphListener hears onShown or onHidden depending on the hiding
 * flag.
 */
package com.ralrodor.face.projector;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class OutlineShapeProvider extends StateDrawable implements Animatable {

    private float fraction;
    private int defaultColor;
    private int pressedColor;
    private boolean hiding;
    private float circleSize;
    private long startTime;
    private float startFraction;
    private boolean running;
    private int duration;
    private Path path;
    private RectF shapeRect;
    private Matrix shapeMatrix;
    private int bottomMargin;

    public OutlineShapeProvider(ColorStateList colorStateList, int circleSize) {
        super(colorStateList);
        this.fraction = 0;
        this.hiding = false;
        this.running = false;
        this.duration = 250;
        this.path = new Path();
        this.shapeRect = new RectF();
        this.shapeMatrix = new Matrix();
        this.circleSize = circleSize;
        // The pressed colour is looked up for the enabled-and-pressed state, falling back to the
        // default colour when the list defines none.
        this.pressedColor = colorStateList.getColorForState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_pressed}, colorStateList.getDefaultColor());
        this.defaultColor = colorStateList.getDefaultColor();
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    /**
     * Empty: animations start only through expand and collapse.
     */
    @Override
    public void start() {
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updatePath(bounds);
    }

    @Override
    public void stop() {
        // Removes pending frames only; fraction and the running flag are left where they were.
        unscheduleSelf(animationTask);
    }

    public interface MorphListener {
        public void onShown();

        public void onHidden();
    }

    private void notifyCompletion() {
        if (listener != null) {
            if (hiding) {
                listener.onHidden();
            } else {
                listener.onShown();
            }
        }
    }

    public void setBottomMargin(int margin) {
        bottomMargin = margin;
    }

    private Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public Path getPath() {
        return path;
    }

    /**
     * Each frame converts elapsed time into t = time / duration, eases it and reschedules itself
     * 16 ms later, about 60 frames per second. Once the duration has passed, it snaps to the end
     * value and notifies the listener.
     */
    private final Runnable animationTask = new Runnable() {
        public void run() {
            long since = SystemClock.uptimeMillis();
            long time = since - startTime;
            if (time < duration) {
                float t = (float) time / (float) duration;
                float v = interpolator.getInterpolation(t);
                scheduleSelf(animationTask, since + 16L);
                updateFraction(v);
            } else {
                unscheduleSelf(animationTask);
                running = false;
                updateFraction(1.0f);
                notifyCompletion();
            }
        }
    };

    public void expand() {
        unscheduleSelf(animationTask);
        hiding = false;
        if (fraction < 1) {
            running = true;
            startFraction = fraction;
            // The duration scales with the distance left to travel, e.g. from fraction 0.4 it is
            // (1 - 0.4) * 250 = 150 ms.
            duration = (int) ((1 - startFraction) * 250f);
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(animationTask, startTime + 16L);
        } else {
            notifyCompletion();
        }
    }

    @Override
    void drawShape(Canvas canvas, Paint paint) {
        if (!path.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            // With ratio = fraction, fraction 0 paints the default colour and fraction 1 the
            // pressed colour.
            paint.setColor(blendColor(pressedColor, defaultColor, fraction));
            canvas.drawPath(path, paint);
        }
    }

    private void updatePath(Rect bounds) {
        float t = fraction;
        Path path = this.path;
        RectF shapeRect = this.shapeRect;
        Matrix shapeMatrix = this.shapeMatrix;
        path.reset();
        int shortSide = Math.min(bounds.width(), bounds.height());
        // The size grows linearly from circleSize to the shorter side of the bounds, e.g.
        // circleSize 40 and short side 100 at t = 0.5 give 40 + 0.5 * 60 = 70.
        float size = circleSize + t * (shortSide - circleSize);
        float radius = size / 2f;
        // Radii go top-left, top-right, bottom-right, bottom-left. The bottom-left radius shrinks
        // to 0 as t reaches 1, so a circle at t = 0 becomes a square with one sharp corner.
        float aRadius = (1f - t) * radius;
        float[] radii = new float[]{
                radius, radius,
                radius, radius,
                radius, radius,
                aRadius, aRadius,
        };
        shapeRect.set(bounds.left, bounds.top, bounds.left + size, bounds.top + size);
        path.addRoundRect(shapeRect, radii, Path.Direction.CCW);
        shapeMatrix.reset();
        // Rotating by -45 degrees about the shape's centre moves the sharp bottom-left corner
        // straight below the centre, forming the pin tip.
        shapeMatrix.postRotate(-45, bounds.left + radius, bounds.top + radius);
        shapeMatrix.postTranslate((bounds.width() - size) / 2, 0);
        // At t = 0 the shape is pushed down by bounds.bottom - size - bottomMargin; at t = 1 this
        // shift is zero and the shape sits at the top.
        shapeMatrix.postTranslate(0, (bounds.bottom - size - bottomMargin) * (1 - t));
        path.transform(shapeMatrix);
    }

    private void updateFraction(float t) {
        float target = hiding ? 0 : 1;
        // fraction moves from startFraction toward 0 when hiding and toward 1 otherwise, scaled by
        // the eased progress t.
        fraction = startFraction + (target - startFraction) * t;
        updatePath(getBounds());
        invalidateSelf();
    }

    public void collapse() {
        hiding = true;
        unscheduleSelf(animationTask);
        if (fraction > 0) {
            running = true;
            startFraction = fraction;
            // Works out to startFraction * 250, e.g. collapsing from 0.4 takes 250 - 150 = 100 ms.
            duration = (250 - (int) ((1 - startFraction) * 250f));
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(animationTask, startTime + 16L);
        } else {
            notifyCompletion();
        }
    }

    private MorphListener listener;

    public void setListener(MorphListener listener) {
        this.listener = listener;
    }

    /**
     * Blends each ARGB channel linearly, e.g. ratio 0.25 between red 200 and red 0 gives 50, and
     * truncates each result to int.
     */
    private static int blendColor(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }
}
