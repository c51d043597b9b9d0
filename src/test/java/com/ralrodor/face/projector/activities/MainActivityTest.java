/*
 * Robolectric tests of MainActivity's two-column frame grid. Offline the grid holds 30 frames;
 * online it holds 34 items, four of them ad slots at positions 6, 13, 22 and 29. Each test sets
 * connectivity through TestSupport before opening the screen, brings rows into view with show, and
 * checks taps with tap, which returns the frame index that MainActivity stores. Static ad state is
 * cleared before each test and Glide after it, because both outlive a single test in the same JVM.
 */
package com.ralrodor.face.projector.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralrodor.face.projector.R;
import com.ralrodor.face.projector.TestSupport;
import com.ralrodor.face.projector.custom_galry.GalleryActivity;
import com.ralrodor.face.projector.exitpage.ExitActivity;
import com.ralrodor.face.projector.nativead.NativeAdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Cleared so that ads loaded by an earlier test can't change the item count.
        NativeAdManager.framesAds.clear();
        // A loopback address, so any ads request made while the screen opens stays on this
        // machine.
        ExitActivity.adsUrl = "http://127.0.0.1:9/ads.json";
        TestSupport.device();
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide singleton, so tearing it down gives the next test a fresh
        // one.
        Glide.tearDown();
    }

    private static RecyclerView grid(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.gif_recycle);
    }

    private static RecyclerView.ViewHolder show(MainActivity main, int position) {
        // findViewHolderForAdapterPosition only finds a row that has been laid out, so the grid is
        // scrolled there and the looper run first.
        grid(main).scrollToPosition(position);
        TestSupport.idle();
        return grid(main).findViewHolderForAdapterPosition(position);
    }

    private static int tap(MainActivity main, int position) {
        TestSupport.tapFrame(main, position);
        // frameIconPosition is the frame index left after ad slots are taken out of the adapter
        // position.
        return main.frameIconPosition;
    }

    @Test
    public void startOpensGridOfThirtyFramesOffline() throws Exception {
        TestSupport.online(false);
        MainActivity main = TestSupport.openFrames();
        assertEquals(30, grid(main).getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid(main).getLayoutManager()).getSpanCount());
        final ImageView icon = (ImageView) show(main, 0).itemView.findViewById(R.id.iv);
        // Icons load asynchronously, so the test waits for a drawable instead of checking at once.
        TestSupport.waitFor(() -> icon.getDrawable() != null);
    }

    @Test
    public void onlineAdSlotsStayEmptyAndTapAfterSlotPicksItsFrame() {
        TestSupport.online(true);
        MainActivity main = TestSupport.openFrames();
        assertEquals(34, grid(main).getAdapter().getItemCount());
        // framesAds was cleared, so no ad view is added and each placeholder stays empty.
        for (int slot : new int[]{6, 13, 22, 29}) {
            ViewGroup container = (ViewGroup) show(main, slot).itemView.findViewById(R.id.popup_adplaceholder);
            assertEquals(0, container.getChildCount());
        }
        // Position 7 comes after the slot at 6, so it maps to frame 6.
        assertEquals(6, tap(main, 7));
        TestSupport.follow(main, GalleryActivity.class);
    }

    /**
     * Native graphics mode decodes real pixels, which the centre-pixel comparison below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void goingOnlineWhileOpenRebindsTheShiftedFrames() throws Exception {
        TestSupport.online(false);
        MainActivity main = TestSupport.openFrames();
        show(main, 12);
        TestSupport.online(true);
        // Going online grows the list from 30 to 34 items, and this layout pass rebinds the rows
        // whose frames shifted.
        grid(main).requestLayout();
        TestSupport.idle();
        assertEquals(34, grid(main).getAdapter().getItemCount());
        final ImageView icon = (ImageView) show(main, 12).itemView.findViewById(R.id.iv);
        TestSupport.waitFor(() -> icon.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        Bitmap expected = BitmapFactory.decodeResource(main.getResources(), R.drawable.frame_icon12);
        // Position 12 now comes after one ad slot; its centre pixel must match frame_icon12, and
        // tapping it selects frame 11.
        assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(11, tap(main, 12));
    }

    @Test
    public void tapMapsPositionToFrameAroundAdSlots() {
        TestSupport.online(true);
        MainActivity main = TestSupport.start(MainActivity.class);
        // Positions before 6 map unchanged. 14 and 21 each come after the slots at 6 and 13,
        // giving 12 and 19. 33 comes after all four slots, giving 29.
        assertEquals(5, tap(main, 5));
        assertEquals(12, tap(main, 14));
        assertEquals(19, tap(main, 21));
        assertEquals(29, tap(main, 33));
    }
}
