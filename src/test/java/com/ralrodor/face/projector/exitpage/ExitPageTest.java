/*
 * Robolectric tests of the exit page opened by pressing back on the launcher. Tests write the
 * promoted-apps cache by hand, with optional 37-pixel magenta icon files. They then open the page
 * either through back(), which checks request code 40, or directly with Robolectric.buildActivity.
 * TestSupport.answer hands the page's result to the launcher: RESULT_OK makes it finish, while
 * RESULT_CANCELED keeps it open.
 */
package com.ralrodor.face.projector.exitpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrodor.face.projector.R;
import com.ralrodor.face.projector.TestSupport;
import com.ralrodor.face.projector.activities.First_Screen_Activity;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Storage stays ungranted here, so the launcher starts no promoted-apps refresh of its own. */
@RunWith(RobolectricTestRunner.class)
public class ExitPageTest {
    /**
     * Icon side in pixels; a bitmap of this width on the page shows that the cached file was the
     * one loaded.
     */
    private static final int ICON = 37;

    @Before
    public void setUp() throws Exception {
        AdCacheManager.loading = false;
        ExitActivity.showLoading = false;
        ExitActivity.adsUrl = "http://127.0.0.1:1/ads.json";
        // Removes the cache and icons left by an earlier test.
        FileUtils.deleteDirectory(new File(AdCacheManager.adsJsonPath).getParentFile());
    }

    /**
     * Builds one cache entry in the refresh's format, with local_url at close_i.png; the icon file
     * is written only when iconExists is true.
     */
    private static JSONObject app(int i, boolean iconExists) throws Exception {
        File icon = new File(new File(AdCacheManager.adsJsonPath).getParentFile(), "close_" + i + ".png");
        if (iconExists) {
            TestSupport.image(icon, ICON, ICON, Color.MAGENTA);
        }
        return new JSONObject().put("app_name", "App " + i).put("app_icon", "http://127.0.0.1/icon" + i + ".png")
                .put("app_link", "https://play.example/store?id=app" + i).put("local_url", icon.getAbsolutePath())
                .put("version", 1);
    }

    private static void cache(JSONArray data) throws Exception {
        // commons-io creates missing parent folders here, which matters because setUp deletes the
        // cache folder.
        FileUtils.writeStringToFile(new File(AdCacheManager.adsJsonPath), new JSONObject().put("data", data).toString(), "UTF-8");
    }

    private static ExitActivity back(First_Screen_Activity launcher) {
        launcher.onBackPressed();
        // peek leaves the start queued, so follow can still open the page from it.
        assertEquals(40, shadowOf(launcher).peekNextStartedActivityForResult().requestCode);
        return TestSupport.follow(launcher, ExitActivity.class);
    }

    @Test
    public void backShowsCachedAppsAndExitClosesTheApp() throws Exception {
        cache(new JSONArray().put(app(0, true)).put(app(1, true)));
        First_Screen_Activity launcher = TestSupport.start(First_Screen_Activity.class);

        ExitActivity exit = back(launcher);
        // Rate us closes the page with RESULT_CANCELED, so the launcher stays open and back can be
        // pressed again.
        exit.findViewById(R.id.rateus).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
        TestSupport.answer(launcher, exit);
        assertFalse(launcher.isFinishing());

        exit = back(launcher);
        assertFalse(exit.isFinishing());
        int[] titles = {R.id.app_title_1, R.id.app_title_2};
        int[] icons = {R.id.app_image_1, R.id.app_image_2};
        for (int i = 0; i < 2; i++) {
            assertEquals("App " + i, ((TextView) exit.findViewById(titles[i])).getText().toString());
            ImageView icon = exit.findViewById(icons[i]);
            // A width of 37 shows that the icon came from the cached file.
            assertEquals(ICON, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        }
        exit.findViewById(R.id.app_image_2).performClick();
        Intent view = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.example/store?id=app1", view.getDataString());

        exit.findViewById(R.id.exit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        TestSupport.answer(launcher, exit);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void withoutCachedAppsThePageClosesAtOnce() throws Exception {
        // With no cache file the page finishes during setup with RESULT_OK, so the launcher
        // finishes too.
        First_Screen_Activity launcher = TestSupport.start(First_Screen_Activity.class);
        ExitActivity exit = back(launcher);
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        TestSupport.answer(launcher, exit);
        assertTrue(launcher.isFinishing());

        // A single entry whose icon file is missing also leaves no app to show, so the page closes
        // at once.
        cache(new JSONArray().put(app(0, false)));
        exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
    }

    @Test
    public void parseAppsStopsAtSixAndAtAMissingKeyOrShortLink() throws Exception {
        // Eight entries go in, but the page keeps only the first six, App 0 to App 5.
        JSONArray eight = new JSONArray();
        for (int i = 0; i < 8; i++) {
            eight.put(app(i, true));
        }
        cache(eight);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(6, exit.apps.size());
        assertEquals("App 5", ((TextView) exit.findViewById(R.id.app_title_6)).getText().toString());

        JSONObject broken = app(2, true);
        broken.remove("app_name");
        // An entry without app_name at index 2 ends parsing there: App 0 and App 1 are kept, App 3
        // is dropped, and the third title stays empty.
        cache(new JSONArray().put(app(0, true)).put(app(1, true)).put(broken).put(app(3, true)));
        exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(2, exit.apps.size());
        assertEquals("App 1", ((TextView) exit.findViewById(R.id.app_title_2)).getText().toString());
        assertEquals("", ((TextView) exit.findViewById(R.id.app_title_3)).getText().toString());

        // put returns the same JSONObject, so entry 1 gets the short link; parsing stops there,
        // keeping only App 0.
        cache(new JSONArray().put(app(0, true)).put(app(1, true).put("app_link", "https://a.example")).put(app(2, true)));
        exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(1, exit.apps.size());
    }
}
