/*
 * Hosts the album gallery: onCreate inflates the layout, prepares a shared non-cancelable progress
 * dialog and hands the gallery layout to AlbumGalleryView, which does the rest. The dialog is
 * created first because the gallery reads it through the static field when a photo is chosen. The
 * chosen paths come back through resultFlag and SelectedPaths, not through the result intent.
 */
package com.ralrodor.face.projector.custom_galry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.ralrodor.face.projector.R;

public class GalleryActivity extends Activity {

    /**
     * Set to 1 by AlbumGalleryView when a selection finishes.
     */
    public static int resultFlag;


    private LinearLayout galleryLayout;
    int screenHeight;

    public static String prefName = "MySharedString";
    public static ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_collage_gallery);

        progressDialog = new ProgressDialog(this, R.style.Custom);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;

        galleryLayout = findViewById(R.id.layoutGalleryPhoto);
        new AlbumGalleryView(this, galleryLayout);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
