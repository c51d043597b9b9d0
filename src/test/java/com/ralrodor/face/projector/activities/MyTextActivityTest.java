/*
 * Robolectric tests of MyTextActivity, where text is typed, styled and rendered to a bitmap. Typed
 * text goes into the text_enter field and shows in the static previewText view with a space added
 * on each side. The colour, shadow and size bars and the fonts tab each restyle that preview. Done
 * stores a cropped bitmap in the static screenshot field and finishes the activity. Native
 * graphics mode gives the saved bitmap real pixels that the tests can inspect.
 */
package com.ralrodor.face.projector.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralrodor.face.projector.ColorsFragment;
import com.ralrodor.face.projector.FontsFragment;
import com.ralrodor.face.projector.R;
import com.ralrodor.face.projector.TestSupport;
import com.ralrodor.face.projector.seek_bar.DiscreteSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTextActivityTest {
    private MyTextActivity activity;

    @Before
    public void open() {
        // Both fields are static and carry over from one test to the next, so they are reset
        // before the activity starts.
        ColorsFragment.resetText = false;
        MyTextActivity.screenshot = null;
        activity = TestSupport.start(MyTextActivity.class);
        TestSupport.idle();
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.text_enter)).setText(text);
        // Runs pending main-thread work so the preview has caught up before the caller checks it.
        TestSupport.idle();
    }

    private float sp(int size) {
        // Converts sp to pixels with the device's display metrics, the unit that getTextSize
        // reports.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.getResources().getDisplayMetrics());
    }

    private int spans() {
        CharSequence text = MyTextActivity.previewText.getText();
        // Counts ForegroundColorSpan objects on the preview, and returns 0 when the text isn't
        // Spanned.
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class).length : 0;
    }

    @Test
    public void typedTextIsPreviewedAndDoneReturnsItCroppedToTheText() {
        type("Hi");
        // The preview pads the typed text with one space on each side.
        assertEquals(" Hi ", MyTextActivity.previewText.getText().toString());

        activity.findViewById(R.id.done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap shot = MyTextActivity.screenshot;
        assertNotNull(shot);
        // The saved bitmap is narrower than the preview view, so the view was cropped, not
        // captured whole.
        assertTrue(shot.getWidth() < MyTextActivity.previewText.getWidth());
        int w = shot.getWidth();
        int h = shot.getHeight();
        // Each flag records whether any pixel on that edge is not fully transparent. All four
        // being set means the crop sits tight on the drawn text with no empty margin.
        boolean top = false, bottom = false, left = false, right = false;
        for (int x = 0; x < w; x++) {
            top |= Color.alpha(shot.getPixel(x, 0)) > 0;
            bottom |= Color.alpha(shot.getPixel(x, h - 1)) > 0;
        }
        for (int y = 0; y < h; y++) {
            left |= Color.alpha(shot.getPixel(0, y)) > 0;
            right |= Color.alpha(shot.getPixel(w - 1, y)) > 0;
        }
        assertTrue(top && bottom && left && right);
    }

    @Test
    public void colourBarsRecolourAndShadowThePreviewAndMultiColourPaintsEachLetter() {
        SeekBar textColor = activity.findViewById(R.id.text_color_seekbar);
        SeekBar shadowColor = activity.findViewById(R.id.shadow_color_seekbar);
        type("abc");

        // Full progress on either colour bar gives white.
        textColor.setProgress(textColor.getMax());
        assertEquals(Color.WHITE, MyTextActivity.previewText.getCurrentTextColor());
        shadowColor.setProgress(shadowColor.getMax());
        assertEquals(Color.WHITE, MyTextActivity.previewText.getShadowColor());
        ((DiscreteSeekBar) activity.findViewById(R.id.shadow_Seekbar)).setProgress(50);
        // Progress 50 gives an offset of 50 / 5 = 10 on both axes, and the shadow keeps the colour
        // set above.
        assertEquals(10f, MyTextActivity.previewText.getShadowDx(), 0f);
        assertEquals(10f, MyTextActivity.previewText.getShadowDy(), 0f);
        assertEquals(Color.WHITE, MyTextActivity.previewText.getShadowColor());

        activity.findViewById(R.id.multi_color).performClick();
        // One span per character, padding spaces included: " abc " has 5.
        assertEquals(" abc ".length(), spans());
        // While multi-colour is on, typing keeps a colour per letter.
        type("abcd");
        assertEquals(" abcd ".length(), spans());

        // Moving the text colour bar back to 0 removes the per-letter spans and paints the whole
        // text black, but leaves the characters as they were.
        textColor.setProgress(0);
        assertEquals(" abcd ", MyTextActivity.previewText.getText().toString());
        assertEquals(0, spans());
        assertEquals(Color.BLACK, MyTextActivity.previewText.getCurrentTextColor());
    }

    @Test
    public void sizeIs25PlusHalfTheProgressAndShadowOffsetIsAFifth() {
        DiscreteSeekBar size = activity.findViewById(R.id.text_size);
        DiscreteSeekBar shadow = activity.findViewById(R.id.shadow_Seekbar);
        // The default progress of 45 gives 25 + 45 / 2 = 47 sp, because the half of 22.5 is
        // truncated to 22.
        assertEquals(45, size.getProgress());
        assertEquals(sp(47), MyTextActivity.previewText.getTextSize(), 0.01f);

        // Each pair is a progress value and its expected size in sp: 0 gives 25 and 100 gives 75.
        int[][] sizes = {{0, 25}, {100, 75}, {45, 47}};
        for (int[] c : sizes) {
            size.setProgress(c[0]);
            assertEquals("progress " + c[0], sp(c[1]), MyTextActivity.previewText.getTextSize(), 0.01f);
        }
        // The offset is the progress divided by five and truncated, so 47 gives 9, not 9.4.
        int[][] offsets = {{100, 20}, {47, 9}, {0, 0}};
        for (int[] c : offsets) {
            shadow.setProgress(c[0]);
            assertEquals("progress " + c[0], c[1], MyTextActivity.previewText.getShadowDx(), 0f);
        }
    }

    @Test
    public void fontsTabChecksOnlyTheTappedRowAndSetsItsFont() {
        FontsFragment fonts = null;
        // The fonts fragment is found among the activity's fragments so its selectedTypeface can
        // be compared with the preview's font.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FontsFragment) {
                fonts = (FontsFragment) f;
            }
        }
        assertNotNull(fonts);
        Typeface first = MyTextActivity.previewText.getTypeface();
        assertNotNull(first);
        assertSame(fonts.selectedTypeface, first);
        // A non-default font is already applied before any row is tapped.
        assertNotEquals(Typeface.DEFAULT, first);

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        TestSupport.idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        ListView list = activity.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        // The font list has 20 rows.
        assertEquals(20, adapter.getCount());

        int[] taps = {3, 1};
        Typeface previous = first;
        for (int row : taps) {
            // Each tap must give a new Typeface object that is also the fragment's
            // selectedTypeface.
            list.getChildAt(row).findViewById(R.id.touch).performClick();
            TestSupport.idle();
            Typeface chosen = MyTextActivity.previewText.getTypeface();
            assertNotSame(previous, chosen);
            assertSame(fonts.selectedTypeface, chosen);
            previous = chosen;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Rows built fresh from the adapter show its stored check state, and only the
                // tapped row may be checked.
                RadioButton radio = adapter.getView(i, null, list).findViewById(R.id.radiobutton);
                assertEquals("row " + i, i == row, radio.isChecked());
            }
            // The row already on screen must be checked too, so the visible list was refreshed and
            // not only the adapter's state.
            RadioButton shown = list.getChildAt(row).findViewById(R.id.radiobutton);
            assertTrue(shown.isChecked());
        }
    }
}
