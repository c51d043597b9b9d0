/*
 * Shows a saved image and lets the user share or delete it. onCreate reads the share_path extra,
 * puts an ImagePreviewFragment in the content frame, and builds five share options that a
 * ShareMenuAdapter lays out in the left drawer. It fills a native ad slot unless share_orientation
 * is 15; for 15 it locks the screen to landscape instead. onItemSelected stores the tapped option
 * and onShare turns its name into an ACTION_SEND intent, either for one app package or through a
 * chooser. A confirm dialog deletes the file from disk and from the media store and returns the
 * path as the result, while the home button jumps back to First_Screen_Activity.
 */
package com.ralrodor.face.projector.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.ralrodor.face.projector.AppDirectories;
import com.ralrodor.face.projector.ImagePreviewFragment;
import com.ralrodor.face.projector.R;
import com.ralrodor.face.projector.ads.NetworkUtils;
import com.ralrodor.face.projector.nativead.NativeAdManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import share.menu.widget.adapter.ShareMenuAdapter;
import share.menu.widget.item.ShareItem;
import share.menu.widget.item.ShareItemHolder;
import share.menu.widget.model.ShareOption;

public class MyShareActivity extends AppCompatActivity implements ShareMenuAdapter.ShareListener {
    private LinearLayout drawerLayout;
    private List<ShareOption> shareTargets = new ArrayList<>();
    private ShareMenuAdapter shareAdapter;
    /**
     * Set only by onItemSelected and read by onShare, so an option must be selected before a share
     * is triggered.
     */
    private ShareItem selectedTarget;
    private String mimeType;
    private Dialog confirmDialog;
    /**
     * False from construction, true during onCreate, and false again after each onPause. onResume
     * rebuilds the share menu only when it is false, so the first resume after creation leaves
     * that rebuild to the delayed task posted in onCreate.
     */
    private boolean active;
    /**
     * Static, so it is shared by every instance. It is set to true after a confirmed delete, and
     * nothing here sets it back to false.
     */
    public static boolean wasDeleted;
    /**
     * Holds the share_orientation extra. A value of 15 requests landscape and skips the ad block;
     * any other value, including the default 0, keeps portrait handling and shows the ad.
     */
    int shareOrientation;
    ImageButton deleteButton;
    ImageButton homeButton;
    Animation zoomOutAnimation;
    /**
     * Path taken from the share_path extra. The preview, the FileProvider URI, the media scan and
     * the delete action all use it.
     */
    private String sharePath;

    private UnifiedNativeAd nativeAd;


    public MyShareActivity() {
        active = false;
    }

    /**
     * Adds the options in menu order. The display names here must match the string cases in
     * onShare; a name that matches none of them leaves the index at -1, and the tap then starts
     * nothing.
     */
    private void addShareTargets() {
        ShareOption facebook = new ShareOption("Facebook", R.mipmap.facebook_sh, 0);
        this.shareTargets.add(facebook);
        ShareOption whatsapp = new ShareOption("WhatsApp", R.mipmap.whatsup_sh, 1);
        this.shareTargets.add(whatsapp);
        ShareOption twitter = new ShareOption("Twitter", R.mipmap.twitter_sh, 2);
        this.shareTargets.add(twitter);
        ShareOption instagram = new ShareOption("Instagram", R.mipmap.instagram_sh, 3);
        this.shareTargets.add(instagram);
        ShareOption more = new ShareOption("More", R.mipmap.moreapps_sh, 4);
        this.shareTargets.add(more);
    }

    /**
     * Converts the file into a content URI through the FileProvider whose authority is the
     * provider string resource. It returns null when the file no longer exists, and every caller
     * in onShare puts that value straight into EXTRA_STREAM.
     */
    private Uri getShareUri() {
        File shareFile = new File(this.sharePath);
        Uri shareUri = null;
        if (shareFile.exists()) {
            shareUri = FileProvider.getUriForFile(this, this.getString(R.string.provider), shareFile);
        }
        return shareUri;
    }

    @Override
    public void addViewToContainer(View v) {
        // A width of 0 with weight 1, against the drawer's weight sum of 5 (one per option), gives
        // each option view one fifth of the drawer width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        v.setLayoutParams(params);
        drawerLayout.addView(v);
    }

