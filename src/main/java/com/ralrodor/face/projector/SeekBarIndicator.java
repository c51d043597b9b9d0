/*
 * A floating value bubble for a seek bar: a ViewGroup that draws an OutlineShapeProvider pin
 * behind one single-line TextView label. Attaching to the window starts the expand animation. The
 * label becomes visible only when the shape reports onShown, and hide makes it invisible at once
 * before collapsing. Both completion events are passed on to the parent when it implements
 * MorphListener. Measurement and layout use bubbleSize, which updateLabel sets to the larger side
 * of the measured label.
 */
package com.ralrodor.face.projector;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrodor.face.projector.seek_bar.ViewCompatHelper;

public class SeekBarIndicator extends ViewGroup implements OutlineShapeProvider.MorphListener {
    private int bubbleSize;
    private int offset;
    private TextView label;
    OutlineShapeProvider shape;

    public SeekBarIndicator(Context context, AttributeSet attrs, int defStyle, String text, int circleSize, int offset) {
        super(context, attrs, defStyle);
        setVisibility(View.VISIBLE);
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        int textAppearance;
        // Reads the indicator text appearance, colour and elevation from DiscreteSeekBar styling;
        // the TypedArray is recycled at the end of the constructor.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DiscreteSeekBar, R.attr.discreteSeekBarStyle, R.style.Widget_DiscreteSeekBar);
        // 4dp truncated to whole pixels and doubled, e.g. density 2.0 gives 8 * 2 = 16 px, used as
        // padding on every side and as the shape's bottom margin.
        int paddingH = ((int) (4 * metrics.density)) * 2;
        textAppearance = typedArray.getResourceId(R.styleable.DiscreteSeekBar_dsb_indicatorTextAppearance, R.style.Widget_DiscreteIndicatorTextAppearance);
        label = new TextView(context);
        label.setPadding(paddingH, 0, paddingH, 0);
        label.setTextAppearance(context, textAppearance);
        label.setGravity(Gravity.CENTER);
        label.setText(text);
        label.setMaxLines(1);
        label.setSingleLine(true);
        ViewCompatHelper.setTextDirection(label, View.TEXT_DIRECTION_LOCALE);
        label.setVisibility(View.INVISIBLE);
        this.setPadding(paddingH, paddingH, paddingH, paddingH);
        updateLabel(text);
        this.offset = offset;
        ColorStateList colors = typedArray.getColorStateList(R.styleable.DiscreteSeekBar_dsb_indicatorColor);
        shape = new OutlineShapeProvider(colors, circleSize);
        // Setting this view as the drawable callback lets the shape's scheduleSelf and
        // invalidateSelf reach it; verifyDrawable accepts the shape for this reason.
        shape.setCallback(this);
        shape.setListener(this);
        shape.setBottomMargin(paddingH);
        float elevation = typedArray.getDimension(R.styleable.DiscreteSeekBar_dsb_indicatorElevation, 8 * metrics.density);
        ViewCompat.setElevation(this, elevation);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ViewCompatHelper.applyOutlineProvider(this, shape);
        }
        typedArray.recycle();
    }

    public void updateLabel(String text) {
        DisplayMetrics metrics = SeekBarIndicator.this.getResources().getDisplayMetrics();
        // Prefixes the text with "-" and measures it against the full screen size, so bubbleSize
        // fits this text. setValue changes the text without re-measuring.
        label.setText("-" + text);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST);
        label.measure(widthMeasureSpec, heightMeasureSpec);
        bubbleSize = Math.max(label.getMeasuredWidth(), label.getMeasuredHeight());
        // Removing first keeps the label as this view's only child and lets it be re-added with
        // new square layout params.
        this.removeView(label);
        this.addView(label, new FrameLayout.LayoutParams(bubbleSize, bubbleSize, Gravity.LEFT | Gravity.TOP));
    }


    @Override
    public void onHidden() {
        if (getParent() instanceof OutlineShapeProvider.MorphListener) {
            ((OutlineShapeProvider.MorphListener) getParent()).onHidden();
        }
    }

    public void hide() {
        shape.stop();
        label.setVisibility(View.INVISIBLE);
        shape.collapse();
    }

    public void show() {
        shape.stop();
        shape.expand();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shape is drawn before the children, so the label appears on top of it.
        shape.draw(canvas);
        super.dispatchDraw(canvas);
    }

    public CharSequence getValue() {
        return label.getText();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        show();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        shape.stop();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The positions passed in are replaced, so the label sits at the top-left of the padded
        // area and the shape fills all of it.
        l = getPaddingLeft();
        t = getPaddingTop();
        r = getWidth() - getPaddingRight();
        b = getHeight() - getPaddingBottom();
        label.layout(l, t, l + bubbleSize, t + bubbleSize);
        shape.setBounds(l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.measureChildren(widthMeasureSpec, heightMeasureSpec);
        int w = bubbleSize + getPaddingLeft() + getPaddingRight();
        int h = bubbleSize + getPaddingTop() + getPaddingBottom();
        // A square rotated 45 degrees reaches about sqrt(2), or 1.41, times its side, and half of
        // the extra height is added for the tip, e.g. bubbleSize 100 gives (141 - 100) / 2 = 20.
        int tipHeight = (int) ((bubbleSize * 1.41f) - bubbleSize);
        tipHeight /= 2;
        h += tipHeight;
        h += offset;
        setMeasuredDimension(w, h);
    }

    public void setValue(CharSequence value) {
        label.setText(value);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Also accepts the shape so its invalidations and scheduled frames are honoured for this
        // view.
        return who == shape
                || super.verifyDrawable(who);
    }

    @Override
    public void onShown() {
        label.setVisibility(View.VISIBLE);
        if (getParent() instanceof OutlineShapeProvider.MorphListener) {
            ((OutlineShapeProvider.MorphListener) getParent()).onShown();
        }
    }
}
