/*
 * Drives the photo-frame editor end to end in landscape with native graphics: launcher, frames
 * grid, gallery pick, crop screen, My_FrameActivity, its tools and save. setUp clears static
 * fields that the screens share (editing sticker, text screenshot, gallery selection) and writes
 * one 400x320 red photo into DCIM/Camera, so every test starts alike. Helpers chain the screens.
 * pick answers the caller with the gallery's result, crop builds CropImage from the request and
 * answers with its result, and openEditor follows the editor that the grid starts after a saved
 * crop.
 */
package com.ralrodor.face.projector.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;


import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.Glide;
import com.ralrodor.face.projector.AppDirectories;
import com.ralrodor.face.projector.R;
import com.ralrodor.face.projector.StickerView;
import com.ralrodor.face.projector.TestSupport;
import com.ralrodor.face.projector.crop.CropImage;
import com.ralrodor.face.projector.custom_galry.GalleryActivity;
import com.ralrodor.face.projector.custom_galry.SelectedPaths;
import com.ralrodor.face.projector.exitpage.ExitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class FrameEditorTest {
    /**
     * Robolectric's external storage root. The photos and the saved pictures both live under it.
     */
    private final File ext = Environment.getExternalStorageDirectory();
    /**
     * Set by pickFromGrid. resourceColor reads its resources, so any test that uses resourceColor
     * must have opened the grid first.
     */
    private MainActivity main;
    /**
     * The first photo. Its path must reach the editor as original_img.
     */
    private File original;

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        ExitActivity.adsUrl = "http://127.0.0.1:1/ads.json";
        // Static fields can carry over from an earlier test, so each test starts with no sticker,
        // no text screenshot and no gallery selection.
        My_FrameActivity.editingSticker = null;
        MyTextActivity.screenshot = null;
        SelectedPaths.selectedPaths = null;
        // Modified time is 1000000 ms. b.jpg later gets 2000000, which makes it the newest photo
        // and the gallery's first item.
        original = photo("a.jpg", 400, 320, Color.RED, 1000000L);
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance, and tearing it down keeps its caches and threads
        // from reaching the next test.
        Glide.tearDown();
    }

    /**
     * Writes the image, then backdates its modified time, which sets its place in the gallery.
     */
    private File photo(String name, int width, int height, int color, long modified) throws Exception {
        File file = TestSupport.image(new File(ext, "DCIM/Camera/" + name), width, height, color);
        file.setLastModified(modified);
        return file;
    }

    /** In the gallery {@code caller} opened: tap the newest photo of the Camera album. */
    private void pick(Activity caller) throws Exception {
        final GalleryActivity gallery = TestSupport.follow(caller, GalleryActivity.class);
        ((GridView) gallery.findViewById(R.id.gridGallery)).performItemClick(null, 0, 0);
        // The gallery finishes after work off the main thread. waitFor idles and polls, up to 200
        // rounds, until isFinishing holds.
        TestSupport.waitFor(gallery::isFinishing);
        // Delivers the gallery's result code and intent to the caller's onActivityResult.
        TestSupport.answer(caller, gallery);
    }

    private void crop(Activity caller, Intent request, int button) {
        // CropImage is built straight from the request intent. The button, crop_save or
        // crop_cancel, decides the result the caller gets.
        CropImage crop = Robolectric.buildActivity(CropImage.class, request).setup().get();
        crop.findViewById(button).performClick();
        TestSupport.answer(caller, crop);
    }

    /** Launcher → Start → tap the second frame → gallery pick; returns the crop request. */
    private Intent pickFromGrid() throws Exception {
        main = TestSupport.openFrames();
        TestSupport.tapFrame(main, 1);
        pick(main);
        // After the pick, the grid's next started activity is the crop request.
        return shadowOf(main).getNextStartedActivity();
    }

    private My_FrameActivity openEditor() throws Exception {
        Intent request = pickFromGrid();
        crop(main, request, R.id.crop_save);
        return TestSupport.follow(main, My_FrameActivity.class);
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Top-left pixel of a drawable resource, decoded with the main activity's resources. The tests
     * use it to tell which frame is shown.
     */
    private int resourceColor(int drawable) {
        return BitmapFactory.decodeResource(main.getResources(), drawable).getPixel(0, 0);
    }

    /**
     * Passes when the sum of absolute RGB differences is under 40, leaving room for JPEG loss and
     * scaling. For example, 0xFF0000 against 0xF00A05 differs by 15 + 10 + 5 = 30 and passes.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual)) + Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    private static void assertGrey(My_FrameActivity frame, boolean grey) {
        for (ImageView photo : new ImageView[]{frame.userPhoto1, frame.userPhoto2}) {
            // Pixel (50,50) of each photo counts as grey when red, green and blue are equal.
            int c = shown(photo).getPixel(50, 50);
            assertEquals(grey, Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
        }
    }

    private static int backgroundColor(View view) {
        Drawable background = view.getBackground();
        // A ColorDrawable background gives its colour; any other background must be a
        // BitmapDrawable and gives its top-left pixel.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor()
                : ((BitmapDrawable) background).getBitmap().getPixel(0, 0);
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Text → type the word in MyTextActivity → Done; returns the new sticker. */
    private StickerView addText(My_FrameActivity frame, String word) {
        frame.findViewById(R.id.text_layout).performClick();
        MyTextActivity text = TestSupport.follow(frame, MyTextActivity.class);
        ((EditText) text.findViewById(R.id.text_enter)).setText(word);
        text.findViewById(R.id.done).performClick();
        TestSupport.answer(frame, text);
        RelativeLayout capture = frame.findViewById(R.id.capturelayout);
        // The newest sticker is the last child of the capture layout.
        return (StickerView) capture.getChildAt(capture.getChildCount() - 1);
    }

    private static Bitmap drawn(StickerView sticker, View capture) {
        // Draws only the sticker into a bitmap the size of the capture layout, so the pixels read
        // come from the sticker alone.
        Bitmap drawn = Bitmap.createBitmap(capture.getWidth(), capture.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        return drawn;
    }

    /** A sticker in edit draws its delete control (pure red) on the top-left corner of its centred text. */
    private static boolean inEdit(StickerView sticker, Bitmap text, View capture) {
        return drawn(sticker, capture).getPixel((capture.getWidth() - text.getWidth()) / 2, (capture.getHeight() - text.getHeight()) / 2) == Color.RED;
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A pixel inside the text's solid strokes, as {x, y}. */
    private static int[] solidPixel(Bitmap text) {
        // Starting at 1 and stopping one short of each edge keeps every neighbour in bounds.
        for (int y = 1; y < text.getHeight() - 1; y++) {
            for (int x = 1; x < text.getWidth() - 1; x++) {
                boolean solid = true;
                // d from 0 to 8 walks the 3x3 neighbourhood as x + d%3 - 1 and y + d/3 - 1. For
                // example, d = 5 gives (x+1, y).
                for (int d = 0; d < 9; d++) {
                    // Every neighbour must equal the centre and the centre must be opaque, so
                    // antialiased edges are never picked.
                    solid &= text.getPixel(x + d % 3 - 1, y + d / 3 - 1) == text.getPixel(x, y) && Color.alpha(text.getPixel(x, y)) == 255;
                }
                if (solid) {
                    return new int[]{x, y};
                }
            }
        }
        throw new AssertionError("no solid text pixel");
    }

    @Test
    public void gridPickIsCroppedBeforeTheEditorOpens() throws Exception {
        Intent request = pickFromGrid();
        // The grid copies the picked photo to this cache file before it asks for a crop, and the
        // crop writes back into the same file.
        File temp = new File(main.getExternalCacheDir(), "temp_photo.jpg");
        assertEquals(CropImage.class.getName(), request.getComponent().getClassName());
        assertEquals(temp.getPath(), request.getStringExtra("image-path"));
        assertTrue(request.getBooleanExtra("scale", false));
        assertEquals(20, request.getIntExtra("aspectX", 0));
        assertEquals(32, request.getIntExtra("aspectY", 0));
        // Before cropping, the temp file holds the full 400-pixel-wide photo.
        assertEquals(400, BitmapFactory.decodeFile(temp.getPath()).getWidth());

        // Clearing the queue makes any start caused by the cancel visible below.
        shadowOf(main).clearNextStartedActivities();
        // Cancel leaves the grid without starting anything.
        crop(main, request, R.id.crop_cancel);
        assertNull(shadowOf(main).getNextStartedActivity());

        // The same request is reused: a save after the cancel still opens the editor.
        crop(main, request, R.id.crop_save);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(My_FrameActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(temp.getAbsolutePath(), editor.getStringExtra("final_crop_img"));
        assertEquals(original.getAbsolutePath(), editor.getStringExtra("original_img"));
        assertEquals(1, editor.getIntExtra("frame_icon_position", -1));
        // The crop is 200 wide: 320 × 20 / 32 at the photo's full height of 320.
        assertEquals(200, BitmapFactory.decodeFile(temp.getPath()).getWidth());

        // Recreated by the system while the crop screen is open, the grid still opens the editor.
        Bundle state = new Bundle();
        // Saves main's state as the system does before destroying it. The restored activity is
        // built from the same intent and bundle.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        CropImage crop = Robolectric.buildActivity(CropImage.class, request).setup().get();
        crop.findViewById(R.id.crop_save).performClick();
        // The result is delivered straight to the restored instance under request code 400. The
        // editor extras must survive the recreation.
        shadowOf(restored).callOnActivityResult(400, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        editor = shadowOf(restored).getNextStartedActivity();
        assertEquals(temp.getAbsolutePath(), editor.getStringExtra("final_crop_img"));
        assertEquals(original.getAbsolutePath(), editor.getStringExtra("original_img"));
        assertEquals(1, editor.getIntExtra("frame_icon_position", -1));
    }

    @Test
    public void editorShowsFramePhotosAndSwitchesFrames() throws Exception {
        My_FrameActivity frame = openEditor();
        Bitmap frameBitmap = shown(frame.framesView);
        // The frame is shown at 800x480. Grid position 1 shows frame_2.
        assertEquals(800, frameBitmap.getWidth());
        assertEquals(480, frameBitmap.getHeight());
        assertEquals(resourceColor(R.drawable.frame_2), frameBitmap.getPixel(0, 0));
        // userPhoto1 holds the 200-wide crop and userPhoto2 holds the uncropped 400-wide photo.
        assertEquals(200, shown(frame.userPhoto1).getWidth());
        assertEquals(400, shown(frame.userPhoto2).getWidth());

        // The expected matrix is the current one shifted by the drag's (30,20).
        Matrix moved = new Matrix(frame.userPhoto2.getImageMatrix());
        moved.postTranslate(30, 20);
        touch(frame.userPhoto2, MotionEvent.ACTION_DOWN, 100, 100);
        touch(frame.userPhoto2, MotionEvent.ACTION_MOVE, 130, 120);
        touch(frame.userPhoto2, MotionEvent.ACTION_UP, 130, 120);
        assertEquals(moved, frame.userPhoto2.getImageMatrix());

        frame.findViewById(R.id.bg_layout).performClick();
        assertEquals(View.VISIBLE, frame.findViewById(R.id.scrollview_linear_layout).getVisibility());
        LinearLayout strip = frame.findViewById(R.id.bg_image_linear_layout);
        // There are 30 backgrounds. The marked background sits behind the entry of the current
        // frame (index 1).
        assertEquals(30, strip.getChildCount());
        int marked = resourceColor(R.drawable.bg_change);
        // Tapping entry 4 loads frame_5 and moves the mark from entry 1 to entry 4.
        assertEquals(marked, backgroundColor(strip.getChildAt(1)));
        strip.getChildAt(4).performClick();
        assertEquals(resourceColor(R.drawable.frame_5), shown(frame.framesView).getPixel(0, 0));
        assertEquals(marked, backgroundColor(strip.getChildAt(4)));
        assertNotEquals(marked, backgroundColor(strip.getChildAt(1)));
    }

    @Test
    public void saturationSliderOkKeepsCancelRestores() throws Exception {
        My_FrameActivity frame = openEditor();
        View panel = frame.findViewById(R.id.saturation_selection_layout);
        SeekBar slider = frame.findViewById(R.id.saturation_seekbar);
        frame.findViewById(R.id.saturation_layout).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Progress 0 turns both photos grey.
        slider.setProgress(0);
        assertGrey(frame, true);
        frame.findViewById(R.id.saturation_ok_btn).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        frame.findViewById(R.id.saturation_layout).performClick();
        // A nonzero progress brings colour back.
        slider.setProgress(512);
        assertGrey(frame, false);
        frame.findViewById(R.id.saturation_cancel_btn).performClick();
        // Cancel restores the value accepted by the last OK (0) and the grey photos with it.
        assertEquals(0, slider.getProgress());
        assertGrey(frame, true);
    }

    @Test
    public void photoButtonReplacesBothPhotos() throws Exception {
        My_FrameActivity frame = openEditor();
        // Newer than a.jpg, so the gallery lists it first.
        photo("b.jpg", 320, 400, Color.BLUE, 2000000L);
        frame.findViewById(R.id.photo_layout).performClick();
        pick(frame);
        Intent request = shadowOf(frame).getNextStartedActivity();
        crop(frame, request, R.id.crop_save);

        Bitmap photo1 = shown(frame.userPhoto1), photo2 = shown(frame.userPhoto2);
        // b.jpg is 320x400. The 20:32 crop at full height is 400 × 20 / 32 = 250 wide for photo1,
        // while photo2 shows the uncropped 320-wide photo.
        assertEquals(250, photo1.getWidth());
        assertEquals(400, photo1.getHeight());
        assertEquals(320, photo2.getWidth());
        // assertNear is used because JPEG does not keep pure blue exactly.
        assertNear(Color.BLUE, photo1.getPixel(100, 200));
        assertNear(Color.BLUE, photo2.getPixel(100, 200));
    }

    @Test
    public void textStickersEditFlipDeleteThenSave() throws Exception {
        My_FrameActivity frame = openEditor();
        frame.findViewById(R.id.text_layout).performClick();
        MyTextActivity blank = TestSupport.follow(frame, MyTextActivity.class);
        ((EditText) blank.findViewById(R.id.text_enter)).setText("  ");
        blank.findViewById(R.id.done).performClick();
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertFalse(blank.isFinishing());

        RelativeLayout capture = frame.findViewById(R.id.capturelayout);
        StickerView first = addText(frame, "Hello");
        // MyTextActivity leaves the rendered text in its static screenshot, which is read right
        // after each Done.
        Bitmap firstText = MyTextActivity.screenshot;
        // A new sticker starts in edit.
        assertTrue(inEdit(first, firstText, capture));
        StickerView second = addText(frame, "Hi");
        Bitmap text = MyTextActivity.screenshot;
        assertTrue(inEdit(second, text, capture));
        // Adding "Hi" takes edit away from "Hello".
        assertFalse(inEdit(first, firstText, capture));

        // "Hello" lies under the narrower "Hi": tap it beside "Hi", then its flip and delete controls.
        int left = (capture.getWidth() - firstText.getWidth()) / 2, top = (capture.getHeight() - firstText.getHeight()) / 2;
        // Both stickers are centred, so left + 2 on the middle row falls inside "Hello" but left
        // of the narrower "Hi".
        tap(capture, left + 2, capture.getHeight() / 2f);
        assertTrue(inEdit(first, firstText, capture));
        assertFalse(inEdit(second, text, capture));
        Bitmap unflipped = drawn(first, capture);
        // The top-right corner of "Hello" is its flip control, so the drawing changes.
        tap(capture, left + firstText.getWidth(), top);
        assertFalse(unflipped.sameAs(drawn(first, capture)));
        // The top-left corner is delete: "Hello" leaves the layout and "Hi" stays last.
        tap(capture, left, top);
        assertEquals(-1, capture.indexOfChild(first));
        assertEquals(capture.getChildCount() - 1, capture.indexOfChild(second));

        // A file where the folder goes makes the save fail: no share screen opens.
        File folder = new File(ext, AppDirectories.folderName);
        // createNewFile returning true shows that the path was free and is now a plain file.
        assertTrue(folder.createNewFile());
        frame.findViewById(R.id.save_btn).performClick();
        TestSupport.idle();
        // The failed save toasts and starts no share screen.
        assertEquals("The picture could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(frame).getNextStartedActivity());
        // Removing the file lets the next save create the folder.
        assertTrue(folder.delete());

        frame.findViewById(R.id.save_btn).performClick();
        TestSupport.idle();
        // Exactly one picture exists, so the failed attempt left nothing behind.
        File[] saved = new File(ext, AppDirectories.folderName).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("SAMPLESOFT_MOBILE_PHOTO_FRAMES_"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The picture is saved at the capture layout's size.
        assertEquals(capture.getWidth(), picture.getWidth());
        assertEquals(capture.getHeight(), picture.getHeight());
        // Pixel (2,2) lies on the frame's edge in frame_2's colour.
        assertNear(resourceColor(R.drawable.frame_2), picture.getPixel(2, 2));
        // Compares a solid interior pixel of "Hi" at its centred place in the saved picture, away
        // from antialiased edges.
        int[] solid = solidPixel(text);
        assertNear(text.getPixel(solid[0], solid[1]), picture.getPixel((picture.getWidth() - text.getWidth()) / 2 + solid[0],
                (picture.getHeight() - text.getHeight()) / 2 + solid[1]));
        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(MyShareActivity1.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getAbsolutePath(), share.getStringExtra("share_path"));
        // The share intent carries the saved path and an orientation value of 15 in this landscape
        // run.
        assertEquals(15, share.getIntExtra("share_orientation", 0));
    }
}
