/*
 * Drives First_Screen_Activity under Robolectric. On its first start the launcher requests camera
 * and contacts together under request code 34. A second launcher instance requests nothing. The My
 * creations button opens CreationActivity with its banner view gone.
 */
package com.ralrodor.face.projector;

import android.Manifest;
import android.view.View;

import com.ralrodor.face.projector.activities.CreationActivity;
import com.ralrodor.face.projector.activities.First_Screen_Activity;
import com.ralrodor.face.projector.exitpage.ExitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        // This is set before any activity is built, so any code that reads ExitActivity.adsUrl
        // during start-up sees the loopback address.
        ExitActivity.adsUrl = "http://127.0.0.1:9/ads.json";
    }

    @Test
    public void firstRunAsksForMissingPermissionsOnlyOnce() {
        // device() installs the media provider and grants storage, so the request below holds only
        // the permissions still missing.
        TestSupport.device();
        ShadowActivity.PermissionsRequest request = shadowOf(TestSupport.start(First_Screen_Activity.class)).getLastRequestedPermission();
        // Code 34 is the launcher's first-run batch request, as opposed to 33, the storage request
        // in PermissionTest.
        assertEquals(34, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS}, request.requestedPermissions);

        // The first request is never answered, yet a fresh instance asks again for nothing, so the
        // test expects the fact that it already asked to outlive the first activity.
        assertNull(shadowOf(TestSupport.start(First_Screen_Activity.class)).getLastRequestedPermission());
    }

    @Test
    public void myCreationsOpensCreationsWithBannerHidden() {
        TestSupport.device();
        First_Screen_Activity launcher = TestSupport.start(First_Screen_Activity.class);
        launcher.findViewById(R.id.creation_btn).performClick();
        TestSupport.idle();

        // follow checks that the started intent names CreationActivity and builds the activity
        // from it. The extra idle runs anything posted during setup before the banner visibility
        // is read.
        CreationActivity creations = TestSupport.follow(launcher, CreationActivity.class);
        TestSupport.idle();
        assertEquals(View.GONE, creations.findViewById(R.id.adView).getVisibility());
    }
}
