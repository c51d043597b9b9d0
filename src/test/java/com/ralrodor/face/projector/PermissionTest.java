/*
 * Walks First_Screen_Activity's storage permission flow by answering the platform's
 * permission-request intents directly. Each test starts the launcher, which sends its first-run
 * batch (code 34). launch() denies that batch and sets whether a storage rationale would show. A
 * Start click then shows a rationale dialog, asks for storage alone under code 33, or, once
 * storage is granted, opens MainActivity. Denials end in a toast or in an alert leading to the
 * app's settings page. One test calls PermissionHelper.handlePermissionResult directly to count
 * grant callbacks.
 */
package com.ralrodor.face.projector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrodor.face.projector.activities.First_Screen_Activity;
import com.ralrodor.face.projector.activities.MainActivity;
import com.ralrodor.face.projector.permission.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * This is the extra key that carries the permission names both in the request intent and in
     * the reply. reply() copies the names from one to the other.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * The denial paths must show exactly this text, and it is compared verbatim.
     */
    private static final String NOT_STORED = "Sorry.. images can not be stored, please allow storage permission in app settings";

    /**
     * Set by launch() or directly by a test; every helper below reads it.
     */
    private First_Screen_Activity launcher;

    /**
     * Starts the launcher, denies its first-run batch, then sets the rationale flag that decides
     * which path the next Start click takes.
     */
    private void launch(boolean rationale) {
        launcher = TestSupport.start(First_Screen_Activity.class);
        reply(PackageManager.PERMISSION_DENIED);
        rationale(rationale);
    }

    /**
     * Changes what the package manager reports for shouldShowRequestPermissionRationale on
     * storage. The tests flip it between the request and the reply to choose the denial branch.
     */
    private void rationale(boolean show) {
        shadowOf(launcher.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, show);
    }

    /** Answers the pending permission request as the phone's permission screen does. */
    private void reply(int result) {
        // Robolectric records requestPermissions as a started activity with the
        // request-permissions action. Taking it here also removes it from the queue, so a later
        // getNextStartedActivity sees only what the app starts afterwards.
        Intent request = shadowOf(launcher).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] names = request.getStringArrayExtra(NAMES);
        // Every requested name gets the same result; for example, two names denied become {DENIED,
        // DENIED}.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // The request intent is passed back so Robolectric can match the reply to its request
        // code. The names and results extras are the ones the permission screen returns.
        shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        TestSupport.idle();
    }

    private void clickStart() {
        launcher.findViewById(R.id.start_btn).performClick();
        TestSupport.idle();
    }

    /**
     * Checks the most recent requestPermissions call: storage alone, under code 33.
     */
    private void assertAskedForStorage() {
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(33, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
    }

    /**
     * Depth-first walk of the view tree that clicks every TextView whose text equals the label.
     * Dialog buttons here are found only by their caption.
     */
    private static void click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void startShowsRationaleWhoseButtonsToastOrAskAgain() {
        launch(true);
        clickStart();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not Now closes the dialog and toasts without asking again, so the last request is still
        // launch()'s batch with code 34.
        click(dialog.getWindow().getDecorView(), "Not Now");
        assertFalse(dialog.isShowing());
        assertEquals(NOT_STORED, ShadowToast.getTextOfLatestToast());
        assertEquals(34, shadowOf(launcher).getLastRequestedPermission().requestCode);

        // The second Start click shows the rationale again, and Continue dismisses it before the
        // storage request is made.
        clickStart();
        dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), "Continue");
        // The storage request is only recorded after the main looper runs what Continue posted.
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertAskedForStorage();
    }

    @Test
    public void startWithoutRationaleAsksAtOnceAndGrantOpensMain() {
        launch(false);
        clickStart();
        // With no rationale, no dialog is shown before the storage request.
        assertNull(ShadowDialog.getLatestDialog());
        assertAskedForStorage();
        // An interrupted request answers with no results: nothing opens, Start asks again.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled reply with no result intent starts nothing.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // Start sends a new storage request, which reply() below takes and answers.
        clickStart();

        // Granting storage opens MainActivity directly.
        reply(PackageManager.PERMISSION_GRANTED);
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void batchResultReachesTheListenerOnce() {
        launcher = TestSupport.start(First_Screen_Activity.class);
        // Reads the names of the first-run batch without answering it.
        String[] names = shadowOf(launcher).getNextStartedActivity().getStringArrayExtra(NAMES);
        // A one-element array lets the anonymous listener count its calls.
        final int[] calls = {0};
        // new int[n] is all zeros, and PERMISSION_GRANTED is 0, so every name in the batch counts
        // as granted.
        PermissionHelper.handlePermissionResult(launcher, 34, names, new int[names.length], new PermissionHelper.PermissionListenerAdapter() {
            @Override
            public void onPermissionsGranted(ArrayList<PermissionHelper.PermissionType> perms) {
                calls[0]++;
                // There is one call carrying the whole batch, not one call per permission.
                assertEquals(names.length, perms.size());
            }
        });
        assertEquals(1, calls[0]);
    }

    @Test
    public void denialToastsOrOffersSettings() {
        launch(false);
        clickStart();
        // The rationale is turned on after the request but before the answer, which makes this
        // denial take the toast path with no alert.
        rationale(true);
        reply(PackageManager.PERMISSION_DENIED);
        assertEquals(NOT_STORED, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the rationale off, a denial is treated as final: an alert appears instead of the
        // toast.
        rationale(false);
        clickStart();
        reply(PackageManager.PERMISSION_DENIED);
        // The alert's positive button opens the application-details settings page for this
        // package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + launcher.getPackageName()), settings.getData());
    }
}
