/*
 * Asks the user for Android runtime permissions and routes the results back to callers.
 * checkPermissions must run first. It records whether runtime permissions apply, collects the
 * missing camera, contacts and storage permissions into pendingPermissions, and asks for them in
 * one batch. requestStoragePermission and showRationaleDialog handle a later request for a single
 * permission: they note its kind in pendingPermissionKind and may show a custom explanation dialog
 * first. The activity must pass its permission results to handlePermissionResult. That method
 * matches them against this shared static state, shows toasts or a settings prompt for denials,
 * and calls the listener for grants.
 */
package com.ralrodor.face.projector.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrodor.face.projector.exitpage.AdCacheManager;

import java.util.ArrayList;

public class PermissionHelper {

    /**
     * Kinds of permission in a batch request. requestMissingPermissions maps each kind to one
     * manifest permission, and handlePermissionResult maps it back to a denial message.
     */
    public enum PermissionType {
        WRITE, CAMERA, CONTACTS
    }

    /**
     * True when the device runs API 23 or later, so permissions must be granted at runtime. It is
     * set only by checkPermissions and stays false until that runs.
     */
    private static boolean runtimePermissions;
    private static String appName = "Face Projector";

    /**
     * These rationale texts embed appName. updateMessages rebuilds them because these initializers
     * run with the default name, before checkPermissions supplies the real one.
     */
    private static String storageRationale = "To Use Your Photos in this App, allow " + appName + " to Access Storage";
    private static String cameraRationale = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";
    /**
     * Permissions asked for in the last batch, in request order. handlePermissionResult reads
     * entry i for result i, so the list must stay unchanged between the request and its result.
     */
    private static ArrayList<PermissionType> pendingPermissions;
    /**
     * Which permission the last code-33 request was for: 0 is write storage, 1 is read storage, 2
     * is camera and 3 is contacts, following the mapping in showRationaleDialog.
     */
    private static int pendingPermissionKind;

    /**
     * Sets runtimePermissions and pendingPermissions, which requestStoragePermission and
     * handlePermissionResult read, so it has to run before them.
     */
    public static void checkPermissions(Activity activity, String appname) {
        appName = appname;
        updateMessages();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // shouldShowRequestPermissionRationale returns false both before the first request and
        // after the user picks don't ask again. The first_time flag is what lets the first launch
        // ask anyway.
        boolean firstTime = prefs.getBoolean("first_time", true);
        boolean shouldShowCamera = true, shouldShowStorage = true, shouldShowContact = true;

        runtimePermissions = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;

        pendingPermissions = new ArrayList<>();

        // Below API 23 permissions are granted at install time, so nothing is requested and only
        // the AdCacheManager refresh runs.
        if (!runtimePermissions) {
            AdCacheManager.refreshAdsInBackground(activity);
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // A missing permission is asked for only on first launch or while the system would
            // still show a rationale. After a permanent denial it is left out of the batch.
            shouldShowCamera = firstTime || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
            if (shouldShowCamera) {
                pendingPermissions.add(PermissionType.CAMERA);
            }
        }
        // The request is triggered if either contacts permission is missing, but both the
        // rationale check and the later request use READ_CONTACTS only.
        if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
            shouldShowContact = firstTime || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
            if (shouldShowContact) {
                pendingPermissions.add(PermissionType.CONTACTS);
            }
        }

