/*
 * Draws one bitmap through a transform matrix and lets the user move, scale and rotate it. In edit
 * mode it outlines the bitmap and draws three control circles on its top-left, top-right and
 * bottom-right corners: delete, flip and a handle. A touch down picks a mode from the control or
 * body under the finger, and later moves change the matrix in that mode until the finger lifts.
 * Delete, flip, entering edit and leaving edit are only reported to the listener; the view changes
 * no state for them itself.
 */
package com.ralrodor.face.projector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class StickerView extends View {
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_HANDLE = 2;
    /**
     * The values are the corner indexes returned by controlAt: 0 is top-left, 1 is top-right and 2
     * is bottom-right.
     */
    private static final int DELETE = 0, FLIP = 1, HANDLE = 2;
    /**
     * Indexed the same way as the controls: delete is red, flip is blue and the handle is green.
     */
    private static final int[] CONTROL_COLORS = {Color.RED, Color.BLUE, Color.GREEN};

    /**
     * The size that setBitmap centres the bitmap in, fixed at construction rather than taken from
     * layout.
     */
    private final int viewWidth, viewHeight;
    private final float controlRadius;
    private final Matrix matrix = new Matrix();
    /**
     * Snapshot taken when a handle drag starts; each move rebuilds the matrix from it, so scale
     * and rotation don't compound across events.
     */
    private final Matrix savedMatrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean inEdit;
    private StickerOperationListener operationListener;
    private int mode = MODE_NONE;
    /**
     * centerX, centerY, startDistance and startAngle are fixed when a handle drag starts, while
     * lastX and lastY track the previous point of a body drag.
     */
    private float lastX, lastY, centerX, centerY, startDistance, startAngle;

    public interface StickerOperationListener {
        void onReleaseEdit(StickerView view);

        void onEdit(StickerView view);

        void onDeleteClick();

        void onFlipClick(Bitmap bitmap);
    }

    public StickerView(Context context, int width, int height) {
        super(context);
        this.viewWidth = width;
        this.viewHeight = height;
        float density = context.getResources().getDisplayMetrics().density;
        // This is 12 dp, so on a density-2 screen the circles have a 24 px radius and controlAt
        // accepts touches within 48 px.
        this.controlRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        matrix.reset();
        if (bitmap != null) {
            // Resets the matrix and centres the bitmap: a 400x300 bitmap in a 1080x1920 view is
            // moved to (340, 810).
            matrix.postTranslate((viewWidth - bitmap.getWidth()) / 2f, (viewHeight - bitmap.getHeight()) / 2f);
        }
        invalidate();
    }

    public void setFlipBitmap(Bitmap bitmap) {
        // Unlike setBitmap, this keeps the matrix, so the new bitmap takes the old one's position,
        // scale and rotation.
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.operationListener = listener;
    }

    // Bitmap corners in view coordinates: top-left, top-right, bottom-right, bottom-left.
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (!inEdit) {
            return;
        }
        float[] p = corners();
        for (int i = 0; i < 4; i++) {
            // j wraps from 3 back to 0, so the fourth edge closes the outline.
            int j = (i + 1) % 4;
            canvas.drawLine(p[2 * i], p[2 * i + 1], p[2 * j], p[2 * j + 1], borderPaint);
        }
        // Only the first three corners get a control; the bottom-left corner has none.
        for (int i = 0; i < 3; i++) {
            controlPaint.setColor(CONTROL_COLORS[i]);
            canvas.drawCircle(p[2 * i], p[2 * i + 1], controlRadius, controlPaint);
        }
    }

    private int controlAt(float x, float y) {
        if (bitmap == null || !inEdit) {
            return -1;
        }
        float[] p = corners();
        // Corners are tested in order, so where controls overlap on a small sticker the lower
        // index wins; the hit radius is twice the drawn radius.
        for (int i = 0; i < 3; i++) {
            if (Math.hypot(x - p[2 * i], y - p[2 * i + 1]) <= 2 * controlRadius) {
                return i;
            }
        }
        return -1;
    }

    private boolean isOnBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix with zero scale cannot be inverted, and then no point counts as on the bitmap.
        if (bitmap == null || !matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        // Mapping the touch back into bitmap pixels turns a test against the rotated, scaled
        // outline into a plain rectangle test.
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int control = controlAt(x, y);
                if (control == DELETE) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                } else if (control == FLIP) {
                    if (operationListener != null) {
                        operationListener.onFlipClick(bitmap);
                    }
                } else if (control == HANDLE) {
                    mode = MODE_HANDLE;
                    float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(center);
                    centerX = center[0];
                    centerY = center[1];
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = angleTo(x, y);
                    savedMatrix.set(matrix);
                } else if (isOnBitmap(x, y)) {
                    mode = MODE_DRAG;
                    lastX = x;
                    lastY = y;
                    // onEdit is sent only when the view is not already editing; the view never
                    // sets inEdit itself here.
                    if (!inEdit && operationListener != null) {
                        operationListener.onEdit(this);
                    }
                } else {
                    if (inEdit && operationListener != null) {
                        operationListener.onReleaseEdit(this);
                    }
                    // Returning false for the down means the view receives none of the rest of
                    // this gesture.
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_HANDLE && startDistance > 0) {
                    // Scale is the current distance from the centre divided by the starting one:
                    // starting 100 px away and moving to 150 px gives 1.5.
                    float scale = (float) Math.hypot(x - centerX, y - centerY) / startDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, centerX, centerY);
                    // Rotation is the change in angle about the same centre, so carrying the
                    // handle a quarter-turn around the centre turns the sticker 90 degrees.
                    matrix.postRotate(angleTo(x, y) - startAngle, centerX, centerY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return true;
    }

    private float angleTo(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }
}
