/*
 * Draws a grey track, a coloured segment up to the thumb, and a circular thumb whose colour
 * follows the view's drawable state. A touch sets the value from the finger's x position, clamped
 * to min..max and rounded to a whole number, and the listener hears only of real changes. When the
 * popup is enabled, touching down places a PopupWindow holding the indicator over the thumb, and
 * it follows as the value changes. Lifting the finger hides the indicator, and the popup closes
 * when Floater is told that the indicator has hidden.
 */
package com.ralrodor.face.projector.seek_bar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.ralrodor.face.projector.OutlineShapeProvider;
import com.ralrodor.face.projector.R;
import com.ralrodor.face.projector.SeekBarIndicator;

/**
 * A seek bar of whole values from min to max. While the thumb is dragged, a SeekBarIndicator in a
 * popup above the thumb shows the current value.
 */
public class DiscreteSeekBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private static final int TRACK_COLOR = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ColorStateList colors;
    private final String formatter;
    private final boolean popupEnabled;
    private final int circleSize;
    private final float trackHeight;
    private final SeekBarIndicator indicator;
    private final FrameLayout floater;
    private final PopupWindow popup;
    private final int[] location = new int[2];
    private int min = 0;
    private int max = 100;
    private int value = 0;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.discreteSeekBarStyle);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiscreteSeekBar, R.attr.discreteSeekBarStyle, R.style.Widget_DiscreteSeekBar);
        colors = a.getColorStateList(R.styleable.DiscreteSeekBar_dsb_indicatorColor);
        // The circle size in pixels, 16 dp by default; it also sets the track's inset from each
        // side and the measured height.
        circleSize = a.getDimensionPixelSize(R.styleable.DiscreteSeekBar_dsb_indicatorCircleSize, (int) (16 * density));
        int offset = a.getDimensionPixelSize(R.styleable.DiscreteSeekBar_dsb_indicatorOffset, 0);
        String format = a.getString(R.styleable.DiscreteSeekBar_dsb_indicatorFormatter);
        // The format string is applied to an int with String.format, so it needs one integer
        // conversion, as the default "%d" has.
        formatter = format != null ? format : "%d";
        popupEnabled = a.getBoolean(R.styleable.DiscreteSeekBar_dsb_indicatorPopupEnabled, true);
        a.recycle();
        trackHeight = 2 * density;
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The indicator is created with the text for the initial max of 100.
        indicator = new SeekBarIndicator(context, attrs, R.attr.discreteSeekBarStyle, format(max), circleSize, offset);
        floater = new Floater(context);
        floater.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        popup = new PopupWindow(floater, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not touchable, so touches keep reaching the bar; clipping is off so the popup may extend
        // past the window's bounds.
        popup.setTouchable(false);
        popup.setClippingEnabled(false);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setProgress(int progress) {
        // Changes made this way reach the listener with fromUser false.
        setValue(progress, false);
    }

    public int getProgress() {
        return value;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    private String format(int v) {
        return String.format(formatter, v);
    }

    private void setValue(int v, boolean fromUser) {
        // The value is clamped before the unchanged check, so setting 150 when max is 100 and the
        // value is already 100 does nothing.
        v = Math.max(min, Math.min(max, v));
        if (v == value) {
            return;
        }
        value = v;
        if (listener != null) {
            listener.onProgressChanged(this, v, fromUser);
        }
        indicator.setValue(format(v));
        if (popup.isShowing()) {
            placeIndicator();
        }
        invalidate();
    }

    private float trackLeft() {
        return getPaddingLeft() + circleSize / 2f;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - circleSize / 2f;
    }

    private float centreY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float thumbX() {
        // A linear position: with no padding, circleSize 32 and width 332 the track runs 16..316,
        // so value 50 of 0..100 puts the thumb at 166.
        return trackLeft() + (trackRight() - trackLeft()) * (value - min) / (float) (max - min);
    }

    private void placeIndicator() {
        // Measured unconstrained, so the placement uses the popup content's natural size.
        floater.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        getLocationOnScreen(location);
        // Screen coordinates, because the popup is placed on screen, with the content centred
        // horizontally on the thumb.
        int x = location[0] + (int) thumbX() - floater.getMeasuredWidth() / 2;
        // The bubble's collapsed circle is centred on the thumb.
        int y = location[1] + (int) centreY() - floater.getMeasuredHeight() + indicator.getPaddingBottom() + circleSize / 2;
        if (popup.isShowing()) {
            // Passing -1 for width and height keeps the popup's current size.
            popup.update(x, y, -1, -1);
        } else {
            popup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        }
    }

    private void showIndicator() {
        if (!popupEnabled) {
            return;
        }
        // Passes the endpoint of larger magnitude, so for a range of -100..50 the label gets
        // "-100".
        indicator.updateLabel(format(Math.abs(min) > Math.abs(max) ? min : max));
        indicator.setValue(format(value));
        // This is read before placeIndicator, which opens a closed popup; indicator.show() is
        // called only when the popup was already open.
        boolean showing = popup.isShowing();
        placeIndicator();
        if (showing) {
            indicator.show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                invalidate();
                if (listener != null) {
                    // Fired before the first setValueFromX, so the listener hears of the start
                    // before the value change from the touch-down.
                    listener.onStartTrackingTouch(this);
                }
                setValueFromX(event.getX());
                showIndicator();
                return true;
            case MotionEvent.ACTION_MOVE:
                setValueFromX(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                // Only hides the indicator; the popup is dismissed afterwards from
                // Floater.onHidden.
                indicator.hide();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                invalidate();
                return true;
        }
        // Other actions, such as extra pointers, are left unhandled.
        return false;
    }

    private void setValueFromX(float x) {
        float fraction = (x - trackLeft()) / (trackRight() - trackLeft());
        // The fraction is clamped to 0..1 and rounded to a whole value: x = 91 on a 16..316 track
        // gives 0.25, which is value 25 for 0..100.
        setValue(min + Math.round(Math.max(0f, Math.min(1f, fraction)) * (max - min)), true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Leaves room for twice the circle size plus padding, and resolveSize lets the parent's
        // spec limit it.
        int height = circleSize * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = centreY();
        float x = thumbX();
        paint.setColor(TRACK_COLOR);
        paint.setStrokeWidth(trackHeight);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, paint);
        // The colour is picked by drawable state, so the setPressed and invalidate calls on touch
        // switch to the pressed entry when the list has one.
        paint.setColor(colors.getColorForState(getDrawableState(), colors.getDefaultColor()));
        paint.setStrokeWidth(trackHeight * 2);
        canvas.drawLine(trackLeft(), cy, x, cy, paint);
        canvas.drawCircle(x, cy, circleSize / 2f, paint);
    }

    /**
     * The bubble's parent in the popup: the popup closes once the bubble has collapsed.
     */
    private class Floater extends FrameLayout implements OutlineShapeProvider.MorphListener {
        Floater(Context context) {
            super(context);
        }

        @Override
        public void onShown() {
        }

        @Override
        public void onHidden() {
            popup.dismiss();
        }
    }
}
