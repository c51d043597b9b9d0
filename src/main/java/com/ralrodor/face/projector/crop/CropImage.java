/*
 * Loads the image named by the "image-path" extra and lets the user place a box of the extra
 * aspect ratio in CropView. On save it overwrites that same path with the cropped region as JPEG.
 * The result is RESULT_OK only after a successful write; cancelling, a failed decode and a failed
 * write all report RESULT_CANCELED.
 */
package com.ralrodor.face.projector.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrodor.face.projector.R;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends AppCompatActivity {
    private String imagePath;
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropimage);
        imagePath = getIntent().getStringExtra("image-path");
        bitmap = BitmapFactory.decodeFile(imagePath);
        // A missing or undecodable file ends the activity before any view is wired up, so cropView
        // stays unset.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView = findViewById(R.id.crop_view);
        // A missing aspect extra defaults to 1, so with neither extra the box is square.
        cropView.setImage(bitmap, getIntent().getIntExtra("aspectX", 1), getIntent().getIntExtra("aspectY", 1));
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    private void saveCrop() {
        Rect rect = cropView.getCropRect();
        // getCropRect is in bitmap pixels and clamped to the image, so it can be cut straight from
        // the decoded bitmap.
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            // Written as JPEG at quality 90 whatever the input format was; the stream closes when
            // the try block ends.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
