/*
 * Exercises StickerView's touch handling on a 400x400 view holding a 100x50 bitmap. A touch on a
 * sticker not in edit asks the listener for edit. In edit, a drag on the body moves the sticker
 * and a drag on the corner handle scales and rotates it. The delete, flip and release hit areas
 * follow the transformed bitmap. The calls list records listener events in order, and each check
 * removes the event it expects.
 */
package com.ralrodor.face.projector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    /**
     * Listener events in arrival order. Each check removes the first entry, so the next check
     * starts from the remainder.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The bitmap handed to onFlipClick, compared by identity later.
     */
    private Bitmap flipped;

    /**
     * Sends a single pointer at (x, y) with zero timestamps and reports whether the view consumed
     * it.
     */
    private boolean touch(StickerView view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        // MotionEvent.obtain draws from a shared pool, so each event is recycled after dispatch.
        event.recycle();
        return handled;
    }

    /**
     * A whole gesture: the down must be consumed, then there are moves to the midpoint and to the
     * end, and an up at the end.
     */
    private void drag(StickerView view, float x0, float y0, float x1, float y1) {
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, x0, y0));
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void hitTestsFollowMoveScaleAndRotate() {
        final StickerView view = new StickerView(RuntimeEnvironment.getApplication(), 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        view.setBitmap(bitmap);
        view.layout(0, 0, 400, 400);
        view.setOperationListener(new StickerView.StickerOperationListener() {
            public void onReleaseEdit(StickerView v) { calls.add("release"); }
            // The sticker enters edit only because this listener calls setInEdit(true), and the
            // drags that follow depend on it.
            public void onEdit(StickerView v) { calls.add("edit"); view.setInEdit(true); }
            public void onDeleteClick() { calls.add("delete"); }
            public void onFlipClick(Bitmap b) { calls.add("flip"); flipped = b; }
        });

        // Centred at (150,175)-(250,225); not in edit: a touch on it asks for the edit.
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 200, 200));
        touch(view, MotionEvent.ACTION_UP, 200, 200);
        // The first down/up pair yields exactly one event.
        assertEquals("edit", calls.remove(0));

        // Move by (20,40): (170,215)-(270,265), centre (220,240), handle at (270,265).
        drag(view, 200, 200, 220, 240);
        // Handle to (170,340): twice as far from the centre, turned 90 degrees clockwise.
        drag(view, 270, 265, 170, 340);
        // Moving and scaling in edit report nothing to the listener.
        assertTrue(calls.isEmpty());

        // Now the bitmap covers x 170..270, y 140..340; delete at (270,140), flip at (270,340).
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 200, 300));
        touch(view, MotionEvent.ACTION_UP, 200, 300);
        assertTrue(calls.isEmpty());
        // (300,240) lies outside x 170..270, so the down is not consumed and the sticker reports
        // release.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 300, 240));
        assertEquals("release", calls.remove(0));
        // (270,340) is the flip corner; onFlipClick receives the sticker's current bitmap.
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 270, 340));
        assertEquals("flip", calls.remove(0));
        assertSame(bitmap, flipped);
        // The replacement is also 100x50, so the corner positions traced above still hold.
        view.setFlipBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // (270,140) is the delete corner.
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 270, 140));
        assertEquals("delete", calls.remove(0));
        // The handle answers at its new place: drag it back to the unscaled, unturned corner.
        drag(view, 170, 340, 270, 265);
        // Back at scale 1 with no turn, centred at (220,240), the bitmap spans y 215..265.
        // (200,300) now misses, and the down is not consumed.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 200, 300));
    }
}