        // Storage is checked last. If it is already granted, the AdCacheManager refresh runs at
        // once; otherwise the refresh waits for the grant in handlePermissionResult.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            shouldShowStorage = firstTime || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (shouldShowStorage) {
                pendingPermissions.add(PermissionType.WRITE);
            }
        } else {
            AdCacheManager.refreshAdsInBackground(activity);
        }
        if (pendingPermissions.size() > 0) {
            requestMissingPermissions(activity, pendingPermissions);
        }
        // Cleared after the batch, so later launches rely on the system rationale flag alone.
        if (firstTime) {
            prefs.edit().putBoolean("first_time", false).apply();
        }
    }

    /**
     * Shown after a denial marked don't ask again. OK opens the app's system settings page, and
     * Cancel just closes the dialog.
     */
    private static void showSettingsDialog(final Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setTitle(appName);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(activity);
            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens this app's details screen in system settings as a new task, kept out of history and
     * recents, and toasts a hint to open Permissions there.
     */
    private static void openAppSettings(Activity activity) {
        if (activity == null) return;
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(i);
        Toast.makeText(activity, "Click on Permissions", Toast.LENGTH_LONG).show();
    }

    /**
     * Called from checkPermissions after appName changes. The storage text it builds replaces the
     * field's initial wording.
     */
    private static void updateMessages() {
        storageRationale = "To Store/Get Photos from your device, allow " + appName + " to Access photos";
        cameraRationale = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";
    }

    /**
     * Runs the callback at once when runtime permissions do not apply or write storage is already
     * granted. Otherwise the callback is not kept: the outcome arrives later through
     * handlePermissionResult with code 33 and kind 0, which calls the listener's onStorageGranted.
     * If checkPermissions has not run, runtimePermissions is still false and the callback runs
     * without any check.
     */
    public static void requestStoragePermission(final Activity activity, StorageReadyCallback callback) {

        if (!runtimePermissions || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callback.onStorageReady();
        } else {
            pendingPermissionKind = 0;
            showRationaleDialog(activity, 0, storageRationale);
        }
    }

    /**
     * Builds the request array in the same order as perms, so result index i matches
     * pendingPermissions entry i. For example, [CAMERA, WRITE] becomes [CAMERA,
     * WRITE_EXTERNAL_STORAGE].
     */
    private static void requestMissingPermissions(final Activity activity, ArrayList<PermissionType> perms) {
        if (perms.size() > 0) {
            String[] permissions = new String[perms.size()];
            for (int i = 0; i < permissions.length; i++) {
                PermissionType p = perms.get(i);
                if (p == PermissionType.WRITE) {
                    permissions[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                } else if (p == PermissionType.CAMERA) {
                    permissions[i] = Manifest.permission.CAMERA;
                } else if (p == PermissionType.CONTACTS) {
                    permissions[i] = Manifest.permission.READ_CONTACTS;
                }
            }
            ActivityCompat.requestPermissions(activity, permissions, 34);
        }
    }

    /**
     * Asks for one permission, chosen by kind; context must be an Activity because it is cast. If
     * the system would show a rationale, a custom dialog explains message first. Otherwise the
     * request goes straight out with code 33; after a permanent denial, that comes back denied at
     * once and leads handlePermissionResult to the settings dialog.
     */
    private static void showRationaleDialog(final Context context, final int kind, String message) {
        final Activity activity = (Activity) context;
        String toastMessage = "";
        // Read storage is the default, so kind 1 and any unlisted kind ask for it. An unlisted
        // kind also keeps an empty toast text.
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (kind == 1) {
            toastMessage = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
        } else if (kind == 0) {
            toastMessage = "Sorry.. images can not be stored, please allow storage permission in app settings";
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else if (kind == 2) {
            toastMessage = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
            permission = Manifest.permission.CAMERA;
        } else if (kind == 3) {
            toastMessage = "Sorry.. Contacts cannot be retrieved, please allow Contacts permission in app settings";
            permission = Manifest.permission.READ_CONTACTS;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            LinearLayout bodyLayout = new LinearLayout(activity);
            bodyLayout.setOrientation(LinearLayout.VERTICAL);
            bodyLayout.setBackgroundColor(Color.WHITE);
            bodyLayout.setPadding(20, 20, 20, 20);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 20, 0, 10);
            final TextView tvAppDescText = new TextView(activity);
            tvAppDescText.setLayoutParams(params);

            tvAppDescText.setTextColor(Color.BLACK);
            tvAppDescText.setGravity(Gravity.CENTER);
            bodyLayout.addView(tvAppDescText);

            LinearLayout btnLayout = new LinearLayout(activity);
            btnLayout.setOrientation(LinearLayout.HORIZONTAL);
            btnLayout.setBackgroundColor(Color.WHITE);
            // Each button has width 0 and weight 1 out of a sum of 2, so the two buttons split the
            // row evenly.
            btnLayout.setWeightSum(2);
            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            btnLayoutParams.setMargins(0, 30, 0, 30);
            btnLayout.setLayoutParams(btnLayoutParams);

            TextView tvNotNow = new TextView(activity);
            tvNotNow.setText("Not Now");
            tvNotNow.setTextSize(20);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tvNotNow.setLayoutParams(lp1);

            tvNotNow.setTextColor(Color.parseColor("#009688"));
            tvNotNow.setGravity(Gravity.CENTER);
            tvNotNow.setTypeface(Typeface.DEFAULT_BOLD);
            btnLayout.addView(tvNotNow);

            TextView tvContinue = new TextView(activity);
            tvContinue.setText("Continue");
            tvContinue.setTextSize(20);
            tvContinue.setTypeface(Typeface.DEFAULT_BOLD);
            tvContinue.setGravity(Gravity.CENTER);

            tvContinue.setTextColor(Color.parseColor("#009688"));
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tvContinue.setLayoutParams(lp2);

            btnLayout.addView(tvContinue);

            bodyLayout.addView(btnLayout);

            dialog.setContentView(bodyLayout);
            tvAppDescText.setText(message);
            final String finalToastMessage = toastMessage;
            // Not Now only closes the dialog and toasts why the feature will not work; no request
            // is made.
            tvNotNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Toast.makeText(activity, finalToastMessage, Toast.LENGTH_SHORT).show();
                }
            });
            // Continue dismisses the dialog and asks again through RetryPermissionClickListener,
            // which delays the request by 100 ms.
            tvContinue.setOnClickListener(new RetryPermissionClickListener(dialog, activity, permission));
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 33);
        }
    }
    /**
     * Run by requestStoragePermission only when storage can be used without asking.
     */
    public interface StorageReadyCallback {
        void onStorageReady();
    }

    // 34: batch request from checkPermissions, 33: single request after the rationale dialog
    public static boolean handlePermissionResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionListenerAdapter listener) {
        // Returns true for the two request codes this class issues, so the caller knows the result
        // was handled. Any other code returns false, and so does code 33 with no results, as when
        // a request is cancelled.
        if (requestCode == 34) {
            ArrayList<PermissionType> grantedPerms = new ArrayList<>();
            // Result i pairs permissions[i] with pendingPermissions entry i, relying on the order
            // requestMissingPermissions used. A denial that can still show a rationale gets a
            // toast; one marked don't ask again is passed over with no message.
            for (int i = 0; i < permissions.length; i++) {
                String perm = permissions[i];
                PermissionType p = pendingPermissions.get(i);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
                    if (shouldShow) {
                        String toast = "";
                        switch (p){
                            case WRITE:
                                toast = "Sorry.. images can not be stored, please allow storage permission in app settings";
                                break;
                            case CAMERA:
                                toast = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                                break;
                            case CONTACTS:
                                toast = "Sorry.. Contacts cannot be retrieved, please allow Contacts permission in app settings";
                                break;
                        }
                        Toast.makeText(activity, toast,
                                Toast.LENGTH_LONG).show();
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPerms.add(p);
                    // No refresh is started while AdCacheManager.loading is set.
                    if (p == PermissionType.WRITE && !AdCacheManager.loading) {
                        AdCacheManager.refreshAdsInBackground(activity);
                    }

                }
            }
            // Called once per batch with only the granted kinds, which may be an empty list.
            listener.onPermissionsGranted(grantedPerms);
            return true;
        } else if (requestCode == 33 && grantResults.length > 0) {
            // Only the first result is read, since code-33 requests carry one permission. A kind 3
            // grant calls no listener method.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingPermissionKind == 1 || pendingPermissionKind == 0) {
                    listener.onStorageGranted();
                    if (!AdCacheManager.loading) {
                        AdCacheManager.refreshAdsInBackground(activity);
                    }
                } else if (pendingPermissionKind == 2)
                    listener.onCameraGranted();


            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                String toast = null;
                // A rationale that can still be shown means a plain denial, answered with a toast.
                // Otherwise the user chose don't ask again, so a dialog points to the settings
                // page. Kind 3 gets neither.
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);
                if (shouldShow) {
                    switch (pendingPermissionKind) {
                        case 1:
                            toast = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
                            break;
                        case 0:
                            toast = "Sorry.. images can not be stored, please allow storage permission in app settings";
                            break;
                        case 2:
                            toast = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                            break;
                    }
                    if (toast != null) {
                        Toast.makeText(activity, toast,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    switch (pendingPermissionKind) {
                        case 1:
                            showSettingsDialog(activity, "You need to allow Access to Storage to use your images in this App");
                            break;
                        case 0:
                            showSettingsDialog(activity, "You need to allow Access to Storage for Store images");
                            break;
                        case 2:
                            showSettingsDialog(activity, "You need to allow Access to Camera to capture images in this App ");
                            break;
                    }

                }
            }
            return true;
        }
        return false;
    }

    /**
     * Empty marker type implemented by PermissionListenerAdapter.
     */
    private interface PermissionListener {
    }

    /**
     * Callers subclass this and override the callbacks handlePermissionResult uses:
     * onPermissionsGranted for batches, and onStorageGranted and onCameraGranted for single
     * requests.
     */
    public static class PermissionListenerAdapter implements PermissionListener {

        public void onStorageGranted() {
            throw null;
        }

        public void onCameraGranted() {

        }

        public void onPermissionsGranted(ArrayList<PermissionType> perms) {

        }
    }
}
