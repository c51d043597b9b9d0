/*
 * Turns one- and two-finger touches on an ImageView into panning, pinch-zoom and rotation by
 * editing a Matrix and setting it as the view's image matrix after every event. A down event saves
 * a copy of the current matrix and the start point. Each move then rebuilds the display matrix
 * from that copy plus the gesture so far, so changes never pile up across move events. The mode
 * field picks which gesture a move applies. A second pointer going down saves a new copy, so zoom
 * and rotation start from the panned placement.
 */
package com.ralrodor.face.projector;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MatrixTouchListener implements View.OnTouchListener
{
    /**
     * Placement applied to the view on every event; it lasts across gestures, so each new gesture
     * continues from where the last one left the image.
     */
    public Matrix displayMatrix;
    /**
     * Stays false until the first down event. That event copies the view's current image matrix
     * and switches the view to MATRIX scale type, and this happens only once.
     */
    public boolean scaleInitialized;
    /**
     * Copy of displayMatrix taken at each down and pointer-down; every move starts again from it.
     */
    Matrix savedMatrix;
    /**
     * 0 = no gesture, 1 = one-finger drag, 2 = two-finger zoom and rotate.
     */
    int mode;
    /**
     * Angle in degrees between the first two pointers when the second one went down.
     */
    float oldRotation;
    PointF startPoint;
    PointF midPoint;
    /**
     * Pointer spacing at pointer-down, used as the divisor of the zoom factor; starts at 1 and is
     * replaced at each pointer-down.
     */
    float oldDistance;
    /**
     * Coordinates of the first two pointers at pointer-down, in the order x0, x1, y0, y1; null
     * outside a two-finger gesture, and moves only test it for null to decide whether to rotate.
     */
    float[] pointerCoords;
    float rotation;

    public MatrixTouchListener()
    {
        this.displayMatrix = new Matrix();
        this.savedMatrix = new Matrix();
        this.mode = 0;
        this.oldRotation = 0.0f;
        this.startPoint = new PointF();
        this.midPoint = new PointF();
        this.oldDistance = 1.0f;
        this.pointerCoords = null;
        this.rotation = 0.0f;
    }

    // Builds a description of the touch event; the result is not used.
    private void logTouchEvent(final MotionEvent motionEvent)
    {
        final String[] names = new String[10];
        names[0] = "DOWN";
        names[1] = "UP";
        names[2] = "MOVE";
        names[3] = "CANCEL";
        names[4] = "OUTSIDE";
        names[5] = "POINTER_DOWN";
        names[6] = "POINTER_UP";
        names[7] = "7?";
        names[8] = "8?";
        names[9] = "9?";
        final StringBuilder sb = new StringBuilder();
        final int action = motionEvent.getAction();
        // Masking removes the pointer-index bits, so every pointer-down maps to 5 and every
        // pointer-up to 6, whichever finger it was.
        final int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // Shifting the raw action brings the pointer-index bits down into a plain number.
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT).append(")");
        }
        sb.append("[");
        int i = 0;
        // Appends every pointer as "#index(pid id)=x,y" with semicolons between them, e.g.
        // "[#0(pid 0)=120,300;#1(pid 1)=200,340]".
        while (i < motionEvent.getPointerCount()) {
            sb.append("#").append(i);
            sb.append("(pid ").append(motionEvent.getPointerId(i)).append(")");
            sb.append("=").append((int)motionEvent.getX(i)).append(",").append((int)motionEvent.getY(i));
            i++;
            if (i < motionEvent.getPointerCount()) {
                sb.append(";");
            }
        }
        sb.append("]");
    }

    /**
     * Angle in degrees, in the range -180..180 from atan2, of the line from pointer 1 to pointer
     * 0; e.g. pointer 0 at (10,10) and pointer 1 at (0,0) give 45. Needs at least two pointers.
     */
    private float angleBetween(final MotionEvent motionEvent)
    {
        return (float)Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
    }

    /**
     * Writes the average of the first two pointers into the given point instead of allocating one,
     * e.g. (0,0) and (30,40) give (15,20).
     */
    private void computeMidPoint(final PointF set, final MotionEvent motionEvent)
    {
        set.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    /**
     * Straight-line distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
     */
    @SuppressLint({ "FloatMath" })
    private float spacing(final MotionEvent motionEvent)
    {
        final float dx = motionEvent.getX(0) - motionEvent.getX(1);
        final float dy = motionEvent.getY(0) - motionEvent.getY(1);
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    @SuppressLint({ "ClickableViewAccessibility" })
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        final ImageView imageView = (ImageView)view;
        logTouchEvent(motionEvent);
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                if (!this.scaleInitialized) {
                    this.displayMatrix.set(imageView.getImageMatrix());
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    this.scaleInitialized = true;
                }
                this.savedMatrix.set(this.displayMatrix);
                // getX() without an index reads pointer 0, the first finger.
                this.startPoint.set(motionEvent.getX(), motionEvent.getY());
                this.mode = 1;
                this.pointerCoords = null;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Spacing, saved matrix, midpoint and angle are all captured at the same moment,
                // so each later move measures zoom and rotation from one common starting state.
                this.oldDistance = this.spacing(motionEvent);
                this.savedMatrix.set(this.displayMatrix);
                this.computeMidPoint(this.midPoint, motionEvent);
                this.mode = 2;
                this.pointerCoords = new float[4];
                this.pointerCoords[0] = motionEvent.getX(0);
                this.pointerCoords[1] = motionEvent.getX(1);
                this.pointerCoords[2] = motionEvent.getY(0);
                this.pointerCoords[3] = motionEvent.getY(1);
                this.oldRotation = this.angleBetween(motionEvent);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting either finger ends the gesture; the finger still down does not pan until
                // a new down event.
                this.pointerCoords = null;
                this.mode = 0;
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.pointerCoords = null;
                this.mode = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (this.mode == 1) {
                    // Drag from the saved copy: e.g. start (100,200) and current (130,180)
                    // translate it by (30,-20).
                    this.displayMatrix.set(this.savedMatrix);
                    this.displayMatrix.postTranslate(motionEvent.getX() - this.startPoint.x, motionEvent.getY() - this.startPoint.y);
                    break;
                }
                // In zoom mode, moves with any pointer count other than two are ignored, because
                // spacing and angle read pointers 0 and 1.
                if (this.mode != 2 || motionEvent.getPointerCount() != 2) {
                    break;
                }
                final float spacing = this.spacing(motionEvent);
                this.displayMatrix.set(this.savedMatrix);
                // Spacing of 10 or less skips scaling and leaves only rotation. Otherwise, e.g.
                // oldDistance 100 and spacing 150 give scale 1.5 about the midpoint saved at
                // pointer-down.
                if (spacing > 10.0f) {
                    final float scale = spacing / this.oldDistance;
                    this.displayMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                }
                if (this.pointerCoords != null) {
                    this.rotation = this.angleBetween(motionEvent);
                    // Rotates by the change in angle since pointer-down, e.g. 45 to 60 degrees
                    // gives 15. The pivot is the view's measured center, halved with integer
                    // division, not the finger midpoint.
                    this.displayMatrix.postRotate(this.rotation - this.oldRotation, imageView.getMeasuredWidth() / 2, imageView.getMeasuredHeight() / 2);
                    break;
                }
                break;
            }
        }
        // Runs for every event, including up and cancel; returning true keeps the rest of the
        // gesture coming to this listener.
        imageView.setImageMatrix(this.displayMatrix);
        return true;
    }
}
