package com.ralrodor.face.projector.custom_galry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.ralrodor.face.projector.R;

import java.io.File;

public class GalleryActivity extends Activity {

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

        galleryLayout = (LinearLayout) findViewById(R.id.layoutGalleryPhoto);
        File file;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(Environment.getExternalStorageDirectory(),
                    "temp_photo.jpg");
        } else {
            file = new File(getFilesDir(), "temp_photo.jpg");
        }

        SharedPreferences settings = getSharedPreferences(prefName, MODE_PRIVATE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = screenHeight / 15;
        layoutParams.height = screenHeight / 15;
        layoutParams.gravity = Gravity.CENTER;

        AlbumGalleryView albumView = new AlbumGalleryView(this, galleryLayout);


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
