/*
 * Robolectric tests of the photo gallery reached from the launcher through the frames grid. Each
 * test writes fake images under external storage with chosen modification times, opens the
 * gallery, and reads its album list and photo grid. A selected album is recognised by its name
 * drawn in white. Tapping a photo should finish the gallery with RESULT_OK and leave the chosen
 * path in the static SelectedPaths.selectedPaths, which setUp clears first.
 */
package com.ralrodor.face.projector.custom_galry;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.bumptech.glide.Glide;
import com.ralrodor.face.projector.R;
import com.ralrodor.face.projector.TestSupport;
import com.ralrodor.face.projector.activities.MainActivity;
import com.ralrodor.face.projector.exitpage.ExitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private final File ext = Environment.getExternalStorageDirectory();
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.device();
        // The exit page's feed address is pointed at port 1 on loopback instead of a real server.
        ExitActivity.adsUrl = "http://127.0.0.1:1/ads.json";
        // Static result holder, cleared so that a path picked in an earlier test can't satisfy the
        // assertions here.
        SelectedPaths.selectedPaths = null;
    }

    @After
    public void tearDown() {
        // Glide keeps a singleton, and tearing it down lets the next test start with a fresh one.
        Glide.tearDown();
    }

    /**
     * Writes an image at path under ext and sets its modification time in milliseconds. A larger
     * value marks a newer photo, so 3000000 sorts ahead of 2000000.
     */
    private File photo(String path, long modified) throws Exception {
        File file = TestSupport.image(new File(ext, path));
        file.setLastModified(modified);
        return file;
    }

    /** Launcher → Start → frames grid → tap a frame → the gallery. */
    private GalleryActivity openGallery() throws Exception {
        main = TestSupport.openFrames();
        TestSupport.tapFrame(main, 0);
        return TestSupport.follow(main, GalleryActivity.class);
    }

    /**
     * Builds the row for position afresh from the adapter, with no recycled view, and returns the
     * album name shown in it.
     */
    private String albumName(ListView albums, int position) {
        return ((TextView) albums.getAdapter().getView(position, null, albums).findViewById(R.id.albumName)).getText().toString();
    }

    private boolean albumSelected(ListView albums, int position) {
        TextView name = albums.getAdapter().getView(position, null, albums).findViewById(R.id.albumName);
        return name.getCurrentTextColor() == Color.WHITE;
    }

    @Test
    public void listsAlbumsCameraFirstAndReturnsTappedPhoto() throws Exception {
        photo("DCIM/Camera/a.jpg", 1000000L);
        photo("Pictures/Holiday/b.jpg", 2000000L);
        File c = photo("Pictures/Holiday/c.jpg", 3000000L);

        final GalleryActivity gallery = openGallery();
        ListView albums = gallery.findViewById(R.id.listViewImage);
        GridView photos = gallery.findViewById(R.id.gridGallery);
        // Camera comes first and is selected even though Holiday has more and newer photos, so the
        // grid starts with Camera's single photo.
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Camera", albumName(albums, 0));
        assertEquals("Holiday", albumName(albums, 1));
        assertTrue(albumSelected(albums, 0));
        assertFalse(albumSelected(albums, 1));
        assertEquals(1, photos.getAdapter().getCount());

        // Taps the Holiday row; no view is passed, only position and id 1.
        albums.performItemClick(null, 1, 1);
        assertFalse(albumSelected(albums, 0));
        assertTrue(albumSelected(albums, 1));
        assertEquals(2, photos.getAdapter().getCount());

        // newest first: c.jpg
        photos.performItemClick(null, 0, 0);
        // The result code and path are read only once the gallery reports that it is finishing.
        TestSupport.waitFor(gallery::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(Collections.singletonList(c.getAbsolutePath()), SelectedPaths.selectedPaths);
    }

    @Test
    public void fullestAlbumWithoutCameraAndEmptyStorage() throws Exception {
        GalleryActivity empty = openGallery();
        assertEquals(0, ((ListView) empty.findViewById(R.id.listViewImage)).getAdapter().getCount());
        ListAdapter none = ((GridView) empty.findViewById(R.id.gridGallery)).getAdapter();
        // With empty storage the grid may have no adapter, so a null adapter counts as zero
        // photos.
        assertEquals(0, none == null ? 0 : none.getCount());
        assertFalse(empty.isFinishing());

        photo("Pictures/Alpha/a.jpg", 1000000L);
        photo("Pictures/Holiday/b.jpg", 2000000L);
        photo("Pictures/Holiday/c.jpg", 3000000L);
        // Alpha holds one photo and Holiday two. With no Camera album, the fuller Holiday is
        // selected although Alpha is listed first.
        GalleryActivity gallery = openGallery();
        ListView albums = gallery.findViewById(R.id.listViewImage);
        assertEquals("Alpha", albumName(albums, 0));
        assertFalse(albumSelected(albums, 0));
        assertTrue(albumSelected(albums, 1));
        assertEquals(2, ((GridView) gallery.findViewById(R.id.gridGallery)).getAdapter().getCount());
    }
}
