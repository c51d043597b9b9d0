/*
 * Checks CreationActivity as reached from the launcher's My creations button. Only files in the
 * app folder whose names start with PREFIX are listed, in the order 3000, 2000, 1000 here. Each is
 * shown with a white border with rounded corners that adds 16 pixels to the width. The no-image
 * view shows only when the list is empty. Opening the screen also moves files from the old folder
 * into the current one, adding PREFIX to their names.
 */
package com.ralrodor.face.projector.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralrodor.face.projector.AppDirectories;
import com.ralrodor.face.projector.R;
import com.ralrodor.face.projector.TestSupport;
import com.ralrodor.face.projector.exitpage.ExitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationTest {
    /**
     * The name prefix carried by listed creations. Files without it stay out of the grid.
     */
    private static final String PREFIX = "SAMPLESOFT_MOBILE_PHOTO_FRAMES_";

    @Before
    public void setUp() {
        TestSupport.device();
        // The ad address is pointed at a loopback port before the launcher is built.
        ExitActivity.adsUrl = "http://127.0.0.1:1/ads.json";
    }

    private static File folder(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * Starts the launcher, clicks My creations and builds CreationActivity from the intent the
     * launcher started.
     */
    private static CreationActivity openCreations() {
        First_Screen_Activity launcher = TestSupport.start(First_Screen_Activity.class);
        launcher.findViewById(R.id.creation_btn).performClick();
        TestSupport.idle();
        return TestSupport.follow(launcher, CreationActivity.class);
    }

    /**
     * Builds a fresh item view from the adapter instead of reading the grid's children, which
     * exist only after layout. The item's ImageView must hold a BitmapDrawable.
     */
    private static Bitmap shown(GridView grid, int position) {
        View item = grid.getAdapter().getView(position, null, grid);
        return ((BitmapDrawable) ((ImageView) item.findViewById(R.id.img)).getDrawable()).getBitmap();
    }

    @Test
    public void listsCreationsNewestFirstWithRoundedWhiteBorder() throws Exception {
        File dir = folder(AppDirectories.folderName);
        TestSupport.image(new File(dir, PREFIX + "1000image.png"), 200, 320, Color.RED);
        TestSupport.image(new File(dir, PREFIX + "3000image.png"), 200, 320, Color.BLUE);
        TestSupport.image(new File(dir, PREFIX + "2000image.png"), 200, 320, Color.GREEN);
        // This file lacks PREFIX, so the grid count stays at three.
        TestSupport.image(new File(dir, "other.png"), 200, 320, Color.BLACK);

        CreationActivity creations = openCreations();
        assertEquals(View.GONE, creations.findViewById(R.id.noImage).getVisibility());
        assertEquals(View.GONE, creations.findViewById(R.id.adView).getVisibility());
        GridView grid = creations.findViewById(R.id.gif_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        // The files are written 1000, 3000, 2000 but expected as 3000 (blue), 2000 (green), 1000
        // (red).
        int[] colors = {Color.BLUE, Color.GREEN, Color.RED};
        for (int i = 0; i < 3; i++) {
            Bitmap b = shown(grid, i);
            // The 200-pixel-wide image grows by 16 pixels of border.
            assertEquals(200 + 16, b.getWidth());
            assertEquals(colors[i], b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
            // (3,3), (4, middle row) and (9,9) fall on the white border, inside the rounded
            // corner.
            assertEquals(Color.WHITE, b.getPixel(3, 3));
            assertEquals(Color.WHITE, b.getPixel(4, b.getHeight() / 2));
            assertEquals(Color.WHITE, b.getPixel(9, 9));
            // The outermost corner pixel is fully transparent, outside the rounding.
            assertEquals(0, Color.alpha(b.getPixel(0, 0)));
        }
    }

    @Test
    public void withoutCreationsNoImageShows() {
        CreationActivity creations = openCreations();
        // With no files at all, the adapter is empty.
        assertEquals(0, ((GridView) creations.findViewById(R.id.gif_gridview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, creations.findViewById(R.id.noImage).getVisibility());
    }

    @Test
    public void oldFolderMovesIntoCreations() throws Exception {
        // Files in the old folder without the prefix.
        File old = folder(AppDirectories.oldFolderName);
        TestSupport.image(new File(old, "x.png"));
        TestSupport.image(new File(old, "y.png"));

        CreationActivity creations = openCreations();
        // After opening, the old folder is gone, both files sit in the current folder with PREFIX
        // added, and the grid counts them at once.
        assertFalse(old.exists());
        File dir = folder(AppDirectories.folderName);
        assertTrue(new File(dir, PREFIX + "x.png").isFile());
        assertTrue(new File(dir, PREFIX + "y.png").isFile());
        assertEquals(2, ((GridView) creations.findViewById(R.id.gif_gridview)).getAdapter().getCount());
        assertEquals(View.GONE, creations.findViewById(R.id.noImage).getVisibility());
    }
}
