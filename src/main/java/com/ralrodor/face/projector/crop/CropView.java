/*
 * Shows a bitmap scaled to fit the view, with a crop box of fixed aspect ratio that the user can
 * drag or resize from its bottom-right handle. The box is held in bitmap pixels, and scale,
 * offsetX and offsetY convert between those and view pixels for both drawing and touches. setImage
 * must run first, because it sets the bitmap and aspect and places the largest box that fits in
 * the middle.
 */
package com.ralrodor.face.projector.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropView extends View {
    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_RESIZE = 2;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private Bitmap bitmap;
    private float aspectX, aspectY;
    /**
     * The box is in bitmap pixel coordinates, not view coordinates.
     */
    private final RectF crop = new RectF();
    private int mode = MODE_NONE;
    private float lastX, lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 10 * density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * density);
        boxPaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
    }

    public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        this.bitmap = bitmap;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        float width = maxWidth(bitmap.getWidth(), bitmap.getHeight());
        float height = width * aspectY / aspectX;
        crop.set(0, 0, width, height);
        // The box is centred: for an 800x600 image at 1:1 it is 600x600, offset to (100, 0).
        crop.offset((bitmap.getWidth() - width) / 2f, (bitmap.getHeight() - height) / 2f);
        invalidate();
    }

    // Widest box of the aspect that fits in the given width and height.
    private float maxWidth(float width, float height) {
        // The width is capped by itself and by the height converted through the aspect: 800x600 at
        // 16:9 gives min(800, 1066.7), which is 800.
        return Math.min(width, height * aspectX / aspectY);
    }

    public RectF getCrop() {
        // Returns a copy, so callers cannot move the box through it.
        return new RectF(crop);
    }

    public Rect getCropRect() {
        Rect rect = new Rect(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
        // Rounding can push an edge one pixel past the image, and intersect trims the rectangle
        // back to the bitmap.
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    // Moves the box by dx, dy image pixels, kept inside the image.
    public void moveBy(float dx, float dy) {
        crop.offset(dx, dy);
        // Any overflow is pushed back after the move. In an 800-wide image, a 600-wide box at left
        // 150 moved by 100 lands at 250..850 and then shifts by -50 to 200..800, keeping its size.
        crop.offset(Math.max(0, -crop.left) - Math.max(0, crop.right - bitmap.getWidth()),
                Math.max(0, -crop.top) - Math.max(0, crop.bottom - bitmap.getHeight()));
        invalidate();
    }

    // Sets the box width (top-left fixed), keeping the aspect, inside the image and not below a tenth of the largest box.
    public void resizeTo(float width) {
        float max = maxWidth(bitmap.getWidth() - crop.left, bitmap.getHeight() - crop.top);
        // The tenth is taken of the largest box in the whole image but is never above max: 800x600
        // at 1:1 with the box at (100, 0) gives max 600 and min 60.
        float min = Math.min(max, maxWidth(bitmap.getWidth(), bitmap.getHeight()) / 10f);
        width = Math.max(min, Math.min(max, width));
        crop.right = crop.left + width;
        crop.bottom = crop.top + width * aspectY / aspectX;
        invalidate();
    }

    private float scale() {
        // The smaller ratio keeps the whole image visible, and offsetX and offsetY split the
        // leftover space evenly.
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    private float offsetX() {
        return (getWidth() - bitmap.getWidth() * scale()) / 2f;
    }

    private float offsetY() {
        return (getHeight() - bitmap.getHeight() * scale()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float scale = scale(), left = offsetX(), top = offsetY();
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale), null);
        RectF box = new RectF(left + crop.left * scale, top + crop.top * scale, left + crop.right * scale, top + crop.bottom * scale);
        canvas.drawRect(box, boxPaint);
        canvas.drawCircle(box.right, box.bottom, handleRadius, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float scale = scale();
        // The touch is converted into bitmap pixels so it compares directly with crop.
        float x = (event.getX() - offsetX()) / scale, y = (event.getY() - offsetY()) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The distance is scaled back to view pixels, so on screen the hit area stays
                // twice the drawn handle radius whatever the image size.
                if (Math.hypot(x - crop.right, y - crop.bottom) * scale <= 2 * handleRadius) {
                    mode = MODE_RESIZE;
                } else if (crop.contains(x, y)) {
                    mode = MODE_MOVE;
                } else {
                    mode = MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    moveBy(x - lastX, y - lastY);
                } else if (mode == MODE_RESIZE) {
                    // Uses the larger of the horizontal drag and the vertical drag converted to a
                    // width through the aspect, and resizeTo then clamps it.
                    resizeTo(Math.max(x - crop.left, (y - crop.top) * aspectX / aspectY));
                }
                break;
            default:
                // Up, cancel and any other action end the drag.
                mode = MODE_NONE;
        }
        // Updated on every event, including the down, so the first move measures from the
        // touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }
}