    @Override
    public void onShare() {
        Intent intent;
        String name = this.selectedTarget.getName();
        // First maps the option name to an index from 0 to 4, then switches on that index to build
        // the matching intent.
        int index = -1;
        switch (name) {
            case "Facebook":
                index = 0;
                break;
            case "WhatsApp":
                index = 1;
                break;
            case "Twitter":
                index = 2;
                break;
            case "Instagram":
                index = 3;
                break;
            case "More":
                index = 4;
                break;
        }

        switch (index) {
            case 0:
                // The install check comes before the intent is built, so a missing app produces a
                // toast rather than a failed startActivity.
                if (isAppInstalled("com.facebook.katana")) {
                    try {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                        intent.setType(this.mimeType);
                        intent.setPackage("com.facebook.katana");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone",
                            Toast.LENGTH_LONG).show();
                    // The drawer is emptied before the adapter refresh; onResume and the delayed
                    // task in onCreate use the same pairing.
                    this.drawerLayout.removeAllViews();
                    this.shareAdapter.refresh();
                }
                break;
            case 1:
                if (isAppInstalled("com.whatsapp")) {
                    try {
                        Uri waUri = this.getShareUri();
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(Intent.EXTRA_STREAM, waUri);
                        intent.setType(this.mimeType);
                        // Grants the receiving app temporary read access to the content URI
                        // carried in EXTRA_STREAM.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone",
                            Toast.LENGTH_LONG).show();
                    this.drawerLayout.removeAllViews();
                    this.shareAdapter.refresh();
                }
                break;
            case 2:
                if (isAppInstalled("com.twitter.android")) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                    intent.setType(this.mimeType);
                    intent.setPackage("com.twitter.android");
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone",
                            Toast.LENGTH_LONG).show();
                    this.drawerLayout.removeAllViews();
                    this.shareAdapter.refresh();
                }
                break;
            case 3:
                if (isAppInstalled("com.instagram.android")) {
                    try {
                        Uri igUri = this.getShareUri();
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.instagram.android");
                        intent.putExtra(Intent.EXTRA_STREAM, igUri);
                        intent.setType(this.mimeType);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone",
                            Toast.LENGTH_LONG).show();
                    this.drawerLayout.removeAllViews();
                    this.shareAdapter.refresh();
                }
                break;
            case 4:
                // No package is set here, so the chooser, titled with AppDirectories.chooserTitle,
                // lists every app that accepts an image/png send.
                Uri moreUri = this.getShareUri();
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, moreUri);
                intent.setType(this.mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, AppDirectories.chooserTitle));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MyShareActivity.this.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();
        // Falls back to 0 when the extra is absent.
        shareOrientation = mIntent.getIntExtra("share_orientation", 0);
        if (shareOrientation == 15)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        active = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.share1);

         // 15 is the only value that skips the ad block, so a landscape launch never shows an ad.
         if (shareOrientation != 15) {
            final TextView loading = findViewById(R.id.loading);
            FrameLayout frameLayout = findViewById(R.id.popup_adplaceholder);
            final RelativeLayout adRelative = findViewById(R.id.ad_relative);

            NativeAdManager nativeAdManager = NativeAdManager.getInstance();

            // Reuses the most recently added cached ad. For example, with three cached ads the one
            // at index 2 is shown.
            if (NativeAdManager.shareAds!= null && NativeAdManager.shareAds.size() > 0) {
                nativeAd = NativeAdManager.shareAds.get(NativeAdManager.shareAds.size() - 1);
            }

            if (nativeAd != null) {
                if (adRelative.getVisibility() == View.GONE) {
                    adRelative.setVisibility(View.VISIBLE);
                }
                nativeAdManager.showAd(getApplicationContext(), frameLayout, loading, nativeAd);
            } else {
                // With no cached ad, a fresh one is requested only when the device is online;
                // offline, the whole ad container is hidden.
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    nativeAd = nativeAdManager.refreshAd(getApplicationContext(), frameLayout, loading);
                } else {
                    adRelative.setVisibility(View.GONE);
                }
            }
        }
        zoomOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomout);
        deleteButton = findViewById(R.id.delete);
        homeButton = findViewById(R.id.home);
        // getExtras must not be null at this point. The preview, the share menu and the media scan
        // below all depend on this path.
        this.sharePath = getIntent().getExtras().getString("share_path");
        boolean isFrom = getIntent().getExtras().getBoolean("isFrom", false);


        ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(this.sharePath);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
        this.drawerLayout = findViewById(R.id.left_drawer);
        this.addShareTargets();
        // The weight sum equals the option count (5), which matches the weight of 1 that
        // addViewToContainer gives each option view.
        this.drawerLayout.setWeightSum(this.shareTargets.size());
        Animation slideInUp = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_up);
        this.shareAdapter = new ShareMenuAdapter(this, this.shareTargets, fragment, this, slideInUp);
        // Every intent built in onShare uses this type, so the shared file is handled as a PNG.
        this.mimeType = "image/png";
        // The dialog is built once and reused on each delete tap. Because it is cancelable, back
        // or an outside tap closes it just like the no button.
        confirmDialog = new Dialog(MyShareActivity.this, R.style.DialogSlideAnimationTopDown);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.alert_dialog, null);
        confirmDialog.setContentView(dialogView);
        confirmDialog.setCancelable(true);
        if (confirmDialog.getWindow() != null) {
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            confirmDialog.getWindow().setGravity(Gravity.CENTER);
        }
        Button noButton = dialogView.findViewById(R.id.no);
        Button yesButton = dialogView.findViewById(R.id.yes);
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                confirmDialog.dismiss();
                // Deletion happens only if the file still exists; otherwise the dialog simply
                // closes and the activity stays open.
                File fdelete = new File(sharePath);
                if (fdelete.exists()) {
                    deleteLocalFile(sharePath);
                    Intent in = new Intent();
                    in.putExtra("deleted_path", sharePath);
                    // The media store row is removed after the file itself is gone. fdelete still
                    // holds the path that the query needs.
                    deleteFromMediaStore(getContentResolver(), fdelete);
                    // The static flag, together with the RESULT_OK intent carrying deleted_path,
                    // tells the caller which image was removed.
                    wasDeleted = true;
                    setResult(Activity.RESULT_OK, in);
                    finish();
                }
            }
        });
        // The isFrom extra, false by default, decides whether the delete button is shown at all.
        if (isFrom) {
            deleteButton.setVisibility(View.VISIBLE);
        } else
            deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each button starts the shared zoom-out animation on itself and clears any
                // animation from the other button.
                deleteButton.startAnimation(zoomOutAnimation);
                homeButton.clearAnimation();
                confirmDialog.show();

            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeButton.startAnimation(zoomOutAnimation);
                deleteButton.clearAnimation();
                Intent in = new Intent(MyShareActivity.this, First_Screen_Activity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses an existing First_Screen_Activity in
                // the task and removes the activities above it, instead of stacking a new copy.
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(in);
                finish();
            }
        });
        // Asks the media scanner to index the file so that it appears to other apps through the
        // media store.
        final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uriFile = Uri.fromFile(new File(this.sharePath));
        mediaScanIntent.setData(uriFile);
        sendBroadcast(mediaScanIntent);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after onCreate and builds the share menu. At that point active is
                // still true, so the first onResume does not rebuild it as well.
                MyShareActivity.this.drawerLayout.removeAllViews();
                MyShareActivity.this.shareAdapter.refresh();
            }
        }, 500L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag makes the next onResume rebuild the menu, for example when the user
        // returns from a share target.
        this.active = false;
    }

    @Override
    protected void onResume() {
        if (!this.active) {
            this.drawerLayout.removeAllViews();
            this.shareAdapter.refresh();
        }

        super.onResume();
    }

    /**
     * Deletes the file at the given path when it exists; for a missing file it does nothing.
     */
    private void deleteLocalFile(String fileName) {

        File fdelete = new File(fileName);
        if (fdelete.exists()) {
            try {
                fdelete.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception maps to false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = this.getPackageManager();

        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * Opening and closing the menu need no handling here.
     */
    @Override
    public void onMenuClosed() {
    }

    @Override
    public void onMenuOpened() {
    }

    /**
     * Deletes the media store Files row whose _data column equals the file's path. It tries the
     * canonical path first because that resolves links and dot segments, and uses the absolute
     * path if canonicalisation throws.
     */
    public static void deleteFromMediaStore(ContentResolver resolver, File file) {
        String absolutePath;
        try {
            absolutePath = file.getCanonicalPath();
        } catch (IOException e) {
            absolutePath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        int deleted = resolver.delete(uri, "_data=?", new String[]{absolutePath});
        // Retry with the absolute path when the canonical one matched no row
        if (deleted == 0) {
            String path = file.getAbsolutePath();
            // Example: for /a/../x.png the canonical path is /x.png. If that matched no row,
            // /a/../x.png is tried next; when the two strings are equal, the second query is
            // skipped.
            if (!path.equals(absolutePath)) {
                resolver.delete(uri, "_data=?", new String[]{path});
            }
        }
    }

    @Override
    public void onItemSelected(ShareItem target, ShareItemHolder holder, int position) {
        // Stores the tapped option for the next onShare call; holder and position are not used.
        this.selectedTarget = target;
    }
}
