/*
 * Robolectric tests of two custom seek bars. The colour bar is driven by setProgress, and its
 * listener records each colour reported. The discrete bar is laid out in an activity and fed
 * synthetic touch events. Those tests check the listener callbacks, clamping to its 25 to 75
 * range, and the value bubble shown in a popup while dragging.
 */
package com.ralrodor.face.projector.seek_bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.ralrodor.face.projector.SeekBarIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeekBarsTest {

    @Test
    public void colourFollowsTheThumbAcrossTheSpectrum() {
        // Not attached to any window: setProgress alone is expected to report a colour.
        ColorPickerSeekBar bar = new ColorPickerSeekBar(RuntimeEnvironment.getApplication(), null);
        final List<Integer> colors = new ArrayList<>();
        bar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                colors.add(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Each of the three calls is expected to yield exactly one callback, in order.
        bar.setProgress(bar.getMax());
        bar.setProgress(bar.getMax() / 2);
        bar.setProgress(0);
        // Halfway along black, red, yellow, green, cyan, blue, magenta, white: green to cyan.
        assertEquals(3, colors.size());
        assertEquals(Color.WHITE, (int) colors.get(0));
        // Seven segments join the eight colours, so half the range lies 3.5 segments in, midway
        // from green (0,255,0) to cyan (0,255,255), giving blue 128.
        assertEquals(Color.rgb(0, 255, 128), (int) colors.get(1));
        assertEquals(Color.BLACK, (int) colors.get(2));
    }

    @Test
    public void draggingReportsValuesInRangeAndShowsThemInTheBubble() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DiscreteSeekBar bar = new DiscreteSeekBar(activity, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Placing the bar in the content view lets it be measured; the looper idle below completes
        // the layout so that getWidth is non-zero.
        activity.setContentView(root);
        bar.setMin(25);
        bar.setMax(75);
        final List<Integer> values = new ArrayList<>();
        // Index 0 counts start-tracking calls and index 1 stop-tracking calls; an array lets the
        // anonymous listener change them.
        final int[] tracking = new int[2];
        bar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Every change here comes from a touch, so each must be flagged as coming from the
                // user.
                assertTrue(fromUser);
                values.add(value);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                tracking[0]++;
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                tracking[1]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // Presses at the middle, then runs half a second of looper time so the popup is up before
        // it is checked.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SeekBarIndicator bubble = (SeekBarIndicator) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertTrue(popup.isShowing());
        assertEquals(String.valueOf(bar.getProgress()), bubble.getValue().toString());

        // Dragging past the left edge clamps to 25, and past the right edge to 75.
        touch(bar, MotionEvent.ACTION_MOVE, -100);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() + 100);
        assertEquals("75", bubble.getValue().toString());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() + 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertFalse(popup.isShowing());
        assertEquals(1, tracking[0]);
        assertEquals(1, tracking[1]);
        // Three values: one strictly inside the range from the press, then 25 and 75; releasing at
        // the same spot adds none.
        assertEquals(3, values.size());
        assertTrue(values.get(0) > 25 && values.get(0) < 75);
        assertEquals(25, (int) values.get(1));
        assertEquals(75, (int) values.get(2));
    }

    /**
     * Builds an event at x, vertically centred, with down time and event time both now and no meta
     * state.
     */
    private static void touch(DiscreteSeekBar bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
    }
}
