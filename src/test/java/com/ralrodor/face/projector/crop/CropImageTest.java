/*
 * Robolectric test of the crop screen, run on a 400 by 300 JPEG with a 20:32 aspect. start opens
 * CropImage on the file path with the crop extras and runs the main looper. assertBox checks that
 * a crop box keeps the aspect and stays inside the image. The test cancels once and checks that
 * the file is untouched. It then moves and resizes the box through CropView and saves, checking
 * that the file now has the size of the crop.
 */
package com.ralrodor.face.projector.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;

import com.ralrodor.face.projector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

    private CropImage start(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class);
        intent.putExtra("image-path", file.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 20);
        intent.putExtra("aspectY", 32);
        CropImage activity = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        // Runs queued main-thread work so the crop view is set up before the test reads its box.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void assertBox(RectF box) {
        // The ratio is 20 / 32 = 0.625, checked to within 0.001.
        assertEquals(20f / 32f, box.width() / box.height(), 0.001f);
        assertTrue(box.toString(), box.left >= 0 && box.top >= 0 && box.right <= 400 && box.bottom <= 300);
    }

    @Test
    public void boxKeepsAspectInsideImageAndSaveWritesCrop() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "temp_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 400 by 300 image; its bytes are kept so the test can show that cancel leaves
            // the file unchanged.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        byte[] original = Files.readAllBytes(file.toPath());

        CropImage cancelled = start(file);
        cancelled.findViewById(R.id.crop_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertArrayEquals(original, Files.readAllBytes(file.toPath()));

        CropImage activity = start(file);
        CropView view = (CropView) activity.findViewById(R.id.crop_view);
        // The first box fills the full height of 300, so it is 300 × 0.625 = 187.5 wide, centred
        // from (400 − 187.5) / 2 = 106.25 to 293.75.
        assertEquals(new RectF(106.25f, 0, 293.75f, 300), view.getCrop());
        // A move far past the corner is clamped, so the box stops at the right edge.
        view.moveBy(500, 500);
        assertBox(view.getCrop());
        assertEquals(400, view.getCrop().right, 0.001f);
        view.moveBy(-1000, 0);
        // Asking for a size of 1 still gives a box 18.75 wide, which at 20:32 is 30 high.
        view.resizeTo(1);
        assertBox(view.getCrop());
        assertEquals(18.75f, view.getCrop().width(), 0.001f);
        view.moveBy(30, -1000);
        // Growing far beyond the image is limited, so the box stays inside and reaches the bottom
        // edge at 300.
        view.resizeTo(1000);
        assertBox(view.getCrop());
        assertEquals(300, view.getCrop().bottom, 0.001f);

        // Read before saving so the saved file's size can be compared with it.
        Rect crop = view.getCropRect();
        activity.findViewById(R.id.crop_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Save overwrites the source file, so its decoded size equals the crop rectangle.
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(crop.width(), saved.getWidth());
        assertEquals(crop.height(), saved.getHeight());
    }
}
