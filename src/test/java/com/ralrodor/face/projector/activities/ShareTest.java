/*
 * Robolectric tests of the share screens, opened either from the saved-creations grid or after a
 * save. Helpers write PNG files into the app's folder on external storage, open the creations grid
 * from the launcher and tap one of its items. checkShareScreen then drives the preview, the five
 * share targets, More and Home on whichever share activity is open. The delete test follows a
 * creation from the confirm dialog through the removal of its file and MediaStore row to the
 * result that shrinks the grid. It checks that result on the original grid and on a grid rebuilt
 * from saved state.
 */
package com.ralrodor.face.projector.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ralrodor.face.projector.AppDirectories;
import com.ralrodor.face.projector.R;
import com.ralrodor.face.projector.TestSupport;
import com.ralrodor.face.projector.exitpage.ExitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String[] TARGETS = {"Facebook", "WhatsApp", "Twitter", "Instagram", "More"};

    @Before
    public void setUp() {
        TestSupport.device();
        // A loopback address, so any ads request stays on this machine.
        ExitActivity.adsUrl = "http://127.0.0.1:1/ads.json";
        // FileProvider keeps the roots it found statically; external storage is new in each test
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * The file name includes the given millis. In the delete test the 2000 file is expected at
     * grid position 0 and the 1000 file after it.
     */
    private static File creation(long millis) throws Exception {
        return TestSupport.image(new File(Environment.getExternalStorageDirectory(),
                AppDirectories.folderName + "/SAMPLESOFT_MOBILE_PHOTO_FRAMES_" + millis + "image.png"));
    }

    private static CreationActivity openCreations(First_Screen_Activity launcher) {
        // Opens the grid the way a user would, through the launcher's creation button.
        launcher.findViewById(R.id.creation_btn).performClick();
        TestSupport.idle();
        return TestSupport.follow(launcher, CreationActivity.class);
    }

    private static MyShareActivity tapCreation(CreationActivity creations, int position) {
        GridView grid = creations.findViewById(R.id.gif_gridview);
        // performItemClick needs a view, so a fresh one is built from the adapter for that
        // position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        return TestSupport.follow(creations, MyShareActivity.class);
    }

    /** The preview, the five targets, an absent app, an installed one, More and Home. */
    private static void checkShareScreen(Activity share, File file) {
        ImageView preview = share.findViewById(R.id.share_imageview);
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
        TestSupport.idle();
        LinearLayout bar = share.findViewById(R.id.left_drawer);
        // There are five targets, each a LinearLayout holding an icon and then a label, in the
        // order of TARGETS.
        assertEquals(5, bar.getChildCount());
        for (int i = 0; i < 5; i++) {
            LinearLayout target = (LinearLayout) bar.getChildAt(i);
            assertNotNull(((ImageView) target.getChildAt(0)).getDrawable());
            assertEquals(TARGETS[i], ((TextView) target.getChildAt(1)).getText().toString());
        }

        View facebook = bar.getChildAt(0);
        // Facebook is not installed on the test device, so tapping it shows a toast.
        facebook.performClick();
        assertEquals("Facebook is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
        assertEquals(5, bar.getChildCount());
        // The count is the same but the first child is a different object, so the bar was rebuilt
        // after the tap.
        assertNotSame(facebook, bar.getChildAt(0));

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering the package with the shadow package manager makes WhatsApp count as
        // installed.
        shadowOf(share.getPackageManager()).installPackage(whatsapp);
        bar.getChildAt(1).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent is addressed straight to WhatsApp's package, with no chooser.
        assertEquals("com.whatsapp", send.getPackage());

        // More wraps a send intent in a chooser.
        bar.getChildAt(4).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = inner.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a content URI under the app's provider authority, and the URI
        // path ends with the file's name.
        assertEquals("content", uri.getScheme());
        assertEquals(share.getString(R.string.provider), uri.getAuthority());
        assertTrue(uri.getPath().endsWith(file.getName()));
        assertEquals("image/png", inner.getType());

        // Home starts the launcher screen and finishes this one.
        share.findViewById(R.id.home).performClick();
        assertEquals(First_Screen_Activity.class.getName(),
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareScreensFromCreationsAndAfterSave() throws Exception {
        File file = creation(1000);
        First_Screen_Activity launcher = TestSupport.start(First_Screen_Activity.class);
        MyShareActivity share = tapCreation(openCreations(launcher), 0);
        // The share screen gets the tapped creation's absolute path under share_path.
        assertEquals(file.getAbsolutePath(), share.getIntent().getStringExtra("share_path"));
        // Delete is offered when the share screen is opened from the creations grid.
        assertEquals(View.VISIBLE, share.findViewById(R.id.delete).getVisibility());
        checkShareScreen(share, file);

        File saved = creation(2000);
        // MyShareActivity1 is built directly with the extras the test supplies, including a
        // share_orientation of 15.
        Intent afterSave = new Intent(launcher, MyShareActivity1.class);
        afterSave.putExtra("wallpaper", true);
        afterSave.putExtra("share_path", saved.getAbsolutePath());
        afterSave.putExtra("share_orientation", 15);
        MyShareActivity1 share1 = Robolectric.buildActivity(MyShareActivity1.class, afterSave).setup().get();
        // This screen hides Delete.
        assertEquals(View.GONE, share1.findViewById(R.id.delete).getVisibility());
        checkShareScreen(share1, saved);
    }

    @Test
    public void deleteAsksFirstThenDropsTheCreation() throws Exception {
        File older = creation(1000);
        File newer = creation(2000);
        First_Screen_Activity launcher = TestSupport.start(First_Screen_Activity.class);
        CreationActivity creations = openCreations(launcher);
        GridView grid = creations.findViewById(R.id.gif_gridview);
        // Two creation files give two grid items.
        assertEquals(2, grid.getAdapter().getCount());

        // Position 0 holds the newer file.
        MyShareActivity share = tapCreation(creations, 0);
        share.findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // No closes the dialog and leaves both the file and the share screen in place.
        confirm.findViewById(R.id.no).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(newer.exists());
        assertFalse(share.isFinishing());

        share.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(newer.exists());
        // Both the file and its MediaStore row are gone, while the older file's row stays.
        assertFalse(inMediaStore(share, newer));
        assertTrue(inMediaStore(share, older));
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // The result carries the deleted path back to the grid.
        assertEquals(newer.getAbsolutePath(), shadowOf(share).getResultIntent().getStringExtra("deleted_path"));
        // The system may recreate the grid while the share screen is open.
        CreationActivity restored = Robolectric.buildActivity(CreationActivity.class, creations.getIntent()).setup(new Bundle()).get();
        // The rebuilt grid gets the share result under request code 545 and still drops the
        // deleted item.
        shadowOf(restored).callOnActivityResult(545, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        assertEquals(1, ((GridView) restored.findViewById(R.id.gif_gridview)).getAdapter().getCount());
        // Once the share result is passed through TestSupport.answer, the original grid also shows
        // one item.
        TestSupport.answer(creations, share);
        assertEquals(1, grid.getAdapter().getCount());
        // The empty-state view stays hidden while one creation remains.
        assertEquals(View.GONE, creations.findViewById(R.id.noImage).getVisibility());

        share = tapCreation(creations, 0);
        assertEquals(older.getAbsolutePath(), share.getIntent().getStringExtra("share_path"));
        share.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        TestSupport.answer(creations, share);
        assertEquals(0, grid.getAdapter().getCount());
        // With no creations left, the empty-state view is shown.
        assertEquals(View.VISIBLE, creations.findViewById(R.id.noImage).getVisibility());
    }

    private static boolean inMediaStore(Activity activity, File file) {
        // Searches the DATA column of every external image row for the file's absolute path;
        // try-with-resources closes the cursor.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            while (cursor.moveToNext()) {
                if (file.getAbsolutePath().equals(cursor.getString(0))) {
                    return true;
                }
            }
        }
        return false;
    }
}
